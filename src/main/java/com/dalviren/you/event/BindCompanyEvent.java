package com.dalviren.you.event;

/**
 * Posted when binding changes; status 0 means unbound, 1 means bound and under review.
 */
public class BindCompanyEvent {

    /**
     * 0 代表 取消绑定 1 代表绑定 审核中
     */
    public String status;
}
