/*
 * Represents a client store picked for a visit plan, both as a greenDAO entity with a long id and
 * as an Android Parcelable. writeToParcel and the Parcel constructor share one field order, with
 * id first. equals and hashCode depend only on storeId, so lookups and removals in collections
 * match by store whatever id each copy carries.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 拜访计划中选中的客户，按 storeId 判断是否相同
 */
@Entity
public class VisitClient implements Parcelable {

    @Id
    private Long id;
    private String storeId;
    private String storeName;
    private String storeAddr;
    private String bossName;
    private String mobile;

    /**
     * This is the full constructor with fields in column order; VisitClientDao.readEntity calls it
     * positionally.
     */
    public VisitClient(Long id, String storeId, String storeName, String storeAddr, String bossName, String mobile) {
        this.id = id;
        this.storeId = storeId;
        this.storeName = storeName;
        this.storeAddr = storeAddr;
        this.bossName = bossName;
        this.mobile = mobile;
    }

    public VisitClient() {
    }

    protected VisitClient(Parcel in) {
        // id is written with writeValue rather than writeLong so a null id survives; readValue
        // with Long's class loader brings back that Long or null.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.storeId = in.readString();
        this.storeName = in.readString();
        this.storeAddr = in.readString();
        this.bossName = in.readString();
        this.mobile = in.readString();
    }

    public static final Creator<VisitClient> CREATOR = new Creator<VisitClient>() {
        @Override
        public VisitClient createFromParcel(Parcel source) {
            return new VisitClient(source);
        }

        @Override
        public VisitClient[] newArray(int size) {
            return new VisitClient[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must write in the order the Parcel constructor reads: id, storeId, storeName, storeAddr,
        // bossName, mobile.
        dest.writeValue(this.id);
        dest.writeString(this.storeId);
        dest.writeString(this.storeName);
        dest.writeString(this.storeAddr);
        dest.writeString(this.bossName);
        dest.writeString(this.mobile);
    }

    @Override
    public boolean equals(Object o) {
        // Ignores id and every other field: a saved client with id 3 and an unsaved one with a
        // null id are equal if their storeId matches, and two null storeIds also compare equal.
        return o instanceof VisitClient && TextUtils.equals(storeId, ((VisitClient) o).storeId);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, with a null storeId hashing to 0, so hashed collections put
        // equal clients in the same bucket.
        return storeId == null ? 0 : storeId.hashCode();
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStoreId() {
        return this.storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreAddr() {
        return this.storeAddr;
    }

    public void setStoreAddr(String storeAddr) {
        this.storeAddr = storeAddr;
    }

    public String getBossName() {
        return this.bossName;
    }

    public void setBossName(String bossName) {
        this.bossName = bossName;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
