package com.talrilia.imkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListView;

import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.util.WaterUtil;

/**
 * 在列表内容之上铺满水印文字的 ListView.
 */
public class WaterMarkListView extends ListView {

    private TextPaint paint = new TextPaint();
    private int offsetTop = 30;
    private int lineOffice = 220;
    private int density_val = 180;
    private boolean isShowWaterMark;
    private Watermark warterMart;

    public WaterMarkListView(Context context) {
        super(context);
        init();
    }

    public WaterMarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterMarkListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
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
