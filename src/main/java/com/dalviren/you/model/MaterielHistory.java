/*
 * One row of a material report history list: store name and address, report time and a mod number,
 * all strings with getters only.
 */
package com.dalviren.you.model;

/**
 * 物料提报记录
 */
public class MaterielHistory {

    private String modNumber;
    private String reportTimeStr;
    private String storeAddress;
    private String storeName;

    public String getModNumber() {
        return modNumber;
    }

    public String getReportTimeStr() {
        return reportTimeStr;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreName() {
        return storeName;
    }
}
