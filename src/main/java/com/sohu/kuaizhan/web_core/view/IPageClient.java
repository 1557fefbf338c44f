package com.sohu.kuaizhan.web_core.view;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * The page events KWebView hands to its page client. handleResourceRequest may answer a request itself;
 * null leaves it to the cache and the network.
 */
public interface IPageClient {
    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onReceivedTitle(WebView webView, String title);

    void onProgressChanged(WebView webView, int newProgress);

    WebResourceResponse handleResourceRequest(WebView webView, String url);

    WebResourceResponse handleResourceRequest(WebView webView, WebResourceRequest request);
}
