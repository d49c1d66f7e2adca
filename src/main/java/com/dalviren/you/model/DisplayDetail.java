/*
 * Read-only detail of one display report: the store's name, address, contact and mobile, the
 * dealer, report time and remark, plus two lists, one of brand entries and one of products typed
 * as StockUploadProduct.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 陈列提报详情
 */
public class DisplayDetail {

    private String dealerName;
    /**
     * Both lists are returned exactly as stored and may be null, since no code in this class
     * assigns them.
     */
    private List<DisplayBrandInfo> displayBrandInfoList;
    private List<StockUploadProduct> displayProductList;
    private String remark;
    private String reportTime;
    private String storeAddress;
    private String storeContact;
    private String storeMobile;
    private String storeName;

    public String getDealerName() {
        return dealerName;
    }

    public List<DisplayBrandInfo> getDisplayBrandInfoList() {
        return displayBrandInfoList;
    }

    public List<StockUploadProduct> getDisplayProductList() {
        return displayProductList;
    }

    public String getRemark() {
        return remark;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreContact() {
        return storeContact;
    }

    public String getStoreMobile() {
        return storeMobile;
    }

    public String getStoreName() {
        return storeName;
    }
}
