package com.tencent.mm.sdk.modelmsg;

/** Stand-in for WeChat's share SDK (not served under this package): the web page a message links to. */
public class WXWebpageObject {

    public String webpageUrl;
}
