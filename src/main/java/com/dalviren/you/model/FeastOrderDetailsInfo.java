/*
 * Read-only detail of one family-feast order: order code and time, customer name, mobile and
 * address, feast time and text, money totals as strings, a verify status code with its name, and
 * three nested lists. Unlike FeastBorrowGoodsOrderDetails, every nested type here has getters
 * only, with no sku id, no count and no operation log, so nothing in it can be edited through this
 * class.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 家宴订单详情
 */
public class FeastOrderDetailsInfo {

    private List<FeastOrderDetailsInfo.Cemotion> cemotionList;
    private String customerAddress;
    private String customerMobile;
    private String customerName;
    /**
     * donateAmount and realPayMoney are text; parse them before doing arithmetic.
     */
    private String donateAmount;
    private String feastIntro;
    private String feastTime;
    private String orderCode;
    private String orderTime;
    private List<FeastOrderDetailsInfo.ProductDonate> productDonateList;
    private List<FeastOrderDetailsInfo.Product> productList;
    private String realPayMoney;
    /**
     * verifyStatus is the raw code and verifyStatusName its label; nothing here keeps the two in
     * step.
     */
    private String verifyStatus;
    private String verifyStatusName;

    public List<FeastOrderDetailsInfo.Cemotion> getCemotionList() {
        return cemotionList;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDonateAmount() {
        return donateAmount;
    }

    public String getFeastIntro() {
        return feastIntro;
    }

    public String getFeastTime() {
        return feastTime;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public List<FeastOrderDetailsInfo.ProductDonate> getProductDonateList() {
        return productDonateList;
    }

    public List<FeastOrderDetailsInfo.Product> getProductList() {
        return productList;
    }

    public String getRealPayMoney() {
        return realPayMoney;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public String getVerifyStatusName() {
        return verifyStatusName;
    }

    /**
     * Name and amount only, the same shape as ProductDonate but a separate type, so their lists
     * are not interchangeable.
     */
    public static class Cemotion {

        private String productName;
        private String productAmount;

        public String getProductName() {
            return productName;
        }

        public String getProductAmount() {
            return productAmount;
        }
    }

    /**
     * Ordered line with a name, unit price, amount, unit name and image string; price and amount
     * are unparsed text.
     */
    public static class Product {

        private String productName;
        private String productPrice;
        private String productAmount;
        private String unitName;
        private String skuImg;

        public String getProductName() {
            return productName;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public String getProductAmount() {
            return productAmount;
        }

        public String getUnitName() {
            return unitName;
        }

        public String getSkuImg() {
            return skuImg;
        }
    }

    /**
     * Donated item with name and amount strings only.
     */
    public static class ProductDonate {

        private String productName;
        private String productAmount;

        public String getProductName() {
            return productName;
        }

        public String getProductAmount() {
            return productAmount;
        }
    }
}
