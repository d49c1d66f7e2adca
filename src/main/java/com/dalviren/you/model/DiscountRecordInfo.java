/*
 * Read-only holder for a discount application record: an amount, a description text and a list of
 * operation-log entries, each an OrderLog of date, user, type and message strings.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 优惠申请记录
 */
public class DiscountRecordInfo {

    /**
     * The amount is kept as text, so parse it before any arithmetic.
     */
    private String discountMoney;
    private String intro;
    /**
     * Nothing in the class assigns these fields, so the list is null unless set reflectively;
     * check it before iterating.
     */
    private List<DiscountRecordInfo.OrderLog> orderLogList;

    public String getDiscountMoney() {
        return discountMoney;
    }

    public String getIntro() {
        return intro;
    }

    public List<DiscountRecordInfo.OrderLog> getOrderLogList() {
        return orderLogList;
    }

    public static class OrderLog {

        private String operateDate;
        private String operateUser;
        private String operateType;
        private String operateMsg;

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
}
