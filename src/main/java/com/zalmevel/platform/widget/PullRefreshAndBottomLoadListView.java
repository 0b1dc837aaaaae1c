package com.zalmevel.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import weaver.fw.com.weaverlibrary.R;

/**
 * 下拉刷新、滑到底部自动加载更多的ListView。setHasNext(true)时滑到最后一条会显示底部的“正在加载”并回调
 * OnLoadMoreListener.loadMore()，loadMore抛出的异常交给OnLoadMoreDataListenerException；
 * 下一次setHasNext或onRefreshComplete结束这次加载。
 */
public class PullRefreshAndBottomLoadListView extends RefreshableListView {

    public interface OnLoadMoreListener {
        void loadMore();
    }

    public interface OnLoadMoreDataListenerException {
        void moreDataException(Exception e);
    }

    private OnLoadMoreListener mLoadMoreListener;
    private OnLoadMoreDataListenerException mLoadMoreException;
    private boolean mHasNext = true;
    private boolean mLoadingMore;
    private LinearLayout mFooterLayout;

    public PullRefreshAndBottomLoadListView(Context context) {
        super(context);
        initFooter(context);
    }

    public PullRefreshAndBottomLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public PullRefreshAndBottomLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    private void initFooter(Context context) {
        mFooterLayout = new LinearLayout(context);
        mFooterLayout.setGravity(Gravity.CENTER);
        mFooterLayout.setPadding(0, dp(8), 0, dp(8));
        mFooterLayout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setPadding(dp(8), 0, 0, 0);
        text.setText(R.string.pull_to_refresh_refreshing_label);
        mFooterLayout.addView(text);
        mFooterLayout.setVisibility(View.GONE);
        addFooterView(mFooterLayout, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMoreIfCan();
                }
            }
        });
    }

    private void loadMoreIfCan() {
        if (!mHasNext || mLoadingMore || isRefreshing() || mLoadMoreListener == null || getAdapter() == null) {
            return;
        }
        mLoadingMore = true;
        mFooterLayout.setVisibility(View.VISIBLE);
        try {
            mLoadMoreListener.loadMore();
        } catch (Exception e) {
            endLoadMore();
            if (mLoadMoreException != null) {
                mLoadMoreException.moreDataException(e);
            }
        }
    }

    private void endLoadMore() {
        mLoadingMore = false;
        mFooterLayout.setVisibility(View.GONE);
    }

    /** 是否还有下一页：没有时滑到底部不再加载 */
    public void setHasNext(boolean hasNext) {
        mHasNext = hasNext;
        endLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreDataListenerException(OnLoadMoreDataListenerException listener) {
        mLoadMoreException = listener;
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        endLoadMore();
    }
}
