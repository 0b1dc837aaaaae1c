package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标题栏的返回箭头 "<", 颜色可以随主题设置.
 */
public class LeftArrowView extends View {

    private Paint mPaint;

    public LeftArrowView(Context context) {
        super(context);
        init();
    }

    public LeftArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param color 颜色字符串, 如 "#ffffff"; 无法解析时保持原色.
     */
    public void setColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            mPaint.setColor(Color.parseColor(color.trim()));
            invalidate();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()) / 4f;
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        Path path = new Path();
        path.moveTo(cx + size / 2, cy - size);
        path.lineTo(cx - size / 2, cy);
        path.lineTo(cx + size / 2, cy + size);
        canvas.drawPath(path, mPaint);
    }
}
