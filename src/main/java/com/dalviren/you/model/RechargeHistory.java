/*
 * One recharge record: code, id, amount, time, status text and code, and store name.
 */
package com.dalviren.you.model;

/**
 * 充值记录
 */
public class RechargeHistory {

    /**
     * The only non-string field; as a long it stays 0 when never set, while the string fields stay
     * null.
     */
    private long position;
    private String rechargeCode;
    private String rechargeId;
    private String rechargeMoney;
    private String rechargeTime;
    /**
     * status and statusCode are kept separately; nothing here maps one to the other.
     */
    private String status;
    private String statusCode;
    private String storeName;

    public long getPosition() {
        return position;
    }

    public String getRechargeCode() {
        return rechargeCode;
    }

    public String getRechargeId() {
        return rechargeId;
    }

    public String getRechargeMoney() {
        return rechargeMoney;
    }

    public String getRechargeTime() {
        return rechargeTime;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStoreName() {
        return storeName;
    }
}
