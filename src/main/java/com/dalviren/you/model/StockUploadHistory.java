/*
 * Carries one stock report record as six read-only string fields; nothing in the class assigns
 * them or parses them.
 */
package com.dalviren.you.model;

/**
 * 库存提报记录
 */
public class StockUploadHistory {

    private String id;
    private String reportNum;
    private String reportStockCode;
    /**
     * Kept as a string, so any time format is the caller's concern; no parsing happens here.
     */
    private String reportTime;
    private String storeAddress;
    private String storeName;

    public String getId() {
        return id;
    }

    public String getReportNum() {
        return reportNum;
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
