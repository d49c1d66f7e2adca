/*
 * Read-only row for one marketing-activity application: an id and a separate code, the amount and
 * application time as strings, and the dealer name.
 */
package com.dalviren.you.model;

/**
 * 活动营销申请单
 */
public class EventMarketingApplyOrder {

    private String applyCode;
    private String applyId;
    private String applyMoney;
    private String applyTime;
    private String dealerName;

    public String getApplyCode() {
        return applyCode;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getApplyMoney() {
        return applyMoney;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getDealerName() {
        return dealerName;
    }
}
