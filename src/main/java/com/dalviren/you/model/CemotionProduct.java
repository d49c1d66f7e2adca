/*
 * A product entry of six strings (sku id, amount, name, image, new price and old price) that can
 * be parcelled and is compared by skuId. writeToParcel and CREATOR must write and read the six
 * strings in the same order.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CemotionProduct implements Parcelable {

    private String skuId;
    private String skuAmount;
    private String skuName;
    private String skuImage;
    private String skuNewPrice;
    private String skuOldPrice;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuAmount() {
        return skuAmount;
    }

    public void setSkuAmount(String skuAmount) {
        this.skuAmount = skuAmount;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public String getSkuImage() {
        return skuImage;
    }

    public void setSkuImage(String skuImage) {
        this.skuImage = skuImage;
    }

    public String getSkuNewPrice() {
        return skuNewPrice;
    }

    public void setSkuNewPrice(String skuNewPrice) {
        this.skuNewPrice = skuNewPrice;
    }

    public String getSkuOldPrice() {
        return skuOldPrice;
    }

    public void setSkuOldPrice(String skuOldPrice) {
        this.skuOldPrice = skuOldPrice;
    }

    /**
     * No file descriptors are written, so the contents flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.skuId);
        dest.writeString(this.skuAmount);
        dest.writeString(this.skuName);
        dest.writeString(this.skuImage);
        dest.writeString(this.skuNewPrice);
        dest.writeString(this.skuOldPrice);
    }

    public static final Parcelable.Creator<CemotionProduct> CREATOR = new Parcelable
            .Creator<CemotionProduct>() {
        @Override
        public CemotionProduct createFromParcel(Parcel source) {
            // Uses the no-argument constructor and sets the private fields directly, reading them
            // in the order writeToParcel wrote them.
            CemotionProduct product = new CemotionProduct();
            product.skuId = source.readString();
            product.skuAmount = source.readString();
            product.skuName = source.readString();
            product.skuImage = source.readString();
            product.skuNewPrice = source.readString();
            product.skuOldPrice = source.readString();

            return product;
        }

        @Override
        public CemotionProduct[] newArray(int size) {
            return new CemotionProduct[size];
        }
    };

    /**
     * Two products count as equal when their skuId strings are equal. If the ids differ, the
     * method falls back to super.equals, an identity check that has already failed, so the result
     * is false. Example: ids "A" and "A" give true, while "A" and "B" give false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // instanceof also accepts subclasses, so a subclass instance with the same skuId counts as
        // equal.
        if (obj instanceof CemotionProduct) {
            CemotionProduct pro = (CemotionProduct) obj;

            if (!pro.skuId.equals(this.skuId)) {
                return super.equals(obj);
            }
        } else {
            return false;
        }

        return true;
    }
}
