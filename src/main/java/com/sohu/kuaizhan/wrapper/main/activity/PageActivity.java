/*
 * The layout is activity_old, and Butter Knife binds its views into the fields. initView styles
 * the top bar with the app's theme and text colors and wires the back button and the "more" popup.
 * onWebCreate attaches the subclass's page client before loading the intent's url, so the client
 * sees the first load's events.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sohu.kuaizhan.web_core.view.IPageClient;
import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.widget.KZTextView;

/**
 * ClubActivity 与 OtherActivity 共用: 加载 intent 中的 "url", 顶栏有返回、网页标题与 "更多" 弹窗
 */
abstract class PageActivity extends BaseWebActivity {

    /**
     * Passed to the page client when the client is created, and also returned by
     * getPlaceHolderView.
     */
    @BindView(R.id.placeholder)
    ImageView mPlaceHolder;

    @BindView(R.id.webview)
    KWebView mWebView;

    @BindView(R.id.layout_top_bar)
    View mTopBar;

    @BindView(R.id.tv_left_drawer)
    KZTextView mBackTextView;

    @BindView(R.id.tv_name)
    TextView mNameTextView;

    @BindView(R.id.tv_right_drawer)
    KZTextView mMoreTextView;

    /**
     * 该页面的 PageClient
     */
    protected abstract IPageClient createPageClient();

    @Override
    protected int getContentView() {
        return R.layout.activity_old;
    }

    @Override
    protected void initView() {
        // Both colors come from KZApplication, where ConfigManager set them at startup.
        int textColor = KZApplication.getInstance().mTextColor;
        mTopBar.setBackgroundColor(KZApplication.getInstance().mThemeColor);
        mBackTextView.setVisibility(View.VISIBLE);
        mBackTextView.setText("\uE66F");
        mBackTextView.setTextColor(textColor);
        mBackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mNameTextView.setVisibility(View.VISIBLE);
        mNameTextView.setTextColor(textColor);
        mMoreTextView.setVisibility(View.VISIBLE);
        mMoreTextView.setText("\ue64f");
        mMoreTextView.setTextColor(textColor);
        // Creates mPopupWindow, which the click handler below uses, so this must come before any
        // click.
        initPopUpWindow(mMoreTextView);
        mMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the popup under the "more" button.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showBelow(mMoreTextView);
                }
            }
        });
    }

    @Override
    protected void onWebCreate() {
        // Set before loadUrl, so the first load's events reach the client.
        mWebView.setPageClient(createPageClient());
        // The "url" extra is null when the intent does not carry it.
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected KWebView getWebView() {
        return mWebView;
    }

    @Override
    protected ImageView getPlaceHolderView() {
        return mPlaceHolder;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The base class handles the title first, then the top bar shows the page title.
        mNameTextView.setText(title);
    }
}
