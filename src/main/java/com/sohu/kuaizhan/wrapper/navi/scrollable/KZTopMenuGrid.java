/*
 * Grid of all menu items that is attached to the top of the given FrameLayout while shown and
 * removed on dismiss. It renders through KZDrawerMenuAdapter with icons hidden, over the caller's
 * list. Selecting a cell closes the grid first and then reports the index.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.drawer.KZDrawerMenuAdapter;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;

/**
 * 向下展开的全部菜单网格, 显示在 parent 顶部; 选中一项后收起
 */
public class KZTopMenuGrid {

    private final FrameLayout mParent;
    private final GridView mGridView;
    private final KZDrawerMenuAdapter mAdapter;
    private OnSelectListener mListener;

    public KZTopMenuGrid(Activity activity, FrameLayout parent, List<MenuItem> menuList, int themeColor) {
        mParent = parent;
        mGridView = (GridView) LayoutInflater.from(activity).inflate(R.layout.layout_top_menu_grid, parent, false);
        // showIcon false makes every cell show its title only.
        mAdapter = new KZDrawerMenuAdapter(activity, menuList, themeColor, false);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid is removed before the listener runs, so the listener sees it closed.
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
        // The guard prevents a second addView, which would throw because the grid already has a
        // parent.
        if (mGridView.getParent() == null) {
            mParent.addView(mGridView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void dismiss() {
        mParent.removeView(mGridView);
    }

    /**
     * Selection flags are not changed here; the caller updates MenuItem.selected first.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

}
