package com.dalviren.you.event;

/**
 * 自营订单状态变更事件
 */
public class SelfOrderStateChangeEvent {
}
