/*
 * Models one shopping-cart line as a Parcelable so it can be passed between Android components;
 * the outer class serves only as a namespace. CartProduct carries the dealer id and name, shopping
 * id, SKU name and image, price and quantity, all as strings. writeToParcel and the Parcel
 * constructor must list these seven fields in the same order. Only the quantity has a setter, so
 * it is the one value that can change after the object is built.
 */
package com.dalviren.you.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 购物车
 */
public class Cart {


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
         * Mirrors the order used by writeToParcel: dealerId, shoppingId, dealerName, skuName,
         * skuImage, productPrice, productNum. A mismatch would put, for example, the price into
         * the quantity field.
         */
        protected CartProduct(Parcel in) {
            this.dealerId = in.readString();
            this.shoppingId = in.readString();
            this.dealerName = in.readString();
            this.skuName = in.readString();
            this.skuImage = in.readString();
            this.productPrice = in.readString();
            this.productNum = in.readString();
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
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.dealerId);
            dest.writeString(this.shoppingId);
            dest.writeString(this.dealerName);
            dest.writeString(this.skuName);
            dest.writeString(this.skuImage);
            dest.writeString(this.productPrice);
            dest.writeString(this.productNum);
        }

        // 购物车一行的展示内容：供应商、商品、单价、数量
        private String dealerName;
        private String skuName;
        private String skuImage;
        private String productPrice;
        private String productNum;

        public String getDealerName() {
            return dealerName;
        }

        public String getSkuName() {
            return skuName;
        }

        public String getSkuImage() {
            return skuImage;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public String getProductNum() {
            return productNum;
        }

        /**
         * This is the only mutator. It takes the quantity as a string such as "2" and does not
         * check that the value is numeric or positive.
         */
        public void setProductNum(String productNum) {
            this.productNum = productNum;
        }
    }
}
