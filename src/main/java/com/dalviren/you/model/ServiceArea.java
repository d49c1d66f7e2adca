/*
 * One service area with province, city and area names and codes, read through getters only;
 * ServiceCityArea groups these into a list.
 */
package com.dalviren.you.model;

/**
 * 服务区域
 */
public class ServiceArea {

    /**
     * areaCode is the finest level held here; unlike SelectArea, there is no street level.
     */
    private String areaCode;
    private String areaName;
    private String cityCode;
    private String cityName;
    private String provinceCode;
    private String provinceName;

    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
