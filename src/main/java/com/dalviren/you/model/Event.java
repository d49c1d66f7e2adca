/*
 * One event in a visit feed: title, content, time and a list of image strings, exposed through
 * getters only.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 拜访动态中的事件
 */
public class Event {

    private String eventContent;
    /**
     * May be null; check it before iterating.
     */
    private List<String> eventImageList;
    private String eventTime;
    private String eventTitle;

    public String getEventContent() {
        return eventContent;
    }

    public List<String> getEventImageList() {
        return eventImageList;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getEventTitle() {
        return eventTitle;
    }
}
