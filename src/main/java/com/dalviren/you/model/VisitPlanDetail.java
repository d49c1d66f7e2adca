/*
 * Describes one visit plan, with its audit state, its planned and actual visit counts and the
 * stores it covers, and flattens to and from an Android Parcel. writeToParcel and the protected
 * Parcel constructor handle the eight strings and then the store list in one fixed order, and
 * CREATOR rebuilds instances from that stream. The store list is written element by element
 * through each Store's own Parcelable code and read back with Store.CREATOR.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VisitPlanDetail implements Parcelable {
    private String planId;  //计划ID
    private String visitTime;   //拜访时间
    private String planName;    //计划名称
    private String remark;    //描述
    /**
     * Held as text, so compare codes with equals and never with ==.
     */
    private String auditStatus; //审核状态0待提交、1待审核、2审核通过、3审核驳回
    private String auditStatusName;    //审核状态描述
    /**
     * Both counts are text set from outside; neither is computed from storeList.size(), so either
     * can differ from the list length.
     */
    private String planStoreNum;    //计划拜访数
    private String visitStoreNum;    //实际拜访数
    private List<Store> storeList;  //拜访计划门店列表

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getAuditStatusName() {
        return auditStatusName;
    }

    public void setAuditStatusName(String auditStatusName) {
        this.auditStatusName = auditStatusName;
    }

    public String getPlanStoreNum() {
        return planStoreNum;
    }

    public void setPlanStoreNum(String planStoreNum) {
        this.planStoreNum = planStoreNum;
    }

    public String getVisitStoreNum() {
        return visitStoreNum;
    }

    public void setVisitStoreNum(String visitStoreNum) {
        this.visitStoreNum = visitStoreNum;
    }

    public List<Store> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<Store> storeList) {
        this.storeList = storeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor must match this sequence exactly; moving one
        // write without its matching read shifts all later values.
        dest.writeString(this.planId);
        dest.writeString(this.visitTime);
        dest.writeString(this.planName);
        dest.writeString(this.remark);
        dest.writeString(this.auditStatus);
        dest.writeString(this.auditStatusName);
        dest.writeString(this.planStoreNum);
        dest.writeString(this.visitStoreNum);
        // writeTypedList records a null list as a -1 length and createTypedArrayList turns that
        // back into null, so a missing list stays missing, while a non-null list comes back as a
        // new ArrayList.
        dest.writeTypedList(this.storeList);
    }

    /**
     * Leaves every field null, including storeList.
     */
    public VisitPlanDetail() {
    }

    protected VisitPlanDetail(Parcel in) {
        this.planId = in.readString();
        this.visitTime = in.readString();
        this.planName = in.readString();
        this.remark = in.readString();
        this.auditStatus = in.readString();
        this.auditStatusName = in.readString();
        this.planStoreNum = in.readString();
        this.visitStoreNum = in.readString();
        this.storeList = in.createTypedArrayList(Store.CREATOR);
    }

    public static final Parcelable.Creator<VisitPlanDetail> CREATOR = new Parcelable.Creator<VisitPlanDetail>() {
        @Override
        public VisitPlanDetail createFromParcel(Parcel source) {
            return new VisitPlanDetail(source);
        }

        @Override
        public VisitPlanDetail[] newArray(int size) {
            return new VisitPlanDetail[size];
        }
    };
}
