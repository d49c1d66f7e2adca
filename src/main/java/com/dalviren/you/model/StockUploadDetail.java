/*
 * Detail of one stock report: report code and time, remark, dealer, store name and address, boss
 * name and mobile, and StockUploadProduct lines. All fields are strings or a list with getters
 * only.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 库存提报详情
 */
public class StockUploadDetail {

    private String bossMobile;
    private String bossName;
    private String dealerName;
    /**
     * Shares the StockUploadProduct type with PurchaseOrderProductInfo's list; stays null when no
     * lines were filled.
     */
    private List<StockUploadProduct> productList;
    private String remark;
    private String reportStockCode;
    private String reportTime;
    private String storeAddress;
    private String storeName;

    public String getBossMobile() {
        return bossMobile;
    }

    public String getBossName() {
        return bossName;
    }

    public String getDealerName() {
        return dealerName;
    }

    public List<StockUploadProduct> getProductList() {
        return productList;
    }

    public String getRemark() {
        return remark;
    }

    public String getReportStockCode() {
        return reportStockCode;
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
