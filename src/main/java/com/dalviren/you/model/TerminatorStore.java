/*
 * Holds a store's id, name and address as strings with getters only; nothing here assigns or
 * validates them.
 */
package com.dalviren.you.model;

/**
 * 终端门店
 */
public class TerminatorStore {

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
