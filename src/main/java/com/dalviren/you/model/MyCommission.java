/*
 * Groups three commission totals, each held as an unparsed string, with a list of Commission
 * entries; accessors just read or replace a field and apply no checks, so anything not set stays
 * null.
 */
package com.dalviren.you.model;

import java.util.List;

public class MyCommission {

    private String yesterdayCommission;//昨日提成
    private String waitGiveCommission;//待发提成
    private String settledCommission;//已结算提成

    /**
     * Kept separately from the three totals above; nothing here sums the list or checks it against
     * them.
     */
    private List<Commission> commissionList;

    public String getYesterdayCommission() {
        return yesterdayCommission;
    }

    public void setYesterdayCommission(String yesterdayCommission) {
        this.yesterdayCommission = yesterdayCommission;
    }

    public String getWaitGiveCommission() {
        return waitGiveCommission;
    }

    public void setWaitGiveCommission(String waitGiveCommission) {
        this.waitGiveCommission = waitGiveCommission;
    }

    public String getSettledCommission() {
        return settledCommission;
    }

    public void setSettledCommission(String settledCommission) {
        this.settledCommission = settledCommission;
    }

    public List<Commission> getCommissionList() {
        return commissionList;
    }

    public void setCommissionList(List<Commission> commissionList) {
        this.commissionList = commissionList;
    }
}
