/*
 * Reports a tapped push to the server by posting its push_id to a per-site URL. The request runs
 * asynchronously and nothing is reported back to the caller.
 */
package com.sohu.kuaizhan.wrapper.push;

import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;

import java.io.IOException;

import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 推送回执: 告知服务器推送已被点击
 */
public class ACK {

    /**
     * %s is filled with the application's site id.
     */
    private static final String CLICK_ACK_URL = "http://app.sitebuilder.example/app/%s/push/click-ack";

    public static void clickAckServer(String pushId) {
        // A null or empty push id sends nothing.
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        Request request = new Request.Builder()
                .url(String.format(CLICK_ACK_URL, KZApplication.getInstance().mSiteId))
                .post(new FormBody.Builder().add("push_id", pushId).build())
                .build();
        // Failures are ignored; a response is closed only to release its connection.
        OkHttpManager.getInstance().getNormalClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
