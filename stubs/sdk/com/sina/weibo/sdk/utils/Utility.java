package com.sina.weibo.sdk.utils;

import java.util.UUID;

/** Stand-in for Weibo's share SDK (not served): helpers. */
public class Utility {

    /** A new unique id for a shared object. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
