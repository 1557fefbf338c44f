package com.sina.weibo.sdk.api;

/** Stand-in for Weibo's share SDK (not served): a message to post. */
public class WeiboMessage {

    public WebpageObject mediaObject;
}
