/*
 * Popup that lists the given string-resource ids as tappable rows in the given order. Each tap
 * first closes the popup and then calls the PopupMenuListener method that matches the id.
 * Construction is package-private, so windows come from PopupMenuBuilder. showBelow positions the
 * popup using the anchor stored at build time.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

/**
 * "更多" 弹窗: 每个选项一行, 点击后关闭弹窗并回调对应的方法
 */
public class KZPopupMenuWindow extends PopupWindow {

    private final View mAnchor;

    KZPopupMenuWindow(Activity activity, View anchor, List<Integer> items, final PopupMenuListener listener) {
        super(activity);
        mAnchor = anchor;
        // Inflated with no root because the popup content has no parent until it is shown.
        LinearLayout content = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_popup_menu, null);
        for (final Integer title : items) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_popup_menu, content, false);
            item.setText(title);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the callback runs, so the popup is already gone if the
                    // callback opens another screen.
                    dismiss();
                    // Dispatch is by resource id; an id not listed here only closes the popup.
                    switch (title) {
                        case R.string.share:
                            listener.onShare();
                            break;
                        case R.string.personal_center:
                            listener.onPersonCenter();
                            break;
                        case R.string.refresh:
                            listener.onRefresh();
                            break;
                        case R.string.home:
                            listener.onGoHome();
                            break;
                        case R.string.settings:
                            listener.onSetting();
                            break;
                        default:
                            break;
                    }
                }
            });
            content.addView(item);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup, or the back key, close it.
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.white)));
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.pop_winow_anim_style);
    }

    /**
     * 显示在 view 下方, 右边缘与构建时的 anchor 的右边缘对齐
     */
    public void showBelow(View view) {
        // The popup is not laid out yet, so the content is measured unconstrained to get its width
        // before the offset is computed.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Worked example: anchor right 1080, view left 0, popup width 300 gives x offset 780, so
        // the popup spans 780 to 1080. Both views must share a coordinate frame for this alignment
        // to hold.
        showAsDropDown(view, mAnchor.getRight() - view.getLeft() - getContentView().getMeasuredWidth(), 0);
    }
}
