package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 标题栏右侧按钮. 设置了文字时显示文字; 没有文字时画一个图标:
 * point 模式下是三个点(更多), 否则是一个对勾(确定).
 */
public class RightPointView extends TextView {

    private Paint mPaint;
    private boolean mPointMode = true;

    public RightPointView(Context context) {
        super(context);
        init();
    }

    public RightPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RightPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        setGravity(Gravity.CENTER);
        if (getMinimumWidth() == 0) {
            setMinWidth((int) (40 * getResources().getDisplayMetrics().density));
        }
    }

    /**
     * @param color 颜色字符串, 如 "#FFFFFF"; 无法解析时保持原色.
     */
    public void setColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            int value = Color.parseColor(color.trim());
            mPaint.setColor(value);
            setTextColor(value);
            invalidate();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param pointMode true 画三个点, false 画对勾.
     */
    public void setPointMode(boolean pointMode) {
        mPointMode = pointMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(getText())) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (mPointMode) {
            mPaint.setStyle(Paint.Style.FILL);
            float r = 2 * density;
            float gap = 7 * density;
            canvas.drawCircle(cx - gap, cy, r, mPaint);
            canvas.drawCircle(cx, cy, r, mPaint);
            canvas.drawCircle(cx + gap, cy, r, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * density);
            float s = 8 * density;
            Path path = new Path();
            path.moveTo(cx - s, cy);
            path.lineTo(cx - s / 3, cy + s * 2 / 3);
            path.lineTo(cx + s, cy - s * 2 / 3);
            canvas.drawPath(path, mPaint);
        }
    }
}
