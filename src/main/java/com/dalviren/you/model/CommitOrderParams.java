/*
 * Mutable holder for the values sent when an order is committed: a dealer, the cart, the payment
 * choice and amounts, and two product lists. Every field is a plain get/set pair with no
 * validation, defaults or conversion. Each value therefore stays null until its setter runs, and
 * amounts stay as text.
 */
package com.dalviren.you.model;

import java.util.List;

public class CommitOrderParams {
    private String dealerId;
    /**
     * The cart is kept as one string rather than a list, and nothing here splits or parses it.
     */
    private String cartList;
    private String payType;
    private String intro;

    private String accountId;
    private String cemotionStatus;
    /**
     * Money values are strings, so this class does no rounding or numeric check. Callers must
     * parse them before doing any arithmetic.
     */
    private String cemotionMoney;
    private String realPayMoney;
    private String ownerStatus;
    /**
     * Both lists start null. The setters keep the caller's list reference itself, so later changes
     * to that list show through the getters.
     */
    private List<CemotionProduct> cemotionProductList;
    private List<ConfirmOrderGiveProduct> confirmOrderGiveProductList;

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public String getCartList() {
        return cartList;
    }

    public void setCartList(String cartList) {
        this.cartList = cartList;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCemotionStatus() {
        return cemotionStatus;
    }

    public void setCemotionStatus(String cemotionStatus) {
        this.cemotionStatus = cemotionStatus;
    }

    public String getCemotionMoney() {
        return cemotionMoney;
    }

    public void setCemotionMoney(String cemotionMoney) {
        this.cemotionMoney = cemotionMoney;
    }

    public String getRealPayMoney() {
        return realPayMoney;
    }

    public void setRealPayMoney(String realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    public String getOwnerStatus() {
        return ownerStatus;
    }

    public void setOwnerStatus(String ownerStatus) {
        this.ownerStatus = ownerStatus;
    }

    public List<CemotionProduct> getCemotionProductList() {
        return cemotionProductList;
    }

    public void setCemotionProductList(List<CemotionProduct> cemotionProductList) {
        this.cemotionProductList = cemotionProductList;
    }

    public List<ConfirmOrderGiveProduct> getConfirmOrderGiveProductList() {
        return confirmOrderGiveProductList;
    }

    public void setConfirmOrderGiveProductList(List<ConfirmOrderGiveProduct> confirmOrderGiveProductList) {
        this.confirmOrderGiveProductList = confirmOrderGiveProductList;
    }
}
