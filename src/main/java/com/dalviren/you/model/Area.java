/*
 * Holds an area's code, name, parent code and rank; equality and hashing use only area_code, so
 * two Areas with the same code but different names count as one in sets, maps and List.contains.
 */
package com.dalviren.you.model;

import android.text.TextUtils;

/**
 * 地区（省、市、区、街道），按 area_code 判断是否相同
 */
public class Area {

    private String area_code;
    private String area_name;
    private String parent_area_code;
    private int path_rank;

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getParent_area_code() {
        return parent_area_code;
    }

    public void setParent_area_code(String parent_area_code) {
        this.parent_area_code = parent_area_code;
    }

    public int getPath_rank() {
        return path_rank;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null codes as equal, and hashCode returns 0 for a null code
        // to match.
        return o instanceof Area && TextUtils.equals(area_code, ((Area) o).area_code);
    }

    @Override
    public int hashCode() {
        return area_code == null ? 0 : area_code.hashCode();
    }
}
