package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.service.DownloadService;

import lib.kuaizhan.sohu.com.baselib.model.Version;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.app.AppApi;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

/**
 * 主页面的版本检查: 每天最多一次
 */
public class VersionUtils {

    private static final String KEY_LAST_CHECK = "version_check_time";
    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * 距上次检查已满一天 (或从未检查) 时为 true
     */
    public static boolean shouldCheck(Context context) {
        String last = SharedPreferencesUtils.getString(context, KEY_LAST_CHECK, "0");
        return System.currentTimeMillis() - Long.parseLong(last) >= CHECK_INTERVAL;
    }

    /**
     * 向服务器查询版本, 有新版本时询问是否下载
     *
     * @param showNewest 已是最新版本时是否提示
     */
    public static void checkVersion(final Activity activity, final boolean showNewest) {
        SharedPreferencesUtils.putString(activity, KEY_LAST_CHECK, String.valueOf(System.currentTimeMillis()));
        final Version installed = new Version();
        installed.versioncode = KZApplication.getInstance().mSystemVersion;
        AppApi.getInstance().checkVersion(KZApplication.getInstance().mSiteId).enqueue(new ResultCallback<Version>() {
            @Override
            protected void onSuccess(final Version data) {
                if (activity.isFinishing()) {
                    return;
                }
                if (installed.needUpdate(data)) {
                    DialogUtils.showDoubleButtonDialog(activity, null,
                            activity.getString(R.string.find_new_version), activity.getString(R.string.download_now),
                            activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, DownloadService.class);
                                    intent.setData(Uri.parse(data.apkUrl));
                                    activity.startService(intent);
                                }
                            }, null);
                } else if (showNewest) {
                    ToastUtils.showMessage(activity.getString(R.string.is_newest_version));
                }
            }
        });
    }
}
