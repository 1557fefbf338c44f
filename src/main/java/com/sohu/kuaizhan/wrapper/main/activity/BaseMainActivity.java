/*
 * Hosts the app's main web page and routes URLs from the navigation menu, pushes, ads and notices.
 * findActivityByConfig picks the concrete navigation-style subclass, and the base class's onCreate
 * then calls onDispatchViewInit before onWebCreate. onWebCreate registers for push events, opens
 * any ad or target URL from the launch intent, falls back to the home URL, and copies stored
 * cookies into the web view. The static ACTIVE flag records whether a main page is in the
 * foreground, so loadPushUrl can either load a push in place or start a new main activity. Menu
 * selection is kept in the shared NaviDataDetail menu list, which subclasses redraw in
 * notifyNaviStateChanged.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.DrawerActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.OldNaviActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.PopUpGridActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.PopUpListActivity;
import com.sohu.kuaizhan.wrapper.main.pageclient.BasePageClient;
import com.sohu.kuaizhan.wrapper.main.pageclient.MainPageClient;
import com.sohu.kuaizhan.wrapper.push.ACK;
import com.sohu.kuaizhan.wrapper.push.event.SendPushUrlEvent;
import com.sohu.kuaizhan.wrapper.statistics.StatisticsHelper;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;
import com.sohu.kuaizhan.wrapper.utils.VersionUtils;
import com.sohu.kuaizhan.wrapper.widget.KZTextView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.model.Notice;
import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviData;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviDataDetail;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.PermissionHelper;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面 ACTIVITY
 * 主页面可为 DrawerActivity、BottomBarActivity、PopUpGridActivity、PopUpListActivity、OldNaviActivity
 */
public abstract class BaseMainActivity extends BaseWebActivity {

    private static final String TAG = "BaseMainActivity";

    /**
     * 0->未启动 1->处于前台 2->停止
     */
    public static int ACTIVE = 0;

    @BindView(R.id.placeholder)
    protected ImageView mPlaceHolder;

    @BindView(R.id.webview)
    protected KWebView mWebView;

    @BindView(R.id.layout_top_bar)
    protected View mTopBar;

    @BindView(R.id.logo_layout)
    protected View mLogoLayout;

    @BindView(R.id.iv_logo)
    protected ImageView mLogoImageView;

    @BindView(R.id.tv_name)
    protected TextView mNameTextView;

    @BindView(R.id.tv_left_drawer)
    protected KZTextView mLeftTextView;

    @BindView(R.id.tv_right_drawer)
    protected KZTextView mRightTextView;
    /**
     * Taken from ConfigManager in onDispatchViewInit; its menu item list is changed in place when
     * the selection changes.
     */
    protected NaviInfo mNaviInfo;
    protected boolean mShouldShowIcon; // 是否展示 icon

    private MainPageClient mMainPageClient;

    /**
     * Widest the site-name title may grow, in pixels, before initTopBarTextAndLogo fixes its
     * width.
     */
    private int mTextMaxWidth;

    /**
     * 根据用户导航样式配置，寻找页面对应的 Activity，无匹配时返回 OldNaviActivity
     *
     * @return 用户可以进入的第一个页面
     */
    public static Class findActivityByConfig() {
        // Reads the global config, so the navigation config must already be loaded in
        // ConfigManager before this is called. Example: navi type 2 gives DrawerActivity, 4 gives
        // BottomBarActivity, and 0 or 7 gives OldNaviActivity.
        NaviInfo naviInfo = ConfigManager.getInstance().mNavInfo;
        Class c;
        switch (naviInfo.data.navaDataDetail.getNaviType()) {
            case 1:
            case 2:
            case 3:
                c = DrawerActivity.class;
                break;
            case 4:
                c = BottomBarActivity.class;
                break;
            case 5:
                c = PopUpGridActivity.class;
                break;
            case 6:
                c = PopUpListActivity.class;
                break;
            default:
                c = OldNaviActivity.class;
        }
        return c;
    }

    @Override
    protected void onDispatchViewInit() {
        // Runs from the base onCreate after views are bound and before initView, so subclasses can
        // rely on mNaviInfo and mShouldShowIcon being set.
        setSwipeBackEnable(false); // 禁用主页面的滑动退出
        mNaviInfo = ConfigManager.getInstance().mNavInfo;
        mTextMaxWidth = DisplayUtil.dip2px(this, 240);
        checkIcon(mNaviInfo.data);
    }

    @Override
    protected void onWebCreate() {
        // Runs only on a fresh create; the base class skips onWebCreate when saved state is
        // restored.
        EventBus.getDefault().register(this);

        // 请求存储权限
        mPermissionHelper.requestPermissions(new PermissionHelper.PermissionListener() {
            @Override
            public void doAfterGrand(String... permission) {
            }

            @Override
            public void doAfterDenied(String... permission) {
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The page client also owns the placeholder view and decides the page type that
        // onBackPressed checks.
        mMainPageClient = new MainPageClient(this, mPlaceHolder);
        mWebView.setPageClient(mMainPageClient);
        //如果需要检查更新
        if (VersionUtils.shouldCheck(this)) {
            VersionUtils.checkVersion(this, false);
        }

        // Ends up true only when a launch URL was loaded into this web view or handled as a
        // scheme, so the home page is not loaded over it.
        boolean hasGone = false;

        Intent intent = getIntent();
        // 广告链接跳转
        String adUrl = intent.getStringExtra("ad_url");
        if (adUrl != null)
            hasGone = goActivityByUrlWithoutCallBack(adUrl);

        String targetUrl = intent.getStringExtra("INTENT_KEY_TARGET_URL");
        if (targetUrl != null) {
            // 在子线程中调用统计
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new StatisticsHelper().onApplicationCreate();
                }
            }).start();

            // Overwrites the ad result, so the target URL alone decides. Example: an ad URL on the
            // main site sets true, then a club target URL sets false, and the home page also loads
            // behind the club page.
            hasGone = goActivityByUrlWithoutCallBack(targetUrl);
        }

        if (!hasGone)
            mWebView.loadUrl(KZApplication.getInstance().mHomeUrl);

        LogUtils.i(TAG, "x5 Cookie--" + (CookieManager.getInstance().getCookie
                (KZApplication.getInstance().mHomeUrl) != null ? "set" : "empty"));
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        String cookie = KZApplication.getInstance().getCookie();
        LogUtils.i(TAG, "sp Cookie---:" + (TextUtils.isEmpty(cookie) ? "empty" : "set"));
        // The stored cookie string is split on ';', and each piece is set as-is for the home URL.
        // Example: "a=1; b=2" gives "a=1" and " b=2".
        String[] cookies = cookie.split(";");
        for (String c : cookies) {
            CookieManager.getInstance().setCookie(KZApplication.getInstance().mHomeUrl, c);
        }
        // Pushes the cookies just set into the web view's cookie storage.
        cookieSyncManager.sync();
        showNotice();
    }

    /**
     * 显示 app 配置中的公告: 图片加载完成后弹出, 同一公告只显示一次, 点击图片打开公告链接
     */
    private void showNotice() {
        final Notice notice = ConfigManager.getInstance().mConfig.notice;
        // The shown marker holds the picture URL, so a notice with a new picture is shown again.
        if (notice == null || TextUtils.isEmpty(notice.pic)
                || notice.pic.equals(SharedPreferencesUtils.getString(this, "notice_shown", ""))) {
            return;
        }
        Glide.with(this).load(notice.pic).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                // Marked as shown only once the bitmap has loaded, so a failed load is tried again
                // on a later launch.
                SharedPreferencesUtils.putString(BaseMainActivity.this, "notice_shown", notice.pic);
                View view = View.inflate(BaseMainActivity.this, R.layout.view_notice, null);
                DialogUtils.showNoticeDialog(BaseMainActivity.this, view, bitmap, notice, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goActivityByUrlWithoutCallBack(notice.notice_link);
                    }
                });
            }
        });
    }

    @Override
    protected KWebView getWebView() {
        // Hands the bound views to the base class, which fetches them after ButterKnife.bind and
        // initView.
        return mWebView;
    }

    @Override
    protected ImageView getPlaceHolderView() {
        return mPlaceHolder;
    }

    @Override
    protected boolean shouldOverrideTransition() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The home page type always asks to exit instead of navigating back.
        if (mMainPageClient.mPageType == BasePageClient.PAGE_HOME) {
            showExitDialog();
            return;
        }

        // Off the home page type, a main-site URL jumps back to the home page instead of walking
        // back through history. Otherwise history is used, and the exit prompt appears only when
        // history is empty.
        if (UrlUtils.isMainUrl(mWebView.getUrl())) {
            loadHomePage();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                showExitDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Resets the shared flag, so a later push starts a fresh main activity instead of loading
        // into this one.
        ACTIVE = 0;
        super.onDestroy();
    }

    /**
     * 提示是否退出应用
     */
    private void showExitDialog() {
        DialogUtils.showDoubleButtonDialog(this, getString(R.string.tip),
                getString(R.string.leave) + KZApplication.getInstance().mAppname,
                getString(R.string.sure), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On the X5 core only the activity finishes; otherwise the whole process
                        // is killed. Cancel has no listener and just closes the dialog.
                        if (mWebView.isX5Core()){
                            finish();
                        } else {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                }, null);
    }

    /**
     * 初始化头部栏显示标题和 logo
     */
    protected void initTopBarTextAndLogo() {
        NaviDataDetail detail = mNaviInfo.data.navaDataDetail;
        mTopBar.setBackgroundColor(KZApplication.getInstance().mThemeColor);
        mTopBar.setAlpha(detail.alpha);
        // These views are only switched to visible here, never hidden.
        if (detail.shouldShowLogo && !TextUtils.isEmpty(mNaviInfo.data.logoUrl)) { // 如果要求显示 logo 且 logo url 不为空
            mLogoImageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(mNaviInfo.data.logoUrl).into(mLogoImageView);
        }
        if (detail.shouldShowTitle && !TextUtils.isEmpty(mNaviInfo.data.siteName)) {
            mNameTextView.setVisibility(View.VISIBLE);

            float textWidth = mNameTextView.getPaint().measureText(mNaviInfo.data.siteName);
            // Example: a title measuring 600px against a 480px limit (240dp at density 2) is fixed
            // at 480px; a 300px title uses WRAP_CONTENT. The cast requires the name view's parent
            // to be a LinearLayout.
            if (textWidth > mTextMaxWidth) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        mNameTextView.getLayoutParams();
                params.width = mTextMaxWidth;
                mNameTextView.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        mNameTextView.getLayoutParams();
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                mNameTextView.setLayoutParams(params);
            }

            mNameTextView.setText(mNaviInfo.data.siteName);
            mNameTextView.setTextColor(KZApplication.getInstance().mTextColor);
        }
    }

    @Override
    protected void onResume() {
        // ACTIVE is shared by every main-activity subclass; loadPushUrl reads STATE_FRONT as "a main
        // page is in the foreground".
        ACTIVE = STATE_FRONT;
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Set before super, matching onResume, which sets the flag before calling super.
        ACTIVE = STATE_STOPPED;
        super.onStop();
    }

    /**
     * 根据链接类型跳转：kuaizhan 协议、其他协议、社区页、主站页或其他页面
     *
     * @param url      跳转的链接
     * @param callBack 跳转回调，参数表示是否需要改变菜单选中状态
     * @return 是否在当前页面加载或由协议处理
     */
    protected boolean goActivityByUrl(String url, JumpUrlCallBack callBack) {
        // True only when the URL was loaded into this web view as a main-site page, or when the
        // page client reports it handled another scheme. The callback must be non-null for
        // kuaizhan and http URLs and receives the same value. For other schemes the callback is
        // not invoked.
        boolean jump = false;
        if (url.startsWith("kuaizhan://")) {
            mMainPageClient.onHandleKuaiZhanSchemeUrl(url);
            callBack.onJump(jump);
        } else if (url.startsWith("http") || url.startsWith("https")) {
            if (UrlUtils.isClub(url)) {
                Intent intent = new Intent(this, ClubActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                callBack.onJump(jump);
            } else if (UrlUtils.isMainUrl(url)) {
                mWebView.loadUrl(url);
                jump = true;
                callBack.onJump(jump);
            } else {
                Intent intent = new Intent(this, OtherActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                callBack.onJump(jump);
            }
        } else {
            jump = mMainPageClient.handleSchemeUrl(url);
        }
        return jump;
    }

    /**
     * 与 goActivityByUrl 区别在于无回调
     *
     * @param url 链接
     */
    protected boolean goActivityByUrlWithoutCallBack(String url) {
        // Same routing as goActivityByUrl: kuaizhan scheme to the page client, club pages to
        // ClubActivity, main-site pages in place, other http pages to OtherActivity, and anything
        // else to handleSchemeUrl.
        boolean jump = false;
        if (url.startsWith("kuaizhan://")) {
            mMainPageClient.onHandleKuaiZhanSchemeUrl(url);
        } else if (url.startsWith("http") || url.startsWith("https")) {
            if (UrlUtils.isClub(url)) {
                Intent intent = new Intent(this, ClubActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else if (UrlUtils.isMainUrl(url)) {
                mWebView.loadUrl(url);
                jump = true;
            } else {
                Intent intent = new Intent(this, OtherActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        } else {
            jump = mMainPageClient.handleSchemeUrl(url);
        }
        return jump;
    }

    public interface JumpUrlCallBack {
        void onJump(boolean isChangeMenuState);
    }

    /**
     * 检查 item 是否含本地 icon
     *
     * @param naviData naviData
     */
    protected void checkIcon(NaviData naviData) {
        // Any item whose icon is empty or a web URL turns icons off for the whole menu. Only when
        // every item has a local icon does the config's shouldShowIcon apply. An empty list also
        // uses the config flag.
        for (int i = 0; i < naviData.navaDataDetail.menuItemList.size(); i++) {
            MenuItem item = naviData.navaDataDetail.menuItemList.get(i);
            if (TextUtils.isEmpty(item.icon) || item.icon.startsWith("http")) {
                mShouldShowIcon = false;
                return;
            }
        }
        mShouldShowIcon = naviData.navaDataDetail.shouldShowIcon;
    }

    /**
     * 根据 headAlign 改变 layout 的位置
     */
    protected void initLogoLayoutPosition() {
        // Only "left" moves the layout, to the left edge with a 12dp margin. Any other value keeps
        // the layout's own position; headerAlign must not be null.
        if (mNaviInfo.data.navaDataDetail.headerAlign.equals("left")) {
            RelativeLayout.LayoutParams paramLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramLeft.addRule(RelativeLayout.CENTER_VERTICAL);
            paramLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramLeft.leftMargin = DisplayUtil.dip2px(this, 12);
            mLogoLayout.setLayoutParams(paramLeft);
        }
    }

    protected void initClickMoreIcon() {
        // Shows the right-hand view as the "more" button, drawn in the theme text colour.
        mRightTextView.setVisibility(View.VISIBLE);
        mRightTextView.setText("\ue64f");
        mRightTextView.setTextColor(KZApplication.getInstance().mTextColor);
    }

    /**
     * 点击了抽屉中的某个 item
     */
    protected void onMenuItemClick(final List<MenuItem> drawerMenuList, final int position) {
        // The selection changes only when the item's URL was loaded in this web view. Then exactly
        // the clicked item is marked selected in the shared list.
        goActivityByUrl(drawerMenuList.get(position).jumpUrl, new JumpUrlCallBack() {
            @Override
            public void onJump(boolean isChangeMenuState) {
                if (isChangeMenuState) {
                    for (int i = 0; i < drawerMenuList.size(); i++) {
                        if (i == position) {
                            drawerMenuList.get(i).selected = true;
                        } else {
                            drawerMenuList.get(i).selected = false;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The base class first loads any "url" extra. A target URL here is then loaded after it,
        // so both loads can be issued in that order.
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            String targetUrl = intent.getExtras().getString("INTENT_KEY_TARGET_URL");
            if (targetUrl != null)
                loadUrl(targetUrl);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadPushUrl(SendPushUrlEvent event) {
        // The click is acknowledged before the URL is checked, so pushes without a URL are
        // acknowledged too.
        ACK.clickAckServer(event.pushId);
        if (event.url != null) {
            if (BaseMainActivity.ACTIVE == STATE_FRONT) {
                loadUrl(event.url);
            } else {
                // The target URL extra is read by onWebCreate on a new instance or by onNewIntent
                // on an existing one.
                Intent jumpSelfIntent = new Intent(this, findActivityByConfig());
                jumpSelfIntent.putExtra("INTENT_KEY_TARGET_URL", event.url);
                startActivity(jumpSelfIntent);
            }
        }
    }

    /**
     * 当页面发生变化时，更新菜单选中状态并通知导航样式发生变化
     *
     * @param url 加载的 Url
     */
    public void notifyUrl(String url) {
        NaviDataDetail detail = mNaviInfo.data.navaDataDetail;
        // Both sides go through handleUrl before comparing. Every menu item whose normalized URL
        // matches is selected, so duplicate menu URLs are all selected, and no match clears the
        // selection.
        String handled = StringUtils.handleUrl(url);
        for (int i = 0; i < detail.menuItemList.size(); i++) {
            String menuUrl = StringUtils.handleUrl(detail.menuItemList.get(i).jumpUrl);
            if (handled.equals(menuUrl)) {
                detail.menuItemList.get(i).selected = true;
            } else {
                detail.menuItemList.get(i).selected = false;
            }
        }
        notifyNaviStateChanged();
    }

    /**
     * Hook called after the selection changes; subclasses redraw their navigation from the menu
     * list.
     */
    protected void notifyNaviStateChanged() {
        // 子类实现
    }

}
