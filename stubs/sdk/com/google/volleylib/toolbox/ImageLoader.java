package com.google.volleylib.toolbox;

import com.google.volleylib.RequestQueue;

/**
 * Stand-in for the modified Volley the app was written against (not served): the real Volley
 * 1.2.1 image loader.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }
}
