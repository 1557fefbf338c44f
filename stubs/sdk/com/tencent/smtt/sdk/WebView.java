/*
 * Renders and fetches pages with the system WebView, which this class extends, unlike the X5 SDK,
 * whose WebView is a wrapper layout; each client set here is wrapped in a system client that hands
 * callbacks on with this view as their WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

/**
 * Stand-in for the X5 browser SDK's WebView, which is not served (not the SDK's code): the system WebView
 * renders and fetches. The adapters set by setWebViewClient and setWebChromeClient hand the system web
 * view's callbacks on to the X5 clients, with this view as their WebView.
 */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The X5 core's extension; null, since this is the system core. */
    public Object getX5WebViewExtension() {
        return null;
    }

    public void setWebViewClient(final WebViewClient client) {
        // Only these six callbacks reach the client; any other system event keeps the system web
        // view's default handling.
        super.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                                        String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                              String url) {
                return client.shouldInterceptRequest(WebView.this, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                    final android.webkit.WebResourceRequest request) {
                return client.shouldInterceptRequest(WebView.this, new WebResourceRequest() {
                    @Override
                    public android.net.Uri getUrl() {
                        return request.getUrl();
                    }

                    @Override
                    public String getMethod() {
                        return request.getMethod();
                    }

                    @Override
                    public Map<String, String> getRequestHeaders() {
                        return request.getRequestHeaders();
                    }
                });
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        super.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }
        });
    }
}
