package com.google.volleylib.toolbox;

import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the modified Volley the app was written against (not served): the real Volley
 * 1.2.1 string request, with the request headers and form parameters set from outside.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

    private Map<String, String> mHeaders = Collections.emptyMap();
    private Map<String, String> mParams;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         final Response.ErrorListener errorListener) {
        super(method, url, listener, error -> errorListener.onErrorResponse(new VolleyError(error)));
    }

    public void setHttpHeader(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }
}
