package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.util.WaterUtil;

import weaver.fw.com.weaverlibrary.R;

/**
 * 带水印的LinearLayout（如聊天设置页）：水印画在内容上面或子View下面（isWaterOnTop）
 */
public class WaterLinelayout extends LinearLayout {

    private TextPaint paint = new TextPaint();
    //水印绘制的Y轴起始点
    private int offsetTop = 30;
    //一行占的像素高度
    private int lineOffice = 220;
    private int density_val = 180;
    public boolean isShowWaterMark;
    //水印实体类
    private Watermark warterMart;
    //行间距
    private int water_line_offset;
    //水印是否画在内容上面
    private boolean isWaterOnTop = false;

    public WaterLinelayout(Context context) {
        super(context);
        init();
    }

    public WaterLinelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterLinelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#40d8d8d8"));
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rc_conversation_item_data_size));
        water_line_offset = getResources().getDimensionPixelSize(R.dimen.water_line_offset);
        setWillNotDraw(false);
    }

    /**
     * 水印画在内容上面(true)还是下面(false)
     */
    public void isWaterOnTop(boolean isWaterOnTop) {
        this.isWaterOnTop = isWaterOnTop;
        invalidate();
    }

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

    private void drawWater(Canvas canvas) {
        if (warterMart != null) {
            WaterUtil.drawWater(canvas, paint, warterMart, getWidth(), getHeight(), isShowWaterMark, offsetTop, lineOffice, density_val, water_line_offset);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!isWaterOnTop) {
            drawWater(canvas);
        }
        super.dispatchDraw(canvas);
        if (isWaterOnTop) {
            drawWater(canvas);
        }
    }
}
