/*
 * Summarises one salesman: identity and organisation fields, settled and pending commission
 * totals, and five order counts by state. It implements Parcelable so an instance can move between
 * Android components; writeToParcel and the protected Parcel constructor both walk the same
 * fifteen string fields in the same order, which is what lets the receiving side rebuild the
 * object. Every value, counts and money included, stays a string, so nothing here parses or adds
 * them.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SalesmanInfo implements Parcelable {

    /**
     * salesmanName : 测试组长
     * gender : 1
     * positionID : P00004
     * orgName : 测试组织名称3-库存部门
     * mobile :
     * homeAddress :
     * groupName :
     * settledCommission : 1.00
     * settlingCommission : 10.00
     * salesmanImg :
     * noAuditNum : 0
     * noDeliveryNum : 0
     * noReceiptNum : 1
     * rejectNum : 0
     * noSignNum : 0
     */
    private String salesmanName;
    private String gender;
    private String positionID;
    private String orgName;
    private String mobile;
    private String homeAddress;
    private String groupName;
    /**
     * Both commission totals are plain strings; neither is parsed, and nothing here sums them into
     * a total.
     */
    private String settledCommission;//已结算提成
    private String settlingCommission;//待结算提成
    private String salesmanImg;

    //待审核、待发货、待收货、退货、待签收
    private String noAuditNum;//待审核
    /**
     * The five order counts are strings, not ints, so a caller wanting a badge number or a sum
     * must parse each and handle null or non-numeric text itself.
     */
    private String noDeliveryNum;//待发货
    private String noReceiptNum;//待收货
    private String rejectNum;//退货
    private String noSignNum;//待签收

    public String getSalesmanName() {
        return salesmanName;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPositionID() {
        return positionID;
    }

    public void setPositionID(String positionID) {
        this.positionID = positionID;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSettledCommission() {
        return settledCommission;
    }

    public void setSettledCommission(String settledCommission) {
        this.settledCommission = settledCommission;
    }

    public String getSettlingCommission() {
        return settlingCommission;
    }

    public void setSettlingCommission(String settlingCommission) {
        this.settlingCommission = settlingCommission;
    }

    public String getSalesmanImg() {
        return salesmanImg;
    }

    public void setSalesmanImg(String salesmanImg) {
        this.salesmanImg = salesmanImg;
    }

    public String getNoAuditNum() {
        return noAuditNum;
    }

    public void setNoAuditNum(String noAuditNum) {
        this.noAuditNum = noAuditNum;
    }

    public String getNoDeliveryNum() {
        return noDeliveryNum;
    }

    public void setNoDeliveryNum(String noDeliveryNum) {
        this.noDeliveryNum = noDeliveryNum;
    }

    public String getNoReceiptNum() {
        return noReceiptNum;
    }

    public void setNoReceiptNum(String noReceiptNum) {
        this.noReceiptNum = noReceiptNum;
    }

    public String getRejectNum() {
        return rejectNum;
    }

    public void setRejectNum(String rejectNum) {
        this.rejectNum = rejectNum;
    }

    public String getNoSignNum() {
        return noSignNum;
    }

    public void setNoSignNum(String noSignNum) {
        this.noSignNum = noSignNum;
    }

    /**
     * Called by the Android runtime to rebuild instances from a Parcel; newArray only allocates an
     * array whose slots are all null.
     */
    public static final Creator<SalesmanInfo> CREATOR = new Creator<SalesmanInfo>() {
        @Override
        public SalesmanInfo createFromParcel(Parcel source) {
            return new SalesmanInfo(source);
        }

        @Override
        public SalesmanInfo[] newArray(int size) {
            return new SalesmanInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors, which fits since only strings
        // are written.
        return 0;
    }

    /**
     * flags is not consulted; every field is written the same way whatever the caller passes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString keeps null values, so unset fields come back null after the round trip; the
        // order of these fifteen calls is the layout the reader relies on.
        dest.writeString(this.salesmanName);
        dest.writeString(this.gender);
        dest.writeString(this.positionID);
        dest.writeString(this.orgName);
        dest.writeString(this.mobile);
        dest.writeString(this.homeAddress);
        dest.writeString(this.groupName);
        dest.writeString(this.settledCommission);
        dest.writeString(this.settlingCommission);
        dest.writeString(this.salesmanImg);
        dest.writeString(this.noAuditNum);
        dest.writeString(this.noDeliveryNum);
        dest.writeString(this.noReceiptNum);
        dest.writeString(this.rejectNum);
        dest.writeString(this.noSignNum);
    }

    /**
     * Builds an instance with all fields null, to be filled by the setters.
     */
    public SalesmanInfo() {
    }

    protected SalesmanInfo(Parcel in) {
        // Reads back in exactly the order writeToParcel used; swapping two lines here would
        // silently put, for example, the gender code into positionID, since a Parcel carries no
        // field names.
        this.salesmanName = in.readString();
        this.gender = in.readString();
        this.positionID = in.readString();
        this.orgName = in.readString();
        this.mobile = in.readString();
        this.homeAddress = in.readString();
        this.groupName = in.readString();
        this.settledCommission = in.readString();
        this.settlingCommission = in.readString();
        this.salesmanImg = in.readString();
        this.noAuditNum = in.readString();
        this.noDeliveryNum = in.readString();
        this.noReceiptNum = in.readString();
        this.rejectNum = in.readString();
        this.noSignNum = in.readString();
    }
}
