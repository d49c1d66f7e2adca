/*
 * Carries an order's id, code and two money strings once the order is created. It implements
 * Parcelable so the object can be passed between Android components. writeToParcel and the Parcel
 * constructor must handle the four strings in the same order, and CREATOR connects that
 * constructor to unmarshalling.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateOrderSuccessInfo implements Parcelable{
    private String orderId;
    private String orderCode;
    private String realPayMoney;
    private String productAccount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getRealPayMoney() {
        return realPayMoney;
    }

    public void setRealPayMoney(String realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    public String getProductAccount() {
        return productAccount;
    }

    public void setProductAccount(String productAccount) {
        this.productAccount = productAccount;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is orderId, orderCode, realPayMoney, productAccount. The Parcel
        // constructor reads by position, so reordering either side would put the code into
        // orderId, for example.
        dest.writeString(this.orderId);
        dest.writeString(this.orderCode);
        dest.writeString(this.realPayMoney);
        dest.writeString(this.productAccount);
    }

    public CreateOrderSuccessInfo() {
    }

    protected CreateOrderSuccessInfo(Parcel in) {
        this.orderId = in.readString();
        this.orderCode = in.readString();
        this.realPayMoney = in.readString();
        this.productAccount = in.readString();
    }

    /**
     * Android finds this static field by name when unmarshalling, so it must stay public static
     * final and keep the name CREATOR.
     */
    public static final Creator<CreateOrderSuccessInfo> CREATOR = new Creator<CreateOrderSuccessInfo>() {
        @Override
        public CreateOrderSuccessInfo createFromParcel(Parcel source) {
            return new CreateOrderSuccessInfo(source);
        }

        @Override
        public CreateOrderSuccessInfo[] newArray(int size) {
            return new CreateOrderSuccessInfo[size];
        }
    };
}
