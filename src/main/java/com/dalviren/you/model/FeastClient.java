/*
 * Customer record for a family-feast borrow-goods application, stored in the local database
 * through greenDAO, with the Entity and Id annotations marking it for FeastClientDao. Each address
 * level is held twice, as a code and as a display name, for province, city, area and street,
 * beside the name, phone, free address line, intro and party time. The DAO builds instances
 * through the full constructor when reading rows and writes them out through the getters, so the
 * constructor's parameter order must stay aligned with the DAO's column order.
 */
package com.dalviren.you.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 家宴借货申请的客户信息
 */
@Entity
public class FeastClient {

    /**
     * A Long rather than long so it can be null; a null id lets the table's AUTOINCREMENT choose
     * the row id on insert, after which the DAO writes it back through setId.
     */
    @Id
    private Long id;
    private String customerName;
    private String phone;
    /**
     * The code and name for each level are separate fields and nothing here keeps them consistent;
     * a caller changing one should set the other too.
     */
    private String province_code;
    private String city_code;
    private String area_code;
    private String street_code;
    private String address;
    private String intro;
    private String partyTime;
    private String province_name;
    private String city_name;
    private String area_name;
    private String street_name;

    /**
     * Argument order follows the DAO's column indices 0 to 13; FeastClientDao.readEntity passes
     * cursor values positionally, so reordering parameters would silently swap fields.
     */
    public FeastClient(Long id, String customerName, String phone, String province_code, String city_code, String area_code, String street_code, String address, String intro, String partyTime, String province_name, String city_name, String area_name, String street_name) {
        this.id = id;
        this.customerName = customerName;
        this.phone = phone;
        this.province_code = province_code;
        this.city_code = city_code;
        this.area_code = area_code;
        this.street_code = street_code;
        this.address = address;
        this.intro = intro;
        this.partyTime = partyTime;
        this.province_name = province_name;
        this.city_name = city_name;
        this.area_name = area_name;
        this.street_name = street_name;
    }

    /**
     * No-argument form that leaves every field null.
     */
    public FeastClient() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince_code() {
        return this.province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getCity_code() {
        return this.city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getArea_code() {
        return this.area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getStreet_code() {
        return this.street_code;
    }

    public void setStreet_code(String street_code) {
        this.street_code = street_code;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIntro() {
        return this.intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPartyTime() {
        return this.partyTime;
    }

    public void setPartyTime(String partyTime) {
        this.partyTime = partyTime;
    }

    public String getProvince_name() {
        return this.province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return this.city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getArea_name() {
        return this.area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getStreet_name() {
        return this.street_name;
    }

    public void setStreet_name(String street_name) {
        this.street_name = street_name;
    }
}
