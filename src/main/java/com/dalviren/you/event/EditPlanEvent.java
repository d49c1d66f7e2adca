package com.dalviren.you.event;

/**
 * 编辑计划触发该事件
 * 1 编辑完之提交的
 * 0 编辑完之后保存的
 */
public class EditPlanEvent {

    /**
     * 1 means the edited plan was submitted, 0 means it was saved; the value is a string, not a
     * number.
     */
    public String status;
}
