/*
 * Holds a dealer company's address, name, contact person, contact phone and id. All are read-only
 * strings with no setter, so they can only be assigned reflectively.
 */
package com.dalviren.you.model;

/**
 * 可关联的经销商
 */
public class Company {

    private String companyAddr;
    private String companyName;
    private String contactName;
    private String contactPhone;
    private String id;

    public String getCompanyAddr() {
        return companyAddr;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getId() {
        return id;
    }
}
