package com.talrilia.imkit.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 多选操作栏上的按钮，不可用时置灰且不响应点击
 */
public class ClickImageView extends ImageView {

    public ClickImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
    }

    public void setEnable(boolean enable) {
        setEnabled(enable);
        setClickable(enable);
        setAlpha(enable ? 1f : 0.4f);
    }
}
