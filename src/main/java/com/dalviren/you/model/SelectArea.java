/*
 * Mutable record of a chosen area at four levels (province, city, district, street), each with a
 * display name and a code. Every field has a getter and a setter, so the levels can be filled one
 * at a time.
 */
package com.dalviren.you.model;

/**
 * 选择的地区（省、市、区、街道）
 */
public class SelectArea {

    /**
     * Names and codes are set independently; nothing keeps a level's name matching its code or
     * clears lower levels when a higher one changes.
     */
    private String city;
    /**
     * Uses underscore names, unlike the camelCase codes in ServiceArea.
     */
    private String city_code;
    private String district;
    private String district_code;
    private String province;
    private String province_code;
    private String street;
    private String street_code;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public void setDistrict_code(String district_code) {
        this.district_code = district_code;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet_code() {
        return street_code;
    }

    public void setStreet_code(String street_code) {
        this.street_code = street_code;
    }
}
