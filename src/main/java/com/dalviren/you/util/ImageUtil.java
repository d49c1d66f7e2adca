/*
 * Writes a Bitmap to a file path as a JPEG.
 */
package com.dalviren.you.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class ImageUtil {

    /**
     * 把图片以 JPEG 存到 path，返回 path；写不成时返回 null
     */
    public static String SaveBitmap(Bitmap bitmap, String path) {
        // A path that cannot be opened throws FileNotFoundException, an IOException, so it also
        // ends in the null result.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // try-with-resources closes the stream after the return value is computed; an
            // IOException from close is also caught and turns the result into null.
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
