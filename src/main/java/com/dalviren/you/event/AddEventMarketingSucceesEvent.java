package com.dalviren.you.event;

/**
 * 新增陈列计划，执行后出发该事件
 * 通知对应的fragment更新数据
 */
public class AddEventMarketingSucceesEvent {
}
