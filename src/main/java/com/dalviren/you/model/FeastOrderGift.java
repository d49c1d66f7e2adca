package com.dalviren.you.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class FeastOrderGift {

    @Id
    private Long id;
    private String skuId;//商品id
    private String skuName;//商品名称
    private String skuImage;//商品图片（自动填充）
    private String productPrice;//商品（-单）价
    private String isStick;//特价
    private String promotionType;//活动类型
    private String skuNum;//商品数量
    @Generated(hash = 370294357)
    public FeastOrderGift(Long id, String skuId, String skuName, String skuImage,
            String productPrice, String isStick, String promotionType,
            String skuNum) {
        this.id = id;
        this.skuId = skuId;
        this.skuName = skuName;
        this.skuImage = skuImage;
        this.productPrice = productPrice;
        this.isStick = isStick;
        this.promotionType = promotionType;
        this.skuNum = skuNum;
    }
    @Generated(hash = 314884234)
    public FeastOrderGift() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getSkuId() {
        return this.skuId;
    }
    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }
    public String getSkuName() {
        return this.skuName;
    }
    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }
    public String getSkuImage() {
        return this.skuImage;
    }
    public void setSkuImage(String skuImage) {
        this.skuImage = skuImage;
    }
    public String getProductPrice() {
        return this.productPrice;
    }
    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }
    public String getIsStick() {
        return this.isStick;
    }
    public void setIsStick(String isStick) {
        this.isStick = isStick;
    }
    public String getPromotionType() {
        return this.promotionType;
    }
    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }
    public String getSkuNum() {
        return this.skuNum;
    }
    public void setSkuNum(String skuNum) {
        this.skuNum = skuNum;
    }

}
