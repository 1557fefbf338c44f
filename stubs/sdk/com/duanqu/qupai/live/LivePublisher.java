package com.duanqu.qupai.live;

import android.content.Context;
import android.text.TextUtils;

import com.duanqu.qupai.jni.ApplicationGlue;

/**
 * Stand-in for the streaming SDK's live publisher (the SDK is not served; not the SDK's code). It sends no
 * stream: start succeeds once the media glue is initialised and the address and access token are not
 * empty, and the publisher keeps that address until stop.
 */
public class LivePublisher {
    private String mUrl;

    public LivePublisher(Context context) {
    }

    public boolean start(String url, String accessToken) {
        if (!ApplicationGlue.isInitialized() || TextUtils.isEmpty(url) || TextUtils.isEmpty(accessToken)) {
            return false;
        }
        mUrl = url;
        return true;
    }

    public void stop() {
        mUrl = null;
    }
}
