/*
 * A check item with text, id, required count, picture flag, intro, report time and reported member
 * count. It is Parcelable: the parcel carries every field except reportTime. Two items are equal
 * when their checkTagId matches.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评分标准实体对象
 */
public class CheckTag implements Parcelable {

    /**
     * 注释：	检查事项内容
     */
    private String checkTag;

    /**
     * 注释：	检查事项内容ID
     */
    private String checkTagId;

    /**
     * 注释：	满足个数
     */
    private int number;

    /**
     * 注释：	检查事项配图说明
     */
    private String intro;

    /**
     * 注释：	检查事项是否配图
     */
    private int isPic;

    /**
     * 注释：	上报时间
     */
    private String reportTime;

    /**
     * 注释：	上报会员个数
     */
    private int reportMemberNum;

    public int getReportMemberNum() {
        return reportMemberNum;
    }

    public void setReportMemberNum(int reportMemberNum) {
        this.reportMemberNum = reportMemberNum;
    }

    /**
     * Kept as an int and parcelled with writeInt; it is 0 until set.
     */
    public int getIsPic() {
        return isPic;
    }

    public void setIsPic(int isPic) {
        this.isPic = isPic;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }


    public String getCheckTagId() {
        return checkTagId;
    }

    public void setCheckTagId(String checkTagId) {
        this.checkTagId = checkTagId;
    }

    public String getCheckTag() {
        return checkTag;
    }

    public void setCheckTag(String checkTag) {
        this.checkTag = checkTag;
    }

    /**
     * checkTag, checkTagId, number and what a team row edits (reportMemberNum, isPic, intro) go
     * through a parcel. reportTime comes back as null.
     */
    protected CheckTag(Parcel in) {
        checkTag = in.readString();
        checkTagId = in.readString();
        number = in.readInt();
        reportMemberNum = in.readInt();
        isPic = in.readInt();
        intro = in.readString();
    }

    /**
     * Framework entry point for rebuilding CheckTag objects; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<CheckTag> CREATOR = new Creator<CheckTag>() {
        @Override
        public CheckTag createFromParcel(Parcel in) {
            return new CheckTag(in);
        }

        @Override
        public CheckTag[] newArray(int size) {
            return new CheckTag[size];
        }
    };

    /**
     * Leaves the strings null and the three ints 0 for setters to fill.
     */
    public CheckTag() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: checkTag, checkTagId, number,
        // reportMemberNum, isPic, intro. Swapping two of the ints would swap their values without
        // any error, e.g. number 3 and reportMemberNum 5 would come back as 5 and 3.
        dest.writeString(checkTag);
        dest.writeString(checkTagId);
        dest.writeInt(number);
        dest.writeInt(reportMemberNum);
        dest.writeInt(isPic);
        dest.writeString(intro);
    }

    /**
     * Equal when the checkTagId strings match. Otherwise super.equals compares identity, which has
     * already failed, so the result is false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (obj instanceof CheckTag) {
            CheckTag pro = (CheckTag) obj;

            if (!pro.checkTagId.equals(this.checkTagId)) {
                return super.equals(obj);
            }
        } else {
            return false;
        }

        return true;
    }


}
