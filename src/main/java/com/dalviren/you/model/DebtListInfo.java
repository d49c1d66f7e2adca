/*
 * Describes a store's outstanding credit: name, address, total creditMoney and a list of Store
 * entries. All amounts are strings, so adding up the entries requires parsing each creditMoney
 * first.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 客户欠款
 */
public class DebtListInfo {

    private String creditMoney;
    private String storeAddress;
    private List<DebtListInfo.Store> storeList;
    private String storeName;

    public String getCreditMoney() {
        return creditMoney;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public List<DebtListInfo.Store> getStoreList() {
        return storeList;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * Each entry holds order fields, namely id, orderId and orderTime, together with that order's
     * own creditMoney.
     */
    public static class Store {

        private String orderTime;
        private String orderId;
        private String creditMoney;
        private String id;

        public String getOrderTime() {
            return orderTime;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getCreditMoney() {
            return creditMoney;
        }

        public String getId() {
            return id;
        }
    }
}
