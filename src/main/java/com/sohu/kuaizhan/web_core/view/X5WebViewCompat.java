/*
 * Web view that sends evaluateJavaScript through a helper chosen at construction:
 * ChromiumX5WebViewCompat when the SDK level is 19 or higher, StockX5WebViewCompat otherwise. Each
 * constructor calls setupJavaScript right after the superclass constructor, so IMPL is set once
 * construction ends.
 */
package com.sohu.kuaizhan.web_core.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;

import com.tencent.smtt.sdk.WebView;

public class X5WebViewCompat extends WebView implements IWebViewCompat {

    private static final boolean KITKAT = Build.VERSION.SDK_INT >= 19;

    IWebViewCompat IMPL;

    public X5WebViewCompat(Context context) {
        super(context);
        setupJavaScript();
    }

    public X5WebViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupJavaScript();
    }

    public X5WebViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupJavaScript();
    }

    @Override
    public void evaluateJavaScript(String script, ValueCallback<String> resultCallback) {
        IMPL.evaluateJavaScript(script, resultCallback);
    }

    private void setupJavaScript() {
        IMPL = KITKAT ? new ChromiumX5WebViewCompat(this) : new StockX5WebViewCompat(this);
    }
}
