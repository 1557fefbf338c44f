/*
 * Adapter for the share panel grid. Each ShareItem becomes one cell with an image resource and a
 * name, and the caller's list is used as given.
 */
package com.sohu.kuaizhan.wrapper.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

/**
 * 分享面板的网格: 每个渠道一个图标和名称
 */
public class ShareGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ShareItem> mItems;

    public ShareGridAdapter(Context context, List<ShareItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ShareItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list index doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused; both the icon and the name are reset on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share, parent, false);
        }
        ShareItem item = mItems.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_share_icon)).setImageResource(item.icon);
        ((TextView) convertView.findViewById(R.id.tv_share_name)).setText(item.name);
        return convertView;
    }
}
