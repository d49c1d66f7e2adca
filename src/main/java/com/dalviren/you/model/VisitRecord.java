/*
 * Groups the stores visited on one date with a visit count, all as plain fields; unlike
 * VisitPlanDetail, it does not implement Parcelable. The count is text and is not computed from
 * storeList.size().
 */
package com.dalviren.you.model;

import java.util.List;

public class VisitRecord {
    private String visitDate;   //日期
    private String visitStoreNum;   //拜访数
    private List<Store> storeList;  //拜访记录门店列表

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getVisitStoreNum() {
        return visitStoreNum;
    }

    public void setVisitStoreNum(String visitStoreNum) {
        this.visitStoreNum = visitStoreNum;
    }

    public List<Store> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<Store> storeList) {
        this.storeList = storeList;
    }
}
