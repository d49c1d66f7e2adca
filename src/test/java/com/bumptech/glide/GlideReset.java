package com.bumptech.glide;

/**
 * Test helper: Glide's singleton survives in Robolectric's sandbox, and the app's Application
 * sets it up once per test; this lets the harness tear it down after each test.
 */
public final class GlideReset {

    private GlideReset() {
    }

    public static void tearDown() {
        // Clears Glide's singleton so the next test's application builds a new one.
        Glide.tearDown();
    }
}
