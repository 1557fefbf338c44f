/*
 * Copies every title the web view reports onto the hosting activity's title bar; all other page
 * callbacks are inherited from BasePageClient.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.app.Activity;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * 其他页面 (OtherActivity) 的 PageClient: 网页标题显示在顶栏
 */
public class OtherPageClient extends BasePageClient {

    public OtherPageClient(Activity activity, View placeHolderView) {
        super(activity, placeHolderView);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        mActivity.setTitle(title);
    }
}
