/*
 * File cache under cacheDir/ACache in which each key maps to one file. Writes go through a
 * temporary file and a rename. Reads return null on a missing file or an IO error. The key is used
 * directly as a file name, so it must not contain path separators.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.kuaizhan.sohu.com.baselib.util.IOUtils;

/**
 * 简单的文件缓存: 每个 key 一个文件, 存放在应用缓存目录的 ACache 子目录中
 */
public class ACache {

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    /**
     * Each call returns a new instance over the same directory.
     */
    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    /**
     * 缓存的字符串, 不存在时为 null
     */
    public String getAsString(String key) {
        File file = file(key);
        // A missing entry is reported as null.
        if (file == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return IOUtils.toString(in);
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public void put(String key, String value) {
        try {
            // Strings are stored as UTF-8 bytes; value must be non-null, since only IOException is
            // caught.
            put(key, value.getBytes("UTF-8"));
        } catch (IOException ignored) {
        }
    }

    public void put(String key, byte[] value) {
        // 先写临时文件再改名, 读取者不会读到写了一半的文件
        File temp = new File(mDir, key + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write(value);
            // Closed before the rename so all bytes are on disk; setting out to null stops finally
            // from closing it twice.
            out.close();
            out = null;
            temp.renameTo(new File(mDir, key));
        } catch (IOException ignored) {
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * key 对应的缓存文件, 不存在时为 null
     */
    public File file(String key) {
        File file = new File(mDir, key);
        return file.exists() ? file : null;
    }
}
