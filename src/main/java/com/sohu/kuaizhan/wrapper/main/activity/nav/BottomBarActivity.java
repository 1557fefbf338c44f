/*
 * Main screen variant with a bottom navigation bar, built from mNaviInfo.data and the icon setting
 * inherited from BaseMainActivity. initView sets up the top bar title and logo, plus a more-menu
 * popup that the right button toggles. It then builds a BottomNaviBar whose item loads go through
 * goActivityByUrl; the selected item moves only when the jump callback reports that the menu state
 * should change. notifyNaviStateChanged reloads the bar's data.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.navi.BottomNaviBar;

/**
 * 底部导航的页面
 */

public class BottomBarActivity extends BaseMainActivity {

    private static final String TAG = "BottomBarActivity";

    @BindView(R.id.bottom_frame)
    FrameLayout mBottomFrame;

    private BottomNaviBar mBottomBar;

    @Override
    protected int getContentView() {
        // The layout must contain bottom_frame, which BindView injects into mBottomFrame.
        return R.layout.activity_bottom_nav;
    }

    @Override
    protected void initView() {
        initTopBarTextAndLogo();
        initLogoLayoutPosition();

        initClickMoreIcon();
        // The popup is created here, before the click listener below reads mPopupWindow.
        initPopUpWindow(mRightTextView);
        mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showBelow(mRightTextView);
                }
            }
        });

        // 底部导航栏的设置
        mBottomBar = BottomNaviBar.with(this);
        mBottomBar.data(mNaviInfo.data)
                                    .showIcon(mShouldShowIcon)
                                    .listener(new BottomNaviBar.OnLoadListener() {
                                        @Override
                                        public void onLoad(String itemUrl, final Integer... position) {
                                            goActivityByUrl(itemUrl, new BaseMainActivity.JumpUrlCallBack() {
                                                @Override
                                                public void onJump(boolean isChangeMenuState) {
                                                    if (isChangeMenuState) {
                                                        mBottomBar.changeMenuListState(position);
                                                    }
                                                }
                                            });
                                        }
                                    });

        // create() returns the bar's view, which is added to fill the whole frame.
        mBottomFrame.addView(mBottomBar.create(),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void notifyNaviStateChanged() {
        // Needs initView to have run first, since mBottomBar is assigned there.
        mBottomBar.notifyData();
    }
}
