package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for WeChat's share SDK (not served under this package). There is no WeChat here: a request
 * handed to the handle is logged (tag "WXAPI"), not sent.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Log.i("WXAPI", appId + " scene=" + req.scene + " title=" + req.message.title
                        + " url=" + req.message.mediaObject.webpageUrl);
                return true;
            }
        };
    }
}
