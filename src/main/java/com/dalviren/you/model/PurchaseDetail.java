/*
 * The outer class has no fields of its own and only groups StorePurchaseDetail. That class carries
 * one store purchase: store name and address, contact name and mobile, purchase code, purchase and
 * report times, an intro and a product list.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 门店进货详情
 */
public class PurchaseDetail {


    /**
     * Declared static, so instances need no enclosing PurchaseDetail object.
     */
    public static class StorePurchaseDetail {

        private String storeName;
        private String storeAddress;
        private String name;
        private String mobile;
        private String purchaseCode;
        private String purchaseTime;
        private String reportTime;
        private String intro;
        /**
         * Holds ProductListInfo items and stays null when nothing fills it.
         */
        private List<ProductListInfo> productList;

        public String getStoreName() {
            return storeName;
        }

        public String getStoreAddress() {
            return storeAddress;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPurchaseCode() {
            return purchaseCode;
        }

        public String getPurchaseTime() {
            return purchaseTime;
        }

        public String getReportTime() {
            return reportTime;
        }

        public String getIntro() {
            return intro;
        }

        public List<ProductListInfo> getProductList() {
            return productList;
        }
    }
}
