package com.tencent.mm.sdk.modelmsg;

/** Stand-in for WeChat's share SDK (not served under this package): the share request. */
public class SendMessageToWX {

    public static class Req {
        /** To a chat, or to the moments timeline. */
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
