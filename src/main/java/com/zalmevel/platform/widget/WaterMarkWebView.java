/*
 * A platform android.webkit.WebView that paints the tilted watermark on top of its page each time
 * it draws. The constructors set up the paint, and setWarterMart stores the Watermark and
 * visibility, maps its density level to a column gap and requests a redraw. draw then hands
 * everything to WaterUtil.drawWater, bounding rows by four times the content height.
 */
package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.util.WaterUtil;

import weaver.fw.com.weaverlibrary.R;

public class WaterMarkWebView extends WebView {

    /**
     * WaterUtil sets this paint's text size per line, so the init size is replaced once lines are
     * drawn.
     */
    private TextPaint paint = new TextPaint();
    //旋转角度
    public Matrix matrix = new Matrix();
    //水印绘制的Y轴起始点
    private int offsetTop = 30;
    //一行占的像素高度
    private int lineOffice = 220;
    /**
     * Column gap passed to WaterUtil; it only takes effect when the Watermark's spacing_v_val is
     * under 30.
     */
    private int density_val = 180;
    public boolean isShowWaterMark;
    //水印实体类
    private Watermark warterMart;
    //行间距
    private int water_line_offset;

    public WaterMarkWebView(Context context) {
        super(context);
        init();
    }

    public WaterMarkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterMarkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        if (water_line_offset == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#40d8d8d8"));
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rc_conversation_item_data_size));
            matrix.setRotate(-15);
            water_line_offset = getResources().getDimensionPixelSize(R.dimen.water_line_offset);
        }
    }

    /**
     * 设置水印显示的开关
     */
    public void isShowWaterMark(boolean isShowWaterMark) {
        this.isShowWaterMark = isShowWaterMark;
        // Invalidating requests a redraw so the changed flag takes effect.
        invalidate();
    }

    public void setWarterMart(Watermark warterMart, boolean isShowWaterMark) {
        this.warterMart = warterMart;
        // With a null Watermark, the earlier visibility and density stay and no redraw is
        // requested.
        if (this.warterMart != null) {
            this.isShowWaterMark = isShowWaterMark;
            // Only 2 and 3 narrow the column spacing; other values use the default of 180.
            if (this.warterMart.density_val == 2) {
                density_val = 120;
            } else if (this.warterMart.density_val == 3) {
                density_val = 60;
            } else {
                density_val = 180;
            }
            invalidate();
        }
    }

    public Watermark getWarterMart() {
        return warterMart;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after the page keeps the watermark above the web content.
        super.draw(canvas);
        // Rows are bounded by four times getContentHeight() rather than getHeight().
        WaterUtil.drawWater(canvas, paint, warterMart, getWidth(), getContentHeight() * 4, isShowWaterMark, offsetTop, lineOffice, density_val, water_line_offset);
    }
}
