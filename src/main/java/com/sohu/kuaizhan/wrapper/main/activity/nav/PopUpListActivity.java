/*
 * Presents the navigation menu as a list that drops down over the parent frame when the left
 * top-bar button is tapped. initView builds the KZTopMenuList from the base activity's menu item
 * list, and mTopMenuListOpening tracks whether the list is open. The left button toggles the list,
 * while the right text view and the back key close an open list before doing their usual work.
 * Choosing an item jumps by its url and updates the list's selected state only when the jump
 * callback reports a menu change.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.navi.scrollable.KZTopMenuList;
import com.sohu.kuaizhan.wrapper.navi.scrollable.OnSelectListener;

/**
 * 展开式的导航栏
 */
public class PopUpListActivity extends BaseMainActivity {


    /**
     * 根布局
     */
    @BindView(R.id.parent_frame)
    FrameLayout mParentFrame;
    private KZTopMenuList topMenuList;
    /**
     * True while the dropdown list is open. Both top-bar click handlers and the back key read it.
     */
    private boolean mTopMenuListOpening;

    @Override
    protected int getContentView() {
        return R.layout.activity_expand_nav;
    }

    @Override
    protected void initView() {
        initTopBarTextAndLogo();
        mLeftTextView.setVisibility(View.VISIBLE);
        mLeftTextView.setTextColor(KZApplication.getInstance().mTextColor);
        mLeftTextView.setText("\ue802");
        initClickMoreIcon();
        initPopUpWindow(mRightTextView);

        topMenuList = new KZTopMenuList(this, mParentFrame, mNaviInfo.data.navaDataDetail.menuItemList, KZApplication.getInstance().mThemeColor, mShouldShowIcon);
        // Raises the top bar above its siblings in the frame, so it stays visible and clickable
        // while the list is shown.
        mTopBar.bringToFront();

        topMenuList.setOnSelectListener(new OnSelectListener() {

            @Override
            public void onSelected(final int position) {
                String url = mNaviInfo.data.navaDataDetail.menuItemList.get(position).jumpUrl;
                if (!TextUtils.isEmpty(url)) {
                    // The list's state changes only if the callback reports that the jump changed
                    // menu state. position is final so this anonymous callback can read it.
                    goActivityByUrl(url, new JumpUrlCallBack() {
                        @Override
                        public void onJump(boolean isChangeMenuState) {
                            if (isChangeMenuState) {
                                topMenuList.updateState(position);
                            }
                        }
                    });
                }
                // Cleared whether or not a url was present, which marks the list closed after any
                // selection.
                mTopMenuListOpening = false;
            }
        });

        mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the back key, an open list is closed before the popup can be toggled.
                if (mTopMenuListOpening) {
                    topMenuList.dismiss();
                    mTopMenuListOpening = false;
                } else if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showBelow(mRightTextView);
                }

            }
        });

        mLeftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopMenuListOpening) {
                    topMenuList.dismiss();
                } else {
                    topMenuList.show();
                }
                // Flipped after either branch, so consecutive taps alternate between show and
                // dismiss.
                mTopMenuListOpening = !mTopMenuListOpening;
            }
        });


    }

    @Override
    public void notifyNaviStateChanged() {
        topMenuList.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open list instead of leaving the activity; a further press then reaches
        // super.
        if (mTopMenuListOpening) {
            mTopMenuListOpening = false;
            topMenuList.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
