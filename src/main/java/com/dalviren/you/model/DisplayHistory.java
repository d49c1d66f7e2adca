/*
 * Read-only row for one past display report: an id string plus the report time and the store's
 * name and address, exposed through getters only.
 */
package com.dalviren.you.model;

/**
 * 陈列提报记录
 */
public class DisplayHistory {

    private String displayId;
    private String reportTime;
    private String storeAddress;
    private String storeName;

    public String getDisplayId() {
        return displayId;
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
