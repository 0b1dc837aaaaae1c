package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 预览颜色的文字框：背景为圆角的纯色
 */
public class ColorTextView extends TextView {
    private GradientDrawable background = new GradientDrawable();

    public ColorTextView(Context context) {
        this(context, null);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    public void setCtvBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
