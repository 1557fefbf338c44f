/*
 * Shows the navigation menu as a horizontal strip under the top bar, with a more icon that swaps
 * the strip for a grid of all items over the parent frame. initView gives the strip adapter and
 * the KZTopMenuGrid the same menu item list from the base activity's navigation data.
 * mTopMenuGridOpening records whether the grid is up, and the handlers keep it in step with the
 * icon rotation and the strip's visibility. The right text view closes an open grid before it ever
 * toggles the popup window.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.navi.scrollable.KZRecycleViewAdapter;
import com.sohu.kuaizhan.wrapper.navi.scrollable.KZTopMenuGrid;
import com.sohu.kuaizhan.wrapper.navi.scrollable.OnItemClickListener;
import com.sohu.kuaizhan.wrapper.navi.scrollable.OnSelectListener;

/**
 * 向下弹出的Grid导航栏
 */

public class PopUpGridActivity extends BaseMainActivity {
    @BindView(R.id.parent_frame)
    FrameLayout mParentFrame;
    @BindView(R.id.rv_menus)
    RecyclerView mMenus;
    @BindView(R.id.iv_show_all)
    ImageView mMoreImageView;


    private KZTopMenuGrid mTopMenuGrid;
    /**
     * True while the grid is shown. It starts false, so the first tap on the more icon opens the
     * grid.
     */
    private boolean mTopMenuGridOpening;
    /**
     * Rotate turns the more icon when the grid opens; rotate-back turns it back when the grid
     * closes or an item is chosen.
     */
    private Animation mRotateAnim, mRotateBackAnim;

    @Override
    protected int getContentView() {
        return R.layout.activity_scroll_nav;
    }

    @Override
    protected void initView() {
        initTopBarTextAndLogo();
        initLogoLayoutPosition();
        initClickMoreIcon();
        // The popup is anchored to the right text view, whose click listener is replaced below so
        // it can close the grid first.
        initPopUpWindow(mRightTextView);


        mRotateAnim = AnimationUtils.loadAnimation(this, R.anim.anim_image_rotate);
        mRotateBackAnim = AnimationUtils.loadAnimation(this, R.anim.anim_image_rotate_back);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mMenus.setLayoutManager(manager);
        // The strip and the grid read the same list, so a position from either one names the same
        // menu item.
        final KZRecycleViewAdapter mAdapter = new KZRecycleViewAdapter(PopUpGridActivity.this, mNaviInfo.data.navaDataDetail.menuItemList, KZApplication.getInstance().mThemeColor);
        mMenus.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position) {
                onMenuItemClick(mNaviInfo.data.navaDataDetail.menuItemList, position);
                // Redraws the strip after onMenuItemClick so it reflects the new menu state.
                mAdapter.notifyDataSetChanged();
            }
        });

        mTopMenuGrid = new KZTopMenuGrid(this, mParentFrame, mNaviInfo.data.navaDataDetail.menuItemList
                , KZApplication.getInstance().mThemeColor);
        mMoreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopMenuGridOpening) {
                    mMoreImageView.startAnimation(mRotateBackAnim);
                    mTopMenuGrid.dismiss();
                    mMenus.setVisibility(View.VISIBLE);
                } else {
                    mMoreImageView.startAnimation(mRotateAnim);
                    mTopMenuGrid.show();
                    // INVISIBLE rather than GONE keeps the strip's space in the layout while the
                    // grid covers it.
                    mMenus.setVisibility(View.INVISIBLE);
                }
                // Flipped after both branches, so each tap takes the other path from the last one.
                mTopMenuGridOpening = !mTopMenuGridOpening;
            }
        });

        mTopMenuGrid.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelected(int position) {
                // An empty jumpUrl skips navigation but still resets the closed state and scrolls
                // the strip.
                String url = mNaviInfo.data.navaDataDetail.menuItemList.get(position).jumpUrl;
                if (!TextUtils.isEmpty(url)) {
                    goActivityByUrlWithoutCallBack(url);
                }
                // Resets the flag, the icon and the strip to the same state that the dismiss
                // branch of the more icon leaves.
                mTopMenuGridOpening = false;
                mMoreImageView.startAnimation(mRotateBackAnim);
                mMenus.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
                // Brings the chosen item into view; for example, picking item 7 in the grid
                // scrolls the strip so position 7 is visible.
                mMenus.scrollToPosition(position);
            }

        });

        mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open grid takes priority. The first tap only closes it, and a second tap then
                // shows the popup.
                if (mTopMenuGridOpening) {
                    mMoreImageView.startAnimation(mRotateBackAnim);
                    mTopMenuGrid.dismiss();
                    mMenus.setVisibility(View.VISIBLE);
                    mTopMenuGridOpening = false;
                } else if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showBelow(mRightTextView);
                }

            }
        });
    }


    @Override
    public void notifyNaviStateChanged() {
        // Only the grid is told here; the strip adapter is refreshed by its own clicks and by grid
        // selections.
        mTopMenuGrid.notifyDataSetChanged();
    }
}
