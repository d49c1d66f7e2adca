/*
 * Deletes the file at a path, giving false for a null path or when File.delete fails.
 */
package com.dalviren.you.util;

import java.io.File;

/**
 * 文件操作
 */
public class FileHelper {

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
