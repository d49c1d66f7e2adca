/*
 * Carries one store's id, name and address as strings; there are no setters, so the fields can
 * only be filled by reflection.
 */
package com.dalviren.you.model;

/**
 * 门店
 */
public class ListStore {

    private String storeAddress;
    private String storeId;
    private String storeName;

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }
}
