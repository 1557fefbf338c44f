/*
 * Callbacks for the "more" popup, one per KZMenuList entry, each called after the popup has
 * closed.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

/**
 * "更多" 弹窗选项的回调
 */
public interface PopupMenuListener {

    void onShare();

    void onPersonCenter();

    void onRefresh();

    void onGoHome();

    void onSetting();
}
