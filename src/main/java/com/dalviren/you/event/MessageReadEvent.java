package com.dalviren.you.event;

/**
 * 阅读信息，触发该事件，推送消息列表更新标硬
 */
public class MessageReadEvent {

    /**
     * 阅读信息Id,阅读单条数据，判断是否成功
     */
    public String id;
}
