package com.sohu.kuaizhan.wrapper.utils;

import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.event.LogInEvent;
import com.sohu.kuaizhan.wrapper.event.LogOutEvent;
import com.tencent.smtt.sdk.CookieManager;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录状态: cookie 与 access token 存在偏好设置、ApplicationProxy 与网页的 cookie 中
 */
public class AccountUtils {

    /**
     * 保存登录 cookie (及 access token, 为 null 时保留原值) 并发送 LogInEvent
     */
    public static void logIn(String cookie, String accessToken) {
        KZApplication app = KZApplication.getInstance();
        if (cookie == null) {
            cookie = "";
        }
        SharedPreferencesUtils.putString(app, "cookie", cookie);
        ApplicationProxy.getInstance().setCookie(cookie);
        if (!TextUtils.isEmpty(cookie)) {
            CookieManager.getInstance().setCookie(app.mHomeUrl, cookie);
        }
        if (accessToken != null) {
            SharedPreferencesUtils.putString(app, "access_token", accessToken);
            app.mAccessToken = accessToken;
        }
        EventBus.getDefault().post(new LogInEvent());
    }

    /**
     * 清除登录 cookie、access token 与用户 id 并发送 LogOutEvent
     */
    public static void logOut() {
        KZApplication app = KZApplication.getInstance();
        SharedPreferencesUtils.putString(app, "cookie", "");
        SharedPreferencesUtils.putString(app, "access_token", "");
        SharedPreferencesUtils.putString(app, "user_id", "");
        ApplicationProxy.getInstance().setCookie("");
        app.mAccessToken = "";
        EventBus.getDefault().post(new LogOutEvent());
    }
}
