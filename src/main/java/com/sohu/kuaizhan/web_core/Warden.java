package com.sohu.kuaizhan.web_core;

import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;

import okhttp3.OkHttpClient;

/**
 * What the web container's resource fetches share: their client and how long each waits first.
 */
public class Warden {
    // 请求延迟时间（毫秒），0 为立即请求
    private static final long REQUEST_DELAY_TIME = 0;

    public static OkHttpClient getPageClient() {
        return OkHttpManager.getInstance().getPageClient();
    }

    public static long getRequestDelayTime() {
        return REQUEST_DELAY_TIME;
    }
}
