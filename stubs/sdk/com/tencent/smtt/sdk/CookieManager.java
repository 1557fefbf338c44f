package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 browser SDK's CookieManager (not served; not the SDK's code): the system web view's
 * cookie store.
 */
public class CookieManager {

    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public void setAcceptCookie(boolean accept) {
        android.webkit.CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, accept);
    }

    public String getCookie(String url) {
        return android.webkit.CookieManager.getInstance().getCookie(url);
    }

    public void setCookie(String url, String value) {
        android.webkit.CookieManager.getInstance().setCookie(url, value);
    }
}
