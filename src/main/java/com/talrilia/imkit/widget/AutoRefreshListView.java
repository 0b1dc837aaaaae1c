package com.talrilia.imkit.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * 滑到顶部或底部时自动请求加载更多的 ListView.
 * 加载中在对应一端显示进度条, 调用 {@link #onRefreshComplete(int, int, boolean)} 结束.
 */
public class AutoRefreshListView extends ListView {

    public enum Mode {
        START, END, BOTH
    }

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    private Mode mMode = Mode.START;
    private OnRefreshListener mRefreshListener;
    private OnScrollListener mOuterScrollListener;
    private boolean mRefreshing;
    private boolean mNoMoreFromStart;
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;

    public AutoRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mHeaderLayout = createProgressLayout(context);
        mFooterLayout = createProgressLayout(context);
        addHeaderView(mHeaderLayout, null, false);
        addFooterView(mFooterLayout, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOuterScrollListener != null) {
                    mOuterScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOuterScrollListener != null) {
                    mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                checkRefresh(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    private LinearLayout createProgressLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        layout.setPadding(0, padding, 0, padding);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        layout.addView(progressBar);
        progressBar.setVisibility(View.GONE);
        return layout;
    }

    private void showProgress(LinearLayout layout, boolean show) {
        layout.getChildAt(0).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void checkRefresh(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mRefreshing || mRefreshListener == null || getAdapter() == null) {
            return;
        }
        // Only a list taller than the screen can be scrolled to an end, so a partly filled list
        // never triggers a load by itself.
        if (visibleItemCount >= totalItemCount) {
            return;
        }
        if ((mMode == Mode.END || mMode == Mode.BOTH) && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mRefreshing = true;
            showProgress(mFooterLayout, true);
            mRefreshListener.onRefreshFromEnd();
        } else if ((mMode == Mode.START || mMode == Mode.BOTH) && firstVisibleItem == 0 && !mNoMoreFromStart) {
            mRefreshing = true;
            showProgress(mHeaderLayout, true);
            mRefreshListener.onRefreshFromStart();
        }
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOuterScrollListener = l;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * 结束加载: 隐藏进度条, 之后滑到一端时可以再次加载; 从顶部加载到的少于请求的条数时, 顶部不再加载.
     *
     * @param count        本次加载到的条数.
     * @param requestCount 本次请求的条数.
     * @param needScroll   从顶部加载时, 是否把列表定位到新加载的最后一条.
     */
    public void onRefreshComplete(final int count, final int requestCount, final boolean needScroll) {
        // 调用方可能在加载数据的工作线程里结束加载：界面的改动交给界面线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    onRefreshComplete(count, requestCount, needScroll);
                }
            });
            return;
        }
        boolean fromStart = mHeaderLayout.getChildAt(0).getVisibility() == View.VISIBLE;
        mRefreshing = false;
        if (fromStart && count < requestCount) {
            mNoMoreFromStart = true;
        }
        showProgress(mHeaderLayout, false);
        showProgress(mFooterLayout, false);
        if (fromStart && needScroll && count > 0) {
            setSelection(count);
        }
    }
}
