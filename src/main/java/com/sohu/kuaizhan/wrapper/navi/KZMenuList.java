/*
 * Fixed order of the "more" popup entries as string resource ids. KZPopupMenuWindow dispatches on
 * these ids, so any new id here needs a matching case there.
 */
package com.sohu.kuaizhan.wrapper.navi;

import com.sohu.kuaizhan.wrapper.R;

import java.util.Arrays;
import java.util.List;

/**
 * "更多" 弹窗的选项 (标题的字符串资源), 每项对应 PopupMenuListener 的一个方法
 */
public class KZMenuList {

    public static final List<Integer> mMenuList = Arrays.asList(R.string.share, R.string.personal_center,
            R.string.refresh, R.string.home, R.string.settings);
}
