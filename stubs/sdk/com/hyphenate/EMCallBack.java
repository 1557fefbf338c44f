package com.hyphenate;

/** Stand-in for the chat SDK's callback (the SDK is not served; not the SDK's code). */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);
}
