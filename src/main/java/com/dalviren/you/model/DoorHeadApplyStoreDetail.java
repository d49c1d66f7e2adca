/*
 * Read-only full view of one storefront-sign application: the store's id, name, address, grade and
 * type, the owner's name and mobile, the dealer, the old and new sign images, the reason and
 * remark, and the application status with its apply and verify times.
 */
package com.dalviren.you.model;

/**
 * 门头申请详情
 */
public class DoorHeadApplyStoreDetail {

    private String applyStatus;
    /**
     * Times are plain strings that nothing here parses, so any format check or ordering is left to
     * the caller.
     */
    private String applyTime;
    private String bossMobile;
    private String bossName;
    private String dealerName;
    private String newDoorheadImg;
    private String oldDoorheadImg;
    private String reason;
    private String remark;
    private String storeAddress;
    private String storeGradeName;
    private String storeId;
    private String storeName;
    private String storeTypeName;
    /**
     * Like every field here, this stays null unless set reflectively, because the class has no
     * setters or constructor arguments.
     */
    private String verifyTime;

    public String getApplyStatus() {
        return applyStatus;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getBossMobile() {
        return bossMobile;
    }

    public String getBossName() {
        return bossName;
    }

    public String getDealerName() {
        return dealerName;
    }

    public String getNewDoorheadImg() {
        return newDoorheadImg;
    }

    public String getOldDoorheadImg() {
        return oldDoorheadImg;
    }

    public String getReason() {
        return reason;
    }

    public String getRemark() {
        return remark;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreGradeName() {
        return storeGradeName;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreTypeName() {
        return storeTypeName;
    }

    public String getVerifyTime() {
        return verifyTime;
    }
}
