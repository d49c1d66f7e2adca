/*
 * Holds the profile, sales and credit figures for one user as a subset of User's fields, without
 * the cookie, update details, salesmanType, isMonitor or module list. Every field is a String that
 * starts null, and each method only reads or writes its one field.
 */
package com.dalviren.you.model;

public class UserHomeInfo {
    private String userImage;   //头像
    private String userName;    //用户昵称
    private String gender;    //性别
    private String userSlogan;  //座右铭
    private String userVisitingClientsNumber;   //拜访客户数
    private String userSale;    //销售量
    /**
     * The used, total and balance credit values are stored separately; no method here derives the
     * balance from the other two, so they agree only if whoever sets them keeps them consistent.
     */
    private String userCreditUsedNumber; //已使用佣金
    private String userCreditNumber; //佣金
    private String userCreditBalance; //余额
    /**
     * A count held as text; parse it before comparing, since string order ranks "9" above "10".
     */
    private String monthOrderNum;	//登录返回的月订单量
    /**
     * Test with "1".equals(isComplate) rather than ==, which compares references; a value that was
     * never set is null.
     */
    private String isComplate;	//个人信息其他内容是否完整0否、1是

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

    public String getUserCreditBalance() {
        return userCreditBalance;
    }

    public void setUserCreditBalance(String userCreditBalance) {
        this.userCreditBalance = userCreditBalance;
    }

    public String getUserCreditNumber() {
        return userCreditNumber;
    }

    public void setUserCreditNumber(String userCreditNumber) {
        this.userCreditNumber = userCreditNumber;
    }

    public String getMonthOrderNum() {
        return monthOrderNum;
    }

    public void setMonthOrderNum(String monthOrderNum) {
        this.monthOrderNum = monthOrderNum;
    }

    public String getIsComplate() {
        return isComplate;
    }

    public void setIsComplate(String isComplate) {
        this.isComplate = isComplate;
    }


}
