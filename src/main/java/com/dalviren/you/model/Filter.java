/*
 * Holds one filter option sent by the server; Gson maps the JSON "key" to filterId and "value" to
 * filterName.
 */
package com.dalviren.you.model;

import com.google.gson.annotations.SerializedName;

/**
 * 筛选条件：服务器以 {"key":"1","value":"待支付"} 的形式返回，key 为筛选时回传的值
 */
public class Filter {

    @SerializedName("key")
    private String filterId;
    @SerializedName("value")
    private String filterName;

    public String getFilterId() {
        return filterId;
    }

    public String getFilterName() {
        return filterName;
    }
}
