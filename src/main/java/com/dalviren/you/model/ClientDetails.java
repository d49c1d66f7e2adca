/*
 * Carries a client store's profile together with its dated activity feed. Each StoreDateEvent
 * groups, under one eventDate string, a list of Event entries and a list of Comment entries. The
 * list getters return the held list as it is, which can be null if nothing filled it.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 客户详情及拜访动态
 */
public class ClientDetails {

    /**
     * The balance is stored as a string, so it must be parsed before any calculation.
     */
    private String accountBlance;
    private String bossMobile;
    private String bossName;
    private String storeAddress;
    private List<ClientDetails.StoreDateEvent> storeDateEvents;
    private List<String> storeImageList;
    private String storeName;

    public String getAccountBlance() {
        return accountBlance;
    }

    public String getBossMobile() {
        return bossMobile;
    }

    public String getBossName() {
        return bossName;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public List<ClientDetails.StoreDateEvent> getStoreDateEvents() {
        return storeDateEvents;
    }

    public List<String> getStoreImageList() {
        return storeImageList;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * Holds one day's entries. Events and comments are separate lists, so their counts and order
     * are independent of each other.
     */
    public static class StoreDateEvent {

        private List<Event> eventArray;
        private String eventDate;
        private List<Comment> commentArray;

        public List<Event> getEventArray() {
            return eventArray;
        }

        public String getEventDate() {
            return eventDate;
        }

        public List<Comment> getCommentArray() {
            return commentArray;
        }
    }
}
