/*
 * One row in a store's purchase history: purchase id and code, purchase and report times, store
 * name and address, all strings with getters only.
 */
package com.dalviren.you.model;

/**
 * 门店进货记录
 */
public class PurchaseHistory {

    private String purchaseCode;
    /**
     * purchaseId and purchaseCode are separate values; nothing here derives one from the other.
     */
    private String purchaseId;
    private String purchaseTime;
    private String reportTime;
    private String storeAddress;
    private String storeName;

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreName() {
        return storeName;
    }
}
