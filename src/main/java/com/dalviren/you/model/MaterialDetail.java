/*
 * Read-only holder for one material report: dealer, store name, address and master, contact
 * mobile, final material and species, a price-card flag, an intro and the report time. Every field
 * is a String without a setter, so values can only arrive by reflection and stay null when absent.
 */
package com.dalviren.you.model;

/**
 * 物料提报详情
 */
public class MaterialDetail {

    private String dealerName;
    private String finalMaterial;
    private String finalSpecies;
    private String intro;
    /**
     * Kept as a string, not a boolean, so callers must compare it against the flag values the
     * server sends.
     */
    private String isPriceCard;
    private String mobile;
    private String reportTimeStr;
    private String storeAddress;
    private String storeMaster;
    private String storeName;

    public String getDealerName() {
        return dealerName;
    }

    public String getFinalMaterial() {
        return finalMaterial;
    }

    public String getFinalSpecies() {
        return finalSpecies;
    }

    public String getIntro() {
        return intro;
    }

    public String getIsPriceCard() {
        return isPriceCard;
    }

    public String getMobile() {
        return mobile;
    }

    public String getReportTimeStr() {
        return reportTimeStr;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreMaster() {
        return storeMaster;
    }

    public String getStoreName() {
        return storeName;
    }
}
