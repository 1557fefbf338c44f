/*
 * Keeps login state in sync across three places: the preferences, ApplicationProxy's cookie, and
 * the web view cookie for the home URL. logIn and logOut both update state before posting their
 * EventBus event, so subscribers see the new state.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.event.LogInEvent;
import com.sohu.kuaizhan.wrapper.event.LogOutEvent;
import com.tencent.smtt.sdk.CookieManager;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.Constants;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录状态: cookie 与 access token 存在偏好设置、ApplicationProxy 与网页的 cookie 中
 */
public class AccountUtils {

    /**
     * 保存登录 cookie (及 access token, 为 null 时取 cookie 中的 access_token, 没有则保留原值) 并发送 LogInEvent
     */
    public static void logIn(String cookie, String accessToken) {
        KZApplication app = KZApplication.getInstance();
        if (cookie == null) {
            // A null cookie is stored as an empty string.
            cookie = "";
        }
        SharedPreferencesUtils.putString(app, "cookie", cookie);
        ApplicationProxy.getInstance().setCookie(cookie);
        // The web view cookie is set only for a non-empty cookie.
        if (!TextUtils.isEmpty(cookie)) {
            CookieManager.getInstance().setCookie(app.mHomeUrl, cookie);
        }
        // Cookie.parse reads the string as one Set-Cookie header, so only its first name=value
        // pair counts; "access_token=abc; path=/" yields token "abc".
        Cookie parsed = Cookie.parse(HttpUrl.parse(app.mHomeUrl), cookie);
        if (accessToken == null && parsed != null && Constants.ACCESS_TOKEN.equals(parsed.name())) {
            accessToken = parsed.value();
        }
        // With no token given or parsed, the stored token keeps its previous value.
        if (accessToken != null) {
            SharedPreferencesUtils.putString(app, "access_token", accessToken);
            app.mAccessToken = accessToken;
        }
        EventBus.getDefault().post(new LogInEvent());
    }

    /**
     * 清除登录 cookie、access token、用户 id 与直播缓存的手机号并发送 LogOutEvent
     */
    public static void logOut() {
        KZApplication app = KZApplication.getInstance();
        SharedPreferencesUtils.putString(app, "cookie", "");
        SharedPreferencesUtils.putString(app, "access_token", "");
        SharedPreferencesUtils.putString(app, "user_id", "");
        SharedPreferencesUtils.putString(app, "key_live_user_mobile", "");
        // The web view cookie store is not touched here.
        ApplicationProxy.getInstance().setCookie("");
        app.mAccessToken = "";
        EventBus.getDefault().post(new LogOutEvent());
    }
}
