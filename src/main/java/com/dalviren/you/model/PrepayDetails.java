/*
 * Holds one prepayment account entry as received: a bill number, trade and add-money types, the
 * change value, the time and operator, recharge details, a voucher image and two status fields.
 * All thirteen fields are strings with plain accessors, so dates, amounts and codes are neither
 * parsed nor validated here, and unset fields stay null.
 */
package com.dalviren.you.model;

public class PrepayDetails {

    /**
     * payBillNo : GA7956166695585306
     * tradeType : 2
     * incrDecrVal : 80.00
     * addMoneyType : 1
     * operateTime : 2017-11-08 17:17:50
     * operater : 注册完成后为用户增加120元的L币
     * remark :
     * rechargeType :
     * rechargeMoney :
     * voucherImage :
     * status :
     * giveMoney :
     * statusCode : 2
     */

    private String payBillNo;//订单编号
    private String tradeType;
    /**
     * Stored as the string given; no sign handling or decimal parsing happens here, so callers
     * doing sums must convert it themselves.
     */
    private String incrDecrVal;
    private String addMoneyType;
    /**
     * A time kept as plain text with no parsing into a date type, so any format check falls to
     * whoever reads it.
     */
    private String operateTime;
    private String operater;
    private String remark;
    private String rechargeType;
    /**
     * rechargeMoney and giveMoney are separate amounts; nothing here adds them or relates them to
     * incrDecrVal.
     */
    private String rechargeMoney;
    private String voucherImage;
    /**
     * Two status fields coexist: status and statusCode are set separately and this class does not
     * keep them consistent.
     */
    private String status;
    private String giveMoney;
    private String statusCode;

    public String getPayBillNo() {
        return payBillNo;
    }

    public void setPayBillNo(String payBillNo) {
        this.payBillNo = payBillNo;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getIncrDecrVal() {
        return incrDecrVal;
    }

    public void setIncrDecrVal(String incrDecrVal) {
        this.incrDecrVal = incrDecrVal;
    }

    public String getAddMoneyType() {
        return addMoneyType;
    }

    public void setAddMoneyType(String addMoneyType) {
        this.addMoneyType = addMoneyType;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public String getOperater() {
        return operater;
    }

    public void setOperater(String operater) {
        this.operater = operater;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    public String getRechargeMoney() {
        return rechargeMoney;
    }

    public void setRechargeMoney(String rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public String getVoucherImage() {
        return voucherImage;
    }

    public void setVoucherImage(String voucherImage) {
        this.voucherImage = voucherImage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGiveMoney() {
        return giveMoney;
    }

    public void setGiveMoney(String giveMoney) {
        this.giveMoney = giveMoney;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
