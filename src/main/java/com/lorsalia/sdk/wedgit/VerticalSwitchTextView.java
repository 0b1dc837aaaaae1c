package com.lorsalia.sdk.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 垂直轮播文字：一条文字停留一段时间后向上滑出，下一条从下方滑入，循环显示。
 */
public class VerticalSwitchTextView extends TextView {

    /** How long each text stays, in ms. */
    private static final long IDLE_DURATION = 3000;
    /** How long half a switch (sliding out, or sliding in) takes, in ms. */
    private static final long SWITCH_DURATION = 250;

    private List<String> mContents = new ArrayList<>();
    private int mCurIndex = 0;

    public VerticalSwitchTextView(Context context) {
        super(context);
    }

    public VerticalSwitchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSwitchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the first text at once and, when there are several, cycles through them.
     */
    public void setTextContent(ArrayList<String> contents) {
        stopSwitch();
        mContents = contents != null ? contents : new ArrayList<String>();
        mCurIndex = 0;
        setTranslationY(0);
        setAlpha(1f);
        setText(mContents.isEmpty() ? "" : mContents.get(0));
        startSwitch();
    }

    private void startSwitch() {
        if (mContents.size() > 1 && isAttachedToWindow()) {
            postDelayed(mSwitchRunnable, IDLE_DURATION);
        }
    }

    private void stopSwitch() {
        removeCallbacks(mSwitchRunnable);
        animate().cancel();
    }

    private final Runnable mSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            final float distance = getHeight() / 2f;
            animate().translationY(-distance).alpha(0f).setDuration(SWITCH_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mCurIndex = (mCurIndex + 1) % mContents.size();
                            setText(mContents.get(mCurIndex));
                            setTranslationY(distance);
                            animate().translationY(0).alpha(1f).setDuration(SWITCH_DURATION)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            startSwitch();
                                        }
                                    });
                        }
                    });
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startSwitch();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSwitch();
        super.onDetachedFromWindow();
    }
}
