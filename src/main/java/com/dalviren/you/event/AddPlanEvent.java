package com.dalviren.you.event;

/**
 * 新增陈列计划  或 更改陈列计划状态 ，提交后出发该时间通知 上个页面更新
 */
public class AddPlanEvent {

    /**
     * 0 代表 态代表草稿箱 1 代表审批中 2代表已不回
     */
    public String status;
}
