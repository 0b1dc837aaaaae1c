package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 饱和度/明度选择框：横向为饱和度(0~1)，纵向为明度(1~0)，背景按当前色相绘制。
 * 选中的颜色（不透明）交给OnColorSelectedListener。
 */
public class SatValPicker extends View {
    private OnColorSelectedListener listener;
    private float hue = 0f;
    private float saturation = 1f;
    private float value = 1f;
    private boolean canUpdateHexVal = true;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnColorSelectedListener {
        void onColorSelected(int color, String colorHex);
    }

    public SatValPicker(Context context) {
        this(context, null);
    }

    public SatValPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SatValPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public boolean isCanUpdateHexVal() {
        return canUpdateHexVal;
    }

    public void setCanUpdateHexVal(boolean canUpdateHexVal) {
        this.canUpdateHexVal = canUpdateHexVal;
    }

    /**
     * 换了色相：重画并给出当前颜色
     */
    public void refreshSatValPicker(float hue) {
        this.hue = hue;
        invalidate();
        notifyColor();
    }

    public void setSaturationAndValue(float saturation, float value, boolean notify) {
        this.saturation = saturation;
        this.value = value;
        invalidate();
        if (notify) {
            notifyColor();
        }
    }

    private void notifyColor() {
        if (listener != null) {
            int color = Color.HSVToColor(new float[] { hue, saturation, value });
            listener.onColorSelected(color, String.format("#%06X", 0xFFFFFF & color));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        Shader valueShader = new LinearGradient(0, 0, 0, height, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader satShader = new LinearGradient(0, 0, width, 0, Color.WHITE, Color.HSVToColor(new float[] { hue, 1f, 1f }),
                Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(valueShader, satShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, width, height, paint);
        canvas.drawCircle(saturation * width, (1 - value) * height, 8 * getResources().getDisplayMetrics().density, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(true);
                saturation = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
                value = Math.max(0f, Math.min(1f, 1 - event.getY() / getHeight()));
                invalidate();
                notifyColor();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
