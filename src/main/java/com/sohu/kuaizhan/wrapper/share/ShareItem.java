/*
 * Data holder for a share panel entry; ShareGridAdapter treats icon as a drawable resource id.
 */
package com.sohu.kuaizhan.wrapper.share;

/**
 * 分享面板中的一项: 图标、名称与分享渠道 (ShareUtils 中的 1-6)
 */
public class ShareItem {

    public int icon;
    public String name;
    public int shareType;

    public ShareItem(int icon, String name, int shareType) {
        this.icon = icon;
        this.name = name;
        this.shareType = shareType;
    }
}
