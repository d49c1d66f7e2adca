/*
 * Wraps only the content string of one message's detail.
 */
package com.dalviren.you.model;

/**
 * 消息详情
 */
public class MessageDetail {

    private String content;

    public String getContent() {
        return content;
    }
}
