/*
 * Holds the full record of a client store for pre-filling an edit form. It covers location from
 * province down to street, with each code stored next to its name, as well as coordinates,
 * contacts, product messages, check tags, images and classification fields. Most categorical
 * values come as a code plus a display name, such as storeGrade and storeGradeName. These are
 * separate fields, and nothing here keeps them in agreement. Every field is a private string or
 * list with only a getter, so it stays null unless filled reflectively.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 客户资料（编辑客户时回显）
 */
public class ClientInfo {

    private String areaCode;
    private String areaGroupCode;
    private String areaGroupName;
    private String areaName;
    /**
     * Contact list. It may be null as well as empty, so check for both before iterating.
     */
    private List<Contact> bossInformationArray;
    private String cityCode;
    private String cityName;
    private String collaborationIntention;
    private String collaborationIntentionName;
    private String deliveryAddress;
    private String deskNum;
    private String intr;
    /**
     * Latitude and longitude are strings. Parse them, for example with Double.parseDouble, before
     * building a position; an empty value makes that call throw NumberFormatException.
     */
    private String latitude;
    private String longitude;
    private List<ProductMessage> productMessageList;
    private String provinceCode;
    private String provinceName;
    /**
     * putMoney is text rather than a number type, so this class enforces no rounding, sign or
     * range on it.
     */
    private String putMoney;
    private String roomNum;
    /**
     * This flag is stored as a string; this class defines no set of accepted values for it.
     */
    private String secondSellFlag;
    private String storeAddress;
    /**
     * A list of check-tag entries. Like the other lists, it may be null, so guard before
     * iterating.
     */
    private List<StoreCheckTagArray> storeCheckTagArray;
    private String storeGrade;
    private String storeGradeName;
    /**
     * Strings referring to the store's images; this class imposes no format on them.
     */
    private List<String> storeImageArray;
    private String storeName;
    private String storeScoreGradeId;
    private String storeScoreGradeName;
    private String storeTitle;
    private String storeTitleName;
    private String storeType;
    private String storeTypeName;
    private String streetCode;
    private String streetName;

    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaGroupCode() {
        return areaGroupCode;
    }

    public String getAreaGroupName() {
        return areaGroupName;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<Contact> getBossInformationArray() {
        return bossInformationArray;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCollaborationIntention() {
        return collaborationIntention;
    }

    public String getCollaborationIntentionName() {
        return collaborationIntentionName;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getDeskNum() {
        return deskNum;
    }

    public String getIntr() {
        return intr;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public List<ProductMessage> getProductMessageList() {
        return productMessageList;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getPutMoney() {
        return putMoney;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public String getSecondSellFlag() {
        return secondSellFlag;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public List<StoreCheckTagArray> getStoreCheckTagArray() {
        return storeCheckTagArray;
    }

    public String getStoreGrade() {
        return storeGrade;
    }

    public String getStoreGradeName() {
        return storeGradeName;
    }

    public List<String> getStoreImageArray() {
        return storeImageArray;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreScoreGradeId() {
        return storeScoreGradeId;
    }

    public String getStoreScoreGradeName() {
        return storeScoreGradeName;
    }

    public String getStoreTitle() {
        return storeTitle;
    }

    public String getStoreTitleName() {
        return storeTitleName;
    }

    public String getStoreType() {
        return storeType;
    }

    public String getStoreTypeName() {
        return storeTypeName;
    }

    public String getStreetCode() {
        return streetCode;
    }

    public String getStreetName() {
        return streetName;
    }
}
