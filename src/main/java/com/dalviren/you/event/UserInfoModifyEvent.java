package com.dalviren.you.event;

/**
 * 用户信息变更事件
 */
public class UserInfoModifyEvent {
}
