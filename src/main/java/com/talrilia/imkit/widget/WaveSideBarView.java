package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边字母索引条. 触摸到的字母放大并向左突出显示, 同时回调该字母.
 */
public class WaveSideBarView extends View {

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    private List<String> mLetters = new ArrayList<>();
    private OnTouchLetterChangeListener mListener;
    private int mChoose = -1;
    private Paint mPaint;
    private float mTextSize;

    public WaveSideBarView(Context context) {
        super(context);
        init();
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    public void setLetters(List<String> letters) {
        mLetters = letters == null ? new ArrayList<String>() : letters;
        mChoose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mLetters.size();
        if (count == 0) {
            return;
        }
        float itemHeight = getHeight() / (float) count;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            boolean chosen = i == mChoose;
            mPaint.setTextSize(chosen ? mTextSize * 2 : mTextSize);
            mPaint.setColor(chosen ? Color.parseColor("#2A7CE8") : Color.parseColor("#666666"));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float x = getWidth() - 12 * density - (chosen ? 30 * density : 0);
            float y = itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mLetters.get(i), x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = mLetters.size();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        // Only the strip along the right edge starts a touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() < getWidth() - 40 * getResources().getDisplayMetrics().density) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * count);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                break;
            default:
                if (index >= 0 && index < count && index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChange(mLetters.get(index));
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }
}
