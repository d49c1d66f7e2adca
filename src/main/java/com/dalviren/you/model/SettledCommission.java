/*
 * Holds a settled-commission summary: an int group count, the total as an unparsed string and a
 * list of CommissionOrder entries, with plain accessors.
 */
package com.dalviren.you.model;

import java.util.List;

public class SettledCommission {

    /**
     * A primitive, so it reads 0 when never set, unlike the other fields which stay null.
     */
    private int groupCount;
    private String settledCommission;
    private List<CommissionOrder> list;

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public String getSettledCommission() {
        return settledCommission;
    }

    public void setSettledCommission(String settledCommission) {
        this.settledCommission = settledCommission;
    }

    public List<CommissionOrder> getList() {
        return list;
    }

    public void setList(List<CommissionOrder> list) {
        this.list = list;
    }
}
