/*
 * Carries the detail of one event-marketing registration as plain mutable fields: identifiers and
 * codes for the registration and its application, the dealer and contact it belongs to, its title,
 * amount, text and a list of picture addresses. Each accessor only reads or writes its own field,
 * with no checks, defaults or conversion, so a field left unset stays null and every value, the
 * amount included, is whatever string the caller supplied.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 活动营销详情获取接口
 */
public class EventMarketingDetailInfo {

    private String registId;//报名Id
    private String applyId;//活动申请Id
    private String registCode;
    /**
     * The codes sit beside the ids above; this class keeps both pairs independently and nothing
     * here derives one from the other.
     */
    private String applyCode;
    private String dealerName;
    private String dealerSalesArea;
    private String dealerRegAddress;
    private String dealerSalesChannel;
    private String contactsName;
    private String contactsMobile;
    private String registTitle;//报名标题
    /**
     * Held as text, not a number: this class does not parse it, so formatting and any arithmetic
     * are up to whoever reads the value.
     */
    private String registMoney;
    private String activityInfor;
    private String intro;
    /**
     * Null until set; an empty list and a missing list are distinct states that this class does
     * not reconcile.
     */
    private List<String> picUrls;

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

    public String getRegistCode() {
        return registCode;
    }

    public void setRegistCode(String registCode) {
        this.registCode = registCode;
    }

    public String getApplyCode() {
        return applyCode;
    }

    public void setApplyCode(String applyCode) {
        this.applyCode = applyCode;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getDealerSalesArea() {
        return dealerSalesArea;
    }

    public void setDealerSalesArea(String dealerSalesArea) {
        this.dealerSalesArea = dealerSalesArea;
    }

    public String getDealerRegAddress() {
        return dealerRegAddress;
    }

    public void setDealerRegAddress(String dealerRegAddress) {
        this.dealerRegAddress = dealerRegAddress;
    }

    public String getDealerSalesChannel() {
        return dealerSalesChannel;
    }

    public void setDealerSalesChannel(String dealerSalesChannel) {
        this.dealerSalesChannel = dealerSalesChannel;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getContactsMobile() {
        return contactsMobile;
    }

    public void setContactsMobile(String contactsMobile) {
        this.contactsMobile = contactsMobile;
    }

    public String getRegistTitle() {
        return registTitle;
    }

    public void setRegistTitle(String registTitle) {
        this.registTitle = registTitle;
    }

    public String getRegistMoney() {
        return registMoney;
    }

    public void setRegistMoney(String registMoney) {
        this.registMoney = registMoney;
    }

    public String getActivityInfor() {
        return activityInfor;
    }

    public void setActivityInfor(String activityInfor) {
        this.activityInfor = activityInfor;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    /**
     * Stores the caller's list reference as is, without copying, so later changes to that list
     * show through getPicUrls.
     */
    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }
}
