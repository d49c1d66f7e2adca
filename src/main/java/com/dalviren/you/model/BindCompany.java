/*
 * Read-only record of one linked dealer and the related application; every field, including
 * applyStatus and isApplyDealerSign, is a String, so any check on them compares text.
 */
package com.dalviren.you.model;

/**
 * 业务员关联的经销商及申请状态
 */
public class BindCompany {

    private String address;
    private String applyStatus;
    private String contact;
    private String dealerId;
    private String dealerName;
    private String isApplyDealerSign;
    private String mobile;
    private String salesmanApplyDealerId;

    public String getAddress() {
        return address;
    }

    public String getApplyStatus() {
        return applyStatus;
    }

    public String getContact() {
        return contact;
    }

    public String getDealerId() {
        return dealerId;
    }

    public String getDealerName() {
        return dealerName;
    }

    public String getIsApplyDealerSign() {
        return isApplyDealerSign;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSalesmanApplyDealerId() {
        return salesmanApplyDealerId;
    }
}
