package com.talrilia.imkit.widget.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.talrilia.imkit.widget.MoreActionLayout;

import java.util.List;

/**
 * 多选消息时的底部操作栏: 在给定容器中放一个 {@link MoreActionLayout}, 每个操作一个按钮.
 */
public class MoreClickAdapter {

    private MoreActionLayout moreActionLayout;

    public void bindView(ViewGroup viewGroup, Fragment fragment, List<IClickActions> actions) {
        if (moreActionLayout == null) {
            moreActionLayout = new MoreActionLayout(viewGroup.getContext());
            moreActionLayout.setFragment(fragment);
            moreActionLayout.addActions(actions);
            viewGroup.removeAllViews();
            viewGroup.addView(moreActionLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        moreActionLayout.setVisibility(View.VISIBLE);
    }

    public void hideMoreActionLayout() {
        if (moreActionLayout != null) {
            moreActionLayout.setVisibility(View.GONE);
        }
    }
}
