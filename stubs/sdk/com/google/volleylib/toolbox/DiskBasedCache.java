package com.google.volleylib.toolbox;

import java.io.File;

/**
 * Stand-in for the modified Volley the app was written against (not served): the real Volley
 * 1.2.1 disk cache.
 */
public class DiskBasedCache extends com.android.volley.toolbox.DiskBasedCache {

    public DiskBasedCache(File rootDirectory) {
        super(rootDirectory);
    }
}
