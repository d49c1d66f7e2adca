/*
 * Holds one team report summary as three strings (a dealer name, an id and a report time),
 * readable only through getters.
 */
package com.dalviren.you.model;

/**
 * 团队提报记录
 */
public class TeamGroup {

    private String dealerName;
    private String id;
    private String reportTime;

    public String getDealerName() {
        return dealerName;
    }

    public String getId() {
        return id;
    }

    public String getReportTime() {
        return reportTime;
    }
}
