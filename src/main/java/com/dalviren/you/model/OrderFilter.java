/*
 * Holds the choices offered for filtering orders: an order source string plus two lists of Filter
 * entries, one for order status and one for pay type, each read and replaced whole through its
 * accessors.
 */
package com.dalviren.you.model;

import java.util.List;

public class OrderFilter {

    /**
     * orderStatusArray : {"key":"1","value":"待支付","data":[]}
     * payTypeArray : {"key":"1","value":"货到付款","data":[]}
     */

    private String orderSource;

    private List<Filter> orderStatusArray;
    private List<Filter> payTypeArray;

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public List<Filter> getOrderStatusArray() {
        return orderStatusArray;
    }

    /**
     * Replaces the list reference; no copy is taken.
     */
    public void setOrderStatusArray(List<Filter> orderStatusArray) {
        this.orderStatusArray = orderStatusArray;
    }

    public List<Filter> getPayTypeArray() {
        return payTypeArray;
    }

    public void setPayTypeArray(List<Filter> payTypeArray) {
        this.payTypeArray = payTypeArray;
    }

}
