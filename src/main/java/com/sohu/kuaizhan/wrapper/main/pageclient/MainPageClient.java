/*
 * Page callbacks for the main screen: when a page finishes loading, the URL is handed to the host
 * so it can update which menu entry is selected, and page titles are shown only when the host uses
 * the old navigation style.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.app.Activity;
import android.view.View;

import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.OldNaviActivity;
import com.tencent.smtt.sdk.WebView;

/**
 * 主页面的 PageClient: 页面加载完成后更新菜单选中状态, 旧导航样式以网页标题为标题
 */
public class MainPageClient extends BasePageClient {

    public MainPageClient(Activity activity, View placeHolderView) {
        super(activity, placeHolderView);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The base handling runs first, then the host is told the URL; the cast requires the host
        // activity to be a BaseMainActivity.
        super.onPageFinished(webView, url);
        ((BaseMainActivity) mActivity).notifyUrl(url);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // Main activities with other navigation styles ignore the page title.
        if (mActivity instanceof OldNaviActivity) {
            ((OldNaviActivity) mActivity).setTitle(title);
        }
    }
}
