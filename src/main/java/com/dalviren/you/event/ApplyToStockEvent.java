package com.dalviren.you.event;

/**
 * 提交陈列板报事件，判断条用列表更
 */
public class ApplyToStockEvent {

    /**
     * 0 代表 态代表草稿箱 1 代表审批中 2代表已不回
     */
    public String status;
}
