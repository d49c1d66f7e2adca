/*
 * Mutable data for an order confirmation: the store and delivery contact, and a prepaid account
 * and a credit account, each given as an id and an amount. It also holds a status string, whether
 * commission is shown, and a list of per-dealer breakdowns. Fields are plain get/set pairs with no
 * checks, so every reference field is null until it is set.
 */
package com.dalviren.you.model;

import java.util.List;

public class ConfirmOrder {

    private String storeId;
    private String storeName;
    private String deliverName;
    private String deliverMobile;
    private String deliverAddress;

    //Account
    private String preAccountId;
    /**
     * The balance is text, and this class applies no numeric form or rounding to it.
     */
    private String preAccountBalance;

    //Credit
    private String creditAccountId;
    private String creditAccount;

    /**
     * A status carried as a string. This class gives its values no meaning and does not check them
     * against either account.
     */
    private String overAccountStatus;

    /**
     * The field is named isShowCommission, but its accessors follow the JavaBeans boolean pattern,
     * so the bean property is showCommission. It is false until setShowCommission is called.
     */
    private boolean isShowCommission;

    /**
     * The per-dealer breakdown as ConfirmOrderDealer objects. It is null until set, and the setter
     * stores the caller's list reference, not a copy.
     */
    private List<ConfirmOrderDealer> dealers;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public void setDeliverName(String deliverName) {
        this.deliverName = deliverName;
    }

    public String getDeliverMobile() {
        return deliverMobile;
    }

    public void setDeliverMobile(String deliverMobile) {
        this.deliverMobile = deliverMobile;
    }

    public String getDeliverAddress() {
        return deliverAddress;
    }

    public void setDeliverAddress(String deliverAddress) {
        this.deliverAddress = deliverAddress;
    }

    public String getPreAccountId() {
        return preAccountId;
    }

    public void setPreAccountId(String preAccountId) {
        this.preAccountId = preAccountId;
    }

    public String getPreAccountBalance() {
        return preAccountBalance;
    }

    public void setPreAccountBalance(String preAccountBalance) {
        this.preAccountBalance = preAccountBalance;
    }

    public String getCreditAccountId() {
        return creditAccountId;
    }

    public void setCreditAccountId(String creditAccountId) {
        this.creditAccountId = creditAccountId;
    }

    public String getCreditAccount() {
        return creditAccount;
    }

    public void setCreditAccount(String creditAccount) {
        this.creditAccount = creditAccount;
    }

    public String getOverAccountStatus() {
        return overAccountStatus;
    }

    public void setOverAccountStatus(String overAccountStatus) {
        this.overAccountStatus = overAccountStatus;
    }

    public boolean isShowCommission() {
        return isShowCommission;
    }

    public void setShowCommission(boolean showCommission) {
        isShowCommission = showCommission;
    }

    public List<ConfirmOrderDealer> getDealers() {
        return dealers;
    }

    public void setDealers(List<ConfirmOrderDealer> dealers) {
        this.dealers = dealers;
    }
}
