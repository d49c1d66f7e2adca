/*
 * Mutable data for one dealer's part of an order confirmation: identity, cart, money figures,
 * product totals, and the ordered and gift product lists. Its dealerId, ownerStatus, cartList,
 * realPayMoney and gift-product list match fields of CommitOrderParams in both name and type.
 * Every member is a plain get/set pair, and nothing is computed or checked.
 */
package com.dalviren.you.model;

import java.util.List;

public class ConfirmOrderDealer {

    private String dealerId;
    private String dealerName;
    private String ownerStatus;
    private String cartList;

    /**
     * All four money values are strings, and this class computes none of them from the others.
     * Keeping realPayMoney consistent with the cut and commission figures is up to the caller.
     */
    private String fullCutMoney;
    private String commissionMoney;
    private String productAccount;
    private String realPayMoney;

    /**
     * allProductAmount is stored on its own rather than derived from sumProductAmount and
     * sumGiveProductAmount. All three must be set together to stay in agreement.
     */
    private String sumProductAmount;
    private String sumGiveProductAmount;
    private String allProductAmount;

    /**
     * A string flag, not a boolean. Nothing ties its value to whether giveProductList is null or
     * empty.
     */
    private String hasGiveProduct;

    /**
     * Both lists are null until set, and they are stored by reference rather than copied.
     */
    private List<ConfirmOrderProduct> products;
    private List<ConfirmOrderGiveProduct> giveProductList;

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getOwnerStatus() {
        return ownerStatus;
    }

    public void setOwnerStatus(String ownerStatus) {
        this.ownerStatus = ownerStatus;
    }

    public String getCartList() {
        return cartList;
    }

    public void setCartList(String cartList) {
        this.cartList = cartList;
    }

    public String getFullCutMoney() {
        return fullCutMoney;
    }

    public void setFullCutMoney(String fullCutMoney) {
        this.fullCutMoney = fullCutMoney;
    }

    public String getCommissionMoney() {
        return commissionMoney;
    }

    public void setCommissionMoney(String commissionMoney) {
        this.commissionMoney = commissionMoney;
    }

    public String getProductAccount() {
        return productAccount;
    }

    public void setProductAccount(String productAccount) {
        this.productAccount = productAccount;
    }

    public String getRealPayMoney() {
        return realPayMoney;
    }

    public void setRealPayMoney(String realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    public String getSumProductAmount() {
        return sumProductAmount;
    }

    public void setSumProductAmount(String sumProductAmount) {
        this.sumProductAmount = sumProductAmount;
    }

    public String getSumGiveProductAmount() {
        return sumGiveProductAmount;
    }

    public void setSumGiveProductAmount(String sumGiveProductAmount) {
        this.sumGiveProductAmount = sumGiveProductAmount;
    }

    public String getAllProductAmount() {
        return allProductAmount;
    }

    public void setAllProductAmount(String allProductAmount) {
        this.allProductAmount = allProductAmount;
    }

    public List<ConfirmOrderProduct> getProducts() {
        return products;
    }

    public void setProducts(List<ConfirmOrderProduct> products) {
        this.products = products;
    }

    public String getHasGiveProduct() {
        return hasGiveProduct;
    }

    public void setHasGiveProduct(String hasGiveProduct) {
        this.hasGiveProduct = hasGiveProduct;
    }

    public List<ConfirmOrderGiveProduct> getGiveProductList() {
        return giveProductList;
    }

    public void setGiveProductList(List<ConfirmOrderGiveProduct> giveProductList) {
        this.giveProductList = giveProductList;
    }
}
