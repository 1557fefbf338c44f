/*
 * Main screen variant with a side drawer that holds the navigation menu, an optional login header,
 * and home, refresh, share and settings buttons. initView reads the navigation type: type 1 opens
 * the drawer from the left through the top bar's left button, type 2 from the right through the
 * right button, and any other type from the right through a floating image, with the top bar
 * hidden for type 3. Most drawer actions only set a mNeed flag and close the drawer; the drawer
 * listener runs the pending actions after the close and clears every flag. The user's avatar and
 * name come from an HTTP request made when an access token exists or a login event arrives, and
 * are reset on logout.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.graphics.PorterDuff;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.event.LogInEvent;
import com.sohu.kuaizhan.wrapper.event.LogOutEvent;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.navi.drawer.KZDrawerMenuAdapter;

import java.io.IOException;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviDataDetail;
import lib.kuaizhan.sohu.com.baselib.navimode.UserData;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 侧边栏样式的页面
 */

public class DrawerActivity extends BaseMainActivity implements View.OnClickListener {

    @BindView(R.id.drawer)
    DrawerLayout mDrawerLayout;

    // 顶栏隐藏时用于打开侧栏的 imageview
    @BindView(R.id.iv_navi_drawer)
    ImageView mDrawerImageView;

    // 侧栏菜单
    @BindView(R.id.layout_drawer)
    View mDrawerView;

    @BindView(R.id.iv_drawer)
    ImageView mUserImageView;

    @BindView(R.id.layout_user_info_bg)
    View mUserInfoBg;

    @BindView(R.id.layout_user_info)
    View mUserInfoLayout;

    @BindView(R.id.tv_user_name)
    TextView mUserNameTextView;

    /**
     * Created in initDrawerView; notifyNaviStateChanged and the item click listener both depend on
     * it.
     */
    private KZDrawerMenuAdapter mDrawerListAdapter;

    @BindView(R.id.drawer_menu_list)
    ListView mDrawerMenuList;

    @BindView(R.id.home)
    View mHomeView;

    @BindView(R.id.home_iv)
    ImageView mHomeImageView;

    @BindView(R.id.refresh)
    View mRefreshView;

    @BindView(R.id.refresh_iv)
    ImageView mRefreshImageView;

    @BindView(R.id.share)
    View mShareView;

    @BindView(R.id.share_iv)
    ImageView mShareImageView;

    @BindView(R.id.setting)
    View mSettingView;

    @BindView(R.id.setting_iv)
    ImageView mSettingImageView;

    /**
     * Pending actions: the click handlers set these, and onDrawerClosed runs and then resets them.
     */
    private boolean mNeedShare;

    private boolean mNeedLogin;

    private boolean mNeedGoHomePage;

    private boolean mNeedGoSetting;

    /**
     * True once a profile response has been applied, and false after clearUserAvatar.
     */
    private boolean mHasUserData;

    @Override
    protected int getContentView() {
        return R.layout.activity_drawer;
    }

    @Override
    protected void initView() {
        NaviDataDetail naviDataDetail = mNaviInfo.data.navaDataDetail;

        // One toggle listener serves whichever opener the navigation type picks.
        View.OnClickListener drawerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
                    mDrawerLayout.closeDrawer(mDrawerView);
                } else {
                    mDrawerLayout.openDrawer(mDrawerView);
                }
            }
        };

        // 初始化侧栏出现的位置和icon
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerView.getLayoutParams();
        LogUtils.e(naviDataDetail.naviType);
        // Type 1 leaves the drawer's gravity as the layout defines it.
        if (naviDataDetail.getNaviType() == 1) {

            mLeftTextView.setVisibility(View.VISIBLE);
            mLeftTextView.setText("\uE802");
            mLeftTextView.setTextColor(KZApplication.getInstance().mTextColor);
            mLeftTextView.setOnClickListener(drawerClickListener);

        } else {
            // Every type other than 1 moves the drawer to the right edge.
            params.gravity = Gravity.RIGHT;

            if (naviDataDetail.getNaviType() == 2) {

                mRightTextView.setVisibility(View.VISIBLE);
                mRightTextView.setText("\uE802");
                mRightTextView.setTextColor(KZApplication.getInstance().mTextColor);
                mRightTextView.setOnClickListener(drawerClickListener);

            } else {

                // For any type other than 1 and 2, the floating image is the only opener; with
                // type 3 the top bar is also hidden.
                mDrawerImageView.setVisibility(View.VISIBLE);
                mDrawerImageView.setOnClickListener(drawerClickListener);

            }
        }
        // 手动调整侧栏的宽度
        params.width = (int) (KZApplication.mScreenWidth * 0.7f);
        // params was changed in place (gravity above, and width at 70% of the screen, so 1080 px
        // gives 756), so a layout pass is requested to apply the change.
        mDrawerView.requestLayout();

        // 初始化标题样式
        if (naviDataDetail.getNaviType() != 3) {
            initTopBarTextAndLogo();
        } else {
            // Type 3 hides the whole top bar, so no title or logo is set up.
            mTopBar.setVisibility(View.GONE);
        }

        // 初始化侧栏
        initDrawerView();
    }

    private void initDrawerView() {
        // 顶部文字的事件
        mLogoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the drawer buttons, the logo loads the home page at once.
                loadHomePage();
            }
        });

        // 填充 drawer
        mDrawerListAdapter = new KZDrawerMenuAdapter(this,
                mNaviInfo.data.navaDataDetail.menuItemList, KZApplication.getInstance().mThemeColor, mShouldShowIcon);
        mDrawerMenuList.setAdapter(mDrawerListAdapter);
        // The listener gets the same list as the adapter, so a row position indexes the matching
        // MenuItem.
        mDrawerMenuList.setOnItemClickListener(new DrawerItemClickListener(mNaviInfo.data.navaDataDetail.menuItemList));

        // When login is enabled, tapping the avatar or the name closes the drawer and leaves the
        // login page to onDrawerClosed.
        if (mNaviInfo.data.navaDataDetail.shouldShowLogin) {
            mUserInfoLayout.setVisibility(View.VISIBLE);
            mUserNameTextView.setTextColor(KZApplication.getInstance().mTextColor);
            mUserInfoBg.setBackgroundColor(KZApplication.getInstance().mThemeColor);

            mUserImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawer(mDrawerView);
                    mNeedLogin = true;
                }
            });

            mUserNameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawer(mDrawerView);
                    mNeedLogin = true;
                }
            });
        } else {
            mUserInfoLayout.setVisibility(View.GONE);
        }

        // 事件监听
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {

            }

            // Runs after the drawer finishes closing. Pending actions run in a fixed order (share,
            // login, home, settings), then all flags are cleared so each one runs once.
            @Override
            public void onDrawerClosed(View drawerView) {
                if (mNeedShare) {
                    share(null, null, null);
                }

                if (mNeedLogin) {
                    loadLoginPage();
                }

                if (mNeedGoHomePage) {
                    loadHomePage();
                }

                if (mNeedGoSetting) {
                    goSettingPage();
                }

                // Cleared even when nothing was pending, so a later close cannot repeat an action.
                mNeedShare = false;
                mNeedLogin = false;
                mNeedGoHomePage = false;
                mNeedGoSetting = false;
            }
        });

        // 初始化底部
        mHomeView.setOnClickListener(this);
        mRefreshView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);

        // 底部图标的颜色
        mHomeImageView.setColorFilter(getResources().getColor(R.color.drawer_image_color), PorterDuff.Mode.MULTIPLY);
        mRefreshImageView.setColorFilter(getResources().getColor(R.color.drawer_image_color), PorterDuff.Mode.MULTIPLY);
        mShareImageView.setColorFilter(getResources().getColor(R.color.drawer_image_color), PorterDuff.Mode.MULTIPLY);
        mSettingImageView.setColorFilter(getResources().getColor(R.color.drawer_image_color), PorterDuff.Mode.MULTIPLY);

        // With no access token, the header keeps its layout defaults until a LogInEvent arrives.
        if (!TextUtils.isEmpty(KZApplication.getInstance().mAccessToken)) {
            refreshUserAvatar(KZApplication.getInstance().mHomeUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                mDrawerLayout.closeDrawer(mDrawerView);
                mNeedGoHomePage = true;
                break;
            case R.id.refresh:
                mDrawerLayout.closeDrawer(mDrawerView);
                // Refresh runs at once, while the drawer is still closing; the other buttons wait
                // for onDrawerClosed.
                refresh();
                break;
            case R.id.share:
                mDrawerLayout.closeDrawer(mDrawerView);
                mNeedShare = true;
                break;
            case R.id.setting:
                mDrawerLayout.closeDrawer(mDrawerView);
                mNeedGoSetting = true;
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for a null or empty url. Otherwise it requests url plus "/club/apiv1/me" with
     * the app cookie, adding the current time in milliseconds so each URL is distinct. Failures
     * are ignored, and the avatar keeps its current image.
     */
    public void refreshUserAvatar(String url) {
        if (!TextUtils.isEmpty(url)) {
            // 请求用户信息
            Request request = new Request.Builder()
                    .addHeader("Cookie", KZApplication.getInstance().getCookie())
                    .url(url + "/club/apiv1/me?time=" + System.currentTimeMillis())
                    .build();
            OkHttpManager.getInstance().getNormalClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The body is read and parsed on the OkHttp callback thread; only the view
                        // updates are posted to the UI thread.
                        final UserData userData = GsonHelper.getInstance().fromJson(response.body().string(), UserData.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Set before loadUserInfo, so it stays true even if
                                    // loadUserInfo throws and the catch below swallows the error.
                                    mHasUserData = true;
                                    loadUserInfo(userData);
                                } catch (Exception e) {
                                    // 用户信息不完整时忽略
                                }
                            }
                        });
                    } else {
                        // Unsuccessful responses are closed here, since their body is never read.
                        response.close();
                    }
                }
            });
        }
    }

    // 加载用户信息
    private void loadUserInfo(UserData userData) {
        // A missing avatar throws here; the caller's catch swallows it, and the nickname is then
        // left unchanged too.
        Glide.with(this).load(userData.avatar.midUrl).into(mUserImageView);
        // An empty nickname keeps the current text, such as the please-login prompt.
        if (!TextUtils.isEmpty(userData.nickName)) {
            mUserNameTextView.setText(userData.nickName);
        }
    }

    public void clearUserAvatar() {
        mHasUserData = false;
        // Restores the placeholder and the login prompt, as shown before any user data.
        mUserImageView.setImageResource(R.drawable.ic_avatar_placeholder);
        mUserNameTextView.setText(getString(R.string.please_login));
    }

    /**
     * Delivered on the main thread; the profile request itself still runs asynchronously.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogIn(LogInEvent event) {
            refreshUserAvatar(KZApplication.getInstance().mHomeUrl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogOut(LogOutEvent event) {
        clearUserAvatar();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the screen only when the drawer is closed.
        if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
            mDrawerLayout.closeDrawer(mDrawerView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void notifyNaviStateChanged() {
        // Needs initDrawerView to have created the adapter.
        mDrawerListAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a tapped row to onMenuItemClick, using the list that the adapter was built from.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        private List<MenuItem> mDrawerMenuItemList;

        public DrawerItemClickListener(List<MenuItem> items) {
            mDrawerMenuItemList = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Handle item click for drawer list view
            onMenuItemClick(mDrawerMenuItemList, position);
            // Redraws the rows so they show any state onMenuItemClick changed.
            mDrawerListAdapter.notifyDataSetChanged();

            // close drawer
            if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
                // Closing here triggers onDrawerClosed, but no flag is set, so no deferred action
                // runs.
                mDrawerLayout.closeDrawer(mDrawerView);
            }
        }
    }
}
