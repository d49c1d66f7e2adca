/*
 * A product entry with sku id, name, image, price, a bulk flag, a promotion type and a quantity,
 * all held as strings, plus a nullable Long id. It implements Parcelable so instances can pass
 * between Android components. writeToParcel and the Parcel constructor must keep the same field
 * order, and the framework uses CREATOR to rebuild instances.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BorrowProduct implements Parcelable {

    /**
     * A boxed Long, so it may be null; for this reason the parcel code uses writeValue and
     * readValue rather than writeLong.
     */
    private Long id;

    private String skuId;

    private String skuName;

    private String skuImage;

    private String productPrice;

    /**
     * 是否散装商品
     */
    private String isStick;

    /**
     * 是否有活动类型
     */
    private String promotionType;

    /**
     * 产品数量
     */
    private String skuNum;

    /**
     * Sets all eight fields at once, in declaration order; the no-argument constructor leaves
     * every field null.
     */
    public BorrowProduct(Long id, String skuId, String skuName, String skuImage, String productPrice, String isStick, String promotionType, String skuNum) {
        this.id = id;
        this.skuId = skuId;
        this.skuName = skuName;
        this.skuImage = skuImage;
        this.productPrice = productPrice;
        this.isStick = isStick;
        this.promotionType = promotionType;
        this.skuNum = skuNum;
    }

    public BorrowProduct() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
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

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getIsStick() {
        return isStick;
    }

    public void setIsStick(String isStick) {
        this.isStick = isStick;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getSkuNum() {
        return skuNum;
    }

    public void setSkuNum(String skuNum) {
        this.skuNum = skuNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null id survives the round trip. The
        // remaining strings follow in the exact order the Parcel constructor reads them.
        dest.writeValue(this.id);
        dest.writeString(this.skuId);
        dest.writeString(this.skuName);
        dest.writeString(this.skuImage);
        dest.writeString(this.productPrice);
        dest.writeString(this.isStick);
        dest.writeString(this.promotionType);
        dest.writeString(this.skuNum);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: id first, then skuId through skuNum.
     * A new field must be added at the same position in both methods, or every later string shifts
     * by one.
     */
    protected BorrowProduct(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.skuId = in.readString();
        this.skuName = in.readString();
        this.skuImage = in.readString();
        this.productPrice = in.readString();
        this.isStick = in.readString();
        this.promotionType = in.readString();
        this.skuNum = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild BorrowProduct objects; newArray
     * returns a typed array of the requested size.
     */
    public static final Creator<BorrowProduct> CREATOR = new Creator<BorrowProduct>() {
        @Override
        public BorrowProduct createFromParcel(Parcel source) {
            return new BorrowProduct(source);
        }

        @Override
        public BorrowProduct[] newArray(int size) {
            return new BorrowProduct[size];
        }
    };
}
