/*
 * Holds a salesman's profile: name, gender code, emergency phone, team and grade, home address as
 * text plus four region codes, bank and payment accounts, identity number, employee number, a
 * portrait and identity-card images, and a list of ServiceArea entries. Every field is a string or
 * a list, and each accessor only reads or writes its field, so no formats are checked and unset
 * values stay null.
 */
package com.dalviren.you.model;

import java.util.List;

public class SalesmanDetails {

    private String salesManName;//业代姓名
    /**
     * Stored as a string code rather than an enum; nothing here checks it against the listed
     * values, so other strings pass through.
     */
    private String gender;//性别 0未知1男2女
    private String emergencyMobile;//紧急联系人号码
    private String groupId;
    private String groupName;//团队编号
    /**
     * gradeName and grade are kept separately; this class does not derive the name from the grade
     * code, so both must be set when one changes.
     */
    private String gradeName;
    private String grade;//业代等级
    private String homeAddress;//家庭详细地址
    private String openBank;//开户行
    /**
     * Account numbers are kept as strings, so leading zeros and long digit runs survive, and none
     * are validated here.
     */
    private String openAcount;//开户账号
    private String alipayId;//支付宝
    private String idCode;//身份证号码
    private String homeAreaAddress;//家庭详细地址
    /**
     * The four home region codes are independent strings; nothing here checks that the city, area
     * and street codes belong to the province code.
     */
    private String homeProvinceCode;
    private String homeAreaCode;
    private String homeCityCode;
    private String homeStreetCode;

    //工号
    private String empNo;
    //头像
    private String salesmanImg;
    /**
     * A list of ServiceArea objects rather than a single code, despite the field name; the
     * reference is stored as given.
     */
    private List<ServiceArea> serviceAreaCode;
    //身份证
    private String idFrontImage;
    /**
     * Front and back images are separate strings, while any further identity images go in
     * idImages; no field here limits how many there are.
     */
    private String idBehindImage;
    //其他身份证
    private List<String> idImages;

    public String getSalesManName() {
        return salesManName;
    }

    public void setSalesManName(String salesManName) {
        this.salesManName = salesManName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmergencyMobile() {
        return emergencyMobile;
    }

    public void setEmergencyMobile(String emergencyMobile) {
        this.emergencyMobile = emergencyMobile;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getOpenBank() {
        return openBank;
    }

    public void setOpenBank(String openBank) {
        this.openBank = openBank;
    }

    public String getOpenAcount() {
        return openAcount;
    }

    public void setOpenAcount(String openAcount) {
        this.openAcount = openAcount;
    }

    public String getAlipayId() {
        return alipayId;
    }

    public void setAlipayId(String alipayId) {
        this.alipayId = alipayId;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public String getHomeAreaAddress() {
        return homeAreaAddress;
    }

    public void setHomeAreaAddress(String homeAreaAddress) {
        this.homeAreaAddress = homeAreaAddress;
    }

    public String getHomeProvinceCode() {
        return homeProvinceCode;
    }

    public void setHomeProvinceCode(String homeProvinceCode) {
        this.homeProvinceCode = homeProvinceCode;
    }

    public String getHomeAreaCode() {
        return homeAreaCode;
    }

    public void setHomeAreaCode(String homeAreaCode) {
        this.homeAreaCode = homeAreaCode;
    }

    public String getHomeCityCode() {
        return homeCityCode;
    }

    public void setHomeCityCode(String homeCityCode) {
        this.homeCityCode = homeCityCode;
    }

    public String getHomeStreetCode() {
        return homeStreetCode;
    }

    public void setHomeStreetCode(String homeStreetCode) {
        this.homeStreetCode = homeStreetCode;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getSalesmanImg() {
        return salesmanImg;
    }

    public void setSalesmanImg(String salesmanImg) {
        this.salesmanImg = salesmanImg;
    }

    public String getIdFrontImage() {
        return idFrontImage;
    }

    public void setIdFrontImage(String idFrontImage) {
        this.idFrontImage = idFrontImage;
    }

    public String getIdBehindImage() {
        return idBehindImage;
    }

    public void setIdBehindImage(String idBehindImage) {
        this.idBehindImage = idBehindImage;
    }

    public List<String> getIdImages() {
        return idImages;
    }

    /**
     * Keeps the caller's list reference without copying it, so later edits to that list show
     * through getIdImages.
     */
    public void setIdImages(List<String> idImages) {
        this.idImages = idImages;
    }

    public List<ServiceArea> getServiceAreaCode() {
        return serviceAreaCode;
    }

    /**
     * Likewise stores the list reference itself, unchanged and unchecked.
     */
    public void setServiceAreaCode(List<ServiceArea> serviceAreaCode) {
        this.serviceAreaCode = serviceAreaCode;
    }
}
