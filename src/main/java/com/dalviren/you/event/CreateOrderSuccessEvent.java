package com.dalviren.you.event;

/**
 * 创建订单成功的通知时间
 */
public class CreateOrderSuccessEvent {

    /**
     * 1 代表待审核
     * 2 代表待发货
     */
    public String status;
}
