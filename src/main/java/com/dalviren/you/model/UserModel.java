/*
 * Stores one of the user's workbench modules as a greenDAO entity with a long id and three
 * strings; equality and hashing use moduleKey alone, so collections treat two modules with the
 * same key as one.
 */
package com.dalviren.you.model;

import android.text.TextUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 用户的工作台模块，按 moduleKey 判断是否相同
 */
@Entity
public class UserModel {

    @Id
    private Long id;
    private String moduleKey;
    private String moduleName;
    private String moduleImage;

    public UserModel(Long id, String moduleKey, String moduleName, String moduleImage) {
        this.id = id;
        this.moduleKey = moduleKey;
        this.moduleName = moduleName;
        this.moduleImage = moduleImage;
    }

    public UserModel() {
    }

    /**
     * Sets only moduleKey; because equals looks at nothing else, such an instance matches any
     * module with the same key.
     */
    public UserModel(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    @Override
    public boolean equals(Object o) {
        // id, name and image are ignored, and TextUtils.equals makes two null keys equal.
        return o instanceof UserModel && TextUtils.equals(moduleKey, ((UserModel) o).moduleKey);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null key hashes to 0 and any other key uses the string hash, so equal
        // modules always share a hash.
        return moduleKey == null ? 0 : moduleKey.hashCode();
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModuleKey() {
        return this.moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleImage() {
        return this.moduleImage;
    }

    public void setModuleImage(String moduleImage) {
        this.moduleImage = moduleImage;
    }
}
