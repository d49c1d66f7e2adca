/*
 * Holds the full detail of one order: parties and their contacts, delivery address, money totals,
 * status, times, payment type, and several line lists. Nested Donate rows serve both cemotionList
 * and productDonateList, OrderLog rows give the operation history, and nested Product rows list
 * the bought items. Every scalar is a string and there are no setters, so fields are filled
 * reflectively and read through getters; any list stays null when absent.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailsInfo {

    /**
     * Uses the same Donate row type as productDonateList, so both lists carry only a name and an
     * amount per row.
     */
    private List<OrderDetailsInfo.Donate> cemotionList;
    private String cemotionMoney;
    private String commissionMoney;
    private String completeTime;
    private String couponMoney;
    private String dealerMobile;
    private String dealerName;
    private String deliverMobile;
    private String deliverName;
    private String deliveryAddress;
    private String discountApplyMoney;
    private String intro;
    /**
     * isCancelOrder and isDealer are strings, not booleans; callers decide which values count as
     * true.
     */
    private String isCancelOrder;
    private String isDealer;
    private String orderCode;
    private List<OrderDetailsInfo.OrderLog> orderLogList;
    private String orderStatus;
    private String orderStatusName;
    private String orderTime;
    /**
     * Payment type is a raw string; nothing here maps it to a display name.
     */
    private String payType;
    private List<OrderDetailsInfo.Donate> productDonateList;
    /**
     * Qualified as OrderDetailsInfo.Product because the package also has a top-level Product with
     * different fields (buyMoney, buyNum, skuImage, skuName).
     */
    private List<OrderDetailsInfo.Product> productList;
    private String realPayMoney;
    private String realPaySubCemotionMoney;
    private String sendTime;
    private String storeName;
    private String totalMoney;

    public List<OrderDetailsInfo.Donate> getCemotionList() {
        return cemotionList;
    }

    public String getCemotionMoney() {
        return cemotionMoney;
    }

    public String getCommissionMoney() {
        return commissionMoney;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public String getDealerMobile() {
        return dealerMobile;
    }

    public String getDealerName() {
        return dealerName;
    }

    public String getDeliverMobile() {
        return deliverMobile;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getDiscountApplyMoney() {
        return discountApplyMoney;
    }

    public String getIntro() {
        return intro;
    }

    public String getIsCancelOrder() {
        return isCancelOrder;
    }

    public String getIsDealer() {
        return isDealer;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public List<OrderDetailsInfo.OrderLog> getOrderLogList() {
        return orderLogList;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getPayType() {
        return payType;
    }

    public List<OrderDetailsInfo.Donate> getProductDonateList() {
        return productDonateList;
    }

    public List<OrderDetailsInfo.Product> getProductList() {
        return productList;
    }

    public String getRealPayMoney() {
        return realPayMoney;
    }

    public String getRealPaySubCemotionMoney() {
        return realPaySubCemotionMoney;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    /**
     * Name and amount pair; productAmount is a string, so a count must be parsed before use.
     */
    public static class Donate {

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
     * One step in the order's history: the state, date, user, type and message of an operation,
     * each a string, kept in the order received.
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
     * Nested line item with name, price, amount, unit and image. Inside this class it shadows the
     * package-level Product, so an unqualified Product here means this type.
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
}
