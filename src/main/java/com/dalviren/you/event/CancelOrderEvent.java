/*
 * Public-field holder pairing an order status string with the isDealer flag.
 */
package com.dalviren.you.event;

public class CancelOrderEvent {

    public boolean isDealer;
    /**
     * 订单状态，这些状态见OrderStatusModel类
     */
    public String status;
}
