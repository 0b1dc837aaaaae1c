package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.util.WaterUtil;

/**
 * 在内容之上铺满水印文字的布局(图片预览等界面).
 */
public class WaterView extends FrameLayout {

    private TextPaint paint = new TextPaint();
    private int offsetTop = 30;
    private int lineOffice = 220;
    private int density_val = 180;
    private boolean isShowWaterMark;
    private Watermark warterMart;

    public WaterView(Context context) {
        super(context);
        init();
    }

    public WaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#40d8d8d8"));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * @param warterMart      水印配置.
     * @param isShowWaterMark 是否显示水印.
     */
    public void setWarterMart(Watermark warterMart, boolean isShowWaterMark) {
        this.warterMart = warterMart;
        if (this.warterMart != null) {
            this.isShowWaterMark = isShowWaterMark;
            // Density 2 and 3 bring the columns closer together.
            if (this.warterMart.density_val == 2) {
                density_val = 120;
            } else if (this.warterMart.density_val == 3) {
                density_val = 60;
            }
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (warterMart != null) {
            WaterUtil.drawWater(canvas, paint, warterMart, getWidth(), getHeight(), isShowWaterMark, offsetTop, lineOffice, density_val, 0);
        }
    }
}
