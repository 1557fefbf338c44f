package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/** Stand-in for Weibo's share SDK (not served): the app's handle on Weibo. */
public interface IWeiboShareAPI {

    /** Hands the request to Weibo; true when it was handed on. */
    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}
