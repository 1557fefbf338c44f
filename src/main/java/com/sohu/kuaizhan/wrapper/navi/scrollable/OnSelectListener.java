/*
 * Called by KZTopMenuList and KZTopMenuGrid with the chosen index, after they have removed
 * themselves from the parent.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

public interface OnSelectListener {

    /**
     * 选中了菜单中给定位置的项
     */
    void onSelected(int position);
}
