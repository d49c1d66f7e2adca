/*
 * Carries one product reported during a visit: its name, purchase price, sales price and stock,
 * each with a plain getter and setter.
 */
package com.dalviren.you.model;

/**
 * 拜访中提报的商品信息
 */
public class VisitProductInfo {

    private String productName;
    /**
     * Prices and stock are kept as strings, so nothing here parses, checks or rounds them, and
     * callers must handle empty or non-numeric text.
     */
    private String purchasePrice;
    private String salesPrice;
    private String stockAmount;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(String purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public String getSalesPrice() {
        return salesPrice;
    }

    public void setSalesPrice(String salesPrice) {
        this.salesPrice = salesPrice;
    }

    public String getStockAmount() {
        return stockAmount;
    }

    public void setStockAmount(String stockAmount) {
        this.stockAmount = stockAmount;
    }
}
