package com.talrilia.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrilia.imkit.widget.provider.IContainerItemProvider;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 消息行中放消息气泡的容器. 每个 provider 的 View 只创建一次（provider 在 newView 中记下 Context, 所以按实例区分）,
 * 行被复用给另一种消息时切换显示对应的 View.
 */
public class ProviderContainerView extends FrameLayout {

    private Map<IContainerItemProvider, View> mViewMap = new IdentityHashMap<>();
    private View mCurrentView;

    public ProviderContainerView(Context context) {
        super(context);
    }

    public ProviderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 返回 provider 的 View, 第一次时由 provider.newView 创建.
     */
    public <T extends IContainerItemProvider> View inflate(T provider) {
        View view = mViewMap.get(provider);
        if (view == null) {
            view = provider.newView(getContext(), this);
            mViewMap.put(provider, view);
            if (view.getParent() == null) {
                addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        for (View child : mViewMap.values()) {
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
        mCurrentView = view;
        return view;
    }

    public void containerViewLeft() {
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public void containerViewRight() {
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public void containerViewCenter() {
        setGravity(Gravity.CENTER);
    }

    private void setGravity(int gravity) {
        if (mCurrentView == null) {
            return;
        }
        ViewGroup.LayoutParams params = mCurrentView.getLayoutParams();
        if (params instanceof LayoutParams) {
            ((LayoutParams) params).gravity = gravity;
            mCurrentView.setLayoutParams(params);
        }
    }
}
