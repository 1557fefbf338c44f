package com.sohu.kuaizhan.web_core.view;

import android.content.Context;

/**
 * The web view KWebView holds. isRefresh is set by a pull-to-refresh reload and cleared when the page
 * finishes or fails; while it is set, X5WebViewClient serves nothing from the cache.
 */
public class X5WebViewCore extends X5WebViewCompat {
    public boolean isRefresh;
    private OnScrollChangedListener mOnScrollChangedListener;

    public X5WebViewCore(Context context) {
        super(context);
        // the page-to-app bridge (assets/jssdk/kzjssdk.js) runs in the page
        getSettings().setJavaScriptEnabled(true);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
