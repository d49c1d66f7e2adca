/*
 * Holds a visit route's name and remark together with its list of VisitClient entries, all exposed
 * through accessors that store and return values unchanged.
 */
package com.dalviren.you.model;

import java.util.List;

public class RoadLine {

    /**
     * planRoadLineName : 测试路线
     * planRemark : 测试备注
     */

    private String planRoadLineName;
    private String planRemark;
    private List<VisitClient> list;

    public String getPlanRoadLineName() {
        return planRoadLineName;
    }

    public void setPlanRoadLineName(String planRoadLineName) {
        this.planRoadLineName = planRoadLineName;
    }

    public String getPlanRemark() {
        return planRemark;
    }

    public void setPlanRemark(String planRemark) {
        this.planRemark = planRemark;
    }

    public List<VisitClient> getList() {
        return list;
    }

    /**
     * Keeps the caller's list reference itself, so later edits to it show through getList.
     */
    public void setList(List<VisitClient> list) {
        this.list = list;
    }
}
