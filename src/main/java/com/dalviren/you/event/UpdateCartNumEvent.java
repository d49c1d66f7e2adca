package com.dalviren.you.event;

/**
 * 更新购物车事件
 */
public class UpdateCartNumEvent {
    /**
     * 更新购物车数目
     */
    public String cartNum;
}
