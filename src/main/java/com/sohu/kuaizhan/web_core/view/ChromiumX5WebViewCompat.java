/*
 * Adapts an X5 WebView to IWebViewCompat by forwarding evaluateJavaScript to the view and passing
 * its result on to the platform ValueCallback. The view is held weakly, so once it has been
 * collected the call does nothing and the callback never fires.
 */
package com.sohu.kuaizhan.web_core.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ValueCallback;

import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ChromiumX5WebViewCompat implements IWebViewCompat {
    private WeakReference<WebView> mWebView;

    public ChromiumX5WebViewCompat(WebView webView) {
        mWebView = new  WeakReference<>(webView);
    }

    @Override
    public void evaluateJavaScript(String script, final ValueCallback<String> resultCallback) {
        WebView webView = mWebView.get();
        if (webView != null) {
            webView.evaluateJavascript(script, new com.tencent.smtt.sdk.ValueCallback<String>() {
                @Override public void onReceiveValue(String s) {
                    resultCallback.onReceiveValue(s);
                }
            });
        }
    }
}
