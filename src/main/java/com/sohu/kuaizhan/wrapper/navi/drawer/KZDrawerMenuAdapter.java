/*
 * ListView/GridView adapter that renders each MenuItem as an icon and a title, coloured by its
 * selected flag. It keeps the caller's list rather than a copy. Selection changes made elsewhere,
 * such as in KZTopMenuList.updateState, show up after notifyDataSetChanged. KZTopMenuGrid and
 * KZTopMenuList also reuse it.
 */
package com.sohu.kuaizhan.wrapper.navi.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;

/**
 * 侧栏菜单: 每项一行 (图标与标题), 选中项显示主题色
 */
public class KZDrawerMenuAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<MenuItem> mMenuList;
    private final int mThemeColor;
    private final boolean mShowIcon;

    public KZDrawerMenuAdapter(Context context, List<MenuItem> menuList, int themeColor, boolean showIcon) {
        mContext = context;
        mMenuList = menuList;
        mThemeColor = themeColor;
        mShowIcon = showIcon;
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return mMenuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list index doubles as the row id; ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every bind below resets visibility, text and colour to
        // avoid stale state from the previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_drawer_menu, parent, false);
        }
        MenuItem item = mMenuList.get(position);
        // Selected rows use the theme colour given at construction; a theme change needs a new
        // adapter.
        int color = item.selected ? mThemeColor : mContext.getResources().getColor(R.color.menu_text_normal);
        TextView icon = (TextView) convertView.findViewById(R.id.tv_menu_icon);
        icon.setVisibility(mShowIcon ? View.VISIBLE : View.GONE);
        icon.setText(item.icon);
        icon.setTextColor(color);
        TextView title = (TextView) convertView.findViewById(R.id.tv_menu_title);
        title.setText(item.title);
        title.setTextColor(color);
        return convertView;
    }
}
