package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.fragment.MessageInputFragment;
import com.talrilia.imkit.widget.InputView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/**
 * 输入区域提供者基类.
 * {@link MainInputProvider} 是输入栏本身(文字, 语音), {@link ExtendProvider} 是 "+" 面板中的插件.
 */
public abstract class InputProvider {

    protected RongContext mContext;
    protected Conversation mCurrentConversation;
    protected Fragment mFragment;

    public InputProvider(RongContext context) {
        mContext = context;
    }

    public RongContext getContext() {
        return mContext;
    }

    public Conversation getCurrentConversation() {
        return mCurrentConversation;
    }

    public void setCurrentConversation(Conversation conversation) {
        mCurrentConversation = conversation;
    }

    public Fragment getCurrentFragment() {
        return mFragment;
    }

    /**
     * 输入区域挂到会话界面时调用.
     */
    public void onAttached(MessageInputFragment fragment, InputView inputView) {
        mFragment = fragment;
    }

    /**
     * 会话界面销毁时调用.
     */
    public void onDetached() {
        mFragment = null;
    }

    /**
     * 把消息发送到当前会话.
     */
    public void publish(MessageContent content) {
        if (mCurrentConversation == null || content == null) {
            return;
        }
        RongIM.getInstance().sendMessage(mCurrentConversation.getConversationType(), mCurrentConversation.getTargetId(), content, null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                    }

                    @Override
                    public void onSuccess(Integer messageId) {
                    }
                });
    }

    /**
     * 通过输入区域所在的 Fragment 启动界面, 结果回到 {@link #onActivityResult(int, int, Intent)}.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mFragment instanceof MessageInputFragment) {
            ((MessageInputFragment) mFragment).startActivityFromProvider(this, intent, requestCode);
        } else if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * "+" 面板中的插件.
     */
    public static abstract class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        /**
         * 插件图标: 网络图片地址, 或 "" + R.drawable.xxx.
         */
        public abstract String obtainPluginDrawable(Context context);

        /**
         * 插件图标下方的名称.
         */
        public abstract CharSequence obtainPluginTitle(Context context);

        /**
         * 点击插件.
         */
        public abstract void onPluginClick(View view);
    }

    /**
     * 输入栏(主输入区域和可以切换过去的次输入区域).
     */
    public static abstract class MainInputProvider extends InputProvider {

        private int index;

        public MainInputProvider(RongContext context) {
            super(context);
        }

        /**
         * 切换到本输入区域的按钮图标.
         */
        public abstract Drawable obtainSwitchDrawable(Context context);

        /**
         * 创建输入区域的 View, 放进 container.
         */
        public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, InputView inputView);

        /**
         * 输入区域被激活(获得输入).
         */
        public abstract void onActive(Context context);

        /**
         * 输入区域被取消激活.
         */
        public abstract void onInactive(Context context);

        /**
         * 输入区域被切换走.
         */
        public void onSwitch(Context context) {
            onInactive(context);
        }

        /**
         * 会话界面 onResume 时调用.
         */
        public void onInputResume(InputView inputView, Conversation conversation) {
            setCurrentConversation(conversation);
        }

        /**
         * 会话界面 onPause 时调用.
         */
        public void onInputPause() {
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
