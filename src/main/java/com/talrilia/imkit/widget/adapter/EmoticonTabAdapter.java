package com.talrilia.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板: 上面是当前表情页, 下面一排是各个表情包的标签, 点标签切换表情页.
 */
public class EmoticonTabAdapter {

    /**
     * 一个表情包: 标签栏上的图标和它的表情页.
     */
    public interface IEmoticonTab {
        View obtainTabIcon(Context context);

        View obtainTabPager(Context context);
    }

    private View mExtendLayout;
    private EditText mEditText;
    private final List<IEmoticonTab> mTabs = new ArrayList<>();
    private final List<String> mTags = new ArrayList<>();
    private FrameLayout mPagerContainer;
    private LinearLayout mTabBar;
    private int mSelected = -1;

    public EmoticonTabAdapter(View extendLayout, EditText editText) {
        mExtendLayout = extendLayout;
        mEditText = editText;
    }

    /**
     * 设置第一个(默认)表情包, 之前加入的表情包都被清掉.
     */
    public void initTabs(IEmoticonTab tab, String tag) {
        mTabs.clear();
        mTags.clear();
        mTabs.add(tab);
        mTags.add(tag);
    }

    public void addTab(IEmoticonTab tab, String tag) {
        if (mTags.contains(tag)) {
            return;
        }
        mTabs.add(tab);
        mTags.add(tag);
        if (mTabBar != null) {
            addTabIcon(mTabs.size() - 1);
        }
    }

    /**
     * 在 parent 中创建表情面板并显示第一个表情包.
     */
    public void bindView(ViewGroup parent) {
        Context context = parent.getContext();
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F6F6F6"));

        mPagerContainer = new FrameLayout(context);
        root.addView(mPagerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200 * dp));

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setBackgroundColor(Color.WHITE);
        mTabBar = new LinearLayout(context);
        mTabBar.setOrientation(LinearLayout.HORIZONTAL);
        mTabBar.setGravity(Gravity.CENTER_VERTICAL);
        scrollView.addView(mTabBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 40 * dp));
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40 * dp));

        for (int i = 0; i < mTabs.size(); i++) {
            addTabIcon(i);
        }
        parent.removeAllViews();
        parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSelected = -1;
        if (!mTabs.isEmpty()) {
            select(0);
        }
    }

    private void addTabIcon(final int index) {
        Context context = mTabBar.getContext();
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        View icon = mTabs.get(index).obtainTabIcon(context);
        icon.setPadding(8 * dp, 4 * dp, 8 * dp, 4 * dp);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        mTabBar.addView(icon, new LinearLayout.LayoutParams(56 * dp, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void select(int index) {
        if (index == mSelected || index < 0 || index >= mTabs.size()) {
            return;
        }
        mSelected = index;
        mPagerContainer.removeAllViews();
        mPagerContainer.addView(mTabs.get(index).obtainTabPager(mPagerContainer.getContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            mTabBar.getChildAt(i).setBackgroundColor(i == index ? Color.parseColor("#E5E5E5") : Color.TRANSPARENT);
        }
    }
}
