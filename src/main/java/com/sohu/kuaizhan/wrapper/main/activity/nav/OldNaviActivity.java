/*
 * Older main screen variant: a top bar with title, logo and a more-menu popup that the right
 * button toggles, plus a name label always shown in white. setTitle replaces that label's text but
 * ignores null or empty titles, which keeps the previous text.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;

/**
 * 旧的导航页面
 */

public class OldNaviActivity extends BaseMainActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_old;
    }

    @Override
    protected void initView() {
        initTopBarTextAndLogo();
        initClickMoreIcon();
        // The popup is created before the listener below reads mPopupWindow.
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
        mNameTextView.setVisibility(View.VISIBLE);
        mNameTextView.setTextColor(Color.WHITE);
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mNameTextView.setText(title);
        }
    }
}
