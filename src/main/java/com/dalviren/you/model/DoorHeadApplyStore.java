/*
 * Read-only row for one storefront-sign application: an id, the application status, and the
 * store's name, address, grade name, type name and image, all as strings.
 */
package com.dalviren.you.model;

/**
 * 门头申请记录
 */
public class DoorHeadApplyStore {

    /**
     * Status is an unparsed string, so compare it as text.
     */
    private String applyStatus;
    private String id;
    private String storeAddress;
    private String storeGradeName;
    private String storeImg;
    private String storeName;
    private String storeTypeName;

    public String getApplyStatus() {
        return applyStatus;
    }

    public String getId() {
        return id;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreGradeName() {
        return storeGradeName;
    }

    public String getStoreImg() {
        return storeImg;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreTypeName() {
        return storeTypeName;
    }
}
