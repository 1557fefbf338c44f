package com.sohu.kuaizhan.web_core.view;

import android.webkit.ValueCallback;

import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

/**
 * Below KitKat the web view has no evaluateJavascript: the script runs as a javascript: URL, and its
 * result can't come back, so resultCallback is never called.
 */
public class StockX5WebViewCompat implements IWebViewCompat {
    private WeakReference<WebView> mWebView;

    public StockX5WebViewCompat(WebView webView) {
        mWebView = new WeakReference<>(webView);
    }

    @Override
    public void evaluateJavaScript(String script, ValueCallback<String> resultCallback) {
        WebView webView = mWebView.get();
        if (webView != null) {
            webView.loadUrl("javascript:" + script);
        }
    }
}
