/*
 * Holds five lists of Filter options for narrowing a client list: client level, client type, group
 * client type, score type and assess. Each list has a getter and a setter, and no method derives
 * one list from another.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 获取搜索客户列表的过滤条件
 */
public class ClientFilter{

   /**
    * Each list is null until its setter runs and is returned as the same reference, so a caller
    * that changes a returned list changes this filter's state.
    */
   private List<Filter>clientLevelArray;

   private List<Filter> clientTypeArray;

   private List<Filter> groupClientTypeArray;

   private List<Filter> scoreTypeArray;

   private List<Filter> clientAssessArray;

    public List<Filter> getClientAssessArray() {
        return clientAssessArray;
    }

    public void setClientAssessArray(List<Filter> clientAssessArray) {
        this.clientAssessArray = clientAssessArray;
    }

    public List<Filter> getScoreTypeArray() {
        return scoreTypeArray;
    }

    public void setScoreTypeArray(List<Filter> scoreTypeArray) {
        this.scoreTypeArray = scoreTypeArray;
    }

    public List<Filter> getGroupClientTypeArray() {
        return groupClientTypeArray;
    }

    public void setGroupClientTypeArray(List<Filter> groupClientTypeArray) {
        this.groupClientTypeArray = groupClientTypeArray;
    }

    public List<Filter> getClientTypeArray() {
        return clientTypeArray;
    }

    public void setClientTypeArray(List<Filter> clientTypeArray) {
        this.clientTypeArray = clientTypeArray;
    }

    public List<Filter> getClientLevelArray() {
        return clientLevelArray;
    }

    public void setClientLevelArray(List<Filter> clientLevelArray) {
        this.clientLevelArray = clientLevelArray;
    }
}
