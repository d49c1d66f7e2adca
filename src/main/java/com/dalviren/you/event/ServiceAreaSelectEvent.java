/*
 * Holds a service area selection: the chosen Area list, one ServiceArea, and cached sets of chosen
 * provinces and cities.
 */
package com.dalviren.you.event;

import com.dalviren.you.model.Area;
import com.dalviren.you.model.ServiceArea;

import java.util.List;
import java.util.Set;

public class ServiceAreaSelectEvent {
    /**
     * 选中的服务区域
     */
    public List<Area> areas;

    /**
     * A single ServiceArea, held apart from the Area list.
     */
    public ServiceArea cityArea;

    /**
     * 缓存 选中的省份
     */
    public Set<Area> mProvinceSet;

    /**
     * 缓存 选中的城市
     */
    public Set<Area> mCitySet;
 
}
