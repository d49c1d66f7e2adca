/*
 * Same fields as ServiceAreaSelectEvent except cityArea: the chosen Area list plus the province
 * and city sets.
 */
package com.dalviren.you.event;

import com.dalviren.you.model.Area;

import java.util.List;
import java.util.Set;

public class ServiceAreaSelectFinishEvent {

    /**
     * 选中的服务区域
     */
    public List<Area> areas;
 
    /**
     * 缓存 选中的省份
     */
    public Set<Area> mProvinceSet;

    /**
     * 缓存 选中的城市
     */
    public Set<Area> mCitySet;
}
