/*
 * Holds three filter strings for an order list; any field never set stays null.
 */
package com.dalviren.you.event;

public class ConfirmFilterOrderListEvent {

    /**
     * 选中状态
     */
    public String orderStatus;

    /**
     * 第三方订单来源
     */
    public String orderSrouce;

    /**
     * 支付方式
     */
    public String payType;
}
