package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 色相条：进度0~360为色相（度），背景为色相渐变；setHue把色相交给OnHuePickedListener
 */
public class HuePicker extends SeekBar {
    private OnHuePickedListener listener;

    public interface OnHuePickedListener {
        void onPicked(float hue);
    }

    public HuePicker(Context context) {
        this(context, null);
    }

    public HuePicker(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public HuePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
        }
        GradientDrawable track = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        track.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setProgressDrawable(track);
    }

    public void setOnHuePickedListener(OnHuePickedListener listener) {
        this.listener = listener;
    }

    public void setHue(int hue) {
        if (listener != null) {
            listener.onPicked(hue);
        }
    }
}
