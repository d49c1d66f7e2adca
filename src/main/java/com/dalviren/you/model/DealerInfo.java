/*
 * Summarizes the last report for a store: its name and address, reportTime and afterLastDate, all
 * as read-only strings.
 */
package com.dalviren.you.model;

/**
 * 上次提报信息
 */
public class DealerInfo {

    private String afterLastDate;
    private String reportTime;
    private String storeAddress;
    private String storeName;

    public String getAfterLastDate() {
        return afterLastDate;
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
