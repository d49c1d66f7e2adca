/*
 * Common part of a server reply; responseObject is transient, so serializers that honour the
 * modifier skip it, leaving it for parsed data set later through the setter.
 */
package com.dalviren.you.model;

/**
 * 服务器应答的公共部分：code 为 "1" 表示成功，message 为服务器的提示；
 * responseObject 保存解析后的数据
 */
public class BaseResponseData {

    private String code;
    private String message;
    private transient Object responseObject;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(Object responseObject) {
        this.responseObject = responseObject;
    }
}
