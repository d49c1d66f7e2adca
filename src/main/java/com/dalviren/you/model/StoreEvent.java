/*
 * Groups a store's id and name with its lists of Comment and Event objects, all read through
 * getters; nothing here assigns the fields, so the lists may be null.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 门店的拜访动态
 */
public class StoreEvent {

    private List<Comment> commentArray;
    private List<Event> eventArray;
    private String storeId;
    private String storeName;

    public List<Comment> getCommentArray() {
        return commentArray;
    }

    public List<Event> getEventArray() {
        return eventArray;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }
}
