/*
 * Lets callers decide, from a cached Response, whether to use the network. Factory hands the
 * request and the cached response to OkHttp's internal strategy and copies out its two results.
 * When a network response comes back for a cached copy, validate tells whether the copy still
 * holds. combine merges the two header sets for the copy that is kept.
 */
package com.sohu.kuaizhan.web_core.cache;

import java.util.Date;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP 缓存规则：缓存是否仍新鲜、需要时带上 If-None-Match / If-Modified-Since 的验证请求，
 * 新鲜度与验证请求交给 OkHttp 自己的规则（okhttp3.internal.cache.CacheStrategy）。
 * networkRequest 为 null 时不必请求网络；cacheResponse 为 null 时缓存不可用。
 */
public final class CacheStrategy {
    static {
        // OkHttp's rules use okhttp3.internal.Internal, which is set up when OkHttpClient first loads
        new OkHttpClient();
    }

    public final Request networkRequest;
    public final Response cacheResponse;

    CacheStrategy(Request networkRequest, Response cacheResponse) {
        this.networkRequest = networkRequest;
        this.cacheResponse = cacheResponse;
    }

    /**
     * 网络返回 304，或网络资源比缓存的旧时，缓存仍然有效
     */
    public static boolean validate(Response cached, Response network) {
        // 304 means the server confirmed the cached copy.
        if (network.code() == 304) {
            return true;
        }
        // If the cached copy has no Last-Modified, any non-304 response means the cache is stale.
        Date lastModified = cached.headers().getDate("Last-Modified");
        if (lastModified != null) {
            Date networkLastModified = network.headers().getDate("Last-Modified");
            // The network copy must be strictly older. For example, cached 10:00 and network 09:00
            // gives true, equal times give false, and a network response without the header gives
            // false.
            return networkLastModified != null && networkLastModified.getTime() < lastModified.getTime();
        }
        return false;
    }

    /**
     * 缓存的头信息以网络返回的头信息更新：1xx 的 Warning 丢弃，Content-Length 保留缓存的
     */
    public static Headers combine(Headers cachedHeaders, Headers networkHeaders) {
        // Cached headers are added first, then the network ones.
        Headers.Builder result = new Headers.Builder();
        for (int i = 0; i < cachedHeaders.size(); i++) {
            String name = cachedHeaders.name(i);
            String value = cachedHeaders.value(i);
            // Warnings whose code starts with 1 describe the freshness of the old copy, so they
            // are dropped.
            if ("Warning".equalsIgnoreCase(name) && value.startsWith("1")) {
                continue;
            }
            // A cached header is kept if it is Content-Length, hop-by-hop, or missing from the
            // network headers. For example, cached ETag a with network ETag b keeps only b, which
            // the next loop adds.
            if ("Content-Length".equalsIgnoreCase(name) || !isEndToEnd(name) || networkHeaders.get(name) == null) {
                result.add(name, value);
            }
        }
        for (int i = 0; i < networkHeaders.size(); i++) {
            String name = networkHeaders.name(i);
            // Adds every end-to-end network header except Content-Length, so the length stays the
            // one of the stored body.
            if (!"Content-Length".equalsIgnoreCase(name) && isEndToEnd(name)) {
                result.add(name, networkHeaders.value(i));
            }
        }
        return result.build();
    }

    /**
     * The eight hop-by-hop names, compared without regard to case.
     */
    private static boolean isEndToEnd(String name) {
        return !"Connection".equalsIgnoreCase(name)
                && !"Keep-Alive".equalsIgnoreCase(name)
                && !"Proxy-Authenticate".equalsIgnoreCase(name)
                && !"Proxy-Authorization".equalsIgnoreCase(name)
                && !"TE".equalsIgnoreCase(name)
                && !"Trailers".equalsIgnoreCase(name)
                && !"Transfer-Encoding".equalsIgnoreCase(name)
                && !"Upgrade".equalsIgnoreCase(name);
    }

    public static class Factory {
        private final okhttp3.internal.cache.CacheStrategy.Factory mFactory;

        /**
         * nowMillis is the clock OkHttp's rules use to work out the cached copy's age.
         */
        public Factory(long nowMillis, Request request, Response cacheResponse) {
            mFactory = new okhttp3.internal.cache.CacheStrategy.Factory(nowMillis, request, cacheResponse);
        }

        public CacheStrategy get() {
            okhttp3.internal.cache.CacheStrategy strategy = mFactory.get();
            return new CacheStrategy(strategy.networkRequest, strategy.cacheResponse);
        }

        /**
         * 请求自己带了验证条件时，由调用方直接请求网络
         */
        public static boolean hasConditions(Request request) {
            // Checks only that either header is present, not its value.
            return request.header("If-Modified-Since") != null || request.header("If-None-Match") != null;
        }
    }
}
