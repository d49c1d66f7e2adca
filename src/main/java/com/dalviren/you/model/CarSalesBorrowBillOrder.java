/*
 * Holds one car-sales borrow bill as private string fields: its code, status code and status
 * names, bill time, in-store status and sendCarNum. No constructor or setter assigns them, so
 * unless set reflectively every getter returns null.
 */
package com.dalviren.you.model;

/**
 * 车销借货单
 */
public class CarSalesBorrowBillOrder {

    private String billCode;
    private String billStatus;
    private String billStatusName;
    private String billTime;
    private String instoreStatus;
    private String sendCarNum;
    private String statusName;

    public String getBillCode() {
        return billCode;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public String getBillStatusName() {
        return billStatusName;
    }

    public String getBillTime() {
        return billTime;
    }

    public String getInstoreStatus() {
        return instoreStatus;
    }

    public String getSendCarNum() {
        return sendCarNum;
    }

    public String getStatusName() {
        return statusName;
    }

    /**
     * The bill's id, kept as a string like every other field here.
     */
    private String billId;

    public String getBillId() {
        return billId;
    }
}
