/*
 * Defines a car-sales cart line that can be passed between Android components through a Parcel;
 * the outer class has no members of its own. CartProduct writes five strings to the Parcel and
 * reads them back through CREATOR in the same order.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车销购物车
 */
public class CarSalesCart {


    public static class CartProduct implements Parcelable {

        private String dealerId;
        private String shoppingId;

        public String getDealerId() {
            return dealerId;
        }

        public String getShoppingId() {
            return shoppingId;
        }

        public CartProduct() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: dealerId, shoppingId, skuId,
         * productNum, billId. Adding or reordering a field on one side only shifts every later
         * value into the wrong field.
         */
        protected CartProduct(Parcel in) {
            this.dealerId = in.readString();
            this.shoppingId = in.readString();
            this.skuId = in.readString();
            this.productNum = in.readString();
            this.billId = in.readString();
        }

        public static final Creator<CartProduct> CREATOR = new Creator<CartProduct>() {
            @Override
            public CartProduct createFromParcel(Parcel source) {
                return new CartProduct(source);
            }

            @Override
            public CartProduct[] newArray(int size) {
                return new CartProduct[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptor is written to the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.dealerId);
            dest.writeString(this.shoppingId);
            dest.writeString(this.skuId);
            dest.writeString(this.productNum);
            dest.writeString(this.billId);
        }

        /**
         * These fields are declared after the Parcelable code but are still part of the parcel.
         * productNum is a string, so a count such as "3" must be parsed by callers.
         */
        private String skuId;
        private String productNum;
        private String billId;

        public String getSkuId() {
            return skuId;
        }

        public String getProductNum() {
            return productNum;
        }

        public String getBillId() {
            return billId;
        }
    }
}
