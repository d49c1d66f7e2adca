/*
 * Carries one product line of an order being confirmed: SKU id, name, image and price, plus amount
 * and commission. It is Parcelable so that such lines can be passed to another Android component,
 * and the Parcel constructor reads the six strings in the order writeToParcel writes them.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 确认订单中的商品
 */
public class ConfirmOrderProduct implements Parcelable {

    private String commission;
    private String skuAmount;
    private String skuId;
    private String skuImg;
    private String skuName;
    private String skuPrice;

    public String getCommission() {
        return commission;
    }

    public String getSkuAmount() {
        return skuAmount;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuImg() {
        return skuImg;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getSkuPrice() {
        return skuPrice;
    }

    /**
     * Leaves every field null; it exists alongside the Parcel constructor, which is the only other
     * way to build an instance.
     */
    public ConfirmOrderProduct() {
    }

    /**
     * Order matters here: commission, skuAmount, skuId, skuImg, skuName, skuPrice. Swapping two
     * reads would silently exchange those two values.
     */
    protected ConfirmOrderProduct(Parcel in) {
        this.commission = in.readString();
        this.skuAmount = in.readString();
        this.skuId = in.readString();
        this.skuImg = in.readString();
        this.skuName = in.readString();
        this.skuPrice = in.readString();
    }

    public static final Creator<ConfirmOrderProduct> CREATOR = new Creator<ConfirmOrderProduct>() {
        @Override
        public ConfirmOrderProduct createFromParcel(Parcel source) {
            return new ConfirmOrderProduct(source);
        }

        @Override
        public ConfirmOrderProduct[] newArray(int size) {
            return new ConfirmOrderProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.commission);
        dest.writeString(this.skuAmount);
        dest.writeString(this.skuId);
        dest.writeString(this.skuImg);
        dest.writeString(this.skuName);
        dest.writeString(this.skuPrice);
    }
}
