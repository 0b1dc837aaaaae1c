/*
 * Draws a pill-shaped button whose fill grows from the left to show progress, with centred text on
 * top. Each onDraw builds a fresh bitmap in three steps: the progress rectangle, then the pill
 * background blended with DST_ATOP, then the text. The blend shows the progress colour only where
 * the pill is, and the pill colour on the rest. setProgress, setText and setBtnClickable change
 * fields and call invalidate, and the size comes from the last onMeasure.
 */
package com.lorsalia.sdk.wedgit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带进度条的按钮ImageView
 */

public class ProgressImageView extends View {

    // 背景图的颜色
    private String normalColor = "#f2f2f2";
    // 进度的颜色
    private String progressColor = "#00a0e9";
    // 当前显示的文字
    private String currentText = "";
    private String mTextColor = "#FFFFFF";
    private int mTextSize = 41;
    private int mWidth;// 控件的宽度
    private int mHeight;// 控件的高度
    private Paint mPaint;// 画笔
    /**
     * Width of the progress fill in pixels. setProgress derives it from a percent of mWidth.
     */
    private int currentWidth = 0;// 当前进度宽的px

    public ProgressImageView(Context context) {
        this(context, null);

    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();

    }

    private void init() {

        mPaint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the sizes straight from the measure specs, and every bitmap and the progress width
        // are based on them.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Builds a new bitmap on each draw, so any change to the fields shows after invalidate.
        canvas.drawBitmap(createImage(), 0, 0, null);

    }

    private Bitmap createImage() {

        Bitmap bm = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bm);

        // 进度图的绘制
        mPaint.reset();// 重置
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor(progressColor));// 画笔的颜色
        // Draws the progress first so it is the destination in the blend below. A currentWidth of
        // 0 draws nothing.
        mCanvas.drawRect(0, 0, currentWidth, mHeight, mPaint);// 开始画预览的长方形目标的图

        // 取两层绘制交集。显示上层。
        mPaint.reset();// 重置
        mPaint.setAntiAlias(true);
        // 设置遮罩类型---设置图层的模式
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        // DST_ATOP keeps the alpha of the source pill, so nothing shows outside the pill. Inside
        // it, opaque progress pixels keep the progress colour and the pill colour fills the rest.
        // Example: at 40% of a 300 px wide view, pixels 0 to 120 show progress and the rest show
        // normalColor.
        mCanvas.drawBitmap(createBgImage(), 0, 0, mPaint);

        // 显示文字
        mPaint.reset();// 重置

        mPaint.setStrokeWidth(1);// 设置画笔粗细

        mPaint.setColor(Color.parseColor(mTextColor));
        mPaint.setTextSize(mTextSize);// 设置文字大小
        mPaint.setAntiAlias(true);// 设置抗锯齿
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();

        Rect mRect = new Rect(0, 0, mWidth, mHeight);
        // Centres the text vertically. Example: height 100, top -40 and bottom 10 give (100 + 0 -
        // 10 + 40) / 2 = 65, so the glyphs span 25 to 75, centred on 50.
        int baseline = (mRect.bottom + mRect.top - fontMetrics.bottom - fontMetrics.top) / 2;// 计算字体居中
        mCanvas.drawText(currentText, mRect.centerX(), baseline, mPaint);
        return bm;
    }

    private Bitmap createBgImage() {

        Bitmap bm = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bm);

        Paint bgPaint = new Paint();

        // 底图
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor(normalColor));
        // Insets the rectangle by half the height on each side, and the circles below add round
        // ends. Example: 300 by 60 gives a rectangle from 30 to 270 and circles of radius 30
        // centred at x 30 and x 270, so the pill covers 0 to 300.
        Rect rect = new Rect(mHeight / 2, 0, mWidth - mHeight / 2, mHeight);// 在圆角矩形中画矩形
        mCanvas.drawCircle(rect.left, (rect.top + rect.bottom) / 2, (rect.bottom - rect.top) / 2, bgPaint);
        mCanvas.drawCircle(rect.right, (rect.top + rect.bottom) / 2, (rect.bottom - rect.top) / 2, bgPaint);
        mCanvas.drawRect(rect, bgPaint);

        return bm;
    }

    /**
     * 设置进度条进度
     *
     * @param percent： 进度
     */
    public void setProgress(int percent) {
        // Multiplies before dividing so integer division keeps precision. Example: a 300 px width
        // at 33 gives 9900 / 100 = 99. A percent above 100 gives a width past the pill, and the
        // blend clips it to the pill.
        this.currentWidth = (mWidth) * percent / 100;// 转换为px值
        invalidate();
    }

    /**
     * 设置进度文字
     */
    public void setText(String text) {
        this.currentText = text;
        invalidate();
    }

    /**
     * 设置进度条可点击的样式
     *
     * @param clickable 是否可点击
     */
    public void setBtnClickable(boolean clickable) {

        // Changes only the background and text colours. progressColor stays the same in both
        // states.
        if (clickable) {
            // 可点击
            normalColor = "#418ad3";
            mTextColor = "#ffffff";
        } else {
            // 不可点击。颜色暗化处理
            normalColor = "#f2f2f2";
            mTextColor = "#cecece";

        }

        // Updates the enabled state along with the colours, and invalidate redraws at once with
        // the new colours.
        setEnabled(clickable);
        invalidate();
    }

}
