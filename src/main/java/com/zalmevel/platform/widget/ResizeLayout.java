package com.zalmevel.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 登录页根布局：尺寸变化（系统键盘弹出/收起）时通知监听；
 * 安全键盘弹出时把内容上移，让输入框不被键盘挡住，收起时复位
 */
public class ResizeLayout extends RelativeLayout {
    private OnResizeListener mListener;

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnResizeListener(OnResizeListener l) {
        mListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.OnResize(w, h, oldw, oldh);
        }
    }

    /**
     * 安全键盘弹出：内容上移三分之一高度
     */
    public void setKeyBoardUp() {
        scrollTo(0, getHeight() / 3);
    }

    public void setKeyBoardDown() {
        scrollTo(0, 0);
    }
}
