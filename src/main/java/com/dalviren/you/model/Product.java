/*
 * Line item inside MyOrder's product list: SKU name and image, quantity bought and money spent,
 * all strings.
 */
package com.dalviren.you.model;

/**
 * 订单中的商品
 */
public class Product {

    private String buyMoney;
    private String buyNum;
    private String skuImage;
    private String skuName;

    public String getBuyMoney() {
        return buyMoney;
    }

    public String getBuyNum() {
        return buyNum;
    }

    public String getSkuImage() {
        return skuImage;
    }

    public String getSkuName() {
        return skuName;
    }
}
