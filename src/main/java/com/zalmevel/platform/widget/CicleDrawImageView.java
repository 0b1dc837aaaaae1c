package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形色块（选气泡颜色）：颜色取自布局里的 android:background（纯色），选中时外面画一圈描边
 */
public class CicleDrawImageView extends ImageView {
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CicleDrawImageView(Context context) {
        this(context, null);
    }

    public CicleDrawImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CicleDrawImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = Color.WHITE;
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            color = ((ColorDrawable) background).getColor();
            setBackground(null);
        }
        fillPaint.setColor(color);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#017afd"));
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ringWidth = ringPaint.getStrokeWidth();
        float radius = Math.min(cx, cy) - ringWidth * 2;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (isSelected()) {
            canvas.drawCircle(cx, cy, Math.min(cx, cy) - ringWidth / 2, ringPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }
}
