/*
 * Groups one order header with two lists, productList and giveProductList, in a plain holder with
 * getters and setters.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 *
 * 订单详情实体对象
 */
public class CarSalesBorrowGoodsOrderDetail {

    private CarSalesBorrowBillOrder order;
    /**
     * Both lists stay null until set, so callers must check before iterating; each getter returns
     * the stored list itself.
     */
    private List<CarSalesBorrowBillProduct> productList;
    private List<BorrowGoodsGiveProduct> giveProductList;


    public CarSalesBorrowBillOrder getOrder() {
        return order;
    }

    public void setOrder(CarSalesBorrowBillOrder order) {
        this.order = order;
    }

    public List<CarSalesBorrowBillProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<CarSalesBorrowBillProduct> productList) {
        this.productList = productList;
    }

    public List<BorrowGoodsGiveProduct> getGiveProductList() {
        return giveProductList;
    }

    public void setGiveProductList(List<BorrowGoodsGiveProduct> giveProductList) {
        this.giveProductList = giveProductList;
    }
}
