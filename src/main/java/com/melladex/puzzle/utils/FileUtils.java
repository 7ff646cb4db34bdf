/*
 * Resolves per-app storage folders by name, preferring the external app-specific folder and
 * falling back to internal storage, and creates them when they are missing. It also empties a
 * directory tree.
 */
package com.melladex.puzzle.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用目录：缓存、模板、公共目录在应用下的对应目录
 */
public class FileUtils {

    public static String getCachePath(Context context) {
        return getAppPath(context, "cache");
    }

    public static String getTemplatePath(Context context) {
        return getAppPath(context, "template");
    }

    public static String getAppPath(Context context, String dirName) {
        File dir = context.getExternalFilesDir(dirName);
        // getExternalFilesDir returns null when external storage is unavailable, so the same name
        // is used under internal files instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirName);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 删除目录下的所有内容，保留目录本身
     */
    public static void clearDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file.getAbsolutePath());
            }
            // Children are cleared first because File.delete fails on a non-empty directory. A
            // failed delete is ignored.
            file.delete();
        }
    }
}
