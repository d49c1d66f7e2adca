/*
 * Describes one commission-bearing order: closing amount and time, order code and order time,
 * month and the salesman's commission.
 */
package com.dalviren.you.model;

/**
 * 佣金订单，headerId 相同的订单归为一组
 */
public class CommissionOrder {

    private String closingMoney;
    private String closingTime;
    /**
     * headerId is the only numeric field, a long rather than a string, so it can be compared
     * directly. It defaults to 0 when nothing sets it.
     */
    private long headerId;
    private String month;
    private String orderCode;
    private String orderTime;
    private String salesmanCommission;

    public String getClosingMoney() {
        return closingMoney;
    }

    public String getClosingTime() {
        return closingTime;
    }

    public long getHeaderId() {
        return headerId;
    }

    public String getMonth() {
        return month;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getSalesmanCommission() {
        return salesmanCommission;
    }
}
