package com.dalviren.you.event;

/**
 * 新增客户成功出发事件，更新客户列表
 */
public class AddClientSucceesEvent {
}
