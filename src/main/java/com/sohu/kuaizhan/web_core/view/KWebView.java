/*
 * A FrameLayout that nests an X5WebViewCore inside a SwipeRefreshLayout and exposes a small page
 * API on top of it. init builds the view tree, makes pull-to-refresh call reload, allows the swipe
 * only while the page is scrolled to the top, and sends web and chrome client callbacks through
 * one internal IPageClient. That client forwards to whatever client setPageClient installed, if
 * any, and also stops the refresh spinner when a page finishes. After onDestroy the inner view is
 * null, so later calls on this object throw NullPointerException.
 */
package com.sohu.kuaizhan.web_core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

public class KWebView extends FrameLayout {
    X5WebViewCore mX5WebView;
    SwipeRefreshLayout mSwipe;
    private IPageClient mClient;
    /**
     * The caller's setting; the swipe is actually enabled only when this is true and the page is
     * at the top.
     */
    private boolean mSwipeEnabled = true;

    public void setSwipeRefreshEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        // Checks the current scroll position so enabling takes effect at once: with scrollY 0 the
        // swipe turns on, with 120 it stays off until the scroll listener sees the top again.
        mSwipe.setEnabled(enabled && mX5WebView.getScrollY() <= 0);
    }

    public KWebView(Context context) {
        super(context);
        init(context);
    }

    public KWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mSwipe = new SwipeRefreshLayout(context);
        addView(mSwipe);
        mX5WebView = new X5WebViewCore(context);
        mSwipe.addView(mX5WebView);
        mSwipe.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        mX5WebView.setOnScrollChangedListener(
            new X5WebViewCore.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                    // Pull-to-refresh is on only while the page is scrolled to the top, so pulling
                    // mid-page scrolls instead. setSwipeRefreshEnabled(false) keeps it off.
                    if (mSwipeEnabled) {
                        if (t <= 0) {
                            mSwipe.setEnabled(true);
                        } else {
                            mSwipe.setEnabled(false);
                        }
                    }
                }
            }
        );
        // One fixed delegate is installed in init, so the page client can be set or swapped later.
        // With no client set, URL overrides return false and resource handlers return null.
        IPageClient client = new IPageClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return  mClient != null ? mClient.shouldOverrideUrlLoading(webView, url) : false;
            }

            @Override public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                if (mClient != null)
                    mClient.onPageStarted(webView, url, favicon);
            }

            @Override public void onPageFinished(WebView webView, String url) {
                if (mClient != null)
                    mClient.onPageFinished(webView, url);
                // Clears the spinner even when no page client is set.
                if (mSwipe.isRefreshing()) mSwipe.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                if (mClient != null)
                    mClient.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override public void onReceivedTitle(WebView webView, String title) {
                if (mClient != null)
                    mClient.onReceivedTitle(webView, title);
            }

            @Override public void onProgressChanged(WebView webView, int newProgress) {
                // Reaching 100 progress also ends a refresh; both this path and onPageFinished
                // check isRefreshing before clearing it.
                if (newProgress >= 100 && mSwipe.isRefreshing()) mSwipe.setRefreshing(false);
                if (mClient != null) mClient.onProgressChanged(webView, newProgress);
            }

            @Override public WebResourceResponse handleResourceRequest(WebView view, String url) {
                return mClient != null ? mClient.handleResourceRequest(view, url) : null;
            }

            @Override public WebResourceResponse handleResourceRequest(WebView webView, WebResourceRequest request) {
                return mClient != null ? mClient.handleResourceRequest(webView, request) : null;
            }
        };

        mX5WebView.setWebViewClient(new X5WebViewClient(client));
        mX5WebView.setWebChromeClient(new X5WebChromeClient(client, context));

        // CookieManager is a shared instance, so enabling cookies here affects the whole process;
        // the third-party setting applies to this view.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mX5WebView, true);
    }

    public void loadUrl(String url) {
        mX5WebView.loadUrl(url);
    }

    public void reload() {
        // The flag is set before reload so X5WebViewCore sees the load as a refresh.
        mX5WebView.isRefresh = true;
        mX5WebView.reload();
    }

    public void onPause() {
        mX5WebView.onPause();
    }

    public void onResume() {
        mX5WebView.onResume();
    }

    public boolean canGoBack() {
        return mX5WebView.canGoBack();
    }

    public void goBack() {
        mX5WebView.goBack();
    }

    public boolean isX5Core() {
        return mX5WebView.getX5WebViewExtension() != null;
    }

    public void evaluateJavaScript(String script, ValueCallback valueCallback) {
        mX5WebView.evaluateJavaScript(script, valueCallback);
    }

    public String getUrl() {
        return mX5WebView.getUrl();
    }

    public String getTitle() {
        return mX5WebView.getTitle();
    }

    public void sendResult(String callbackId, String json) {
        // Builds a javascript: URL that calls callbackId with json as a single string argument:
        // callbackId cb1 with json {"a":"it's"} gives javascript:cb1('{"a":"it\'s"}'); and an
        // empty or null json gives javascript:cb1(); with no argument.
        StringBuilder builder = new StringBuilder("javascript:");
        builder.append(callbackId).append("(");
        if (!TextUtils.isEmpty(json)) {
            // escape so the value stays inside the single-quoted JS string literal
            String escaped = json.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            builder.append("'").append(escaped).append("'");
        }
        builder.append(");");
        LogUtils.e(builder.toString());
        mX5WebView.loadUrl(builder.toString());
    }

    public void saveState(Bundle bundle) {
        mX5WebView.saveState(bundle);
    }

    public void restoreState(Bundle bundle) {
        mX5WebView.restoreState(bundle);
    }

    public void onDestroy() {
        // The inner view's children are removed and the view destroyed before it is detached from
        // this layout and dropped.
        mX5WebView.removeAllViews();
        mX5WebView.destroy();
        this.removeAllViews();
        mX5WebView = null;
    }

    public void setPageClient(IPageClient client) {
        mClient = client;
    }
}
