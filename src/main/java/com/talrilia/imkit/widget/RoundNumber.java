package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 红色圆底上的未读数. 0 时不显示, 超过 99 显示 "99+".
 */
public class RoundNumber extends View {

    private Paint mCirclePaint;
    private Paint mTextPaint;
    private int mMessage;

    public RoundNumber(Context context) {
        super(context);
        init();
    }

    public RoundNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.parseColor("#F43530"));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public void setMessage(int message) {
        mMessage = message;
        setVisibility(message > 0 ? VISIBLE : GONE);
        invalidate();
    }

    public int getMessage() {
        return mMessage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMessage <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, Math.min(cx, cy), mCirclePaint);
        String text = mMessage > 99 ? "99+" : String.valueOf(mMessage);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
