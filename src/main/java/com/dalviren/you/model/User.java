/*
 * Holds one user's session cookie, profile, sales and credit figures, app update details and a
 * list of UserModel entries. Every value but the list is a String, including counts, money amounts
 * and the 0/1 flags, so callers must parse or compare text, and no setter validates anything.
 * UserInfo repeats most of these fields, adding an id but leaving out appVersion,
 * isCompulsoryUpdate and the list. UserHomeInfo keeps only the profile, sales, credit,
 * monthOrderNum and isComplate fields.
 */
package com.dalviren.you.model;

import java.util.List;

public class User {
    /**
     * Stored and returned exactly as set; nothing here builds, expires or clears it.
     */
    private String cookie;  //cookie
    private String userImage;   //头像
    private String userName;    //用户昵称
    private String gender;    //性别
    private String userSlogan;  //座右铭
    /**
     * Counts and money amounts are plain text, so a sale such as 12.50 must be parsed before any
     * arithmetic, and parsing a null or empty value throws.
     */
    private String userVisitingClientsNumber;   //拜访客户数
    private String userSale;    //销售量
    private String userCreditUsedNumber; //已使用佣金
    private String userCreditNumber; //佣金
    private String userCreditBalance; //余额
    private String appVersion;	//app的json返回的版本

    /**
     * These flags are Strings, so test them with "1".equals(value); == compares references, and
     * calling equals on a null flag throws NullPointerException.
     */
    private String isUpdate;	//是否升级0否、1是
    private String updateUrl;	//最新版本的下载地址
    private String isCompulsoryUpdate;	//是否强制升级0否、1是
    private String updateMsg;	//最新版本原因
    private String isComplate;	//个人信息其他内容是否完整0否、1是
    private String salesmanType;	//登录返回的身份代码
    private String monthOrderNum;	//登录返回的月订单量
    private String isMonitor;	//是否督导

    /**
     * The getter hands out and the setter stores the same list reference, not a copy, so edits
     * made through either side change this User; the field stays null until set.
     */
    private List<UserModel> userModuleArray;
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

    public List<UserModel> getUserModuleArray() {
        return userModuleArray;
    }

    public void setUserModuleArray(List<UserModel> userModuleArray) {
        this.userModuleArray = userModuleArray;
    }

    /**
     * UserInfo and UserHomeInfo have no matching field.
     */
    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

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
     * Of the update fields, only this one is absent from UserInfo.
     */
    public String getIsCompulsoryUpdate() {
        return isCompulsoryUpdate;
    }

    public void setIsCompulsoryUpdate(String isCompulsoryUpdate) {
        this.isCompulsoryUpdate = isCompulsoryUpdate;
    }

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
