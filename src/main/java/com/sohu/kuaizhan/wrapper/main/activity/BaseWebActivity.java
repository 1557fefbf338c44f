/*
 * Base for activities that show one web view. onCreate fixes the set-up order: content view,
 * binding, onDispatchViewInit, initView, then fetching the subclass's web view and placeholder,
 * then either restoring saved state or calling onWebCreate, and finally the ad view. The lifecycle
 * is forwarded to the web view. On stop, a snapshot of the page is shown in the placeholder while
 * the web view is hidden, and the next resume removes it. Menu actions such as share, refresh,
 * home, login and settings are gathered here for the popup menu and subclasses.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.sohu.kuaizhan.web_core.api.WardenApiDelegate;
import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.KZMenuList;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopupMenuWindow;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuBuilder;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuListener;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.wrapper.utils.ShareUtils;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;

/**
 * 描述: 作为网页加载基础类
 */
public abstract class BaseWebActivity extends BaseActivity {

    private ImageView mPlaceHolderView;
    protected KZPopupMenuWindow mPopupWindow;
    /**
     * Set in onStop and cleared in onResume, so the placeholder is cleared only on a resume that
     * follows a stop.
     */
    private boolean mStopped;

    private KWebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);


        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        ButterKnife.bind(this);

        onDispatchViewInit();

        initView();

        // Fetched after binding and initView so subclass view fields are already filled in.
        mWebView = getWebView();
        mPlaceHolderView = getPlaceHolderView();

        // On restore only the web view's history comes back; onWebCreate, and with it any
        // first-load logic, is skipped.
        if (savedInstanceState != null)
            mWebView.restoreState(savedInstanceState);
        else
            onWebCreate();

        addADView();
    }

    /**
     * 初始化视图前调用
     */
    protected void onDispatchViewInit() {

    }

    /**
     * 添加广告视图
     */
    private void addADView() {
        // Layouts without this view get no ad handling. The removeAd flag hides it, and a click
        // opens the kzAd link in OtherActivity.
        View adView = findViewById(R.id.kuaizhan_ad_view);
        if (adView != null) {
            if (ConfigManager.getInstance().mSiteInfo.removeAd) {
                adView.setVisibility(View.GONE);
            } else {
                adView.setVisibility(View.VISIBLE);
            }
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseWebActivity.this, OtherActivity.class);
                    intent.putExtra("url", ConfigManager.getInstance().mSiteInfo.kzAd);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.setVisibility(View.VISIBLE);
        mWebView.onResume();
        if (mStopped) {
            mStopped = false;
            // Drops the snapshot bitmap as well as hiding the view, so the image is not kept
            // alive.
            mPlaceHolderView.setImageDrawable(null);
            mPlaceHolderView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // The snapshot is taken while the web view is still visible. One not laid out yet (zero width
        // or height) has nothing to show, and no snapshot is taken.
        showPlaceHolder();
        mWebView.setVisibility(View.GONE);
        mStopped = true;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The web view's history is saved in the same bundle that onCreate later restores.
        mWebView.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    protected void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //回传
        if (!WardenApiDelegate.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 分享
     *
     * @param title   分享标题
     * @param content 分享正文
     * @param url     分享链接
     */
    protected void share(String title, String content, String url) {
        // Falls back in steps. Example: with a null title and a page titled "", the app name is
        // used. An empty content then reuses that title, and an empty url shares the current page.
        if (TextUtils.isEmpty(title)) {
            title = mWebView.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = KZApplication.getInstance().mAppname;
            }
        }
        ShareUtils.showShareDialog(this,
                title,
                TextUtils.isEmpty(content) ? title : content,
                TextUtils.isEmpty(url) ? mWebView.getUrl() : url);
    }

    protected void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    protected void loadHomePage() {
        // A main activity loads home in place. Other pages start the configured main activity with
        // a "url" extra, which onNewIntent here loads if that activity already exists.
        if (this instanceof BaseMainActivity) {
            loadUrl(KZApplication.getInstance().mHomeUrl);
        } else {
            Intent intent = new Intent(this, BaseMainActivity.findActivityByConfig());
            intent.putExtra("url", KZApplication.getInstance().mHomeUrl);
            startActivity(intent);
        }
    }

    protected void goSettingPage() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    protected void refresh() {
        mWebView.reload();
    }

    private void showPlaceHolder() {
        int width = mWebView.getWidth();
        int height = mWebView.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // RGB_565 uses 2 bytes per pixel, so a 1080x1920 view needs about 4.1 MB. Alpha is reset
        // to 1 in case the placeholder was faded before.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        mWebView.draw(canvas);
        mPlaceHolderView.setVisibility(View.VISIBLE);
        mPlaceHolderView.setImageBitmap(bitmap);
        mPlaceHolderView.setAlpha(1f);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("url");
        // A missing or empty "url" extra leaves the current page as it is.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    public void loadLoginPage() {
        // The login page is the home URL with "/auth/me" appended. OtherActivity loads it in
        // place; other activities open it in a new OtherActivity.
        String pageUrl = KZApplication.getInstance().mHomeUrl + "/auth/me";
        if (this instanceof OtherActivity) {
            mWebView.loadUrl(pageUrl);
        } else {
            Intent intent = new Intent(this, OtherActivity.class);
            intent.putExtra("url", pageUrl);
            startActivity(intent);
        }
    }

    /**
     * 点击的弹窗选项
     */
    protected void initPopUpWindow(View v) {
        // Only builds the popup anchored below the given view from the shared menu list; each menu
        // action calls the matching method here, and share passes nulls so every fallback applies.
        mPopupWindow = new PopupMenuBuilder()
                .with(BaseWebActivity.this)
                .below(v)
                .data(KZMenuList.mMenuList)
                .listener(new PopupMenuListener() {
                    @Override
                    public void onShare() {
                        share(null, null, null);
                    }

                    @Override
                    public void onPersonCenter() {
                        loadLoginPage();
                    }

                    @Override
                    public void onRefresh() {
                        refresh();
                    }

                    @Override
                    public void onGoHome() {
                        loadHomePage();
                    }

                    @Override
                    public void onSetting() {
                        goSettingPage();
                    }
                }).build();
    }

    /**
     * Called after binding and onDispatchViewInit, but before getWebView and getPlaceHolderView.
     */
    protected abstract void initView();

    @LayoutRes
    protected abstract int getContentView();

    /**
     * Called only on a fresh create, not when saved state is restored.
     */
    protected abstract void onWebCreate();

    protected abstract KWebView getWebView();

    protected abstract ImageView getPlaceHolderView();

}
