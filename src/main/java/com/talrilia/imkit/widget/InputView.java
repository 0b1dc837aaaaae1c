package com.talrilia.imkit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.provider.InputProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话界面底部的输入区域: 最上面是主输入栏(由 MainInputProvider 创建),
 * 下面依次是 "+" 插件面板, 表情面板, 语音面板和常用语面板, 同一时刻最多显示其中一个.
 * 面板打开时发出 {@link Event#ACTION}, 全部收起时发出 {@link Event#INACTION}.
 */
public class InputView extends LinearLayout {

    public enum Event {
        CLICK, INACTION, ACTION, DESTROY
    }

    public InputProvider.MainInputProvider mMainProvider;
    public InputProvider.MainInputProvider mSlaveProvider;
    /**
     * "+" 插件面板.
     */
    public GridView mPluginsLayout;
    /**
     * 语音输入面板.
     */
    public FrameLayout input_voice_layout;
    /**
     * 常用语面板.
     */
    public LinearLayout phase_layout;

    private FrameLayout mInputContainer;
    private FrameLayout mExtendLayout;
    private final List<InputProvider.ExtendProvider> mExtendProviders = new ArrayList<>();

    public InputView(Context context) {
        super(context);
        init(context);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F8F8F8"));
        mInputContainer = new FrameLayout(context);
        addView(mInputContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mPluginsLayout = new GridView(context);
        mPluginsLayout.setNumColumns(4);
        mPluginsLayout.setGravity(Gravity.CENTER);
        mPluginsLayout.setVerticalSpacing(dp(10));
        mPluginsLayout.setPadding(0, dp(10), 0, dp(10));
        mPluginsLayout.setVisibility(GONE);
        addView(mPluginsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(220)));

        mExtendLayout = new FrameLayout(context);
        mExtendLayout.setVisibility(GONE);
        addView(mExtendLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        input_voice_layout = new FrameLayout(context);
        input_voice_layout.setVisibility(GONE);
        addView(input_voice_layout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(220)));

        phase_layout = new LinearLayout(context);
        phase_layout.setOrientation(VERTICAL);
        phase_layout.setVisibility(GONE);
        addView(phase_layout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(220)));
    }

    /**
     * 设置主输入区域和次输入区域, 并创建主输入区域的 View.
     * 原来的主输入区域先收到 onSwitch.
     */
    public void setInputProvider(InputProvider.MainInputProvider mainProvider, InputProvider.MainInputProvider slaveProvider) {
        if (mMainProvider != null && mMainProvider != mainProvider) {
            mMainProvider.onSwitch(getContext());
        }
        mMainProvider = mainProvider;
        mSlaveProvider = slaveProvider;
        mInputContainer.removeAllViews();
        if (mainProvider != null) {
            View view = mainProvider.onCreateView(LayoutInflater.from(getContext()), mInputContainer, this);
            // A provider may inflate straight into the container, in which case the container
            // itself comes back and there is nothing more to add.
            if (view != null && view != mInputContainer && view.getParent() == null) {
                mInputContainer.addView(view);
            }
        }
    }

    /**
     * 设置 "+" 面板中的插件.
     */
    public void setExtendProvider(List<InputProvider.ExtendProvider> providers) {
        mExtendProviders.clear();
        if (providers != null) {
            mExtendProviders.addAll(providers);
        }
        final Context context = getContext();
        final List<CharSequence> titles = new ArrayList<>();
        // Titles are read now, before any click: some plugins keep the context they get here.
        for (InputProvider.ExtendProvider provider : mExtendProviders) {
            titles.add(provider.obtainPluginTitle(context));
        }
        mPluginsLayout.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mExtendProviders.size();
            }

            @Override
            public Object getItem(int position) {
                return mExtendProviders.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout item = new LinearLayout(context);
                item.setOrientation(VERTICAL);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                ImageView icon = new ImageView(context);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String drawable = mExtendProviders.get(position).obtainPluginDrawable(context);
                if (!TextUtils.isEmpty(drawable)) {
                    if (TextUtils.isDigitsOnly(drawable)) {
                        icon.setImageResource(Integer.parseInt(drawable));
                    } else {
                        Glide.with(context.getApplicationContext()).load(drawable).into(icon);
                    }
                }
                item.addView(icon, new LayoutParams(dp(50), dp(50)));
                TextView title = new TextView(context);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                title.setTextColor(Color.parseColor("#666666"));
                title.setSingleLine(true);
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setText(titles.get(position));
                item.addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return item;
            }
        });
        mPluginsLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mExtendProviders.get(position).onPluginClick(view);
            }
        });
    }

    public List<InputProvider.ExtendProvider> getExtendProviders() {
        return mExtendProviders;
    }

    /**
     * 表情面板的容器.
     */
    public ViewGroup getExtendLayout() {
        return mExtendLayout;
    }

    public void setExtendLayoutVisibility(int visibility) {
        mExtendLayout.setVisibility(visibility);
    }

    public void setInputVoiceLayoutVisible(int visibility) {
        input_voice_layout.setVisibility(visibility);
    }

    public void setPhaseLayoutVisibility(int visibility) {
        phase_layout.setVisibility(visibility);
    }

    public LinearLayout getPhaseLayoutVisibility() {
        return phase_layout;
    }

    /**
     * 同时设置所有面板的可见性.
     */
    public void setExtendInputsVisibility(int visibility) {
        mPluginsLayout.setVisibility(visibility);
        mExtendLayout.setVisibility(visibility);
        input_voice_layout.setVisibility(visibility);
        phase_layout.setVisibility(visibility);
    }

    private void hidePanelsExcept(View keep) {
        if (mPluginsLayout != keep) {
            mPluginsLayout.setVisibility(GONE);
        }
        if (mExtendLayout != keep) {
            mExtendLayout.setVisibility(GONE);
        }
        if (input_voice_layout != keep) {
            input_voice_layout.setVisibility(GONE);
        }
        if (phase_layout != keep) {
            phase_layout.setVisibility(GONE);
        }
    }

    private void hideSoftInput() {
        Context context = getContext();
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : getWindowToken(), 0);
        }
    }

    private void post(Event event) {
        RongContext.getInstance().getEventBus().post(event);
    }

    /**
     * 主输入区域获得输入: 收起所有面板, 由主输入区域弹出键盘.
     */
    public void onProviderActive(Context context) {
        hidePanelsExcept(null);
        if (mMainProvider != null) {
            mMainProvider.onActive(context);
        }
        post(Event.ACTION);
    }

    /**
     * 收起所有面板和键盘.
     */
    public void onProviderInactive(Context context) {
        hidePanelsExcept(null);
        if (mMainProvider != null) {
            mMainProvider.onInactive(context);
        }
        post(Event.INACTION);
    }

    /**
     * 隐藏底部: 收起所有面板和键盘.
     */
    public void onProviderForHideBottom(Context context) {
        hidePanelsExcept(null);
        hideSoftInput();
        post(Event.INACTION);
    }

    public void onEmojiProviderActive(Context context) {
        hidePanelsExcept(mExtendLayout);
        hideSoftInput();
        post(Event.ACTION);
    }

    public void onInputVoiceProvideActive(Context context) {
        hidePanelsExcept(input_voice_layout);
        hideSoftInput();
        post(Event.ACTION);
    }

    public void onPhaseProvideActive(Context context) {
        hidePanelsExcept(phase_layout);
        hideSoftInput();
        post(Event.ACTION);
    }

    public void onExtendProviderActive(Context context) {
        hidePanelsExcept(mPluginsLayout);
        hideSoftInput();
        post(Event.ACTION);
    }

    /**
     * 是否有面板处于打开状态.
     */
    public boolean isExtendInputsShow() {
        return mPluginsLayout.getVisibility() == VISIBLE || mExtendLayout.getVisibility() == VISIBLE
                || input_voice_layout.getVisibility() == VISIBLE || phase_layout.getVisibility() == VISIBLE;
    }
}
