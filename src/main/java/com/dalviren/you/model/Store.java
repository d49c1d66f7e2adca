/*
 * Describes a store to visit as eleven string fields behind getters, with Android Parcelable
 * support so instances can be written to and rebuilt from a Parcel. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. The
 * CREATOR lets the platform rebuild single instances and arrays.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拜访门店
 */
public class Store implements Parcelable {

    private String bossName;
    private String isPlan;
    /**
     * Coordinates are held as strings; no numeric conversion or range check happens here.
     */
    private String lat;
    private String lng;
    private String mobile;
    private String signTime;
    private String storeAddr;
    private String storeId;
    private String storeImage;
    private String storeName;
    private String visitStatus;

    public String getBossName() {
        return bossName;
    }

    public String getIsPlan() {
        return isPlan;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSignTime() {
        return signTime;
    }

    public String getStoreAddr() {
        return storeAddr;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreImage() {
        return storeImage;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getVisitStatus() {
        return visitStatus;
    }

    /**
     * The no-arg constructor leaves every field null; only the Parcel constructor fills them.
     */
    public Store() {
    }

    /**
     * Reads the eleven strings in exactly the order writeToParcel writes them; readString gives
     * back null for a null written by writeString, so null fields survive the round trip.
     */
    protected Store(Parcel in) {
        this.bossName = in.readString();
        this.isPlan = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
        this.mobile = in.readString();
        this.signTime = in.readString();
        this.storeAddr = in.readString();
        this.storeId = in.readString();
        this.storeImage = in.readString();
        this.storeName = in.readString();
        this.visitStatus = in.readString();
    }

    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    /**
     * No special objects such as file descriptors are written, so the content flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: inserting or moving a field must be mirrored in the
        // Parcel constructor, or every later field is read into the wrong member.
        dest.writeString(this.bossName);
        dest.writeString(this.isPlan);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeString(this.mobile);
        dest.writeString(this.signTime);
        dest.writeString(this.storeAddr);
        dest.writeString(this.storeId);
        dest.writeString(this.storeImage);
        dest.writeString(this.storeName);
        dest.writeString(this.visitStatus);
    }
}
