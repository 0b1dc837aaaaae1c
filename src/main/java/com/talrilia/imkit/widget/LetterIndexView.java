package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条. 手指按住或滑动到某个字母时, 在提示框中显示该字母并回调它.
 */
public class LetterIndexView extends View {

    public interface UpdateListView {
        void updateListView(String currentChar);
    }

    private String[] mLetters = new String[0];
    private UpdateListView mListener;
    private TextView mDialog;
    private int mChoose = -1;
    private Paint mPaint;

    public LetterIndexView(Context context) {
        super(context);
        init();
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * 触摸时显示当前字母的提示框.
     */
    public void setTextViewDialog(TextView dialog) {
        mDialog = dialog;
    }

    public void setUpdateListViewListener(UpdateListView listener) {
        mListener = listener;
    }

    public void setLetters(String[] letters) {
        mLetters = letters == null ? new String[0] : letters;
        mChoose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.length == 0) {
            return;
        }
        float itemHeight = getHeight() / (float) mLetters.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mLetters.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#2A7CE8") : Color.parseColor("#666666"));
            float y = itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mLetters[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.length == 0) {
            return super.onTouchEvent(event);
        }
        int index = (int) (event.getY() / getHeight() * mLetters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mDialog != null) {
                    mDialog.setVisibility(View.GONE);
                }
                invalidate();
                break;
            default:
                if (index >= 0 && index < mLetters.length && index != mChoose) {
                    mChoose = index;
                    if (mDialog != null) {
                        mDialog.setText(mLetters[index]);
                        mDialog.setVisibility(View.VISIBLE);
                    }
                    if (mListener != null) {
                        mListener.updateListView(mLetters[index]);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }
}
