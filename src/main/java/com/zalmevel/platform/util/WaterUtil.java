/*
 * Tiles a tilted text watermark across a canvas, with each block made from the Watermark's list of
 * lines and `${date}` and `${time}` filled in from the current clock. Blocks repeat in rows and
 * columns that start left of the canvas and run past its right and bottom edges. The caller's
 * spacing defaults apply only where the Watermark's own spacing values fall below their
 * thresholds. Canvas state is saved before drawing and restored afterwards, even when drawing
 * throws.
 */
package com.zalmevel.platform.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;

import com.zalmevel.platform.bean.WaterContent;
import com.zalmevel.platform.bean.Watermark;

import java.util.Calendar;

public class WaterUtil {
    /**
     * @param canvas             画布
     * @param paint              画笔
     * @param warterMart         水印的bean
     * @param canvasWidth        画布的宽
     * @param canvasHeight       画布的高
     * @param isShowWaterMark    是否显示水印
     * @param offsetTop          水印绘制的Y轴起始点
     * @param lineOffice         默认的行间隔
     * @param density_val        默认的列间隔
     * @param water_line_offset  行间距（未使用）
     */
    public static void drawWater(Canvas canvas, TextPaint paint, Watermark warterMart, float canvasWidth, float canvasHeight, boolean isShowWaterMark, int offsetTop, int lineOffice, int density_val, int water_line_offset) {
        // Returns before save, so nothing is saved or restored while the watermark is hidden.
        if (!isShowWaterMark) {
            return;
        }
        // Matched by the restore after the catch, so an exception thrown mid-rotation still leaves
        // the caller's canvas matrix as it was.
        canvas.save();
        try {
            boolean shouldOffet = true;
            //获取当前系统日期和时间
            final Calendar instance = Calendar.getInstance();
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH) + 1;
            int day = instance.get(Calendar.DAY_OF_MONTH);
            int hour = instance.get(Calendar.HOUR_OF_DAY);
            // Hour and minute are zero-padded (9 and 5 give "09:05"), but month and day in date
            // are not.
            String hour_str = hour < 10 ? "0" + hour : "" + hour;
            int minute = instance.get(Calendar.MINUTE);
            String minute_str = minute < 10 ? "0" + minute : "" + minute;
            String time = hour_str + ":" + minute_str;
            String date = year + "-" + month + "-" + day;
            //水印每行之间的间距
            int default_spacing_val = 10;
            // Row gap: a Watermark value of 30 or more is multiplied by 4 (40 gives 160), and
            // anything lower falls back to the caller's lineOffice.
            int spacing_h_val_file = warterMart.spacing_h_val >= 30 ? warterMart.spacing_h_val * 4 : lineOffice;
            // Column gap follows the same rule, falling back to density_val, which the views set
            // from the Watermark's density level.
            int spacing_v_val_file = warterMart.spacing_v_val >= 30 ? warterMart.spacing_v_val * 4 : density_val;
            // Gap added above each line and after it within a block; values under 10 are raised to
            // 10.
            int spacing_val_file = warterMart.spacing_val >= 10 ? warterMart.spacing_val : default_spacing_val;
            //一组水印的高度
            int recHeight = 0;
            // The row step is recHeight plus the row gap; recHeight is 0 for the first row, so
            // with an empty line list the step is the row gap alone.
            for (int i = offsetTop; i <= canvasHeight + 750; i += recHeight + spacing_h_val_file) {
                //绘制的起点X位移
                for (int j = -500; j < canvasWidth + 1200; j += canvasWidth / 3 + spacing_v_val_file) {
                    Rect bounds_water = new Rect();
                    //绘制的起点Y位移
                    int offsetY = 0;
                    for (int k = 0; k < warterMart.waterContentList.size(); k++) {
                        WaterContent waterContent = warterMart.waterContentList.get(k);
                        String content_val = waterContent.content_val;
                        // The text size goes onto the caller's paint, so the paint keeps the last
                        // line's size after the call.
                        paint.setTextSize(waterContent.font_size);
                        //替换水印内容中的时间字符串为指定内容
                        content_val = content_val.replace("${date}", date);
                        content_val = content_val.replace("${time}", time);
                        Rect rec = new Rect();
                        String nowString = content_val;
                        paint.getTextBounds(nowString, 0, nowString.length(), rec);
                        //第一行的X轴起点
                        int offsetX = 0;
                        //除了第一行，其他行都要根据第一行的文字长度来设置居中的起点
                        if (k == 0) {
                            bounds_water = rec;
                        } else {
                            offsetX = (bounds_water.right - bounds_water.left - (rec.right - rec.left)) / 2;
                        }
                        float x = offsetX + j;
                        float y = i + offsetY + spacing_val_file;
                        if (!shouldOffet) {
                            x -= 150;
                        }
                        // Rotates 345 degrees about the line's own start point, so the text tilts
                        // without moving its anchor; undoing the rotation straight after means the
                        // next line starts from an unrotated canvas.
                        canvas.rotate(360 - 15f, x, y);
                        canvas.drawText(nowString, x, y, paint);
                        canvas.rotate(-(360 - 15f), x, y);
                        offsetY += (rec.bottom - rec.top) + spacing_val_file;
                        // Only the first line of the first block sets recHeight (its height plus
                        // spacing_val_file), so later blocks never change the row step.
                        if (recHeight == 0) {
                            recHeight = offsetY;
                        }
                    }
                }
                shouldOffet = !shouldOffet;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restore();
    }
}
