/*
 * Read-only row for one family-feast borrow-goods bill: its id, a raw status plus a display status
 * name, and the customer's name and address with the party time.
 */
package com.dalviren.you.model;

/**
 * 家宴借货单
 */
public class FeastBorrowGoodsOrder {

    private String billId;
    private String billStatus;
    private String customerAddress;
    private String customerName;
    private String partyTime;
    private String statusName;

    public String getBillId() {
        return billId;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getPartyTime() {
        return partyTime;
    }

    public String getStatusName() {
        return statusName;
    }
}
