/*
 * Click callback from KZRecycleViewAdapter, carrying the RecyclerView and the clicked item's
 * adapter position at click time.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.support.v7.widget.RecyclerView;

public interface OnItemClickListener {

    void onItemClick(RecyclerView parent, int position);
}
