/*
 * Mutable holder for a purchase order: order number, time and remark, a list of image strings and
 * a list of StockUploadProduct items. Unlike most models here, every field has a setter.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 进货单（单号、时间、商品、图片）
 */
public class PurchaseOrderProductInfo {

    private List<String> imageList;
    private List<StockUploadProduct> list;
    private String order_num;
    private String order_remark;
    private String order_time;

    public List<String> getImageList() {
        return imageList;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * this object.
     */
    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public List<StockUploadProduct> getList() {
        return list;
    }

    /**
     * Same as setImageList: the given list is kept by reference.
     */
    public void setList(List<StockUploadProduct> list) {
        this.list = list;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getOrder_remark() {
        return order_remark;
    }

    public void setOrder_remark(String order_remark) {
        this.order_remark = order_remark;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }
}
