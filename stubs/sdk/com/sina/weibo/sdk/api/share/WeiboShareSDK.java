package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Weibo's share SDK (not served). There is no Weibo here: a request handed to the handle is
 * logged (tag "WeiboShare"), not sent.
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
                Log.i("WeiboShare", appKey + " title=" + request.message.mediaObject.title
                        + " url=" + request.message.mediaObject.actionUrl);
                return true;
            }
        };
    }
}
