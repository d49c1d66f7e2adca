/*
 * One entry in the user's order list: order code and id, status name, store, paid money,
 * commission, item count and its products. Money and counts are strings, so any arithmetic needs
 * parsing first.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 我的订单
 */
public class MyOrder {

    private String orderCode;
    private String orderCommissionMoney;
    private String orderId;
    private String orderStatusName;
    /**
     * Uses the top-level Product type of this package, not the nested Product types in
     * OrderDetailsInfo or ProductList.
     */
    private List<Product> productList;
    private String realPayMoney;
    private String storeName;
    private String totalProductNum;

    public String getOrderCode() {
        return orderCode;
    }

    public String getOrderCommissionMoney() {
        return orderCommissionMoney;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public String getRealPayMoney() {
        return realPayMoney;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTotalProductNum() {
        return totalProductNum;
    }
}
