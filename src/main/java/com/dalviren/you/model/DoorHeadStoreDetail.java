/*
 * Read-only storefront-sign info for one store: its name and address, the owner's name and mobile,
 * and the current sign image, as strings with getters only and no setters.
 */
package com.dalviren.you.model;

/**
 * 门店的门头信息
 */
public class DoorHeadStoreDetail {

    private String bossMobile;
    private String bossName;
    private String oldDoorheadImg;
    private String storeAddress;
    private String storeName;

    public String getBossMobile() {
        return bossMobile;
    }

    public String getBossName() {
        return bossName;
    }

    public String getOldDoorheadImg() {
        return oldDoorheadImg;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreName() {
        return storeName;
    }
}
