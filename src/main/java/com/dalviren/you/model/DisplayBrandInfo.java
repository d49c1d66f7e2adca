/*
 * Parcelable record of how a brand is displayed for a dealer: ids, name, count, a remark and three
 * lists of image strings. Values arrive through setters and move between components through
 * writeToParcel and the Parcel constructor, which share one field order. equals compares brandId
 * only.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 经销商品牌信息
 */
public class DisplayBrandInfo implements Parcelable {
    private String dealerId;
    private String brandId;
    private String brandName;
    private String remark;
    /**
     * The image lists are null until set and are stored by reference, not copied.
     */
    private List<String> displayFrontImages;
    private List<String> displayBackImages;
    private List<String> publicImages;

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public int getBrandNum() {
        return brandNum;
    }

    public void setBrandNum(int brandNum) {
        this.brandNum = brandNum;
    }

    /**
     * Declared among the accessors, but in the parcel it is the fourth value, after brandName and
     * before remark.
     */
    private int brandNum;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<String> getDisplayFrontImages() {
        return displayFrontImages;
    }

    public void setDisplayFrontImages(List<String> displayFrontImages) {
        this.displayFrontImages = displayFrontImages;
    }

    public List<String> getDisplayBackImages() {
        return displayBackImages;
    }

    public void setDisplayBackImages(List<String> displayBackImages) {
        this.displayBackImages = displayBackImages;
    }

    public List<String> getPublicImages() {
        return publicImages;
    }

    public void setPublicImages(List<String> publicImages) {
        this.publicImages = publicImages;
    }

    /**
     * Matching brandIds decide equality, so two infos for brand B1 with different remarks or
     * images are equal. The super.equals fallback is identity, already excluded, so it returns
     * false. A null brandId on the other object throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if ((obj instanceof DisplayBrandInfo)) {
            DisplayBrandInfo pro = (DisplayBrandInfo) obj;
            if (pro.brandId.equals(this.brandId)) {
                return true;
            } else {
                return super.equals(obj);
            }
        }

        return false;
    }


    /**
     * No file descriptors are written, hence zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All fields are written, including remark and the three image lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dealerId);
        dest.writeString(this.brandId);
        dest.writeString(this.brandName);
        dest.writeInt(this.brandNum);
        dest.writeString(this.remark);
        // A null list is written as a null marker and read back as null, and an empty list comes
        // back empty.
        dest.writeStringList(this.displayFrontImages);
        dest.writeStringList(this.displayBackImages);
        dest.writeStringList(this.publicImages);
    }

    public DisplayBrandInfo() {
    }

    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    protected DisplayBrandInfo(Parcel in) {
        this.dealerId = in.readString();
        this.brandId = in.readString();
        this.brandName = in.readString();
        this.brandNum = in.readInt();
        this.remark = in.readString();
        // The list read back is an ArrayList, whatever List type the sender had set.
        this.displayFrontImages = in.createStringArrayList();
        this.displayBackImages = in.createStringArrayList();
        this.publicImages = in.createStringArrayList();
    }

    /**
     * Android looks this field up by name to unmarshal instances, so its name and modifiers must
     * stay as they are.
     */
    public static final Creator<DisplayBrandInfo> CREATOR = new Creator<DisplayBrandInfo>() {
        @Override
        public DisplayBrandInfo createFromParcel(Parcel source) {
            return new DisplayBrandInfo(source);
        }

        @Override
        public DisplayBrandInfo[] newArray(int size) {
            return new DisplayBrandInfo[size];
        }
    };
}
