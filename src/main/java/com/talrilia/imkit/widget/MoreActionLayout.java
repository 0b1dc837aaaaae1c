/*
 * Lays out a row of action buttons in equal-width slots across its own width. addActions builds
 * one image button per IClickActions entry and, on click, passes the fragment stored by
 * setFragment to that entry. The fragment field is read at click time, so setFragment may be
 * called before or after addActions, but a click before it runs passes null. refreshView turns all
 * the buttons on or off together.
 */
package com.talrilia.imkit.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talrilia.imkit.widget.adapter.IClickActions;

import java.util.List;

/**
 * 聊天界面底部的操作按钮布局控件，子View平分宽度依次排列
 */
public class MoreActionLayout extends  ViewGroup {

    private Context context;

    private Fragment fragment;

    public MoreActionLayout(Context context) {
        super(context);
        this.context = context;
    }


    public MoreActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Each child gets exactly an equal share of the width and the parent's height spec unchanged.
     * Example: 1080 px over 4 children gives 270 each; 1000 px over 3 gives 333, leaving 1 px
     * unused at the right.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        if(getChildCount() > 0){
            width = widthSize/getChildCount();
        }

        for (int i = 0; i < getChildCount(); i++){
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            View child = getChildAt(i);
            child.measure(childWidthMeasureSpec,heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the measured width and the same integer division as onMeasure, so slots match the
        // measured sizes; children fill the full measured height starting at the top.
        int w = getMeasuredWidth();

        int width = 0;
        if (getChildCount() > 0) {
            width = w / getChildCount();
        }

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.layout((i) * width, 0, (i + 1) * width, getMeasuredHeight());

        }
    }


    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Buttons are inserted at index i without clearing existing children, so a second call puts
     * the new buttons ahead of the old ones, and the stored list is replaced.
     */
    public void addActions(List<IClickActions> list){
        this.clickActions = list;
        //add views
        if(list != null && list.size() > 0){    //view的布局也在这里添加,依次排列
            for (int i = 0; i < list.size(); i++){
                final IClickActions clickactions = list.get(i);
                ClickImageView clickImage = new ClickImageView(context);

                clickImage.setImageDrawable(list.get(i).obtainDrawable(context));
                clickImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickactions.onClick(fragment);

                    }
                });
                
                this.addView(clickImage, i);
            }
            invalidate();
        }
    }
    
    
    private List<IClickActions> clickActions; //adapter发布操作的数据列表包含有点击事件
    
    /**
     * 设置所有子按钮是否可用
     * @param hasPermission   是否可用
     */
    public void refreshView(boolean hasPermission){
        // Casts every child to ClickImageView, so it holds only while all children were added by
        // addActions.
        for (int i = 0; i < this.getChildCount(); i++){
            ClickImageView childView = (ClickImageView) this.getChildAt(i);
            childView.setEnable(hasPermission);

        }
    }
    
    
    
}
