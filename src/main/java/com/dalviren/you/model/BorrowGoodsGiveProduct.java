/*
 * Gift item of a promotion that travels between screens as a Parcelable and is compared by its
 * identifying ids. equals needs promotionSkuId, ruleId and skuId all to match, so the same gift
 * sku under another promotion line or rule is a different item. hashCode uses only skuId, so equal
 * objects still hash alike while those variants share a bucket. Counts and prices are Strings. The
 * Parcel constructor reads the twelve fields in the order writeToParcel writes them.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 促销赠品：同一 promotionSkuId 下的几个可选赠品各是一行，按促销、规则与赠品 skuId 判断是否相同
 */
public class BorrowGoodsGiveProduct implements Parcelable {

    private String giveNum;
    private String nowPrice;
    private String oldPrice;
    private String promotionId;
    private String promotionSkuId;
    private String promotionType;
    private String ruleId;
    private String selectNum;
    private String skuId;
    private String skuImage;
    private String skuName;
    private String title;

    public String getGiveNum() {
        return giveNum;
    }

    public void setGiveNum(String giveNum) {
        this.giveNum = giveNum;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(String nowPrice) {
        this.nowPrice = nowPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionSkuId() {
        return promotionSkuId;
    }

    public void setPromotionSkuId(String promotionSkuId) {
        this.promotionSkuId = promotionSkuId;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(String selectNum) {
        this.selectNum = selectNum;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(o instanceof BorrowGoodsGiveProduct)) {
            return false;
        }
        BorrowGoodsGiveProduct other = (BorrowGoodsGiveProduct) o;
        // TextUtils.equals counts two nulls as equal. For example, P1/R1/S1 equals another
        // P1/R1/S1 even if titles or prices differ, but not P1/R2/S1.
        return TextUtils.equals(promotionSkuId, other.promotionSkuId) && TextUtils.equals(ruleId, other.ruleId)
                && TextUtils.equals(skuId, other.skuId);
    }

    @Override
    public int hashCode() {
        // Equal objects share skuId, so they hash alike; a null skuId hashes to 0.
        return skuId == null ? 0 : skuId.hashCode();
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public BorrowGoodsGiveProduct() {
    }

    /**
     * Reads in writeToParcel's order; reading one field out of place shifts every field after it.
     */
    protected BorrowGoodsGiveProduct(Parcel in) {
        this.giveNum = in.readString();
        this.nowPrice = in.readString();
        this.oldPrice = in.readString();
        this.promotionId = in.readString();
        this.promotionSkuId = in.readString();
        this.promotionType = in.readString();
        this.ruleId = in.readString();
        this.selectNum = in.readString();
        this.skuId = in.readString();
        this.skuImage = in.readString();
        this.skuName = in.readString();
        this.title = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when unparcelling.
     */
    public static final Creator<BorrowGoodsGiveProduct> CREATOR = new Creator<BorrowGoodsGiveProduct>() {
        @Override
        public BorrowGoodsGiveProduct createFromParcel(Parcel source) {
            return new BorrowGoodsGiveProduct(source);
        }

        @Override
        public BorrowGoodsGiveProduct[] newArray(int size) {
            return new BorrowGoodsGiveProduct[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so unset fields survive the
        // round trip.
        dest.writeString(this.giveNum);
        dest.writeString(this.nowPrice);
        dest.writeString(this.oldPrice);
        dest.writeString(this.promotionId);
        dest.writeString(this.promotionSkuId);
        dest.writeString(this.promotionType);
        dest.writeString(this.ruleId);
        dest.writeString(this.selectNum);
        dest.writeString(this.skuId);
        dest.writeString(this.skuImage);
        dest.writeString(this.skuName);
        dest.writeString(this.title);
    }
}
