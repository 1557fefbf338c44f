/*
 * A single disk cache for the process. A url is turned into a file name by Utils.hash, so one url
 * always maps to the same base name, and the suffix picks the part. Every public method is
 * synchronized on the one instance, so the two files of an entry are not written and read at the
 * same time. Failures are swallowed: lookups return null or leave fields unset, and writes only
 * print the stack trace.
 */
package com.sohu.kuaizhan.web_core.cache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import lib.kuaizhan.sohu.com.baselib.util.AppContext;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.Utils;

/**
 * 磁盘缓存，位于应用缓存目录的 warden 下，文件以 url 的 hash 命名：
 * 静态资源为 .meta（KResponse 的 json）和 .body，html 页面为 .html 和内容的 .hash
 */
public class CacheManager {
    private static final String CACHE_DIR = "warden";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * The .meta file decides a hit. If .body is missing, inputStream stays null and the entry
     * fails isValid. The caller owns the returned stream and must close it.
     */
    public synchronized CacheEntry findCache(String url) {
        String meta = read(file(url, ".meta"));
        if (meta == null) {
            return null;
        }
        CacheEntry entry = new CacheEntry();
        entry.response = GsonHelper.getInstance().fromJson(meta, KResponse.class);
        entry.inputStream = open(file(url, ".body"));
        return entry;
    }

    /**
     * Returns an entry even when the hash check fails. For example, with no .hash file, hashValue
     * is null, equals fails, inputStream stays null, and isValid is false.
     */
    public synchronized CacheEntry findHtmlCache(String url) {
        String html = read(file(url, ".html"));
        if (html == null) {
            return null;
        }
        CacheEntry entry = new CacheEntry();
        entry.hashValue = read(file(url, ".hash"));
        // 内容与保存时的 hash 不一致时缓存无效
        if (Utils.hash(html).equals(entry.hashValue)) {
            // Served from memory as UTF-8, because the whole html was already read into a string
            // to check its hash.
            entry.inputStream = new ByteArrayInputStream(html.getBytes(UTF_8));
        }
        return entry;
    }

    /**
     * The body is written before the meta, because findCache treats the .meta file as the sign
     * that an entry exists.
     */
    public synchronized void saveCache(String url, KResponse response, byte[] body) {
        write(file(url, ".body"), body);
        updateCache(url, response);
    }

    /**
     * The hash is taken of the same string that is written, so findHtmlCache's check passes until
     * either file changes.
     */
    public synchronized void saveHtmlCache(String url, String html) {
        write(file(url, ".html"), html.getBytes(UTF_8));
        write(file(url, ".hash"), Utils.hash(html).getBytes(UTF_8));
    }

    /**
     * Rewrites only the .meta and leaves the stored body as it is.
     */
    public synchronized void updateCache(String url, KResponse response) {
        write(file(url, ".meta"), GsonHelper.getInstance().toJson(response).getBytes(UTF_8));
    }

    /**
     * The results of delete are ignored, so removing a url that has no files is harmless.
     */
    public synchronized void removeCache(String url) {
        file(url, ".meta").delete();
        file(url, ".body").delete();
    }

    public synchronized void removeHtmlCache(String url) {
        file(url, ".html").delete();
        file(url, ".hash").delete();
    }

    /**
     * Called on every access. mkdirs does nothing when the directory already exists.
     */
    private static File file(String url, String suffix) {
        File dir = new File(AppContext.getInstance().getCacheDir(), CACHE_DIR);
        dir.mkdirs();
        return new File(dir, Utils.hash(url) + suffix);
    }

    private static InputStream open(File file) {
        try {
            // The exists check turns the usual miss into null without an exception. Any other open
            // failure also gives null.
            return file.exists() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(File file) {
        InputStream inputStream = open(file);
        if (inputStream == null) {
            return null;
        }
        try {
            return IOUtils.toString(inputStream);
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Replaces the file's contents. A failure part-way through can leave a partial file.
     */
    private static void write(File file, byte[] data) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }
}
