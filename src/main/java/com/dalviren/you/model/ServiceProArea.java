/*
 * Pairs one ServiceArea with a list of ServiceCityArea entries beneath it; the accessors store and
 * return both references unchanged.
 */
package com.dalviren.you.model;

import java.util.List;

public class ServiceProArea {

    /**
     * serviceArea : {"province":"","areaCode":"10101","areaName":"上海"}
     * serviceCityAreas : []
     */

    private ServiceArea serviceArea;
    private List<ServiceCityArea> serviceCityAreas;

    public ServiceArea getServiceArea() {
        return serviceArea;
    }

    public void setServiceArea(ServiceArea serviceArea) {
        this.serviceArea = serviceArea;
    }

    public List<ServiceCityArea> getServiceCityAreas() {
        return serviceCityAreas;
    }

    /**
     * Stores the list reference as given, without copying.
     */
    public void setServiceCityAreas(List<ServiceCityArea> serviceCityAreas) {
        this.serviceCityAreas = serviceCityAreas;
    }

}
