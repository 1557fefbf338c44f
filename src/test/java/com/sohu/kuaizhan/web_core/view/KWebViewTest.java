/*
 * Robolectric tests of KWebView joined to the web container, with a stub server answering the
 * site's requests and logging each one. get sends a subresource GET through
 * shouldInterceptRequest: null leaves the fetch to the web view, and a response means the
 * container served it. Work the container finishes in the background, such as cache writes and
 * uploads, is waited for with await, which polls a condition while running the main looper. The
 * tests cover routed and cached static resources, a pull-to-refresh that bypasses the HTML cache,
 * and the warden bridge running chooseImage.
 */
package com.sohu.kuaizhan.web_core.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sohu.kuaizhan.web_core.api.WardenApiDelegate;
import com.sohu.kuaizhan.web_core.cache.CacheEntry;
import com.sohu.kuaizhan.web_core.cache.CacheManager;
import com.sohu.kuaizhan.web_core.cache.KResponse;
import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.web_core.route.RouteManager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.AppContext;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import stubs.server.StubServer;

/** The web container as KWebView joins it; the test plays the host web view by calling its client. */
@RunWith(RobolectricTestRunner.class)
public class KWebViewTest {

    private static final String SITE = "http://www.sample-site.example/";
    private static final String CSS = SITE + "static/site.css";
    private static final String ROUTED = SITE + "static/lib.js";

    private StubServer server;
    private Activity activity;
    private KWebView kWebView;
    private WebView view;
    private WebViewClient host;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity);
        kWebView = new KWebView(activity);
        view = kWebView.mX5WebView;
        // The WebViewClient that KWebView installed on its inner web view, read from its shadow;
        // every request and page event in these tests goes through it.
        host = shadowOf(view).getWebViewClient();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    // A route serves its asset offline from the app's start on; a static resource is saved on a miss,
    // served from disk on a hit, and revalidated once stale
    @Test
    public void staticResourcesAreCachedAndRevalidated() throws Exception {
        // Reflection clears the private singleton, so the application's onCreate below has to
        // build the route table again.
        Field routes = RouteManager.class.getDeclaredField("sInstance");
        routes.setAccessible(true);
        routes.set(null, null); // a new process: no route table yet
        RuntimeEnvironment.getApplication().onCreate();
        // Asked right after onCreate and before wifi is reported, the routed script is answered
        // within the same call.
        WebResourceResponse routed = get(ROUTED); // at once
        assertEquals("application/javascript", routed.getMimeType());
        assertTrue(IOUtils.toString(routed.getData()).contains("offline"));

        wifi();
        // With wifi, a first miss returns null, so the web view fetches the CSS itself while the
        // container saves a copy in the background.
        assertNull(get(CSS));
        await(() -> stored(CSS) != null);
        // The expected body is the stub server's file for this site, read from the test resources.
        String css = IOUtils.toString(getClass().getResourceAsStream("/server/sites/6185302/www/static/site.css"));
        WebResourceResponse hit = get(CSS);
        assertEquals("text/css", hit.getMimeType());
        assertEquals(200, hit.getStatusCode());
        assertEquals(css, IOUtils.toString(hit.getData()));

        KResponse aged = stored(CSS);
        // Moving both times back an hour and writing the entry back makes the cached copy stale
        // without waiting.
        aged.sentRequestAtMillis -= 3600000;
        aged.receivedResponseAtMillis -= 3600000;
        CacheManager.getInstance().updateCache(CSS, aged);
        // The stale copy is still served at once; its revalidation then stores a newer receive
        // time.
        assertEquals(css, IOUtils.toString(get(CSS).getData()));
        await(() -> stored(CSS).receivedResponseAtMillis > aged.receivedResponseAtMillis);
        // the miss and the revalidation; the fresh hit asked nothing
        assertEquals(2, server.log.stream().filter(("GET " + CSS)::equals).count());
    }

    // Pull-to-refresh reloads with isRefresh set, so the page is fetched, not served, and its HTML is
    // saved; once the page finished, the saved HTML is served
    @Test
    public void pullToRefreshReloadsPastTheCache() throws Exception {
        wifi();
        // Marks the site root as HTML for ResourceProxy, so its fetch below ends up in the HTML
        // cache.
        ResourceProxy.getInstance().addHtml(SITE);
        // SwipeRefreshLayout keeps its listener private, so it is read by reflection and called as
        // a pull would call it.
        Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(kWebView.mSwipe)).onRefresh();
        assertTrue(kWebView.mX5WebView.isRefresh);
        assertEquals(1, shadowOf(view).getReloadInvocations());

        // While isRefresh is set, the page is not answered from cache, and the fetched HTML is
        // saved meanwhile.
        assertNull(get(SITE));
        await(() -> CacheManager.getInstance().findHtmlCache(SITE) != null);
        // onPageFinished clears isRefresh, after which the same URL is answered from the saved
        // HTML.
        host.onPageFinished(view, SITE);
        assertFalse(kWebView.mX5WebView.isRefresh);
        WebResourceResponse page = get(SITE);
        assertEquals("text/html", page.getMimeType());
        assertEquals(IOUtils.toString(getClass().getResourceAsStream("/server/sites/6185302/www/index.html")),
                IOUtils.toString(page.getData()));

        kWebView.setSwipeRefreshEnabled(false); // switched off at the page's top, no pull reloads it
        assertFalse(kWebView.mSwipe.isEnabled());
    }

    // A bridge URL runs chooseImage; the picked image is uploaded and the page's callback gets the answer
    @Test
    public void bridgeUrlRunsTheApiAndCallsThePageBack() throws Exception {
        // shouldOverrideUrlLoading claims the warden URL, and chooseImage starts a GET_CONTENT
        // picker for a result.
        assertTrue(host.shouldOverrideUrlLoading(view, "warden://chooseImage?params=%7B%7D&callback=cb1"));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A result under another request code is not taken and returns false.
        assertFalse(WardenApiDelegate.onActivityResult(activity, picker.requestCode + 1, Activity.RESULT_OK, null));

        Uri image = Uri.parse("content://gallery.example/images/7");
        // Three known bytes behind the picked URI, to compare with the uploaded file.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        assertTrue(WardenApiDelegate.onActivityResult(activity, picker.requestCode, Activity.RESULT_OK,
                new Intent().setData(image)));
        // The callback arrives as a javascript: URL calling cb1 with a JSON string, after the
        // upload ends off the main thread.
        await(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:cb1('{"));
        // The url field of that JSON is where the upload landed; fetching it must give back the
        // same three bytes.
        Matcher url = Pattern.compile("\"url\":\"([^\"]+)\"").matcher(shadowOf(view).getLastLoadedUrl());
        assertTrue(url.find());
        try (Response file = OkHttpManager.getInstance().getNormalClient()
                .newCall(new Request.Builder().url(url.group(1)).build()).execute()) {
            assertArrayEquals(new byte[]{1, 2, 3}, file.body().bytes());
        }
    }

    /**
     * A minimal subresource GET: not the main frame, no redirect, no gesture and no headers.
     */
    private WebResourceResponse get(String url) {
        final Uri uri = Uri.parse(url);
        return host.shouldInterceptRequest(view, new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
    }

    /**
     * Returns the stored KResponse or null; the entry's open body stream is closed, as only the
     * metadata is read.
     */
    private static KResponse stored(String url) {
        CacheEntry entry = CacheManager.getInstance().findCache(url);
        if (entry == null) {
            return null;
        }
        IOUtils.closeQuietly(entry.inputStream);
        return entry.response;
    }

    /**
     * Makes the active network a connected wifi network for code that checks connectivity.
     */
    private void wifi() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Polls done for up to 10 seconds: each round runs the main-looper tasks due in the next 10
     * ms, then sleeps 10 ms of real time so other threads progress. Past the deadline the test
     * fails.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
