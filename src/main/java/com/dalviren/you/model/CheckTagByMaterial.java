/*
 * Holds one material-report tag, whose identity is its tagId alone, and can be sent through a
 * Parcel. equals and hashCode both look only at tagId. So two instances with different names,
 * intros or counts are still equal, and a HashSet keeps just one of them. writeToParcel and the
 * Parcel constructor move six strings followed by the int number, in matching order.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 物料提报的标签，按 tagId 判断是否相同
 */
public class CheckTagByMaterial implements Parcelable {

    private String intro;
    private String isPriceCard;
    private String reportMaterial;
    private String reportSpecies;
    private String tagId;
    private String tagName;
    /**
     * number has a setter but no getter here; it is still written to the parcel and restored from
     * it.
     */
    private int number;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIsPriceCard() {
        return isPriceCard;
    }

    public void setIsPriceCard(String isPriceCard) {
        this.isPriceCard = isPriceCard;
    }

    public String getReportMaterial() {
        return reportMaterial;
    }

    public void setReportMaterial(String reportMaterial) {
        this.reportMaterial = reportMaterial;
    }

    public String getReportSpecies() {
        return reportSpecies;
    }

    public void setReportSpecies(String reportSpecies) {
        this.reportSpecies = reportSpecies;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so two tags that both lack a tagId
        // compare equal. Any argument that is not a CheckTagByMaterial, including null, gives
        // false.
        return o instanceof CheckTagByMaterial && TextUtils.equals(tagId, ((CheckTagByMaterial) o).tagId);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null tagId hashes to 0, so two tags whose ids are both
        // null land in the same bucket and compare equal.
        return tagId == null ? 0 : tagId.hashCode();
    }

    public CheckTagByMaterial() {
    }

    protected CheckTagByMaterial(Parcel in) {
        this.intro = in.readString();
        this.isPriceCard = in.readString();
        this.reportMaterial = in.readString();
        this.reportSpecies = in.readString();
        this.tagId = in.readString();
        this.tagName = in.readString();
        // readInt must come after the six readString calls because writeToParcel writes number
        // last.
        this.number = in.readInt();
    }

    public static final Creator<CheckTagByMaterial> CREATOR = new Creator<CheckTagByMaterial>() {
        @Override
        public CheckTagByMaterial createFromParcel(Parcel source) {
            return new CheckTagByMaterial(source);
        }

        @Override
        public CheckTagByMaterial[] newArray(int size) {
            return new CheckTagByMaterial[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.intro);
        dest.writeString(this.isPriceCard);
        dest.writeString(this.reportMaterial);
        dest.writeString(this.reportSpecies);
        dest.writeString(this.tagId);
        dest.writeString(this.tagName);
        dest.writeInt(this.number);
    }
}
