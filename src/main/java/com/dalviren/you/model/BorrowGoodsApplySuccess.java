/*
 * Holds the four values of a created borrow order and travels between components as a Parcelable.
 * writeToParcel writes code, id, money and count in that order, and the Parcel constructor reads
 * them back in the same order. Adding or reordering a field needs both changed together. Money and
 * count are kept as Strings.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 借货申请成功后生成的借货单
 */
public class BorrowGoodsApplySuccess implements Parcelable {

    private String borrowCode;
    private String borrowId;
    private String borrowMoney;
    private String productCount;

    public String getBorrowCode() {
        return borrowCode;
    }

    public String getBorrowId() {
        return borrowId;
    }

    public String getBorrowMoney() {
        return borrowMoney;
    }

    public String getProductCount() {
        return productCount;
    }

    public BorrowGoodsApplySuccess() {
    }

    protected BorrowGoodsApplySuccess(Parcel in) {
        this.borrowCode = in.readString();
        this.borrowId = in.readString();
        this.borrowMoney = in.readString();
        this.productCount = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances from a Parcel.
     */
    public static final Creator<BorrowGoodsApplySuccess> CREATOR = new Creator<BorrowGoodsApplySuccess>() {
        @Override
        public BorrowGoodsApplySuccess createFromParcel(Parcel source) {
            return new BorrowGoodsApplySuccess(source);
        }

        @Override
        public BorrowGoodsApplySuccess[] newArray(int size) {
            return new BorrowGoodsApplySuccess[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field writes a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.borrowCode);
        dest.writeString(this.borrowId);
        dest.writeString(this.borrowMoney);
        dest.writeString(this.productCount);
    }
}
