package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 底部带一条分隔线的 TextView, 用作列表的行(如常用语).
 */
public class BottomTextView extends TextView {

    private Paint mLinePaint;

    public BottomTextView(Context context) {
        super(context);
        init();
    }

    public BottomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.parseColor("#e5e5e5"));
        mLinePaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - 1;
        canvas.drawLine(getPaddingLeft(), y, getWidth(), y, mLinePaint);
    }
}
