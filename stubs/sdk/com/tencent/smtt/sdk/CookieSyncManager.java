package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the X5 browser SDK's CookieSyncManager (not served; not the SDK's code): sync writes the
 * system cookie store to disk.
 */
public class CookieSyncManager {

    public static CookieSyncManager createInstance(Context context) {
        return new CookieSyncManager();
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
