/*
 * Holds a store's id, address and name as read-only strings; nothing here assigns them.
 */
package com.dalviren.you.model;

/**
 * 客户（门店）
 */
public class Client {

    private String id;
    private String storeAddress;
    private String storeName;

    public String getId() {
        return id;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreName() {
        return storeName;
    }
}
