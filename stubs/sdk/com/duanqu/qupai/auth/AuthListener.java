package com.duanqu.qupai.auth;

/** Stand-in for the streaming SDK's auth listener (the SDK is not served; not the SDK's code). */
public interface AuthListener {

    void onAuthComplete(int responseCode, String accessToken);

    void onAuthError(int responseCode, String message);
}
