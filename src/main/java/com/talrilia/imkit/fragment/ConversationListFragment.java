package com.talrilia.imkit.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.MessageSearchActivity;
import com.talrilia.imkit.activity.ShowPCLoginMessageActivity;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.model.Draft;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.widget.RoundNumber;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;
import com.zalmevel.platform.util.Constants;

import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.XmppConnection;

import org.json.JSONObject;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 会话列表（消息标签）：显示本地消息库中的会话，每一行由该会话类型注册的 ConversationProvider 显示
 * （ConversationListAdapter）。收到或发出消息、会话删除、未读数、草稿、用户和讨论组信息变化时重新读取本地库，
 * 同时更新消息标签上的未读总数；点击会话打开会话界面。
 * 参数：server、menu、title。
 */
public class ConversationListFragment extends Fragment {

    private ConversationListAdapter mAdapter;
    private TextView mEmptyView;
    /** 置顶的应用会话（服务器下发的 top_info），排在列表最前 */
    private List<Conversation> mSpecialConversations;
    /** 应用会话定时取到的未读数 */
    private final java.util.Map<String, Integer> mSpecialCounts = new java.util.HashMap<>();
    private TextView mPcLoginBar;
    private boolean mPcLoginAsking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
        initHeader(view);

        mEmptyView = (TextView) view.findViewById(R.id.rc_conversation_list_empty);
        // 电脑端在登录时显示的提示条：点开可让电脑端下线、设置手机是否接收推送
        mPcLoginBar = (TextView) view.findViewById(R.id.rc_pc_login_bar);
        mPcLoginBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ShowPCLoginMessageActivity.class));
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rc_conversation_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ConversationListAdapter(getActivity());
        mAdapter.setOnItemClickListener(new ConversationListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                UIConversation conversation = mAdapter.getItem(position);
                if (conversation == null || getActivity() == null)
                    return;
                // 打开单聊时查对方的在线状态，会话界面的标题下显示（setUserOnlineStatusEvent）
                String targetId = conversation.getConversationTargetId();
                if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE && Constants.isOpenfireModule
                        && Constants.online_state && targetId != null && !targetId.startsWith("private_")) {
                    MessageUtils.getUserOnlineStatus(java.util.Collections.singletonList(targetId));
                }
                RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                        conversation.getConversationTargetId(), conversation.getUIConversationTitle());
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(mAdapter);
        // 其他界面（转发、搜索、推送）通过 RongContext 读取当前的会话列表
        RongContext.getInstance().setConversationListAdapter(mAdapter);

        RongContext.getInstance().getEventBus().register(this);
        loadSpecialConversations();
        return view;
    }

    /**
     * 置顶的应用会话和它们的免打扰设置；需要单独计数的重新开始定时取未读数（结果为 SpecialConversationEvent），
     * 之前的定时（上次登录或旧的置顶信息）不再取。
     */
    private void loadSpecialConversations() {
        mSpecialConversations = MessageUtils.initSpecailAppConversations();
        RongContext.getInstance().clearTimerData();
        if (getActivity() != null)
            MessageUtils.specialMsgTimer(getActivity());
    }

    /**
     * 标题栏：标题和颜色取自标签的菜单；作为标签页时没有返回按钮。
     */
    private void initHeader(View view) {
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        view.findViewById(R.id.wv_plain_back).setVisibility(View.GONE);
        // 服务器开启了搜索时，右上角进入会话搜索（联系人、群、聊天记录）
        TextView search = (TextView) view.findViewById(R.id.wv_plain_right);
        search.setVisibility(Constants.enable_search ? View.VISIBLE : View.GONE);
        search.setText(LanguageUtil.getText(getActivity(), "search"));
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageSearchActivity.class));
            }
        });
        TextView title = (TextView) view.findViewById(R.id.wv_plain_title);
        title.setText(bundle.getString("title"));
        Menu menu = (Menu) bundle.getSerializable("menu");
        if (menu != null) {
            view.findViewById(R.id.wv_plain_header).setBackgroundColor(menu.top_bgcolor);
            if (!TextUtils.isEmpty(menu.top_txtcolor)) {
                try {
                    title.setTextColor(Color.parseColor(menu.top_txtcolor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从会话界面返回时未读数、草稿可能已变化
        refreshConversationList();
    }

    @Override
    public void onDestroyView() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * 重新读取本地库中的会话；没有标题或摘要的会话由对应的 ConversationProvider 和消息模板补上。
     */
    private void refreshConversationList() {
        if (mAdapter == null)
            return;
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                mAdapter.clear();
                for (Conversation conversation : conversations) {
                    String typeName = conversation.getConversationType().getName();
                    UIConversation uiConversation = UIConversation.obtain(conversation,
                            RongContext.getInstance().getConversationGatherState(typeName));
                    // 同步会话时还没有对方的用户信息，标题存的是 targetId：由会话模板取用户名
                    if (TextUtils.isEmpty(uiConversation.getUIConversationTitle())
                            || uiConversation.getUIConversationTitle().equals(uiConversation.getConversationTargetId())) {
                        IContainerItemProvider.ConversationProvider provider = RongContext.getInstance().getConversationTemplate(typeName);
                        if (provider != null)
                            uiConversation.setUIConversationTitle(provider.getTitle(uiConversation.getConversationTargetId()));
                    }
                    if (uiConversation.getConversationContent() == null)
                        uiConversation.setConversationContent(uiConversation.buildConversationContent(uiConversation));
                    mAdapter.add(uiConversation);
                }
                addSpecialConversations();
                showConversations();
                askPCLoginStatus();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // 还没有登录用户的本地消息库
                mAdapter.clear();
                showConversations();
            }
        });
    }

    /**
     * 电脑端是否在线：登录后（会话列表第一次随消息服务刷新时）问一次服务器（Constants.hasPCLoginStatus记下已问到），
     * 之后由 Event.OnPCLoginMessageEvent 更新（电脑端被下线时为 "false"）。
     */
    private void askPCLoginStatus() {
        if (Constants.hasPCLoginStatus || mPcLoginAsking || !XmppConnection.isConnected())
            return;
        mPcLoginAsking = true;
        XmppClient.getInstance().setPCloginstatus("login", new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String packetId, Object data) {
                mPcLoginAsking = false;
                Constants.hasPCLoginStatus = true;
                showPCLogin("true".equals(((JSONObject) data).optString("isOnline")));
            }

            @Override
            public void onFailed(String packetId, Object data) {
                mPcLoginAsking = false;
            }
        });
    }

    private void showPCLogin(boolean online) {
        if (mPcLoginBar != null)
            mPcLoginBar.setVisibility(online ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(Event.OnPCLoginMessageEvent event) {
        showPCLogin("true".equals(event.getStatus()));
    }

    /** 应用会话排在最前（已有会话的移到最前），带上定时取到的未读数 */
    private void addSpecialConversations() {
        for (int i = mSpecialConversations == null ? -1 : mSpecialConversations.size() - 1; i >= 0; i--) {
            Conversation special = mSpecialConversations.get(i);
            int position = mAdapter.findPosition(special.getConversationType(), special.getTargetId());
            UIConversation uiConversation = position >= 0 ? mAdapter.getItem(position) : UIConversation.obtain(special, false);
            if (position >= 0)
                mAdapter.remove(position);
            mAdapter.add(uiConversation, 0);
        }
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            Integer count = mSpecialCounts.get(mAdapter.getItem(i).getConversationTargetId());
            if (count != null)
                mAdapter.getItem(i).setUnReadMessageCount(count);
        }
    }

    private void showConversations() {
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        updateTotalUnread();
    }

    /**
     * 消息标签上的未读总数：免打扰的会话不计入。
     */
    private void updateTotalUnread() {
        int total = 0;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            UIConversation conversation = mAdapter.getItem(i);
            Conversation.ConversationNotificationStatus status = RongContext.getInstance().getConversationNotifyStatusFromCache(
                    ConversationKey.obtain(conversation.getConversationTargetId(), conversation.getConversationType()));
            if (status != Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)
                total += conversation.getUnReadMessageCount();
        }
        RoundNumber unread = RongContext.getInstance().getMain_unread();
        if (unread != null)
            unread.setMessage(total);
        // 桌面图标上的角标
        PushManager.getInstance().updatePhoneWindowNum(RongContext.getInstance(), total);
    }

    // ------------------------------------------------------------------ 事件

    /** 收到消息，或发出的消息状态变化 */
    public void onEventMainThread(Message message) {
        refreshConversationList();
    }

    public void onEventMainThread(Event.ConversationRemoveEvent event) {
        refreshConversationList();
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        refreshConversationList();
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        refreshConversationList();
    }

    public void onEventMainThread(Event.refreshConversationUnreadEvent event) {
        refreshConversationList();
    }

    public void onEventMainThread(Event.refreshTotalUnreadEvent event) {
        refreshConversationList();
    }

    /** 服务器的置顶信息更新了 */
    public void onEventMainThread(Event.AddSpecialConversationsEvent event) {
        loadSpecialConversations();
        refreshConversationList();
    }

    /** 应用会话的未读数 */
    public void onEventMainThread(Event.SpecialConversationEvent event) {
        mSpecialCounts.put(event.getConversationId(), event.getCount());
        refreshConversationList();
    }

    public void onEventMainThread(Draft draft) {
        refreshConversationList();
    }

    /** 免打扰状态变化：行上的免打扰标记和未读总数 */
    public void onEventMainThread(Event.ConversationNotificationEvent event) {
        showConversations();
    }

    /** 取到了用户信息或讨论组信息：标题、头像、工作状态 */
    public void onEventMainThread(UserInfo userInfo) {
        refreshConversationList();
    }

    public void onEventMainThread(Discussion discussion) {
        refreshConversationList();
    }
}
