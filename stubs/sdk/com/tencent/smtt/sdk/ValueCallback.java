package com.tencent.smtt.sdk;

/** Stand-in for the X5 browser SDK's ValueCallback (not served; not the SDK's code): the system's callback. */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
