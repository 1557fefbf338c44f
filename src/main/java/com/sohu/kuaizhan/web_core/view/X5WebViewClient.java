/*
 * Intercepts a web view's navigations and resource loads, answering GET requests for cacheable
 * URLs from a local cache or route table and refreshing that cache on background threads. Each
 * interception first gives the IPageClient a chance to answer. Otherwise the two
 * handleResourcesRequest overloads decide what to return, based on whether the URL is HTML or
 * another resource and on its cache state (absent, expired, valid). The result is cached bytes, a
 * route resource, or null, which lets the view load the URL itself. Background work runs on one
 * lazily created shared pool: FetchRunnable stores fresh responses, RefreshRunnable revalidates a
 * stored response through CacheStrategy and makeRequest, and FetchHtmlRunnable rewrites cached
 * HTML unless its hash is unchanged. While the view's isRefresh flag is set, which lasts until a
 * page finishes or fails, every intercepted load bypasses the cache.
 */
package com.sohu.kuaizhan.web_core.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.sohu.kuaizhan.web_core.Constants;
import com.sohu.kuaizhan.web_core.Warden;
import com.sohu.kuaizhan.web_core.api.WardenApiHelper;
import com.sohu.kuaizhan.web_core.cache.CacheEntry;
import com.sohu.kuaizhan.web_core.cache.CacheManager;
import com.sohu.kuaizhan.web_core.cache.CacheStrategy;
import com.sohu.kuaizhan.web_core.cache.KResponse;
import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.web_core.route.Route;
import com.sohu.kuaizhan.web_core.route.RouteManager;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lib.kuaizhan.sohu.com.baselib.util.AppContext;
import lib.kuaizhan.sohu.com.baselib.util.ConnectivityUtils;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.Utils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.http.HttpHeaders;

/**
 * The callbacks cast the WebView to X5WebViewCore, so this client only works on views of that
 * class; cache, route and connectivity lookups go through singletons.
 */
class X5WebViewClient extends WebViewClient {
    // 用于线程池
    private static ExecutorService executorService;
    /**
     * Receives the page callbacks after this class's own handling and gets the first chance to
     * answer resource requests; it is never null-checked, so the constructor must be given a
     * non-null client.
     */
    private IPageClient mClient;

    X5WebViewClient(IPageClient client) {
        mClient = client;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = true;

        if (WardenApiHelper.shouldHandle(url)) {
            LogUtils.e(url);
            WardenApiHelper.handle(view, url);
        } else if (url.startsWith("intent://")) {
            // intent:// 链接直接拦截，不交给页面处理
        } else {
            result =  mClient.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mClient.onPageStarted(view, url, favicon);
    }

    /**
     * Clears the view's isRefresh flag so that resource requests after this page load are served
     * from the cache again.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        ((X5WebViewCore) view).isRefresh = false;
        super.onPageFinished(view, url);
        mClient.onPageFinished(view, url);
    }

    /**
     * An error ends the refresh too; without clearing isRefresh here, a failed load would leave
     * every later request bypassing the cache.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ((X5WebViewCore) view).isRefresh = false;
        super.onReceivedError(view, errorCode, description, failingUrl);
        mClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Only the URL is known in this form, so the String overload handles it without a method
     * check.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return handleResourcesRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Below the Utils.hasLollipop() level only the URL is used, so the method check is skipped
        // and the background request gets just the cookie and the view's user agent instead of the
        // original headers.
        return Utils.hasLollipop() ?
                handleResourcesRequest(view, request) :
                handleResourcesRequest(view, request.getUrl().toString());
    }

    /**
     * Returning null lets the view fetch the resource itself; a non-null result is served from
     * local data. Checks run in order: the client's override, the intercept filter (GET, http, not
     * rejected, configured or with a cacheable extension), refresh mode, then HTML versus other
     * resources.
     */
    private WebResourceResponse handleResourcesRequest(WebView webView, WebResourceRequest webResourceRequest) {
        WebResourceResponse response = mClient.handleResourceRequest(webView, webResourceRequest);
        // A non-null answer from the client wins and skips all caching here, including background
        // refreshes.
        if (response != null) {
            return response;
        }
        if (!shouldInterceptRequest(webResourceRequest)) {
            return null;
        }

        String requestUrl = webResourceRequest.getUrl().toString();

        X5WebViewCore webViewCore = (X5WebViewCore) webView;

        // During a refresh nothing is served locally. HTML is always fetched again in the
        // background, passing the cached hash when the entry is valid so an unchanged page is not
        // rewritten. Other resources are revalidated or fetched, and null lets the view load the
        // network copy.
        if (webViewCore.isRefresh) {
            if (ResourceProxy.getInstance().isHtmlResource(requestUrl)) {
                CacheEntry cacheEntry = CacheManager.getInstance().findHtmlCache(requestUrl);
                if (cacheEntry != null && cacheEntry.isValid()) {
                    FetchHtmlRunnable fetchHtmlRunnable = new FetchHtmlRunnable(webResourceRequest);
                    fetchHtmlRunnable.setHashValue(cacheEntry.hashValue);
                    executorService().submit(fetchHtmlRunnable);
                } else {
                    executorService().submit(new FetchHtmlRunnable(webResourceRequest));
                }
            } else {
                // Html框架以外的请求
                CacheEntry cacheEntry = CacheManager.getInstance().findCache(requestUrl);
                if (cacheEntry == null || !cacheEntry.isValid()) {
                    //非主框架并且isRefresh=true的时候,不读取缓存，直接请求网络
                    requestNetwork(webResourceRequest);
                } else {
                    // 如果缓存有效的话，做Refresh的操作
                    refreshCache(webResourceRequest , cacheEntry.response);
                }
            }
            return null;
        }

        // 针对Html框架的请求，缓存有效时直接返回本地html，并在后台开启线程更新
        if (ResourceProxy.getInstance().isHtmlResource(requestUrl)) {
            CacheEntry cacheEntry = CacheManager.getInstance().findHtmlCache(requestUrl);
            // No cached HTML: the page is fetched in the background only on Wi-Fi, and the view
            // loads this request itself.
            if (cacheEntry == null) {
                if (ConnectivityUtils.isWifiEnabled(AppContext.getInstance())) {
                    executorService().submit(new FetchHtmlRunnable(webResourceRequest));
                }
                return null;
            } else if (!cacheEntry.isValid()) {
                // The expired entry is removed first, so later lookups miss it even when the
                // refetch is skipped (no Wi-Fi) or fails.
                CacheManager.getInstance().removeHtmlCache(requestUrl);

                if (ConnectivityUtils.isWifiEnabled(AppContext.getInstance())) {
                    executorService().submit(new FetchHtmlRunnable(webResourceRequest));
                }
                return null;
            } else {
                // The valid copy is returned at once as UTF-8 HTML. The background fetch runs on
                // any network, not only Wi-Fi, and it carries the cached hash so the entry is
                // replaced only when the new page hashes differently.
                if (ConnectivityUtils.isNetworkAvailable(AppContext.getInstance())) {
                    FetchHtmlRunnable fetchHtmlRunnable = new FetchHtmlRunnable(webResourceRequest);
                    fetchHtmlRunnable.setHashValue(cacheEntry.hashValue);
                    executorService().submit(fetchHtmlRunnable);
                }
                return new WebResourceResponse("text/html", "utf-8", cacheEntry.inputStream);
            }
        } else {
            CacheEntry cacheEntry = CacheManager.getInstance().findCache(requestUrl);
            if (cacheEntry == null) {
                // 如果没缓存的话，异步请求，wifi阻断请求
                if (ConnectivityUtils.isWifiEnabled(AppContext.getInstance())) {
                    requestNetwork(webResourceRequest);
                }
                // Route fallback: when RouteManager has a resource for the URL it is served now,
                // and the network fetch, if started, only fills the cache for later loads; without
                // a route, null hands the load to the view.
                Route route = RouteManager.getInstance().getRoute(requestUrl);
                return route != null ? new WebResourceResponse(route.contentType, route.encoding, route.inputStream) : null;
            } else if (!cacheEntry.isValid()) {
                // 如果缓存已经过期，删除缓存，异步请求（wifi阻断），本次请求使用路由资源
                CacheManager.getInstance().removeCache(requestUrl);
                if (ConnectivityUtils.isWifiEnabled(AppContext.getInstance())) {
                    requestNetwork(webResourceRequest);
                }
                Route route = RouteManager.getInstance().getRoute(requestUrl);
                return route != null ? new WebResourceResponse(route.contentType, route.encoding, route.inputStream) : null;
            } else {
                // 没过期，直接读缓存，如果网络有的话再做一次更新
                KResponse kResponse = cacheEntry.response;
                if (ConnectivityUtils.isNetworkAvailable(AppContext.getInstance())) {
                    refreshCache(webResourceRequest, cacheEntry.response);
                }

                // Rebuilds the headers from the cached parallel lists, where index i of headerList
                // pairs with index i of valueList; a repeated header name keeps its last value
                // because the map overwrites earlier ones.
                Map<String, String> httpHeaders = new HashMap<>();
                int length = kResponse.headerList.size();
                for (int i = 0; i < length; i++) {
                    httpHeaders.put(kResponse.headerList.get(i), kResponse.valueList.get(i));
                }

                try {
                    // Adds the current cookie for the URL to the served headers; any failure in
                    // the lookup is swallowed so the cached response is still returned.
                    String cookie = CookieManager.getInstance().getCookie(requestUrl);
                    if (!TextUtils.isEmpty(cookie)) {
                        httpHeaders.put("Cookie", cookie);
                    }
                } catch (Exception e) {
                }
                
                // This constructor replays the cached status code, reason and headers, not just
                // the body.
                return new WebResourceResponse(kResponse.contentType,
                        kResponse.encoding,
                        kResponse.statusCode,
                        kResponse.reason,
                        httpHeaders,
                        cacheEntry.inputStream);
            }
        }
    }

    /**
     * Mirrors the request overload for callers that know only the URL. The WebView is passed to
     * the runnables so they can read its user agent later. A valid cached non-HTML resource is
     * returned with only content type and encoding; cached status and headers are not replayed.
     */
    private WebResourceResponse handleResourcesRequest(WebView webView, String requestUrl) {
        mClient.handleResourceRequest(webView, requestUrl);
        WebResourceResponse response = mClient.handleResourceRequest(webView, requestUrl);
        if (response != null) {
            return response;
        }
        if (!shouldInterceptRequest(requestUrl)) {
            return null;
        }

        X5WebViewCore webViewCore = (X5WebViewCore) webView;

        // Same refresh rule as the request overload: nothing is served from the cache and null is
        // returned on every branch.
        if (webViewCore.isRefresh) {
            if (ResourceProxy.getInstance().isHtmlResource(requestUrl)) {
                CacheEntry cacheEntry = CacheManager.getInstance().findHtmlCache(requestUrl);
                if (cacheEntry != null && cacheEntry.isValid()) {
                    FetchHtmlRunnable fetchHtmlRunnable = new FetchHtmlRunnable(requestUrl, webView);
                    fetchHtmlRunnable.setHashValue(cacheEntry.hashValue);
                    executorService().submit(fetchHtmlRunnable);
                } else {
                    executorService().submit(new FetchHtmlRunnable(requestUrl, webView));
                }
            } else {
                // Html框架以外的请求
                CacheEntry cacheEntry = CacheManager.getInstance().findCache(requestUrl);
                if (cacheEntry != null && cacheEntry.isValid()) {
                    // 如果缓存存在，构造newCall，执行操作
                    refreshCache(requestUrl, cacheEntry.response, webView);
                } else {
                    //非主框架并且isRefresh=true的时候,不读取缓存，直接请求网络
                    requestNetwork(requestUrl, webView);
                }
            }
            return null;
        }

        // 针对Html框架的请求，直接从本地读取html，根据情况更新缓存
        if (ResourceProxy.getInstance().isHtmlResource(requestUrl)) {
            CacheEntry cacheEntry = CacheManager.getInstance().findHtmlCache(requestUrl);
            if (cacheEntry == null) {
                // 当缓存不存在的时候，使用wifi控制请求的执行和响应
                if (ConnectivityUtils.isWifiEnabled(AppContext.getInstance())) {
                    executorService().submit(new FetchHtmlRunnable(requestUrl, webView));
                }
                return null;
            } else if (!cacheEntry.isValid()) {
                // 当缓存过期的时候，就移除缓存(提前移除缓存)，然后根据wifi控制请求的执行
                CacheManager.getInstance().removeHtmlCache(requestUrl);

                if (ConnectivityUtils.isWifiEnabled(AppContext.getInstance())) {
                    executorService().submit(new FetchHtmlRunnable(requestUrl, webView));
                }
                return null;
            } else {
                // 当缓存存在，并且没过期的时候，并且有网络时，异步请求并更新
                if (ConnectivityUtils.isNetworkAvailable(AppContext.getInstance())) {
                    FetchHtmlRunnable fetchHtmlRunnable = new FetchHtmlRunnable(requestUrl, webView);
                    fetchHtmlRunnable.setHashValue(cacheEntry.hashValue);
                    executorService().submit(fetchHtmlRunnable);
                }
                // 返回本地缓存数据
                return new WebResourceResponse("text/html", "utf-8", cacheEntry.inputStream);
            }
        } else {
            // 如果是其他框架
            CacheEntry cacheEntry = CacheManager.getInstance().findCache(requestUrl);
            if (cacheEntry == null) {
                // 如果没缓存的话，异步请求，wifi阻断请求
                if (ConnectivityUtils.isWifiEnabled(AppContext.getInstance())) {
                    requestNetwork(requestUrl, webView);
                }
                Route route = RouteManager.getInstance().getRoute(requestUrl);
                return route != null ? new WebResourceResponse(route.contentType, route.encoding, route.inputStream) : null;
            } else if (!cacheEntry.isValid()) {
                // 如果缓存已经过期，删除缓存，异步请求（wifi阻断），本次请求使用路由资源
                CacheManager.getInstance().removeCache(requestUrl);
                if (ConnectivityUtils.isWifiEnabled(AppContext.getInstance())) {
                    requestNetwork(requestUrl, webView);
                }
                Route route = RouteManager.getInstance().getRoute(requestUrl);
                return route != null ? new WebResourceResponse(route.contentType, route.encoding, route.inputStream) : null;
            } else {
                // 没过期，直接读缓存，如果网络有的话再做一次更新
                KResponse kResponse = cacheEntry.response;
                if (ConnectivityUtils.isNetworkAvailable(AppContext.getInstance())) {
                    refreshCache(requestUrl, cacheEntry.response, webView);
                }
                return new WebResourceResponse(kResponse.contentType,
                        kResponse.encoding,
                        cacheEntry.inputStream);
            }
        }
    }



    /**
     * method方式和缓存资源策略权衡,
     * is not get Method,do not intercept it ,avoid the post should be retransmit
     */
    private boolean shouldInterceptRequest(WebResourceRequest request) {
        // Only GET is intercepted because both buildRequest methods rebuild every background
        // request as a GET.
        return request.getMethod().equalsIgnoreCase("get") && shouldInterceptRequest(request.getUrl().toString());
    }

    /**
     * A URL qualifies when it starts with http (which also covers https) and is not rejected by
     * ResourceProxy. It must also either be configured as cacheable or end in an extension listed
     * in Constants.CACHE_FILE_EXTENSION. For example, a path ending in app.js yields the extension
     * "js", which must be in that set; a URL with no extension is refused unless configured.
     */
    private boolean shouldInterceptRequest(String requestUrl) {
        if (requestUrl.startsWith("http") && !ResourceProxy.getInstance().isRejectUrl(requestUrl)) {
            // 判断是不是已配置需要缓存的请求
            if (ResourceProxy.getInstance().canCache(requestUrl)) {
                return true;
            }

            // 如果不是的话 看其后缀是不是静态资源
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(requestUrl);
            if (!TextUtils.isEmpty(fileExtension)) {
                return Constants.CACHE_FILE_EXTENSION.contains(fileExtension);
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Lazily creates one pool shared by all instances; synchronized so that concurrent first calls
     * cannot create two. With core size 0, an unbounded maximum and a SynchronousQueue, each task
     * starts at once on an idle or new thread and never waits behind another. The factory's false
     * flag makes the threads non-daemon.
     */
    private static synchronized ExecutorService executorService() {
        if (executorService == null) {
            // 空闲线程20秒后回收的线程池
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 20, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), Util.threadFactory("Warden CoreFetch", false));
        }
        return executorService;
    }

    // 请求网络，由于给WebResourceResponse传递的参数是null，由系统继续处理该资源请求
    private void requestNetwork(WebResourceRequest webResourceRequest) {
        executorService().submit(new FetchRunnable(webResourceRequest));
    }

    // 缓存已经存在的时候，需要构造newCall发起网络请求来判断用使用旧的缓存，还是需要更新缓存
    private void refreshCache(WebResourceRequest webResourceRequest, KResponse kResponse) {
        executorService().submit(new RefreshRunnable(webResourceRequest ,kResponse));
    }

    // ----- 只有在Android 5.0以下才会调用下面这几个方法 -----

    // 请求网络，由于给WebResourceResponse传递的参数是null，由系统继续处理该资源请求
    private void requestNetwork(String url, WebView view) {
        executorService().submit(new FetchRunnable(url, view));
    }

    // 缓存已经存在的时候，需要构造newCall发起网络请求来判断用使用旧的缓存，还是需要更新缓存
    private void refreshCache(String url, KResponse kResponse, WebView view) {
        executorService().submit(new RefreshRunnable(url, kResponse, view));
    }

    /*
     * Common to handle request when no cache.
     * 这个线程是真正执行的Http请求操作
     */
    private static class FetchRunnable implements Runnable {
        // 网络请求的url
        private String requestUrl;
        // 根据不同Api对应的req
        private WebResourceRequest webResourceRequest;
        // 5.0以下获得的webView
        private WeakReference<WebView> webViewWeakReference;

        // ----- 这个第一个构造参数，适用于5.0以上的情况 -----
        FetchRunnable(WebResourceRequest webResourceRequest) {
            // Only this path sets webResourceRequest. run() picks its path by Utils.hasLollipop(),
            // so the constructor used must match that same check.
            this.webResourceRequest = webResourceRequest;
            requestUrl = webResourceRequest.getUrl().toString();
        }

        // ----- 5.0以下使用的构造函数，填写的参数为url和WebView
        FetchRunnable(String url, WebView view) {
            this.requestUrl = url;
            // Held weakly so a pending task does not keep a discarded view alive; run() stops if
            // the view has been collected.
            this.webViewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void run() {
            // 延迟请求时间
            if (Warden.getRequestDelayTime() > 0) {
                // An interrupt only cuts the delay short and is logged; the fetch still proceeds.
                try {
                    Thread.sleep(Warden.getRequestDelayTime());
                } catch (InterruptedException e) {
                    LogUtils.e(Thread.currentThread().getName() + "has been interrupted");
                }
            }

            // 封装请求，设置头信息
            Request request;
            if (Utils.hasLollipop()) {
                request = buildRequest(webResourceRequest);
            } else {
                // 通过弱引用获取webview
                WebView webView = webViewWeakReference.get();
                if (webView == null) {
                    // A collected view means the page is gone, so the fetch is dropped without
                    // touching the cache.
                    return;
                }
                request = buildRequest(requestUrl, webView);
            }

            // 获得网络请求获得的response
            try (Response response = Warden.getPageClient().newCall(request).execute()) {

                // try-with-resources closes the response on every path, including the early
                // return. Only responses that ResourceProxy calls cacheable and that have a body
                // are stored. The body is read fully into memory and saved with the metadata
                // KResponse captured; the flag passed to KResponse is true for https URLs.
                if (ResourceProxy.isCacheable(response, request)) {
                    KResponse kResponse = KResponse.fromResponse(response, requestUrl.startsWith("https://"));
                    if (!HttpHeaders.hasBody(response)) {
                        // 没有body的时候不缓存
                        return;
                    }
                    // 对于可以缓存的网络请求，进行缓存的更新
                    CacheManager.getInstance().saveCache(requestUrl, kResponse, response.body().bytes());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 给request填充头信息
     * @param webResourceRequest 原始的WebResourceRequest
     * @return 给OkHttp用的请求
     */
    private static Request buildRequest(WebResourceRequest webResourceRequest) {
        // Copies every header the view sent, adds the cookie store's cookie and forces GET; if the
        // view's headers already hold a Cookie, addHeader keeps both values rather than replacing
        // one.
        Request.Builder requestBuilder = new Request.Builder();

        Map<String, String> headers = webResourceRequest.getRequestHeaders();
        if (headers != null) {
            Iterator<String> keyIterator = headers.keySet().iterator();
            while(keyIterator.hasNext()) {
                String key = keyIterator.next();
                requestBuilder.addHeader(key, headers.get(key));
            }
        }

        String url = webResourceRequest.getUrl().toString();
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookie)) {
                requestBuilder.addHeader("Cookie", cookie);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestBuilder.url(url)
                .get()
                .build();
    }

    // 5.0以下使用的构建OkHttp请求的方法
    private static Request buildRequest(String url, WebView view) {
        // Starts empty so a failed cookie lookup just omits the header; only the cookie and the
        // view's user agent are sent, since no original headers exist on this path.
        String cookie = "";

        try {
            cookie = CookieManager.getInstance().getCookie(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request.Builder requestBuilder = new Request.Builder();
        if (!TextUtils.isEmpty(cookie)) {
            requestBuilder.addHeader("Cookie", cookie);
        }
        requestBuilder.addHeader("User-Agent", view.getSettings().getUserAgentString());
        return requestBuilder.url(url)
                .get()
                .build();
    }

    /*
     * 用于处理非主框架的已存在缓存的请求
     * 1.重新封装该请求的header
     * 2.通过CacheStrategy分析是否需要调用makeRequest发起网络请求
     */
    private static class RefreshRunnable implements Runnable {
        // 请求的url
        private String requestUrl;
        // 根据不同Api对应的req
        private WebResourceRequest webResourceRequest;
        // 缓存的网络response
        private KResponse kResponse;
        // 5.0以下获得的webView
        private WeakReference<WebView> webViewWeakReference;

        // ----- 这个第一个构造参数，适用于5.0以上的情况 -----
        RefreshRunnable(WebResourceRequest webResourceRequest , KResponse kResponse) {
            this.webResourceRequest = webResourceRequest;
            this.requestUrl = webResourceRequest.getUrl().toString();
            this.kResponse = kResponse;
        }

        // ----- 5.0以下使用的构造函数，填写的参数为url和WebView
        RefreshRunnable(String url, KResponse kResponse, WebView view) {
            this.requestUrl = url;
            this.kResponse = kResponse;
            this.webViewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void run() {
            if (Warden.getRequestDelayTime() > 0) {
                try {
                    Thread.sleep(Warden.getRequestDelayTime());
                } catch (InterruptedException e) {
                    LogUtils.e(Thread.currentThread().getName() + "has been interrupted");
                }
            }

            Request request;
            if (Utils.hasLollipop()) {
                request = buildRequest(webResourceRequest);
            } else {
                WebView webView = webViewWeakReference.get();
                if (webView == null) {
                    return;
                }
                request = buildRequest(requestUrl, webView);
            }

            // Turns the stored KResponse back into an OkHttp Response bound to the new request, so
            // the cache logic can compare it with the network answer.
            Response cacheResponse = KResponse.toResponse(kResponse, request);
            // If the request already carries conditional headers, it is sent as is with the cached
            // copy for validation; otherwise CacheStrategy decides what to send.
            if (CacheStrategy.Factory.hasConditions(request)) {
                makeRequest(requestUrl, request, cacheResponse);
            } else {
                long now = System.currentTimeMillis();
                // A null strategy cacheResponse deletes the stored entry; a null networkRequest
                // sends nothing and leaves the entry as it is.
                CacheStrategy strategy = new CacheStrategy.Factory(now, request, cacheResponse).get();
                Request networkRequest = strategy.networkRequest;
                cacheResponse = strategy.cacheResponse;
                // 删除缓存
                if (cacheResponse == null) {
                    CacheManager.getInstance().removeCache(requestUrl);
                }
                if (networkRequest != null) {
                    makeRequest(requestUrl, networkRequest, cacheResponse);
                }
            }
        }
    }

    // 根据返回的网络response和缓存response做对比，更新缓存的过期时间或者删除、重新保存缓存
    private static void makeRequest(String url, Request networkRequest, Response cacheResponse) {
        // Runs synchronously on the pool thread; try-with-resources closes the network response on
        // every path.
        try (Response networkResponse = Warden.getPageClient().newCall(networkRequest).execute()) {

            if (cacheResponse != null) {
                // When CacheStrategy.validate accepts the network answer against the cached one,
                // the cached body is kept. Only its headers are merged and its send and receive
                // times refreshed from the network response. The network body is then closed
                // unread and the method returns.
                if (CacheStrategy.validate(cacheResponse, networkResponse)) {
                    // 缓存仍然有效，只更新头信息
                    Response requestResponse = cacheResponse.newBuilder()
                            .headers(CacheStrategy.combine(cacheResponse.headers(), networkResponse.headers()))
                            .sentRequestAtMillis(networkResponse.sentRequestAtMillis())
                            .receivedResponseAtMillis(networkResponse.receivedResponseAtMillis())
                            .build();
                    CacheManager.getInstance().updateCache(url,
                            KResponse.fromResponse(requestResponse,
                                    url.startsWith("https://")));
                    networkResponse.body().close();
                    return;
                } else {
                    // 认为资源无效，在数据库中删除资源
                    CacheManager.getInstance().removeCache(url);
                }
            }

            // Reached with no cached copy, or after removing one that failed validation. The
            // network response is stored only if it has a body and ResourceProxy considers it
            // cacheable; otherwise the URL stays uncached.
            if (HttpHeaders.hasBody(networkResponse) && ResourceProxy.isCacheable(networkResponse, networkResponse.request())) {
                KResponse kResponse = KResponse.fromResponse(
                        networkResponse,
                        url.startsWith("https://"));

                CacheManager.getInstance().saveCache(url, kResponse, networkResponse.body().bytes());
            }
        } catch (IOException e) {
            // On an I/O failure, any entry being revalidated is deleted, so the next load finds no
            // entry and takes the no-cache path.
            if (cacheResponse != null) {
                CacheManager.getInstance().removeCache(url);
            }
            e.printStackTrace();
        }
    }


    /**
     * Fetches a page's HTML in the background and saves it as the HTML cache entry for its URL;
     * only a successful response with a body is read, as a whole string.
     */
    private static class FetchHtmlRunnable implements Runnable {
        private String requestUrl;
        private WebResourceRequest webResourceRequest;
        private WeakReference<WebView> webViewWeakReference;
        /**
         * Hash of the currently cached page, set only when a valid copy exists; when it is null or
         * empty the fetched page is always saved.
         */
        private String hashValue;

        FetchHtmlRunnable(WebResourceRequest webResourceRequest) {
            this.webResourceRequest = webResourceRequest;
            this.requestUrl = webResourceRequest.getUrl().toString();
        }

        FetchHtmlRunnable(String url, WebView view) {
            this.requestUrl = url;
            this.webViewWeakReference = new WeakReference<>(view);
        }

        public void setHashValue(String hashValue) {
            this.hashValue = hashValue;
        }

        @Override
        public void run() {
            if (Warden.getRequestDelayTime() > 0) {
                try {
                    Thread.sleep(Warden.getRequestDelayTime());
                } catch (InterruptedException e) {
                    LogUtils.e(Thread.currentThread().getName() + "has been interrupted");
                }
            }

            Request request;
            if (Utils.hasLollipop()) {
                request = buildRequest(webResourceRequest);
            } else {
                WebView webView = webViewWeakReference.get();
                if (webView == null) {
                    return;
                }
                request = buildRequest(requestUrl, webView);
            }

            try (Response response = Warden.getPageClient().newCall(request).execute()) {
                // A failed status or an empty body leaves the existing HTML entry untouched.
                if (response.isSuccessful() && HttpHeaders.hasBody(response)) {
                    String htmlCache = response.body().string();
                    // 内容与已缓存的一致时不再保存
                    if (!TextUtils.isEmpty(hashValue)) {
                        // Hashes the new body with Utils.hash and skips the write when it equals
                        // the cached hash, so an unchanged page keeps its entry as it is.
                        if (Utils.hash(htmlCache).equals(hashValue)) {
                            return;
                        }
                    }
                    // Reached when no hash was given or the hashes differ, e.g. a first fetch
                    // after the cache miss above.
                    CacheManager.getInstance().saveHtmlCache(requestUrl, htmlCache);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
