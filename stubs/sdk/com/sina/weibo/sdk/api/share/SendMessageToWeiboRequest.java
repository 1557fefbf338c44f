package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/** Stand-in for Weibo's share SDK (not served): the share request. */
public class SendMessageToWeiboRequest {

    public String transaction;
    public WeiboMessage message;
}
