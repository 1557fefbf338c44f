package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

/**
 * Stand-in for the chat SDK's client (the SDK is not served; not the SDK's code). It reaches no chat
 * service: login succeeds once the client is initialised and the user name and password are not empty,
 * and remembers the user.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private Context mContext;
    private String mCurrentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        mContext = context;
    }

    public void setDebugMode(boolean debug) {
    }

    public void login(String username, String password, EMCallBack callBack) {
        if (mContext == null || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callBack.onError(1, "not initialised or empty user name or password");
            return;
        }
        mCurrentUser = username;
        callBack.onSuccess();
    }

    public String getCurrentUser() {
        return mCurrentUser;
    }
}
