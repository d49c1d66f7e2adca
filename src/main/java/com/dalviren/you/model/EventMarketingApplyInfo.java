/*
 * Mutable holder for an application to a marketing event. It holds registration and application
 * ids and codes, the dealer's name, sales area, registered address and sales channel, a contact's
 * name and mobile, and the event title. It shares registId, applyId, dealerName and registTitle
 * with EventMarketing by name and type. Every field is a string with no checks.
 */
package com.dalviren.you.model;

public class EventMarketingApplyInfo {

    private String registId;
    private String applyId;
    /**
     * The codes are stored separately from the ids above, and nothing here links a code to its id.
     */
    private String registCode;
    private String applyCode;
    private String dealerName;
    private String dealerSalesArea;
    /**
     * The address is one unstructured string.
     */
    private String dealerRegAddress;
    private String dealerSalesChannel;
    /**
     * Contact details are plain strings, and the mobile number gets no format check.
     */
    private String contactsName;
    private String contactsMobile;
    private String registTitle;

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
}
