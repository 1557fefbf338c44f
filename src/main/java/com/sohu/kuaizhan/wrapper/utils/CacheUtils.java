/*
 * Reports and clears the internal and external cache directories, recursing through their files.
 * The directories themselves are kept.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存: 缓存目录 (网页资源缓存与 ACache 都在其中) 与外部缓存目录
 */
public class CacheUtils {

    /**
     * 缓存大小, 如 "0KB"、"12.50KB"、"3.20MB"
     */
    public static String getCacheSize(Context context) {
        // The external cache directory can be null; sizeOf counts it as 0.
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        if (size == 0) {
            return "0KB";
        }
        // Worked examples: 1536 bytes gives "1.50KB"; 5242880 bytes gives "5.00MB". Locale.US
        // keeps the decimal point a dot.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        return String.format(Locale.US, "%.2fMB", kb / 1024);
    }

    public static void cleanApplicationCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete cannot remove a non-empty directory.
            deleteContents(child);
            child.delete();
        }
    }
}
