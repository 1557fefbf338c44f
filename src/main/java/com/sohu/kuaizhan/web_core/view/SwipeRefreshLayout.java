package com.sohu.kuaizhan.web_core.view;

import android.content.Context;

/**
 * The pull-to-refresh layout around the web view. KWebView enables it only while the page is scrolled to
 * the top (X5WebViewCore's scroll listener).
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }
}
