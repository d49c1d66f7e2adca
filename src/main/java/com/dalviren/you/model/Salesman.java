/*
 * One salesman entry: id, name, mobile and visit count. The count is a string and must be parsed
 * before arithmetic.
 */
package com.dalviren.you.model;

/**
 * 业务员
 */
public class Salesman {

    private String mobile;
    private String salesmanId;
    private String salesmanName;
    private String visitTimes;

    public String getMobile() {
        return mobile;
    }

    public String getSalesmanId() {
        return salesmanId;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    public String getVisitTimes() {
        return visitTimes;
    }
}
