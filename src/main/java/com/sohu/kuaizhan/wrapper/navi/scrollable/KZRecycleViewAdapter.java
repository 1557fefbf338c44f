/*
 * RecyclerView adapter for the horizontally scrolling menu. It shows each MenuItem title, using
 * the theme colour when the item's selected flag is set. The flags belong to the caller's list, so
 * a caller changes them and then notifies the adapter. Clicks are forwarded with the RecyclerView
 * recorded when the adapter is attached.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;

/**
 * 横向滚动的菜单栏: 每项一个标题, 选中项显示主题色
 */
public class KZRecycleViewAdapter extends RecyclerView.Adapter<KZRecycleViewAdapter.Holder> {

    private final Context mContext;
    private final List<MenuItem> mMenuList;
    private final int mThemeColor;
    private OnItemClickListener mListener;
    private RecyclerView mRecyclerView;

    public KZRecycleViewAdapter(Context context, List<MenuItem> menuList, int themeColor) {
        mContext = context;
        mMenuList = menuList;
        mThemeColor = themeColor;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so that click callbacks can pass the RecyclerView the item belongs to.
        mRecyclerView = recyclerView;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_scroll_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        MenuItem item = mMenuList.get(position);
        holder.title.setText(item.title);
        // Recycled holders get their colour reset on every bind, so no stale highlight survives
        // reuse.
        holder.title.setTextColor(item.selected ? mThemeColor : mContext.getResources().getColor(R.color.menu_text_normal));
        // The position is read at click time rather than bind time, so items moved or inserted
        // after binding report their current index. While a removal is pending layout, this can be
        // RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, clicks are ignored.
                if (mListener != null) {
                    mListener.onItemClick(mRecyclerView, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMenuList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_menu_title);
        }
    }
}
