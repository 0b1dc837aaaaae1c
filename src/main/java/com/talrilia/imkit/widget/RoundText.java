package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 圆形文字头像: 没有头像图片时, 在彩色圆底上显示名字(通常是最后两个字).
 */
public class RoundText extends TextView {

    private static final int DEFAULT_COLOR = Color.parseColor("#55A9F3");

    private Paint mPaint;
    private int mColor = DEFAULT_COLOR;

    public RoundText(Context context) {
        super(context);
        init();
    }

    public RoundText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setSingleLine(true);
    }

    /**
     * 圆底的颜色, 不改变 View 的背景.
     */
    @Override
    public void setBackgroundColor(int color) {
        mColor = color;
        if (mPaint != null) {
            mPaint.setColor(color);
        }
        invalidate();
    }

    /**
     * @param color 颜色字符串, 如 "#FF6600"; 为空或无法解析时用默认颜色.
     */
    public void setBackgroundColor(String color) {
        int value = DEFAULT_COLOR;
        if (!TextUtils.isEmpty(color)) {
            try {
                value = Color.parseColor(color.trim());
            } catch (IllegalArgumentException e) {
                value = DEFAULT_COLOR;
            }
        }
        setBackgroundColor(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, Math.min(cx, cy), mPaint);
        super.onDraw(canvas);
    }
}
