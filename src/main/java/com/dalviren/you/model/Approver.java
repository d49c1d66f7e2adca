/*
 * Holds an approver's id and name and exposes them only through getters.
 */
package com.dalviren.you.model;

/**
 * 审核人
 */
public class Approver {

    /**审核人id*/
    private String approverId;

    /**审核人姓名*/
    private String approverName;

    public String getApproverId() {
        return approverId;
    }

    public String getApproverName() {
        return approverName;
    }
}
