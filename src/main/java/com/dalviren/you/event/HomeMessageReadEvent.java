package com.dalviren.you.event;

/**
 * 消息，阅读某一类消息，触发该事件，推送消息列表更新标硬
 */
public class HomeMessageReadEvent {

    /**
     * 阅读信息的种类消息
     */
    public String msgType;

    /**
     * 该消息种类的还未阅读数量
     */
    public int msgCount;

}
