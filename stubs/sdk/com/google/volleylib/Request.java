package com.google.volleylib;

/**
 * Stand-in for the modified Volley the app was written against (not served): the request
 * method numbers, those of the real Volley 1.2.1.
 */
public final class Request {

    private Request() {
    }

    public interface Method extends com.android.volley.Request.Method {
    }
}
