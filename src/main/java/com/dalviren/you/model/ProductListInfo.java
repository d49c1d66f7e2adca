/*
 * Describes one product row with four strings and implements Parcelable so instances can be passed
 * between Android components. writeToParcel and the protected Parcel constructor must handle the
 * same fields in the same order, since a Parcel is read back by position.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductListInfo implements Parcelable {

    /**
     * skuImage : /group1/M00/00/00/CouQnlk9qjyAGVMsAACjuuNQXfw712.jpg
     * skuName : 测试商品名称1
     * productPrice : 100.00
     * purchaseQuantity : 0
     */
    private String skuImage;
    private String skuName;
    private String productPrice;
    private String purchaseQuantity;

    /**
     * Creates an empty instance with all four fields null, to be filled through the setters.
     */
    public ProductListInfo() {
    }

    /**
     * Reads in the order writeToParcel writes: image, name, price, quantity; adding a field means
     * adding it at the same position in both.
     */
    protected ProductListInfo(Parcel in) {
        skuImage = in.readString();
        skuName = in.readString();
        productPrice = in.readString();
        purchaseQuantity = in.readString();
    }

    public String getSkuImage() {
        return skuImage;
    }

    public void setSkuImage(String skuImage) {
        this.skuImage = skuImage;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getPurchaseQuantity() {
        return purchaseQuantity;
    }

    public void setPurchaseQuantity(String purchaseQuantity) {
        this.purchaseQuantity = purchaseQuantity;
    }

    /**
     * Used by the Android runtime to rebuild instances; newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<ProductListInfo> CREATOR = new Creator<ProductListInfo>() {
        @Override
        public ProductListInfo createFromParcel(Parcel in) {
            return new ProductListInfo(in);
        }

        @Override
        public ProductListInfo[] newArray(int size) {
            return new ProductListInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuImage);
        dest.writeString(skuName);
        dest.writeString(productPrice);
        dest.writeString(purchaseQuantity);
    }
}
