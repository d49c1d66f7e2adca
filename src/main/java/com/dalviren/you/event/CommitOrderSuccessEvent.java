package com.dalviren.you.event;

/**
 * 提交订单插入数据后的通知事件
 */
public class CommitOrderSuccessEvent {
    /**
     * 提交产品数量
     */
    public int commitProductCount;
}
