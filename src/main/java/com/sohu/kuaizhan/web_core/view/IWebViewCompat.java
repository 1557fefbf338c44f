/*
 * Lets callers run JavaScript and receive the result through the platform ValueCallback type.
 */
package com.sohu.kuaizhan.web_core.view;

import android.webkit.ValueCallback;

/**
 * Android系统WebView与X5WebView需要为不同API做兼容，所以定义该接口做兼容
 */
public interface IWebViewCompat {
    public void evaluateJavaScript(String script, ValueCallback<String> resultCallback);
}
