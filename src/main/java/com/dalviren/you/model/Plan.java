/*
 * Describes one visit plan as five strings, including its audit state as both a code and a display
 * name, with accessors that store and return values unchanged.
 */
package com.dalviren.you.model;

public class Plan {

    private String planId;//拜访计划ID
    private String visitTime;
    private String planName;
    /**
     * 1：待审核
     * 10:已通过
     * 20:不通过
     */
    private String auditStatus;
    /**
     * Set independently of auditStatus; this class does not map a code to its name, so the two can
     * disagree if only one is updated.
     */
    private String auditStatusName;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getAuditStatusName() {
        return auditStatusName;
    }

    public void setAuditStatusName(String auditStatusName) {
        this.auditStatusName = auditStatusName;
    }
}
