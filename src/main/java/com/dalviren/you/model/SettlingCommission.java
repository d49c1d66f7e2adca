/*
 * Holds a pending-commission summary: an int group count, the total as an unparsed string and a
 * list of CommissionOrder entries, with plain accessors.
 */
package com.dalviren.you.model;

import java.util.List;

public class SettlingCommission {

    /**
     * Being a primitive, it defaults to 0 when unset, whereas the total and list default to null.
     */
    private int groupCount;
    private String settlingCommission;
    private List<CommissionOrder> list;

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public String getSettlingCommission() {
        return settlingCommission;
    }

    public void setSettlingCommission(String settlingCommission) {
        this.settlingCommission = settlingCommission;
    }

    public List<CommissionOrder> getList() {
        return list;
    }

    public void setList(List<CommissionOrder> list) {
        this.list = list;
    }

}
