/*
 * Holds the two lists of Filter entries, category and brand, used to narrow a product list; the
 * accessors pass list references in and out unchanged.
 */
package com.dalviren.you.model;

import java.util.List;

public class ProductFilter {
    private List<Filter> categoryArray;//品类
    private List<Filter> brandArray;//品牌

    public List<Filter> getCategoryArray() {
        return categoryArray;
    }

    public void setCategoryArray(List<Filter> categoryArray) {
        this.categoryArray = categoryArray;
    }

    public List<Filter> getBrandArray() {
        return brandArray;
    }

    public void setBrandArray(List<Filter> brandArray) {
        this.brandArray = brandArray;
    }
}
