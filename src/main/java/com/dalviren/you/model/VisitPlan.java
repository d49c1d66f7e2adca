/*
 * Holds one visit plan's id, name and store list; the fields have getters only, so nothing here
 * sets them.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 当天的拜访计划
 */
public class VisitPlan {

    private String planId;
    private String planName;
    private List<Store> storeList;

    public String getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public List<Store> getStoreList() {
        return storeList;
    }
}
