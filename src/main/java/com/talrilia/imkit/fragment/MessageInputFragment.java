package com.talrilia.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.widget.InputView;
import com.talrilia.imkit.widget.provider.InputProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import weaver.fw.com.librarydemo.MessageUtils;

import io.rong.imlib.model.Conversation;

/**
 * 会话界面底部的输入区域. 根据 Uri 中的会话类型和 targetId, 装上 RongContext 中注册的
 * 主/次输入区域和 "+" 插件, 并把生命周期和界面返回结果转给它们.
 */
public class MessageInputFragment extends UriFragment {

    private InputView mInputView;
    private Conversation mConversation;
    private final List<InputProvider> mAttachedProviders = new ArrayList<>();
    /**
     * 请求码 -> 发起该请求的 provider.
     */
    private final SparseArray<InputProvider> mResultProviders = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RongContext.getInstance().getEventBus().isRegistered(this)) {
            RongContext.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInputView = new InputView(getActivity());
        return mInputView;
    }

    @Override
    protected void initFragment(Uri uri) {
        if (mConversation != null || uri == null || uri.getLastPathSegment() == null) {
            return;
        }
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        mConversation = Conversation.obtain(type, uri.getQueryParameter("targetId"), uri.getQueryParameter("title"));

        InputProvider.MainInputProvider main = RongContext.getInstance().getPrimaryInputProvider();
        InputProvider.MainInputProvider slave = RongContext.getInstance().getSecondaryInputProvider();
        attach(main);
        attach(slave);
        mInputView.setInputProvider(main, slave);

        List<InputProvider.ExtendProvider> extendProviders = RongContext.getInstance().getRegisteredExtendProviderList(type);
        // 密聊（private_ 开头的会话）中没有抖一抖和再开密聊
        if (extendProviders != null && mConversation.getTargetId() != null && mConversation.getTargetId().startsWith("private_")) {
            extendProviders = MessageUtils.getMiliaoExtendsProviderList(extendProviders);
        }
        if (extendProviders != null) {
            for (InputProvider.ExtendProvider provider : extendProviders) {
                attach(provider);
            }
        }
        mInputView.setExtendProvider(extendProviders);
    }

    private void attach(InputProvider provider) {
        if (provider == null) {
            return;
        }
        provider.setCurrentConversation(mConversation);
        provider.onAttached(this, mInputView);
        mAttachedProviders.add(provider);
    }

    public InputView getInputView() {
        return mInputView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mInputView != null && mInputView.mMainProvider != null && mConversation != null) {
            mInputView.mMainProvider.onInputResume(mInputView, mConversation);
        }
    }

    @Override
    public void onPause() {
        if (mInputView != null && mInputView.mMainProvider != null && mConversation != null) {
            mInputView.mMainProvider.onInputPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        for (InputProvider provider : mAttachedProviders) {
            provider.onDetached();
        }
        mAttachedProviders.clear();
        mConversation = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * 由 provider 发起的界面跳转, 结果只交给该 provider.
     */
    public void startActivityFromProvider(InputProvider provider, Intent intent, int requestCode) {
        mResultProviders.put(requestCode, provider);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InputProvider provider = mResultProviders.get(requestCode);
        if (provider != null) {
            mResultProviders.remove(requestCode);
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 消息列表被触摸时收起输入面板和键盘.
     */
    public void onEventMainThread(Event.InputViewEvent event) {
        if (mInputView != null && !event.isVisibility()) {
            mInputView.onProviderInactive(getActivity());
        }
    }
}
