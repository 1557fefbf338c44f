/*
 * A lazily created singleton that decides what the web container may cache. Its url prefix lists
 * are read once from assets when the instance is first created. An exact-url set of html pages is
 * filled at run time by addHtml. canCache combines the html set with cacheUrls, isRejectUrl checks
 * rejectUrls on its own, and isCacheable applies the HTTP rules to a response.
 */
package com.sohu.kuaizhan.web_core.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.kuaizhan.sohu.com.baselib.util.AppContext;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 哪些请求缓存：assets/proxy/resources.json 中配置的 url 前缀（cacheUrls 缓存，rejectUrls 不缓存），
 * 以及 addHtml 加入的 html 页面
 */
public class ResourceProxy {
    /**
     * volatile, so the double-checked creation in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ResourceProxy sInstance;
    private static final String RESOURCE_LIST_NAME = "proxy/resources.json";

    /**
     * Both lists are null until the asset is read. If reading fails or yields null they stay null,
     * and startsWithAny treats a null list as no match.
     */
    private UrlLists mLists = new UrlLists();
    /**
     * Wrapped so that addHtml and isHtmlResource can run on different threads.
     */
    private final Set<String> mHtmlSet = Collections.synchronizedSet(new HashSet<String>());

    private ResourceProxy() {
        InputStream inputStream = null;
        try {
            inputStream = AppContext.getInstance().getResources().getAssets().open(RESOURCE_LIST_NAME);
            UrlLists lists = GsonHelper.getInstance().fromJson(IOUtils.toString(inputStream), UrlLists.class);
            if (lists != null) {
                mLists = lists;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    public static ResourceProxy getInstance() {
        if (sInstance == null) {
            synchronized (ResourceProxy.class) {
                if (sInstance == null) {
                    sInstance = new ResourceProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Html pages must match exactly, while static resources match by prefix. For example, a prefix
     * ending in /static/ matches every url under that path.
     */
    public boolean canCache(String url) {
        return isHtmlResource(url) || startsWithAny(url, mLists.cacheUrls);
    }

    /**
     * Independent of canCache, so a url can match both lists and the caller decides which one
     * wins.
     */
    public boolean isRejectUrl(String url) {
        return startsWithAny(url, mLists.rejectUrls);
    }

    public boolean isHtmlResource(String url) {
        // Exact string match, so a different query string misses.
        return mHtmlSet.contains(url);
    }

    public void addHtml(String url) {
        mHtmlSet.add(url);
    }

    /**
     * 成功的响应，且按 HTTP 缓存规则可以缓存
     */
    public static boolean isCacheable(Response response, Request request) {
        // Requires a 2xx status and OkHttp's header rules, such as no-store, to allow caching.
        return response.isSuccessful() && okhttp3.internal.cache.CacheStrategy.isCacheable(response, request);
    }

    /** assets/proxy/resources.json */
    private static class UrlLists {
        List<String> cacheUrls;
        List<String> rejectUrls;
    }

    /**
     * Case-sensitive, and returns on the first prefix that matches. url must not be null.
     */
    private static boolean startsWithAny(String url, List<String> prefixes) {
        if (prefixes != null) {
            for (String prefix : prefixes) {
                if (url.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
