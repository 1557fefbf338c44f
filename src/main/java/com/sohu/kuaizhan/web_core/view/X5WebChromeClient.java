/*
 * Passes the page's load progress and title on to the page client.
 */
package com.sohu.kuaizhan.web_core.view;

import android.content.Context;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Hands the page's progress and title to the page client.
 */
class X5WebChromeClient extends WebChromeClient {
    private IPageClient mClient;

    X5WebChromeClient(IPageClient client, Context context) {
        mClient = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Calls super first, so the default behaviour runs before the client is told.
        super.onProgressChanged(view, newProgress);
        mClient.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        mClient.onReceivedTitle(view, title);
    }
}
