package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for QQ's SDK (not served). There is no QQ here: a share handed to it is logged (tag "Tencent"),
 * not sent.
 */
public class Tencent {

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i("Tencent", mAppId + " qq title=" + params.getString("title") + " url=" + params.getString("targetUrl"));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i("Tencent", mAppId + " qzone title=" + params.getString("title") + " url=" + params.getString("targetUrl"));
    }
}
