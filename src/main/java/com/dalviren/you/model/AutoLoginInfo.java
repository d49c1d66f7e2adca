/*
 * greenDAO entity for one stored login that maps to AUTO_LOGIN_INFO through AutoLoginInfoDao; id
 * is the row key and stays null until the row is inserted.
 */
package com.dalviren.you.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 自动登录信息：上次登录的账号，remember_pwd 为 "1" 时保存密码
 */
@Entity
public class AutoLoginInfo {

    @Id
    private Long id;
    private String username;
    private String password;
    private String remember_pwd;

    /**
     * AutoLoginInfoDao.readEntity calls this with the four columns in table order.
     */
    public AutoLoginInfo(Long id, String username, String password, String remember_pwd) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.remember_pwd = remember_pwd;
    }

    /**
     * Leaves id null, so hasKey is false until updateKeyAfterInsert stores the new rowid.
     */
    public AutoLoginInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemember_pwd() {
        return this.remember_pwd;
    }

    public void setRemember_pwd(String remember_pwd) {
        this.remember_pwd = remember_pwd;
    }
}
