/*
 * Holds one product's full detail: SKU id, name and image list, price, commission, promotion name
 * and type, dealer, selling unit, expiration days, intro texts and the current cart count. Every
 * value is a string or list with only a getter, so fields can only be set reflectively.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 商品详情
 */
public class ProductInfo {

    private String commission;
    private String dealerId;
    private String dealerName;
    private String expirationDays;
    /**
     * A flag stored as a string; its meaning depends on the values the server sends.
     */
    private String isSelf;
    private String normms;
    private String productIntro;
    private String productPrice;
    private String promotionName;
    private String promotionType;
    private String property;
    private String sellIntr;
    private String sellUnitName;
    private String shoppingCartNumber;
    private String skuId;
    /**
     * The only list-valued field; it stays null, not empty, if nothing fills it.
     */
    private List<String> skuImageList;
    private String skuName;

    public String getCommission() {
        return commission;
    }

    public String getDealerId() {
        return dealerId;
    }

    public String getDealerName() {
        return dealerName;
    }

    public String getExpirationDays() {
        return expirationDays;
    }

    public String getIsSelf() {
        return isSelf;
    }

    public String getNormms() {
        return normms;
    }

    public String getProductIntro() {
        return productIntro;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public String getProperty() {
        return property;
    }

    public String getSellIntr() {
        return sellIntr;
    }

    public String getSellUnitName() {
        return sellUnitName;
    }

    public String getShoppingCartNumber() {
        return shoppingCartNumber;
    }

    public String getSkuId() {
        return skuId;
    }

    public List<String> getSkuImageList() {
        return skuImageList;
    }

    public String getSkuName() {
        return skuName;
    }
}
