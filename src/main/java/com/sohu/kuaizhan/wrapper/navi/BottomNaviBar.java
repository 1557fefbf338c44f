/*
 * Builds a horizontal bottom bar with one equal-width cell per MenuItem taken from NaviData. The
 * MenuItem.selected flags in that shared list are the only selection state: changeMenuListState
 * rewrites them and notifyData repaints every cell from them. Calls must come in order: data()
 * before create(), because create() reads the list, and create() before notifyData or
 * changeMenuListState, because both read the bar it builds. The listener must be set before the
 * first click.
 */
package com.sohu.kuaizhan.wrapper.navi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviData;

/**
 * 底部导航栏: 每个菜单项一格 (图标与标题), 选中项显示主题色
 */
public class BottomNaviBar {

    /**
     * Position is varargs so that changeMenuListState can take the same arguments, though clicks
     * always pass exactly one index.
     */
    public interface OnLoadListener {
        /**
         * 点击了菜单项
         *
         * @param itemUrl  菜单项的链接
         * @param position 菜单项的位置
         */
        void onLoad(String itemUrl, Integer... position);
    }

    private Activity mActivity;
    private List<MenuItem> mMenuList;
    private boolean mShowIcon;
    private OnLoadListener mListener;
    private LinearLayout mBar;

    private BottomNaviBar(Activity activity) {
        mActivity = activity;
    }

    public static BottomNaviBar with(Activity activity) {
        return new BottomNaviBar(activity);
    }

    public BottomNaviBar data(NaviData naviData) {
        mMenuList = naviData.navaDataDetail.menuItemList;
        return this;
    }

    public BottomNaviBar showIcon(boolean showIcon) {
        mShowIcon = showIcon;
        return this;
    }

    public BottomNaviBar listener(OnLoadListener listener) {
        mListener = listener;
        return this;
    }

    public View create() {
        mBar = new LinearLayout(mActivity);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
        // mMenuList is null until data() is called, so create() throws if the chain skips it.
        for (int i = 0; i < mMenuList.size(); i++) {
            final int position = i;
            View item = LayoutInflater.from(mActivity).inflate(R.layout.item_bottom_menu, mBar, false);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item at click time, so a jumpUrl changed after create() is still
                    // picked up; a missing listener throws here.
                    mListener.onLoad(mMenuList.get(position).jumpUrl, position);
                }
            });
            // Width 0 with weight 1 makes every cell share the width equally, e.g. 4 items each
            // take a quarter of the bar.
            mBar.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Paints the initial icons, titles and colours, since the inflated items are blank.
        notifyData();
        return mBar;
    }

    /**
     * 按菜单项的 selected 重新绘制
     */
    public void notifyData() {
        for (int i = 0; i < mMenuList.size(); i++) {
            MenuItem menuItem = mMenuList.get(i);
            // Child i matches menu item i because create() adds them in list order; the list must
            // keep its size after create().
            View item = mBar.getChildAt(i);
            // The theme colour is read from the application on each repaint rather than cached.
            int color = menuItem.selected ? KZApplication.getInstance().mThemeColor
                    : mActivity.getResources().getColor(R.color.menu_text_normal);
            TextView icon = (TextView) item.findViewById(R.id.tv_menu_icon);
            icon.setVisibility(mShowIcon ? View.VISIBLE : View.GONE);
            icon.setText(menuItem.icon);
            icon.setTextColor(color);
            TextView title = (TextView) item.findViewById(R.id.tv_menu_title);
            title.setText(menuItem.title);
            title.setTextColor(color);
        }
    }

    /**
     * 只选中给定位置的菜单项
     */
    public void changeMenuListState(Integer... position) {
        for (int i = 0; i < mMenuList.size(); i++) {
            mMenuList.get(i).selected = false;
        }
        // An empty call leaves nothing selected; a repeated index is harmless; an index outside
        // the list throws.
        for (Integer p : position) {
            mMenuList.get(p).selected = true;
        }
        notifyData();
    }
}
