package com.talrilia.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrilia.imkit.widget.adapter.MessageListAdapter;

import weaver.fw.com.weaverlibrary.R;

/**
 * 会话界面: 上面是消息列表, 下面是输入区域. 多选消息时输入区域换成底部操作栏(rc_extension).
 */
public class ConversationFragment extends UriFragment {

    private ViewGroup mExtensionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        mExtensionView = (ViewGroup) view.findViewById(R.id.rc_extension);
        return view;
    }

    @Override
    protected void initFragment(Uri uri) {
        // The list and the input area read the same uri themselves.
    }

    private MessageListFragment getMessageListFragment() {
        return (MessageListFragment) getChildFragmentManager().findFragmentById(R.id.rc_message_list_fragment);
    }

    private Fragment getMessageInputFragment() {
        return getChildFragmentManager().findFragmentById(R.id.rc_input_fragment);
    }

    /**
     * 消息列表的 ListView.
     */
    public ListView getMessageListView() {
        MessageListFragment fragment = getMessageListFragment();
        return fragment == null ? null : fragment.getListView();
    }

    /**
     * 消息列表的适配器.
     */
    public MessageListAdapter getMessageListAdapter() {
        MessageListFragment fragment = getMessageListFragment();
        return fragment == null ? null : fragment.getAdapter();
    }

    /**
     * 多选底部操作栏的容器.
     */
    public View getRcextensionView() {
        return mExtensionView;
    }

    /**
     * @param hide true 隐藏输入区域并显示多选操作栏, false 反之.
     */
    public void hideInputContent(boolean hide) {
        Fragment input = getMessageInputFragment();
        if (input != null && input.getView() != null) {
            input.getView().setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        if (mExtensionView != null) {
            mExtensionView.setVisibility(hide ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 多选操作栏是否正在显示.
     */
    public boolean isRcextensionShow() {
        return mExtensionView != null && mExtensionView.getVisibility() == View.VISIBLE;
    }

    /**
     * 退出多选: 收起操作栏, 恢复输入区域, 消息行的复选框消失.
     */
    public void hideMoreSelectLayout() {
        MessageListFragment fragment = getMessageListFragment();
        if (fragment != null) {
            fragment.resetMoreActionState();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isRcextensionShow()) {
            hideMoreSelectLayout();
            return true;
        }
        return false;
    }
}
