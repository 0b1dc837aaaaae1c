package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talrilia.imkit.RongContext;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.util.ActivityUtil;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 单聊 "+" 面板中的窗口抖动: 抖动当前界面并给对方发一条抖动消息.
 */
public class ShakeExtendProvider extends InputProvider.ExtendProvider {

    public ShakeExtendProvider(RongContext context) {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        return "" + R.drawable.rc_ic_shake;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context, "window_jitter");
    }

    @Override
    public void onPluginClick(View view) {
        Activity activity = getCurrentFragment() != null ? getCurrentFragment().getActivity() : null;
        if (activity == null) {
            activity = AppClose.getInstance().getCurrActivity();
        }
        if (activity == null || getCurrentConversation() == null) {
            return;
        }
        ActivityUtil.startShakeConversation(activity, getCurrentConversation().getTargetId());
    }
}
