/*
 * Product summary with price, SKU id, image and name that can pass between Android components
 * through a Parcel. writeToParcel and the Parcel constructor must handle the four strings in the
 * same order, and CREATOR rebuilds instances from that stream.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户经营的商品
 */
public class ProductMessage implements Parcelable {

    private String productPrice;
    private String skuId;
    private String skuImage;
    private String skuName;

    public String getProductPrice() {
        return productPrice;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuImage() {
        return skuImage;
    }

    public String getSkuName() {
        return skuName;
    }

    public ProductMessage() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must be added at the same
     * position in both methods.
     */
    protected ProductMessage(Parcel in) {
        this.productPrice = in.readString();
        this.skuId = in.readString();
        this.skuImage = in.readString();
        this.skuName = in.readString();
    }

    public static final Creator<ProductMessage> CREATOR = new Creator<ProductMessage>() {
        @Override
        public ProductMessage createFromParcel(Parcel source) {
            return new ProductMessage(source);
        }

        @Override
        public ProductMessage[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new ProductMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productPrice);
        dest.writeString(this.skuId);
        dest.writeString(this.skuImage);
        dest.writeString(this.skuName);
    }
}
