package com.tencent.mm.sdk.modelmsg;

/** Stand-in for WeChat's share SDK (not served under this package): a message with its linked page. */
public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject object) {
        mediaObject = object;
    }
}
