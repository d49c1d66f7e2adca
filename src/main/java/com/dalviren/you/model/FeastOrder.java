/*
 * Read-only row for one family-feast order: order id, customer name and address, feast time, and a
 * raw verify status beside its display name, all strings with getters only.
 */
package com.dalviren.you.model;

/**
 * 家宴订单
 */
public class FeastOrder {

    private String customerAddress;
    private String customerName;
    private String feastTime;
    private String orderId;
    private String verifyStatus;
    private String verifyStatusName;

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getFeastTime() {
        return feastTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public String getVerifyStatusName() {
        return verifyStatusName;
    }
}
