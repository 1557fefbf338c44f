/*
 * The application entry point. It sets up the global context and routes, reads the site constants,
 * the saved token and the screen size, and then blocks onCreate until ConfigManager reports the
 * config ready. Only after that does it fill ApplicationProxy and create the share APIs and push
 * from the config. The theme color it passes on is set by ConfigManager, so this order must hold.
 */
package com.sohu.kuaizhan.wrapper;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sohu.kuaizhan.web_core.route.RouteManager;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kzpush.api.KzPush;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.concurrent.CountDownLatch;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.Config;
import lib.kuaizhan.sohu.com.baselib.util.AppContext;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

/**
 * 应用入口: 读取站点设置与配置, 初始化分享与推送
 */
public class KZApplication extends Application {

    /**
     * Set at the start of onCreate. getInstance returns null before that.
     */
    private static KZApplication mInstance;

    /**
     * Taken once at startup in pixels and not updated later.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;

    public String mSiteId;
    public String mAppname;
    public String mHomeUrl;
    /**
     * The package versionCode. It stays 0 if the lookup fails.
     */
    public int mSystemVersion;
    /**
     * An empty string when no token has been saved.
     */
    public String mAccessToken;
    public String mClubUrl;
    public boolean isExternalLink;
    public String mSiteLogoUrl;
    // 由 ConfigManager 按导航配置设置
    public int mThemeColor;
    public int mTextColor;

    public IWXAPI mWxApi;
    public IWeiboShareAPI mWeiboShareApi;
    public Tencent mTencent;

    public static KZApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        AppContext.init(this);
        RouteManager.init();

        // 站点自身的设置
        mSiteId = getString(R.string.site_id);
        mAppname = getString(R.string.app_name);
        mHomeUrl = getString(R.string.home_url);
        try {
            mSystemVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        mAccessToken = SharedPreferencesUtils.getString(this, "access_token", "");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        // 启动页与主页面立即读取配置, 所以在配置读好之前不让任何页面运行
        final CountDownLatch configReady = new CountDownLatch(1);
        ConfigManager.getInstance().init(new ConfigManager.OnConfigReadyListener() {
            @Override
            public void onConfigReady() {
                configReady.countDown();
            }
        });
        try {
            // If interrupted, the flag is restored and startup goes on even though the config may
            // not be ready.
            configReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Runs after the config is ready, because mThemeColor is set during ConfigManager's init.
        ApplicationProxy proxy = ApplicationProxy.getInstance();
        proxy.setApplication(this);
        proxy.setSiteId(mSiteId);
        proxy.setHomeUrl(mHomeUrl);
        proxy.setCookie(getCookie());
        proxy.setThemeColor(mThemeColor);

        // config and its shareConfig must be non-null here. pushConfig may be null and is checked
        // below.
        Config config = ConfigManager.getInstance().mConfig;
        mWxApi = WXAPIFactory.createWXAPI(this, config.shareConfig.weiXinId);
        mWeiboShareApi = WeiboShareSDK.createWeiboAPI(this, config.shareConfig.weiboId);
        mTencent = Tencent.createInstance(config.shareConfig.qqId, this);

        // 推送: 配置开启时启动, 用户在设置中关闭过则暂停
        if (config.pushConfig != null && config.pushConfig.enable) {
            KzPush.init(this, mSiteId);
            // The default is true, so push is paused only when false was stored.
            if (!SharedPreferencesUtils.getBoolean(this, "pushkey", true)) {
                KzPush.pausePush();
            }
        }
    }

    /**
     * 保存的登录 cookie, 未登录时为空字符串
     */
    public String getCookie() {
        return SharedPreferencesUtils.getString(this, "cookie", "");
    }
}
