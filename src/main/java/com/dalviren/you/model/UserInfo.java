/*
 * Holds a flat copy of user data with a Long id, filled either all at once through the full
 * constructor or field by field through the empty one and the setters. Its fields match User,
 * except that it adds id and has no appVersion, isCompulsoryUpdate or module list. Apart from id
 * every field is a String, including counts, money amounts and 0/1 flags, and nothing here
 * validates or converts them.
 */
package com.dalviren.you.model;

public class UserInfo {
    /**
     * A boxed Long, so it can be null; assigning a null id to a long or doing arithmetic on it
     * throws NullPointerException.
     */
    private Long id;
    private String cookie;
    private String userImage;
    private String userName;
    private String gender;
    private String userSlogan;
    private String userVisitingClientsNumber;
    private String userSale;
    private String userCreditUsedNumber;
    private String userCreditNumber;
    private String userCreditBalance;

    /**
     * Compare these text flags with "1".equals(value); == tests references and can give false for
     * equal text held in different String objects.
     */
    private String isUpdate;	//是否升级0否、1是
    private String updateUrl;	//最新版本的下载地址
    private String updateMsg;	//最新版本原因
    private String isComplate;	//个人信息其他内容是否完整0否、1是
    private String salesmanType;	//登录返回的身份代码
    private String monthOrderNum;	//登录返回的月订单量
    private String isMonitor;	//是否督导
/**
 * Takes all 18 fields in the order they are declared, id first. All but id are Strings, so two
 * swapped arguments still compile and land in the wrong fields; for example, passing userName
 * before userImage stores the name as the image.
 */
public UserInfo(Long id, String cookie, String userImage, String userName,
        String gender, String userSlogan, String userVisitingClientsNumber,
        String userSale, String userCreditUsedNumber, String userCreditNumber,
        String userCreditBalance, String isUpdate, String updateUrl,
        String updateMsg, String isComplate, String salesmanType,
        String monthOrderNum, String isMonitor) {
    this.id = id;
    this.cookie = cookie;
    this.userImage = userImage;
    this.userName = userName;
    this.gender = gender;
    this.userSlogan = userSlogan;
    this.userVisitingClientsNumber = userVisitingClientsNumber;
    this.userSale = userSale;
    this.userCreditUsedNumber = userCreditUsedNumber;
    this.userCreditNumber = userCreditNumber;
    this.userCreditBalance = userCreditBalance;
    this.isUpdate = isUpdate;
    this.updateUrl = updateUrl;
    this.updateMsg = updateMsg;
    this.isComplate = isComplate;
    this.salesmanType = salesmanType;
    this.monthOrderNum = monthOrderNum;
    this.isMonitor = isMonitor;
}
/**
 * Leaves every field null, including id, until the setters fill it.
 */
public UserInfo() {
}
    /**
     * Returns the boxed value as stored, so callers that need a long should check for null first.
     */
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The session text is stored and returned unchanged; no method here clears it.
     */
    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUserSlogan() {
        return userSlogan;
    }

    public void setUserSlogan(String userSlogan) {
        this.userSlogan = userSlogan;
    }

    public String getUserVisitingClientsNumber() {
        return userVisitingClientsNumber;
    }

    public void setUserVisitingClientsNumber(String userVisitingClientsNumber) {
        this.userVisitingClientsNumber = userVisitingClientsNumber;
    }

    public String getUserSale() {
        return userSale;
    }

    public void setUserSale(String userSale) {
        this.userSale = userSale;
    }

    public String getUserCreditUsedNumber() {
        return userCreditUsedNumber;
    }

    public void setUserCreditUsedNumber(String userCreditUsedNumber) {
        this.userCreditUsedNumber = userCreditUsedNumber;
    }

    public String getUserCreditNumber() {
        return userCreditNumber;
    }

    public void setUserCreditNumber(String userCreditNumber) {
        this.userCreditNumber = userCreditNumber;
    }

    public String getUserCreditBalance() {
        return userCreditBalance;
    }

    public void setUserCreditBalance(String userCreditBalance) {
        this.userCreditBalance = userCreditBalance;
    }

    /**
     * Held as text like the other flags; an unset value is null rather than "0".
     */
    public String getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /**
     * Only the update message and URL are kept here, without the separate forced-update flag that
     * User has.
     */
    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public String getIsComplate() {
        return isComplate;
    }

    public void setIsComplate(String isComplate) {
        this.isComplate = isComplate;
    }

    public String getSalesmanType() {
        return salesmanType;
    }

    public void setSalesmanType(String salesmanType) {
        this.salesmanType = salesmanType;
    }

    public String getMonthOrderNum() {
        return monthOrderNum;
    }

    public void setMonthOrderNum(String monthOrderNum) {
        this.monthOrderNum = monthOrderNum;
    }

    public String getIsMonitor() {
        return isMonitor;
    }

    public void setIsMonitor(String isMonitor) {
        this.isMonitor = isMonitor;
    }

}
