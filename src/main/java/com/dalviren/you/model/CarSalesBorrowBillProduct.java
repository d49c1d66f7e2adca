/*
 * Describes one product line on a borrow bill: car stock, minUnit, image, name, sale price, SKU id
 * and billId. All of them, stock and price included, are strings, so callers must parse them
 * before doing any arithmetic.
 */
package com.dalviren.you.model;

/**
 * 车销借货单中的商品
 */
public class CarSalesBorrowBillProduct {

    private String carStock;
    private String minUnit;
    private String productImage;
    private String productName;
    private String salePrice;

    public String getCarStock() {
        return carStock;
    }

    public String getMinUnit() {
        return minUnit;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductName() {
        return productName;
    }

    public String getSalePrice() {
        return salePrice;
    }

    private String skuId;

    public String getSkuId() {
        return skuId;
    }

    private String billId;

    public String getBillId() {
        return billId;
    }
}
