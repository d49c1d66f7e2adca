/*
 * Carries one product row of a stock report as nine strings and one int count, and flattens to and
 * from an Android Parcel so it can be passed between components. writeToParcel and the protected
 * Parcel constructor must visit the ten fields in the same order, and CREATOR is the entry the
 * platform uses to rebuild an instance. equals and hashCode are keyed on skuId, so two rows with
 * the same skuId but different counts or remarks count as one in a HashSet or in List.contains.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StockUploadProduct implements Parcelable {

    private String skuId; //产品id
    private String skuName; //产品名称
    private String skuImage; //产品图
    /**
     * Prices are kept as text, so any sum or comparison must parse them first, and nothing here
     * checks their format.
     */
    private String productPrice;
    private String remark;	//产品备注
    /**
     * The only primitive field, so it reads as 0 rather than null when never set, and it travels
     * through the Parcel with writeInt and readInt.
     */
    private int skuNum; //上报数量
    private String cdsProductId;
    private String editionName; //版本
    private String normms; //规格
    private String skuStock;

    public String getSkuStock() {
        return skuStock;
    }

    public void setSkuStock(String skuStock) {
        this.skuStock = skuStock;
    }

    public String getNormms() {
        return normms;
    }

    public void setNormms(String normms) {
        this.normms = normms;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSkuNum() {
        return skuNum;
    }

    public void setSkuNum(int skuNum) {
        this.skuNum = skuNum;
    }

    public String getCdsProductId() {
        return cdsProductId;
    }

    public void setCdsProductId(String cdsProductId) {
        this.cdsProductId = cdsProductId;
    }

    /**
     * Leaves every String null and skuNum at 0; writeString accepts null and readString returns
     * it, so such an object survives a Parcel round trip unchanged.
     */
    public StockUploadProduct() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: the Parcel constructor reads in exactly this
        // sequence, so adding, removing or moving a field on only one side shifts every later read
        // onto the wrong value.
        dest.writeString(this.skuId);
        dest.writeString(this.skuName);
        dest.writeString(this.skuImage);
        dest.writeString(this.productPrice);
        dest.writeString(this.remark);
        dest.writeInt(this.skuNum);
        dest.writeString(this.cdsProductId);
        dest.writeString(this.editionName);
        dest.writeString(this.normms);
        dest.writeString(this.skuStock);
    }

    protected StockUploadProduct(Parcel in) {
        this.skuId = in.readString();
        this.skuName = in.readString();
        this.skuImage = in.readString();
        this.productPrice = in.readString();
        this.remark = in.readString();
        this.skuNum = in.readInt();
        this.cdsProductId = in.readString();
        this.editionName = in.readString();
        this.normms = in.readString();
        this.skuStock = in.readString();
    }

    public static final Creator<StockUploadProduct> CREATOR = new Creator<StockUploadProduct>() {
        @Override
        public StockUploadProduct createFromParcel(Parcel source) {
            return new StockUploadProduct(source);
        }

        @Override
        public StockUploadProduct[] newArray(int size) {
            return new StockUploadProduct[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof StockUploadProduct))
            return false;
        StockUploadProduct pro = (StockUploadProduct) obj;
        // A null skuId on the other object never matches by id.
        // When the ids differ, Object.equals decides, and it is true only for the same instance.
        if (pro.skuId == null || !pro.skuId.equals(skuId)) {
            return super.equals(obj);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: rows with equal skuIds get equal hashes, and a null skuId falls back to
        // the identity hash, just as equals falls back to identity. Changing skuId while the
        // object sits in a hash-based set or map leaves it filed under its old hash.
        return skuId == null ? super.hashCode() : skuId.hashCode();
    }
}
