/*
 * A RelativeLayout that, while isShowWaterMark is true, draws a two-line watermark over its
 * children: a fixed text, with the date captured at construction centred beneath it. The whole
 * canvas is rotated 345 degrees about the layout's centre once. Rows and columns of this pair are
 * then tiled from left of the layout to past its right and bottom edges, with alternate rows
 * shifted left. Unlike the WebView classes, it uses neither WaterUtil nor a Watermark.
 */
package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalmevel.platform.util.StringUtil;

import java.util.Calendar;

import weaver.fw.com.weaverlibrary.R;

public class WaterRelativeLayout extends RelativeLayout {


    /**
     * Set once in init to year-month-day without zero padding, so the drawn date stays the one
     * from construction.
     */
    private String time = "";
    private int offsetTop = 30;
    //一行占的像素个数
    private int lineOffice = 220;
    /**
     * Reset to true at the start of each draw so the stagger pattern is identical on every frame.
     */
    private boolean shouldOffetRight = true;
    private boolean isShowWaterMark = false;
    private String waterMarkContent = "webview 水印";
    private TextPaint paint = new TextPaint();
    //旋转角度
    public Matrix matrix = new Matrix();
    //水印内容与日期之间的间距
    private int water_line_offset;

    public WaterRelativeLayout(Context context) {
        super(context);
        init();
    }

    public WaterRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // time is empty only on the first init, so the date and paint setup run once per instance.
        if (StringUtil.isEmpty(time)) {
            final Calendar instance = Calendar.getInstance();
            time = instance.get(Calendar.YEAR) + "-" + (instance.get(Calendar.MONTH) + 1) + "-" + instance.get(Calendar.DAY_OF_MONTH);
            water_line_offset = getResources().getDimensionPixelSize(R.dimen.water_line_offset);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#ddd8d8d8"));
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rc_conversation_item_data_size));
            matrix.setRotate(-15);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isShowWaterMark && waterMarkContent != null) {
            canvas.save();
            try {
                shouldOffetRight = true;
                float width = getWidth();
                // One rotation about the centre covers the whole grid and is undone by the restore
                // below.
                canvas.rotate(345, width / 2, getHeight() / 2.0F);
                Rect rec1 = new Rect();
                Rect rec2 = new Rect();
                paint.getTextBounds(waterMarkContent, 0, waterMarkContent.length(), rec1);
                paint.getTextBounds(time, 0, time.length(), rec2);
                // Rows run from offsetTop to 1250 px below the height, spaced lineOffice (220)
                // apart.
                for (int offsetY = offsetTop; offsetY <= getHeight() + 1250; offsetY += lineOffice) {
                    // The column step is two fifths of the width; for width 1000, columns start at
                    // -800, -400, 0, 400, 800, 1200 and 1600.
                    for (int i = -800; i < width + 800; i += width * 2 / 5) {
                        float contentOffset = 0;
                        // Both widths come out the same on every pass, since neither the paint nor
                        // the strings change inside the loop.
                        final float measureText = paint.measureText(waterMarkContent);
                        final float measureText1 = paint.measureText(time);
                        if (measureText > measureText1) {
                            // Half of the text's extra width over the date; widths of 300 and 200
                            // give 50.
                            contentOffset = (measureText - measureText1) / 2;
                        }
                        if (shouldOffetRight) {
                            canvas.drawText(waterMarkContent, i, offsetY, paint);
                            // The date's x is i plus the bounds-width difference minus
                            // contentOffset, so for 300 and 200 it lands at i + 50, centred under
                            // the text; its baseline sits one text height plus water_line_offset
                            // lower.
                            canvas.drawText(time, i + rec1.width() - rec2.width() - contentOffset, offsetY + rec1.height() + water_line_offset, paint);
                        } else {
                            canvas.drawText(waterMarkContent, i - 150, offsetY, paint);
                            canvas.drawText(time, i - 150 + rec1.width() - rec2.width() - contentOffset, offsetY + rec1.height() + water_line_offset, paint);
                        }
                    }
                    shouldOffetRight = !shouldOffetRight;
                }
            } catch (Exception e) {
                // A failure is only logged, and the restore below still runs.
                e.printStackTrace();
            }
            canvas.restore();
        }
    }
}
