package com.sohu.kuaizhan.web_core.api;

import android.net.Uri;

import com.tencent.smtt.sdk.WebView;

/**
 * 页面调用 App 的桥：页面（assets/jssdk/kzjssdk.js）打开 warden://API名?params=参数json&callback=回调名，
 * WardenApiDelegate 执行该 API，结果经 KWebView.sendResult 交给页面的回调
 */
public class WardenApiHelper {
    private static final String SCHEME = "warden://";

    public static boolean shouldHandle(String url) {
        return url != null && url.startsWith(SCHEME);
    }

    public static void handle(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        WardenApiDelegate.call(webView, uri.getHost(), uri.getQueryParameter("params"),
                uri.getQueryParameter("callback"));
    }
}
