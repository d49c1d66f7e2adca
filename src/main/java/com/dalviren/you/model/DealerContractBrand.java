/*
 * Parcelable record of one brand under a dealer contract: dealer id, brand id, brand name and a
 * brand count. Equality depends on brandId alone.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 经销商品牌信息
 */
public class DealerContractBrand implements Parcelable {
    /**
     * Android uses this field, by name, to rebuild instances from a parcel.
     */
    public static final Creator<DealerContractBrand> CREATOR = new Creator<DealerContractBrand>() {
        @Override
        public DealerContractBrand createFromParcel(Parcel in) {
            return new DealerContractBrand(in);
        }

        @Override
        public DealerContractBrand[] newArray(int size) {
            return new DealerContractBrand[size];
        }
    };
    private int brandNum;
    private String dealerId;
    private String brandId;
    private String brandName;

    /**
     * Reads dealerId, brandId, brandName and then brandNum, matching the order in writeToParcel.
     * The int comes last even though brandNum is declared first.
     */
    protected DealerContractBrand(Parcel in) {
        dealerId = in.readString();
        brandId = in.readString();
        brandName = in.readString();
        brandNum = in.readInt();
    }

    public DealerContractBrand() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dealerId);
        dest.writeString(brandId);
        dest.writeString(brandName);
        dest.writeInt(brandNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two objects are equal when their brandIds match, so brand B1 under dealer D1 equals brand B1
     * under dealer D2, and list contains or indexOf match on brand alone. The super.equals branch
     * is Object identity, already ruled out above, so it returns false. A null brandId on the
     * compared object throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if ((obj instanceof DealerContractBrand)) {
            DealerContractBrand pro = (DealerContractBrand) obj;
            if (pro.brandId.equals(this.brandId)) {
                return true;
            } else {
                return super.equals(obj);
            }
        }

        return false;
    }

    public int getBrandNum() {
        return brandNum;
    }

    public void setBrandNum(int brandNum) {
        this.brandNum = brandNum;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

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

}
