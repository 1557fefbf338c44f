package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/** Stand-in for WeChat's share SDK (not served under this package): the app's handle on WeChat. */
public interface IWXAPI {

    /** Hands the request to WeChat; true when it was handed on. */
    boolean sendReq(SendMessageToWX.Req req);
}
