/*
 * Mutable holder for a contact's name, mobile, phone, gender and birthday, all strings, with a
 * toString that renders them as JSON-like text.
 */
package com.dalviren.you.model;

public class Contact {
    private String bossName;
    private String bossMobile;
    private String bossPhone;
    private String bossGender;
    private String bossBirthday;

    public String getBossName() {
        return bossName;
    }

    public void setBossName(String bossName) {
        this.bossName = bossName;
    }

    public String getBossMobile() {
        return bossMobile;
    }

    public void setBossMobile(String bossMoble) {
        this.bossMobile = bossMoble;
    }

    public String getBossPhone() {
        return bossPhone;
    }

    public void setBossPhone(String bossPhone) {
        this.bossPhone = bossPhone;
    }

    public String getBossGender() {
        return bossGender;
    }

    public void setBossGender(String bossGender) {
        this.bossGender = bossGender;
    }

    public String getBossBirthday() {
        return bossBirthday;
    }

    public void setBossBirthday(String bossBirthday) {
        this.bossBirthday = bossBirthday;
    }

    /**
     * Builds the text by concatenation in a fixed field order and wraps each value in quotes. A
     * null field appears as the quoted word null, so an unset bossPhone gives "bossPhone":"null"
     * rather than a JSON null.
     */
    @Override
    public String toString() {
        return "{" +
                "\"bossName\":" + "\"" + bossName + "\"" +
                ", \"bossMobile\":" + "\"" + bossMobile  + "\"" +
                ", \"bossPhone\":" + "\"" + bossPhone + "\"" +
                ", \"bossGender\":" + "\"" + bossGender + "\"" +
                ", \"bossBirthday\":" + "\"" + bossBirthday + "\"" +
                '}';
    }
}
