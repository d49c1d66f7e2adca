/*
 * Mutable holder for one marketing event entry: its registration id and title, the dealer name, a
 * creation time, an amount and an apply id, all kept as strings.
 */
package com.dalviren.you.model;

public class EventMarketing {

    private String registId;
    private String dealerName;
    private String registTitle;
    private String createTime;
    /**
     * The amount and createTime are unparsed strings, and this class neither checks nor formats
     * them.
     */
    private String registMoney;
    private String applyId;

    public String getRegistId() {
        return registId;
    }

    public void setRegistId(String registId) {
        this.registId = registId;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getRegistTitle() {
        return registTitle;
    }

    public void setRegistTitle(String registTitle) {
        this.registTitle = registTitle;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRegistMoney() {
        return registMoney;
    }

    public void setRegistMoney(String registMoney) {
        this.registMoney = registMoney;
    }
}
