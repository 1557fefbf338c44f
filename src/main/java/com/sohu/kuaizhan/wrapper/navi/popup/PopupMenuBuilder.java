/*
 * Fluent builder for KZPopupMenuWindow. Unlike BottomNaviBar, with() is an instance method, so a
 * chain starts from new PopupMenuBuilder(). Unset values reach the window as null: null data
 * throws while building, and a null anchor throws later in showBelow.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * 构建 "更多" 弹窗: with(activity).below(anchor).data(items).listener(listener).build()
 */
public class PopupMenuBuilder {

    private Activity mActivity;
    private View mAnchor;
    private List<Integer> mData;
    private PopupMenuListener mListener;

    public PopupMenuBuilder with(Activity activity) {
        mActivity = activity;
        return this;
    }

    /**
     * 弹窗显示在其下方、右边缘与其对齐的 view
     */
    public PopupMenuBuilder below(View anchor) {
        mAnchor = anchor;
        return this;
    }

    public PopupMenuBuilder data(List<Integer> data) {
        mData = data;
        return this;
    }

    public PopupMenuBuilder listener(PopupMenuListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Every call builds a new window from the current values.
     */
    public KZPopupMenuWindow build() {
        return new KZPopupMenuWindow(mActivity, mAnchor, mData, mListener);
    }
}
