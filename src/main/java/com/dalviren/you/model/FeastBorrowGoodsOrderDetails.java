/*
 * Full view of one family-feast borrow-goods bill as nested data: bill code, status code and its
 * name, bill time, customer contact, feast time and text, money totals as strings, an operation
 * log and three item lists. Product and Cemotion are the only nested types with a setter, for num,
 * so those two are the parts a caller can change in place; every other value has getters only.
 * OrderLog differs from DiscountRecordInfo.OrderLog by adding an operateState field.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 家宴借货单详情
 */
public class FeastBorrowGoodsOrderDetails {

    private String billCode;
    /**
     * billStatus holds the raw code and billStatusName its label; they arrive together and nothing
     * here keeps them in step.
     */
    private String billStatus;
    private String billStatusName;
    private String billTime;
    private List<FeastBorrowGoodsOrderDetails.Cemotion> cemotionList;
    private String customerAddress;
    private String customerMobile;
    private String customerName;
    /**
     * Totals such as donateAmount and realPayMoney are strings; parse them before summing, since
     * nothing here checks their format.
     */
    private String donateAmount;
    private String feastIntro;
    private String feastTime;
    private List<FeastBorrowGoodsOrderDetails.OrderLog> orderLogList;
    private List<FeastBorrowGoodsOrderDetails.ProductDonate> productDonateList;
    private List<FeastBorrowGoodsOrderDetails.Product> productList;
    private String realPayMoney;

    public String getBillCode() {
        return billCode;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public String getBillStatusName() {
        return billStatusName;
    }

    public String getBillTime() {
        return billTime;
    }

    public List<FeastBorrowGoodsOrderDetails.Cemotion> getCemotionList() {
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

    public List<FeastBorrowGoodsOrderDetails.OrderLog> getOrderLogList() {
        return orderLogList;
    }

    public List<FeastBorrowGoodsOrderDetails.ProductDonate> getProductDonateList() {
        return productDonateList;
    }

    public List<FeastBorrowGoodsOrderDetails.Product> getProductList() {
        return productList;
    }

    public String getRealPayMoney() {
        return realPayMoney;
    }

    /**
     * Line of a separate item group carrying a skuId and a mutable int count next to its name and
     * amount.
     */
    public static class Cemotion {

        private String productName;
        private String productAmount;
        private String skuId;
        /**
         * A primitive int, so it never reads as null and starts at 0 until setNum is called.
         */
        private int num;

        public String getProductName() {
            return productName;
        }

        public String getProductAmount() {
            return productAmount;
        }

        public String getSkuId() {
            return skuId;
        }

        public int getNum() {
            return num;
        }

        /**
         * Writes the count with no bounds check, so zero or negative values are stored as given.
         */
        public void setNum(int num) {
            this.num = num;
        }
    }

    /**
     * Same log shape as DiscountRecordInfo.OrderLog plus an operateState string.
     */
    public static class OrderLog {

        private String operateState;
        private String operateDate;
        private String operateUser;
        private String operateType;
        private String operateMsg;

        public String getOperateState() {
            return operateState;
        }

        public String getOperateDate() {
            return operateDate;
        }

        public String getOperateUser() {
            return operateUser;
        }

        public String getOperateType() {
            return operateType;
        }

        public String getOperateMsg() {
            return operateMsg;
        }
    }

    /**
     * Ordered product line; name, price, amount, unit and image are read-only, while num can be
     * changed and skuId identifies the item.
     */
    public static class Product {

        private String productName;
        private String productPrice;
        private String productAmount;
        private String unitName;
        private String skuImg;
        /**
         * Starts at 0; setNum replaces it with no range check.
         */
        private int num;
        private String skuId;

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

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getSkuId() {
            return skuId;
        }
    }

    /**
     * Donated item: just a name and an amount string, with no sku id or count.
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
