package com.sohu.kzpush.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push SDK (not served). There is no push service here: it logs each start, pause and
 * resume (tag "KzPush"). A click on a push reaches the app as the SDK's broadcast
 * "com.sohu.kzpush.action.CLICK" with the extras "url" and "push_id" (the app's PushReceiver).
 */
public class KzPush {

    public static void init(Context context, String siteId) {
        Log.i("KzPush", "started for site " + siteId);
    }

    public static void pausePush() {
        Log.i("KzPush", "paused");
    }

    public static void resumePush() {
        Log.i("KzPush", "resumed");
    }
}
