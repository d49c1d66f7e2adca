/*
 * Pairs a tag id and name with a business operation id, all plain strings with getters and
 * setters. Setting one id never touches the other, and all three stay null until set.
 */
package com.dalviren.you.model;

/**
 * 陈列备注对象
 */
public class ClientMessage {

    /**标签id*/
    private String messgaeId;

    /**标签名称*/
    private String messgaeName;

    /**业务操作ID*/
    private String cdsMsgId;

    public String getCdsMsgId() {
        return cdsMsgId;
    }

    public void setCdsMsgId(String cdsMsgId) {
        this.cdsMsgId = cdsMsgId;
    }

    public String getMessgaeId() {
        return messgaeId;
    }

    public void setMessgaeId(String messgaeId) {
        this.messgaeId = messgaeId;
    }

    public String getMessgaeName() {
        return messgaeName;
    }

    public void setMessgaeName(String messgaeName) {
        this.messgaeName = messgaeName;
    }
}
