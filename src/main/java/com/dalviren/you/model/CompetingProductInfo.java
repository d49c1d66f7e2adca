/*
 * Holds a competing product's name, purchase and sales prices, monthly volume and image list. Each
 * field has a getter and a setter, so the object can be filled in one field at a time. Prices and
 * volume are free text, and nothing here checks that they are numeric.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 竞品信息
 */
public class CompetingProductInfo {

    private List<String> imageList;
    private String monthVolume;
    private String productName;
    private String purchasePrice;
    private String salesPrice;

    public List<String> getImageList() {
        return imageList;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show
     * through here.
     */
    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public String getMonthVolume() {
        return monthVolume;
    }

    public void setMonthVolume(String monthVolume) {
        this.monthVolume = monthVolume;
    }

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
}
