package com.zalmevel.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import weaver.fw.com.weaverlibrary.R;

/**
 * 下拉刷新的ListView：在列表顶部往下拉，头部出现“下拉刷新”，拉过一定距离后松开进入刷新状态并回调
 * OnRefreshListener.onRefresh()；数据回来后调用onRefreshComplete()收起头部。
 * 也可以用onRefreshStart()+onRefresh()从代码里发起一次刷新。
 */
public class RefreshableListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private OnRefreshListener mRefreshListener;
    private LinearLayout mHeaderLayout;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    private int mHeaderHeight;
    private int mState = STATE_DONE;
    private float mStartY = -1;

    public RefreshableListView(Context context) {
        super(context);
        initHeader(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
    }

    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initHeader(Context context) {
        mHeaderHeight = dp(50);
        mHeaderLayout = new LinearLayout(context);
        mHeaderLayout.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderLayout.addView(mHeaderProgress);
        mHeaderText = new TextView(context);
        mHeaderText.setPadding(dp(8), 0, 0, 0);
        mHeaderText.setGravity(Gravity.CENTER_VERTICAL);
        mHeaderText.setHeight(mHeaderHeight);
        mHeaderLayout.addView(mHeaderText);
        addHeaderView(mHeaderLayout, null, false);
        setHeaderPadding(-mHeaderHeight);
    }

    /** 头部的上内边距：-mHeaderHeight时整个头部藏起来 */
    private void setHeaderPadding(int top) {
        mHeaderLayout.setPadding(0, top, 0, 0);
    }

    private void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_PULL:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText(R.string.pull_to_refresh_pull_label);
                break;
            case STATE_RELEASE:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText(R.string.pull_to_refresh_release_label);
                break;
            case STATE_REFRESHING:
                mHeaderProgress.setVisibility(View.VISIBLE);
                mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
                setHeaderPadding(0);
                break;
            default:
                mHeaderProgress.setVisibility(View.GONE);
                setHeaderPadding(-mHeaderHeight);
                break;
        }
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** 只把头部显示成刷新中，不回调 */
    public void onRefreshStart() {
        setState(STATE_REFRESHING);
        setSelection(0);
    }

    /** 回调刷新监听 */
    public void onRefresh() {
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /** 刷新结束，收起头部 */
    public void onRefreshComplete() {
        setState(STATE_DONE);
    }

    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        return first == null || first.getTop() >= getPaddingTop() - mHeaderHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_REFRESHING) {
                    break;
                }
                if (mStartY < 0 && isAtTop()) {
                    mStartY = ev.getY();
                }
                if (mStartY >= 0) {
                    // 手指移动距离的一半作为头部露出的高度
                    int pulled = (int) ((ev.getY() - mStartY) / 2);
                    if (pulled > 0) {
                        setState(pulled >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
                        setHeaderPadding(pulled - mHeaderHeight);
                        setSelection(0);
                        return true;
                    } else if (mState != STATE_DONE) {
                        setState(STATE_DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mStartY = -1;
                if (mState == STATE_RELEASE) {
                    setState(STATE_REFRESHING);
                    onRefresh();
                } else if (mState == STATE_PULL) {
                    setState(STATE_DONE);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
