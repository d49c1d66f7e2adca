/*
 * Flat record of one order: ids, apply and verify status, status code and name, time, delivery
 * address, store and money fields. All twelve fields are strings exposed by getters only, so money
 * and status values must be parsed before comparing or computing.
 */
package com.dalviren.you.model;

/**
 * 订单
 */
public class Order {

    /**
     * applyId, id and orderId are kept side by side, and nothing here links them.
     */
    private String applyId;
    private String applyStatus;
    private String commissionMoney;
    private String deliverAddress;
    private String id;
    private String orderId;
    private String orderStatus;
    private String orderStatusName;
    private String orderTime;
    private String realPayMoney;
    private String storeName;
    private String verifyStatus;

    public String getApplyId() {
        return applyId;
    }

    public String getApplyStatus() {
        return applyStatus;
    }

    public String getCommissionMoney() {
        return commissionMoney;
    }

    public String getDeliverAddress() {
        return deliverAddress;
    }

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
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

    public String getRealPayMoney() {
        return realPayMoney;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }
}
