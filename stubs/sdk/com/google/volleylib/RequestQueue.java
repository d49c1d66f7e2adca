package com.google.volleylib;

import com.android.volley.Cache;
import com.android.volley.Network;

/**
 * Stand-in for the modified Volley the app was written against (not served): the real Volley
 * 1.2.1 queue.
 */
public class RequestQueue extends com.android.volley.RequestQueue {

    public RequestQueue(Cache cache, Network network) {
        super(cache, network);
    }
}
