/*
 * Holds an account balance and a list of Balance records, where each record describes one change:
 * its type, its direction, the amount, the time, a log id, an order code, a trade type and a
 * payment serial. All values are kept as strings exactly as set. Nothing here parses, checks or
 * totals them, so accountBlance is not derived from accountArray.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 账户余额实体对象
 */
public class Account {

    /**账户余额*/
    private String accountBlance;

    /**
     * Null until set; the setter stores the list reference and the getter returns it, so a caller
     * that edits the returned list changes this account.
     */
    private List<Balance> accountArray;

    public String getAccountBlance() {
        return accountBlance;
    }

    /**
     * Stores the text as given; a value like "12.50" is neither parsed nor checked.
     */
    public void setAccountBlance(String accountBlance) {
        this.accountBlance = accountBlance;
    }

    public List<Balance> getAccountArray() {
        return accountArray;
    }

    public void setAccountArray(List<Balance> accountArray) {
        this.accountArray = accountArray;
    }

    /**
     * One balance change record. Codes such as changeType and operationType are strings, not
     * numbers, so compare them as text, e.g. "2".equals(operationType) for a decrease and
     * "14".equals(changeType) for a withdrawal, per the codes listed on those fields.
     */
    public static class Balance {

        /**
         * 注释：	结算类型: 1-返佣; 2-奖励; 3-升级花红; 7-报销;11-扶贫基金;13财务入金;14-提现
         */
        private String changeType;

        /**
         * 注释：	操作类型: 1-增加; 2-减少;
         */
        private String operationType;

        /**
         * 注释：	增减值
         */
        private String incrDecrVal;

        /**
         * 注释：	操作时间
         */
        private String operateTime;

        /**
         * 注释：	记录ID
         */
        private String accountLogId;

        /**订单号*/
        private String orderCode;

        /**
         * 注释：	交易类型: 1-订单支付; 2-办公费用报销; 3-其他
         */

        private String tradeType;


        /**
         * 付款流水号
         */
        private String payBillNo;

        public String getPayBillNo() {
            return payBillNo;
        }

        public void setPayBillNo(String payBillNo) {
            this.payBillNo = payBillNo;
        }

        public String getChangeType() {
            return changeType;
        }

        public void setChangeType(String changeType) {
            this.changeType = changeType;
        }

        public String getTradeType() {
            return tradeType;
        }

        public void setTradeType(String tradeType) {
            this.tradeType = tradeType;
        }

        public String getOperationType() {
            return operationType;
        }

        public void setOperationType(String operationType) {
            this.operationType = operationType;
        }

        public String getIncrDecrVal() {
            return incrDecrVal;
        }

        public void setIncrDecrVal(String incrDecrVal) {
            this.incrDecrVal = incrDecrVal;
        }

        public String getOperateTime() {
            return operateTime;
        }

        public void setOperateTime(String operateTime) {
            this.operateTime = operateTime;
        }

        public String getAccountLogId() {
            return accountLogId;
        }

        public void setAccountLogId(String accountLogId) {
            this.accountLogId = accountLogId;
        }

        public String getOrderCode() {
            return orderCode;
        }

        public void setOrderCode(String orderCode) {
            this.orderCode = orderCode;
        }
    }

}
