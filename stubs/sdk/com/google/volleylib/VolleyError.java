package com.google.volleylib;

/**
 * Stand-in for the modified Volley the app was written against (not served): the real Volley
 * 1.2.1 error, under the name the app's callbacks take.
 */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(com.android.volley.VolleyError cause) {
        super(cause.networkResponse);
        initCause(cause);
    }
}
