/*
 * Holds one message in a list: title, content, sender, send time, id, read state and top flag, all
 * as strings.
 */
package com.dalviren.you.model;

/**
 * 消息
 */
public class Message {

    private String content;
    private String id;
    private String isRead;
    private String sendTime;
    private String sender;
    private String title;
    private String topFlag;

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getIsRead() {
        return isRead;
    }

    /**
     * This is the only setter, so read state is the one field a caller can update in place after
     * loading.
     */
    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getSender() {
        return sender;
    }

    public String getTitle() {
        return title;
    }

    public String getTopFlag() {
        return topFlag;
    }
}
