/*
 * Wraps a list of ServiceArea entries; the setter keeps the given list reference as is.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 一个城市的服务区域
 */
public class ServiceCityArea {

    private List<ServiceArea> serviceAreas;

    public List<ServiceArea> getServiceAreas() {
        return serviceAreas;
    }

    public void setServiceAreas(List<ServiceArea> serviceAreas) {
        this.serviceAreas = serviceAreas;
    }
}
