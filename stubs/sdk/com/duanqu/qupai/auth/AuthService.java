package com.duanqu.qupai.auth;

import android.content.Context;
import android.text.TextUtils;

import com.duanqu.qupai.httpfinal.QupaiHttpFinal;

import java.util.UUID;

/**
 * Stand-in for the streaming SDK's auth (the SDK is not served; not the SDK's code). It reaches no
 * streaming service: with the HTTP layer initialised and app key, secret and space given, it hands out a
 * new access token; otherwise it reports an error.
 */
public class AuthService {
    private static final AuthService INSTANCE = new AuthService();

    private AuthListener mListener;

    public static AuthService getInstance() {
        return INSTANCE;
    }

    public void setAuthListener(AuthListener listener) {
        mListener = listener;
    }

    public void startAuth(Context context, String appKey, String appSecret, String space) {
        if (!QupaiHttpFinal.getInstance().isInitialized()
                || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(space)) {
            mListener.onAuthError(401, "not initialised or empty key, secret or space");
            return;
        }
        mListener.onAuthComplete(200, UUID.randomUUID().toString());
    }
}
