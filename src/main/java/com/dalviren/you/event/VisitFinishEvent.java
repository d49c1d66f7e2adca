package com.dalviren.you.event;

/**
 * 拜访完成触发该事件，更新到店列表和 本日已拜访列表
 * 这里存在的就是 为提交访店
 */
public class VisitFinishEvent {

    /**
     * 该字段，为了区别是否为临时拜访或突击拜访，便于更新该访店
     */
    public String visitType;

}
