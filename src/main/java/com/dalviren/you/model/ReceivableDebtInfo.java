/*
 * Receivable debt summary: a total credit amount and per-store Client rows, each with order type,
 * code and time, store id, name and address, and credit money. Amounts are strings, and nothing
 * here checks that the rows add up to totalCreditMoney.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 应收欠款
 */
public class ReceivableDebtInfo {

    private List<ReceivableDebtInfo.Client> storeList;
    private String totalCreditMoney;

    public List<ReceivableDebtInfo.Client> getStoreList() {
        return storeList;
    }

    public String getTotalCreditMoney() {
        return totalCreditMoney;
    }

    /**
     * Static nested row type, one per entry of storeList; rows are linked to a store only through
     * storeId.
     */
    public static class Client {

        private String orderType;
        private String orderCode;
        private String orderTime;
        private String storeName;
        private String storeAddress;
        private String creditMoney;
        private String storeId;

        public String getOrderType() {
            return orderType;
        }

        public String getOrderCode() {
            return orderCode;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getStoreAddress() {
            return storeAddress;
        }

        public String getCreditMoney() {
            return creditMoney;
        }

        public String getStoreId() {
            return storeId;
        }
    }
}
