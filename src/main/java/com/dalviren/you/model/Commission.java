/*
 * One day's commission summary, holding the commission amount, the date and the order count, all
 * as read-only strings.
 */
package com.dalviren.you.model;

/**
 * 每日佣金
 */
public class Commission {

    private String commission;
    private String date;
    private String orderNum;

    public String getCommission() {
        return commission;
    }

    public String getDate() {
        return date;
    }

    public String getOrderNum() {
        return orderNum;
    }
}
