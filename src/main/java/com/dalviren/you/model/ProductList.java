/*
 * Pairs a page of product rows with the cart count. Each nested Product row carries SKU id, name
 * and image, dealer id, name and product id, price, commission, promotion type, selling unit and a
 * stick flag, all as strings. The nested type is separate from the package-level Product and from
 * OrderDetailsInfo.Product.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 商品列表及购物车数量
 */
public class ProductList {

    private String cartNumber;
    /**
     * Qualified as ProductList.Product so it is clear which of the package's Product types the
     * list holds; it stays null when absent.
     */
    private List<ProductList.Product> products;

    public String getCartNumber() {
        return cartNumber;
    }

    public List<ProductList.Product> getProducts() {
        return products;
    }

    public static class Product {

        private String skuName;
        /**
         * isStick is a string flag, so compare it against server values rather than expecting a
         * boolean.
         */
        private String isStick;
        private String promotionType;
        private String productPrice;
        private String skuImage;
        /**
         * dealerProductId is kept apart from skuId and dealerId; nothing here derives one from
         * another.
         */
        private String dealerProductId;
        private String dealerName;
        private String commission;
        private String sellUnitName;
        private String dealerId;
        private String skuId;

        public String getSkuName() {
            return skuName;
        }

        public String getIsStick() {
            return isStick;
        }

        public String getPromotionType() {
            return promotionType;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public String getSkuImage() {
            return skuImage;
        }

        public String getDealerProductId() {
            return dealerProductId;
        }

        public String getDealerName() {
            return dealerName;
        }

        public String getCommission() {
            return commission;
        }

        public String getSellUnitName() {
            return sellUnitName;
        }

        public String getDealerId() {
            return dealerId;
        }

        public String getSkuId() {
            return skuId;
        }
    }
}
