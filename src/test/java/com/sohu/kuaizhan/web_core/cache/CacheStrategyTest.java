/*
 * Unit tests of CacheStrategy and KResponse against a fixed NOW. One helper builds a 200 response
 * sent and received a given number of seconds before NOW, and another asks CacheStrategy.Factory
 * for its decision on a request and that response. No network request means the cache is served,
 * no cache response means a plain network fetch, and both mean a conditional revalidation. The
 * tests also cover the stored handshake of https responses and how a network answer validates and
 * merges with a cached one.
 */
package com.sohu.kuaizhan.web_core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.cert.Certificate;
import java.util.Collections;

import okhttp3.CipherSuite;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import org.junit.Test;

/** CacheStrategy's HTTP rules, and the stored KResponse they read. */
public class CacheStrategyTest {

    private static final long NOW = System.currentTimeMillis();
    private static final Request GET = new Request.Builder().url("http://www.sample-site.example/static/site.css").build();

    /**
     * Both timestamps sit ageSeconds before NOW, so against max-age=600 an age of 10 is fresh and
     * an age of 700 is stale.
     */
    private static Response cached(Request request, long ageSeconds, String... headers) {
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .headers(Headers.of(headers))
                .sentRequestAtMillis(NOW - ageSeconds * 1000).receivedResponseAtMillis(NOW - ageSeconds * 1000)
                .build();
    }

    private static CacheStrategy strategy(Request request, Response cached) {
        return new CacheStrategy.Factory(NOW, request, cached).get();
    }

    // fresh is served; stale is revalidated with its validator, or fetched anew without one
    @Test
    public void freshnessAndValidation() {
        CacheStrategy fresh = strategy(GET, cached(GET, 10, "Cache-Control", "max-age=600", "ETag", "\"a\""));
        assertNull(fresh.networkRequest);
        assertNotNull(fresh.cacheResponse);

        // Stale by 100 seconds, so the stored ETag is sent as If-None-Match while the cached copy
        // is kept.
        CacheStrategy etag = strategy(GET, cached(GET, 700, "Cache-Control", "max-age=600", "ETag", "\"a\""));
        assertEquals("\"a\"", etag.networkRequest.header("If-None-Match"));
        assertNotNull(etag.cacheResponse);

        String date = "Mon, 01 Jan 2024 00:00:00 GMT";
        CacheStrategy modified = strategy(GET, cached(GET, 700, "Cache-Control", "max-age=600", "Last-Modified", date));
        assertEquals(date, modified.networkRequest.header("If-Modified-Since"));

        // Stale with no ETag or Last-Modified, there is nothing to make the request conditional,
        // so the cache is dropped.
        CacheStrategy bare = strategy(GET, cached(GET, 700, "Cache-Control", "max-age=600"));
        assertNull(bare.cacheResponse);
        assertFalse(CacheStrategy.Factory.hasConditions(bare.networkRequest));

        // A no-store response, or a request asking no-cache, is not served even at 10 seconds old.
        assertNull(strategy(GET, cached(GET, 10, "Cache-Control", "no-store")).cacheResponse);
        Request noCache = GET.newBuilder().header("Cache-Control", "no-cache").build();
        assertNull(strategy(noCache, cached(noCache, 10, "Cache-Control", "max-age=600")).cacheResponse);
        assertTrue(CacheStrategy.Factory.hasConditions(etag.networkRequest));
    }

    // a stored https response keeps its handshake, without which an https cache is never used
    @Test
    public void storedHttpsResponseStaysUsable() {
        Request https = new Request.Builder().url("https://www.site-main.example/static/a.js").build();
        Response network = cached(https, 10, "Cache-Control", "max-age=600", "Content-Type", "application/javascript; charset=utf-8")
                .newBuilder().handshake(Handshake.get(TlsVersion.TLS_1_2, CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                        Collections.<Certificate>emptyList(), Collections.<Certificate>emptyList())).build();
        // The content type is split into media type and charset, with utf-8 stored as UTF-8.
        KResponse stored = KResponse.fromResponse(network, true);
        assertEquals("application/javascript", stored.contentType);
        assertEquals("UTF-8", stored.encoding);
        Response restored = KResponse.toResponse(stored, https);
        assertNotNull(strategy(https, restored).cacheResponse);
        // Stored with false, the same https response comes back without the cache being used.
        assertNull(strategy(https, KResponse.toResponse(KResponse.fromResponse(network, false), https)).cacheResponse);
    }

    // 304 or an older network copy keeps the cache; the network's headers update the cached ones
    @Test
    public void validateAndCombine() {
        String newer = "Tue, 02 Jan 2024 00:00:00 GMT";
        String older = "Mon, 01 Jan 2024 00:00:00 GMT";
        Response cached = cached(GET, 10, "Last-Modified", newer);
        // A 304 validates the cache, and so does a network copy whose Last-Modified is older than
        // the cached one; an equal one, or none on either side, does not.
        assertTrue(CacheStrategy.validate(cached, cached(GET, 0).newBuilder().code(304).build()));
        assertTrue(CacheStrategy.validate(cached, cached(GET, 0, "Last-Modified", older)));
        assertFalse(CacheStrategy.validate(cached, cached(GET, 0, "Last-Modified", newer)));
        assertFalse(CacheStrategy.validate(cached(GET, 10), cached(GET, 0)));

        // Cached headers stay except the Warning; the network's Cache-Control replaces the cached
        // one, while the network's Content-Length and Connection are not taken.
        Headers combined = CacheStrategy.combine(
                Headers.of("ETag", "\"a\"", "Content-Length", "10", "Warning", "199 stale", "Cache-Control", "max-age=1"),
                Headers.of("Cache-Control", "max-age=600", "Content-Length", "0", "Connection", "close"));
        assertEquals(Headers.of("ETag", "\"a\"", "Content-Length", "10", "Cache-Control", "max-age=600"), combined);
    }
}
