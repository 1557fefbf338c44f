/*
 * Sends launch statistics synchronously, keyed by the site id. The new_install preference starts
 * true and is set false only after an install post succeeds, so a failed install post is retried
 * on the next launch.
 */
package com.sohu.kuaizhan.wrapper.statistics;

import com.sohu.kuaizhan.wrapper.KZApplication;

import java.io.IOException;

import lib.kuaizhan.sohu.com.baselib.network.api.pv.PvApi;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

/**
 * 启动统计: 每次启动记一次, 新安装只记一次 (以站点 id 为 trace_id)
 */
public class StatisticsHelper {

    private static final String KEY_START = "app_start";
    private static final String KEY_NEW_INSTALL = "app_install";

    /**
     * 同步发送, 须在子线程调用
     */
    public void onApplicationCreate() {
        KZApplication app = KZApplication.getInstance();
        try {
            // && short-circuits, so the install post is sent only while the flag is still true.
            if (SharedPreferencesUtils.getBoolean(app, "new_install", true)
                    && PvApi.getInstance().postStatics(app.mSiteId, KEY_NEW_INSTALL).execute().isSuccessful()) {
                SharedPreferencesUtils.putBoolean(app, "new_install", false);
            }
            // Sent on every launch; its response is not checked.
            PvApi.getInstance().postStatics(app.mSiteId, KEY_START).execute();
        } catch (IOException e) {
            LogUtils.e("StatisticsHelper", String.valueOf(e));
        }
    }
}
