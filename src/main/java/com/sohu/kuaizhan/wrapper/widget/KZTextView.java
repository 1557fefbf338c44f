package com.sohu.kuaizhan.wrapper.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 使用应用图标字体 (assets/fonts/iconfont.ttf) 的 TextView, 图标以字符表示, 如 "\ue64f"
 */
public class KZTextView extends TextView {

    private static Typeface sIconFont;

    public KZTextView(Context context) {
        super(context);
        init(context);
    }

    public KZTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (sIconFont == null) {
            sIconFont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        }
        setTypeface(sIconFont);
    }
}
