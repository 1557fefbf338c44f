/*
 * Forwards each page title the web view reports to the hosting activity's title bar; every other
 * page callback is inherited unchanged from BasePageClient.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.app.Activity;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * 社区页面 (ClubActivity) 的 PageClient: 网页标题显示在顶栏; 退出登录回到保存的社区地址
 */
public class ClubPageClient extends BasePageClient {

    public ClubPageClient(Activity activity, View placeHolderView) {
        super(activity, placeHolderView);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        mActivity.setTitle(title);
    }
}
