package com.dalviren.you.model;

/**
 * 筛选条件
 */
public class Filter {

    private String filterId;

    public String getFilterId() {
        return filterId;
    }
}
