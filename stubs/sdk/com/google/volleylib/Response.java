package com.google.volleylib;

/**
 * Stand-in for the modified Volley the app was written against (not served): its callbacks,
 * handed on to the real Volley 1.2.1.
 */
public final class Response {

    private Response() {
    }

    public interface Listener<T> extends com.android.volley.Response.Listener<T> {
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
