package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 browser SDK's WebChromeClient (not served; not the SDK's code): progress and title,
 * handed on by WebView's adapter.
 */
public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
