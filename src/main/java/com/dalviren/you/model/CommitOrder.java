/*
 * Holds submitted order information: order and dealer ids, dealer name, description, two status
 * strings, the real pay amount and the product count, all as strings. It is Parcelable so it can
 * be passed between Android components, and CREATOR rebuilds it from a Parcel.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提交订单信息的实体对象
 */
public class CommitOrder implements Parcelable {
    /**
     * 订单编号
     */
    private String orderId;

    /**
     * 经销商编号
     */
    private String dealerId;

    /**
     * 经销商名称
     */
    private String dealerName;

    /**
     * 业务员所下的订单
     */
    private String description;

    /**
     * 小C订单的状态
     */
    private String cemotionStatus;

    /**
     * 超出信用额度的状态
     */
    private String overAccountStatus;

    /**
     * 实际金额
     */
    private String realPayMoney;

    /**
     * 商品数量
     */
    private String productAccount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCemotionStatus() {
        return cemotionStatus;
    }

    public void setCemotionStatus(String cemotionStatus) {
        this.cemotionStatus = cemotionStatus;
    }

    public String getOverAccountStatus() {
        return overAccountStatus;
    }

    public void setOverAccountStatus(String overAccountStatus) {
        this.overAccountStatus = overAccountStatus;
    }

    public String getRealPayMoney() {
        return realPayMoney;
    }

    public void setRealPayMoney(String realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    /**
     * productAccount holds the count as text; a caller that needs a number must parse it, e.g.
     * Integer.parseInt("3") gives 3, and a null or non-numeric value throws.
     */
    public String getProductAccount() {
        return productAccount;
    }

    public void setProductAccount(String productAccount) {
        this.productAccount = productAccount;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eight strings in declaration order, and the Parcel constructor reads them back in
     * that same order, so a new field must go in at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeString(this.dealerId);
        dest.writeString(this.dealerName);
        dest.writeString(this.description);
        dest.writeString(this.cemotionStatus);
        dest.writeString(this.overAccountStatus);
        dest.writeString(this.realPayMoney);
        dest.writeString(this.productAccount);
    }

    /**
     * Leaves all eight fields null; it must be declared here because declaring the Parcel
     * constructor removes the implicit default constructor.
     */
    public CommitOrder() {
    }

    protected CommitOrder(Parcel in) {
        this.orderId = in.readString();
        this.dealerId = in.readString();
        this.dealerName = in.readString();
        this.description = in.readString();
        this.cemotionStatus = in.readString();
        this.overAccountStatus = in.readString();
        this.realPayMoney = in.readString();
        this.productAccount = in.readString();
    }

    /**
     * Rebuilds an instance through the protected Parcel constructor; newArray gives a typed array
     * of the requested size with null entries.
     */
    public static final Creator<CommitOrder> CREATOR = new Creator<CommitOrder>() {
        @Override
        public CommitOrder createFromParcel(Parcel source) {
            return new CommitOrder(source);
        }

        @Override
        public CommitOrder[] newArray(int size) {
            return new CommitOrder[size];
        }
    };
}
