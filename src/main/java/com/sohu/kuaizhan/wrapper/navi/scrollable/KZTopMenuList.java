/*
 * Dropdown list of menu items that is added to the given FrameLayout just below the top bar while
 * shown and removed on dismiss. Rows come from KZDrawerMenuAdapter over the caller's list, so
 * selection flags live in those MenuItems. Tapping a row closes the list and reports its index,
 * and updateState rewrites the flags and repaints.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.drawer.KZDrawerMenuAdapter;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;

/**
 * 从顶栏下方展开的菜单列表; 选中一项后收起
 */
public class KZTopMenuList {

    private final FrameLayout mParent;
    private final ListView mListView;
    private final List<MenuItem> mMenuList;
    private final KZDrawerMenuAdapter mAdapter;
    private OnSelectListener mListener;

    public KZTopMenuList(Activity activity, FrameLayout parent, List<MenuItem> menuList, int themeColor, boolean showIcon) {
        mParent = parent;
        mMenuList = menuList;
        // Inflated with the parent for layout params but not attached; show() attaches it.
        mListView = (ListView) LayoutInflater.from(activity).inflate(R.layout.layout_top_menu_list, parent, false);
        mAdapter = new KZDrawerMenuAdapter(activity, menuList, themeColor, showIcon);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (mListener != null) {
                    mListener.onSelected(position);
                }
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        // Skipped when already attached, since adding a view that has a parent throws.
        if (mListView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin equal to the bar height places the list just under the top bar
            // instead of covering it.
            params.topMargin = mParent.getResources().getDimensionPixelSize(R.dimen.top_bar_height);
            mParent.addView(mListView, params);
        }
    }

    public void dismiss() {
        mParent.removeView(mListView);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 只选中给定位置的菜单项
     */
    public void updateState(int position) {
        for (int i = 0; i < mMenuList.size(); i++) {
            // Worked example: position 2 with 4 items sets only index 2 true; an index outside the
            // list, such as -1, clears every item.
            mMenuList.get(i).selected = i == position;
        }
        notifyDataSetChanged();
    }
}
