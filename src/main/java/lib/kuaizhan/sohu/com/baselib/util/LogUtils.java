package lib.kuaizhan.sohu.com.baselib.util;

import android.util.Log;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;

/** Logs only while ApplicationProxy is in debug mode. */
public class LogUtils {

    private static final String TAG = "kuaizhan";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (ApplicationProxy.isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (ApplicationProxy.isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
