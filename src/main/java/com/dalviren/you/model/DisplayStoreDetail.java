/*
 * Read-only snapshot of one store's display state: its name, address, a display id, the last
 * display visit time, a day count and the brand entries.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 门店的陈列信息
 */
public class DisplayStoreDetail {

    private List<DisplayBrandInfo> brandList;
    /**
     * The count is held as a string; parse it before comparing or adding.
     */
    private String dayNum;
    private String displayId;
    private String lastDisplayVisitTime;
    private String storeAddress;
    private String storeName;

    public List<DisplayBrandInfo> getBrandList() {
        return brandList;
    }

    public String getDayNum() {
        return dayNum;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getLastDisplayVisitTime() {
        return lastDisplayVisitTime;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreName() {
        return storeName;
    }
}
