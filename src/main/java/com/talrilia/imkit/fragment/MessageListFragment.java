/*
 * Shows one conversation's message history in a ListView that has a progress header row, and keeps
 * that list current from EventBus events, local broadcasts and handler messages. On create,
 * initMessageData loads the newest local page and may replace or merge it with server history from
 * MessageUtils before initListViewData fills the adapter. When the list top is reached,
 * onScrollStateChanged escalates through handler codes 5 (older local rows), 8 (remote rows) and
 * 13 (all remote history) as each mHasMore flag turns false, and isLoading keeps these loads from
 * overlapping. In search mode, code 15 replaces the list with a page around a clicked message and
 * code 14 appends further pages at the bottom. Event handlers merge new, resent, withdrawn,
 * deleted and progress-updated messages into mAdapter, and redraw only the affected on-screen row
 * where they can.
 */
package com.talrilia.imkit.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.talrilia.common.RLog;
import de.greenrobot.event.EventBus;
import com.talrilia.imkit.DeleteClickActions;
import com.talrilia.imkit.ResendClickActions;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.WaterMarkListView;
import com.talrilia.imkit.model.EmojiMessageAdapter;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.InputView;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.adapter.IClickActions;
import com.talrilia.imkit.widget.adapter.MessageListAdapter;
import com.talrilia.imkit.widget.adapter.MoreClickAdapter;
import com.talrilia.message.ClearUnReadCountMessage;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.DiscussionNotificationMessage;
import com.talrilia.message.ESearchMessage;
import com.talrilia.message.ExtensionMessage;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.ShakeMessage;
import com.talrilia.message.TextMessage;
import com.talrilia.message.VoIpMessage;
import com.talrilia.message.VoiceMessage;
import com.talrilia.message.VoteInfomationNotifyMessage;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.ESearchResult;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.ESearchUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements OnScrollListener so that onScrollStateChanged can start history loads. The fields
 * below are shared between UI callbacks, event handlers and the callbacks of asynchronous loads.
 */
public class MessageListFragment extends UriFragment implements
	AbsListView.OnScrollListener {
    private static final String TAG = "MessageListFragment";
    private boolean isOnClickBtn;
    MessageListAdapter mAdapter;
    Conversation mConversation;
    ListView mList;
    View mHeaderView;
    /**
     * Holds the last value from Event.OnReceiveMessageEvent.getLeft(), and stays -1 until the
     * first such event arrives.
     */
    int mMessageleft = -1;
    /**
     * Set to true whenever the connection status is not CONNECTED, in initFragment and onResume.
     * Each ConnectEvent overwrites it with the event's status.
     */
    private boolean isShowWithoutConnected = false;
    /**
     * True while a local page may still have older rows. A page counts as full when its size
     * reaches loadCount: 10 rows of 10 keeps this true, while 7 rows sets it false.
     */
    boolean mHasMoreLocalMessages = true;
    /**
     * True while the remote history query may return more rows. A remote page of at least 10 rows
     * keeps it true.
     */
    boolean mHasMoreRemoteMessages = true;
    /**
     * Checked last by onScrollStateChanged, and set false by case 13 when that query returns fewer
     * than 10 rows, nothing, or an error.
     */
    boolean mHasMoreAllHistoryRemoteMessages = true;

    /**
     * A value of 0 means no remote page has been requested yet. Cases 8 and 13 use that first
     * request to switch the list to top-stacked, non-transcript mode, then store row 0's sent time
     * here as the upper bound of the query.
     */
    long mLastRemoteMessageTime = 0;
    private ReadOrUnreadAndDingBroadeCast unreadAndDingBroadeCast;
    /**
     * Search-mode bottom paging state. isfootloading blocks a second case 14 while one is running,
     * and footHasMoreMessage stops paging once a page returns fewer than 10 rows or fails.
     */
    private boolean isfootloading = false;
    private boolean footHasMoreMessage = true;
    /**
     * Sent time used as the anchor for the next search page. It stays 0 until the first bottom
     * page, which then seeds it from the last adapter row.
     */
    private long searchModeLasttime=0l;
    /**
     * Copied once from RongContext in onCreate. It decides whether the first load goes through
     * case 15 and whether bottom paging is allowed.
     */
    private boolean isSearchMode = false;


    public ListView getListView() {
        return mList;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the event bus is registered and mAdapter is created before
        // initMessageData runs, because that method clears mAdapter and its load callbacks may
        // fire while events are arriving.
        super.onCreate(savedInstanceState);
        RongContext.getInstance().getEventBus().register(this); // 注册消息处理者
        isSearchMode = RongContext.getInstance().isSearchMode();
        // The shared EmojiMessageAdapter is initialised only if no instance exists yet. Every
        // later load in this fragment goes through it.
        if (EmojiMessageAdapter.getInstance() == null) {
            EmojiMessageAdapter.init(RongContext.getInstance());
        }
        ActivityUtil.createMapInstance();
        mAdapter = new MessageListAdapter(getActivity());

        // One receiver is registered for two actions, so ReadOrUnreadAndDingBroadeCast.onReceive
        // tells the cases apart by the status_msgid extra, not by the intent action.
        IntentFilter filter = new IntentFilter("Ding_Updata_tag");//接收消息广播
        unreadAndDingBroadeCast = new ReadOrUnreadAndDingBroadeCast();
        LocalBroadcastManager.getInstance(RongContext.getInstance()).registerReceiver(unreadAndDingBroadeCast, filter);
        IntentFilter readOrStatusFilter = new IntentFilter("Msg_Read_Status_Change");
        LocalBroadcastManager.getInstance(RongContext.getInstance()).registerReceiver(unreadAndDingBroadeCast, readOrStatusFilter);
        // Loads the first page here, before onCreateView. mAdapter is filled before mList exists,
        // and initListViewData only touches mList from a runnable posted to getHandler().
        initMessageData(getUri());
    }

    /**
     * Walks adapter indices firstVis..lastVis. For each row it reads the content's getExtra by
     * reflection, parses the result as JSON and compares its "msg_id" with msgid. Only the first
     * matching row is redrawn in place through mAdapter.getView, and no row data is changed here.
     * Rows whose extra is empty, missing or not JSON are skipped, and each failure is only
     * printed.
     */
    private void refreshMessageReadStatus(String msgid, int firstVis, int lastVis) {
        try {
            for (int i = firstVis; i <= lastVis; i++) {
                try {
                    UIMessage message = mAdapter.getItem(i);
                    if (message != null) {
                        String extra = null;
                        MessageContent content = message.getContent();
                        try {
                            // Content classes without a public getExtra make getMethod throw. The
                            // exception is caught below, extra stays null, and the row is skipped.
                            Method method = content.getClass().getMethod("getExtra");
                            if (method != null) {
                                extra = (String) method.invoke(content);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (StringUtil.isNotEmpty(extra)) {
                            try {
                                JSONObject jsonObject = new JSONObject(extra);
                                String currentid = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
                                if (msgid.equals(currentid)) {
                                    // The child is found from the adapter index, shifted past the
                                    // header views.
                                    mAdapter.getView(i, getListViewChildAt(i), mList);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void initFragment(Uri uri) {
        // Only marks the fragment as shown while disconnected, so that a later ConnectEvent
        // reloads the list from the server. The unread clear below runs either way.
        if (!RongIM.getInstance().getCurrentConnectionStatus().equals(ConnectionStatus.CONNECTED)) {
            RLog.e(TAG, "initFragment Not connected yet.");
            isShowWithoutConnected = true;
        }

        // Needs mConversation, which initMessageData sets in onCreate only when the URI has a
        // non-empty targetId.
        RongIM.getInstance().clearMessagesUnreadStatus(mConversation.getConversationType(), mConversation.getTargetId(), null);
    }


    /**
     * Called from load callbacks. The adapter and list changes are posted through getHandler() so
     * that they run from that handler's looper, not from the callback's thread.
     */
    private void initListViewData(final List<UIMessage> uiMessages) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // filterMessage drops rows whose message id is already in the adapter, so a
                // repeated load never shows a row twice.
                mAdapter.addCollection(filterMessage(uiMessages));
                // Short pages start at the top of the list. For example, 5 rows are top-stacked,
                // while 6 rows are stacked from the bottom so the newest row sits above the input
                // area. Both cases keep auto-scrolling to new rows.
                if (uiMessages.size() <= 5) {// 消息数量少就定在顶部
                    mList.setStackFromBottom(false);
                    mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                } else {
                    mList.setStackFromBottom(true);
                    mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
                // Runs after the stack choice above, and switches back to top-stacking when the
                // attached rows already fit in the list's height.
                resetListViewStack();
                mAdapter.notifyDataSetChanged();
                // Fetches stored ESearch data for the unfiltered page, so rows dropped as
                // duplicates are looked up too.
                if (ESearchUtil.hasESearch()) {
                    ESearchUtil.loadDbEsearchDatas(uiMessages);
                }

            }
        });


    }

    protected void initMessageData(Uri uri) {
        RLog.d(TAG, "initFragment " + uri);
        // The last path segment is upper-cased and read as a ConversationType; for example, a URI
        // ending in "/private" gives PRIVATE. The targetId and title come from query parameters.
        ConversationType type = ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        String title = uri.getQueryParameter("title");

        // The current target id is published before validation, so it is set even when this method
        // returns early below.
        RongContext.getInstance().setCurrentTargetId(targetId);

        if (TextUtils.isEmpty(targetId) || type == null)
            return;
        mConversation = Conversation.obtain(type, targetId, title);
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        // Builds the user and chat ids for server queries. With ryudid "dev" and
        // current_msg_userId "u7|dev", userid becomes "u7". For a private target "abc|dev", chatId
        // becomes "abc", because "dev" is removed first and then every "|".
        final String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        String current_msg_userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
        final String userid = current_msg_userId.replace("|" + ryudid, "");
        String chatId = targetId;
        if (type == ConversationType.PRIVATE) {
            chatId = chatId.replace(ryudid, "").replace("|", "");
        }
        final String end_chatId = chatId;
        // Reads the newest loadCount local rows. What happens next depends on the module mode,
        // search mode, an empty result, and whether the local rows still need syncing with the
        // server.
        EmojiMessageAdapter.getInstance().getLatestMessages(mConversation.getConversationType(), mConversation.getTargetId(), loadCount,
            new RongIMClient.ResultCallback<List<UIMessage>>() {
                @Override
                public void onSuccess(final List<UIMessage> uiMessages2) {
                    RLog.d(TAG, "getLatestMessages, onSuccess " + uiMessages2.size());
                    // Becomes true when, while the XMPP connection is up, a row has not failed and
                    // is not marked as synced. That means its extra3 is empty or "0", or it is the
                    // only row and is a DiscussionNotificationMessage with extra3 "1". Either case
                    // makes the page be fetched again from the server.
                    boolean hasDictChatData = false;
                    if (Constants.isOpenfireModule) {
                        // In search mode the local rows are not shown. They are passed as msg.obj
                        // to case 15, which uses them only to copy read status onto the search
                        // page, and isLoading stays true until that case finishes.
                        if (isSearchMode) {
                            mHasMoreLocalMessages = uiMessages2.size() == loadCount;
                            isLoading = true;
                            Message message = Message.obtain();
                            message.what = 15;
                            message.obj = uiMessages2;
                            getHandler().sendMessage(message);
                            return;
                        }
                        // With no local rows, there are no older local pages either. The page is
                        // taken from the server instead, using twice the current epoch
                        // milliseconds as a time bound above any existing sent time.
                        if (uiMessages2.isEmpty()) {
                            mHasMoreLocalMessages = false;
                            MessageUtils.getRecentHistoryMessage(targetId, mConversation.getConversationType(), ryudid, end_chatId, System.currentTimeMillis() * 2 + "", userid, new MessageUtils.SyncResult<List<io.rong.imlib.model.Message>>() {
                                @Override
                                public void onSuccess(List<io.rong.imlib.model.Message> data, String extra) {
                                    // The server list is reversed in place before conversion. A
                                    // reply of at least 10 rows means older remote rows may
                                    // remain.
                                    Collections.reverse(data);
                                    mHasMoreRemoteMessages = data.size() >= 10;
                                    List<UIMessage> uiMessages3 = EmojiMessageAdapter.emojiMessageToUIMessageForLatest(data);
                                    try {
                                        // getActivity() returns null once the fragment is
                                        // detached. The try block then swallows the failure, but
                                        // isLoading is still cleared and the rows are still
                                        // queued.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mHeaderView.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    isLoading = false;
                                    initListViewData(uiMessages3);
                                }

                                // On failure only the remote flag changes. The header and list are
                                // left as they are, and no rows are shown from this path.
                                @Override
                                public void onFailure(int error) {
                                    mHasMoreRemoteMessages = false;
                                }
                            });
                        } else {
                            // The loop below runs only while XMPP is connected. It collects failed
                            // non-ESearch rows, so that they can be merged back into a server
                            // page, and sets hasDictChatData. It does not stop early, so every
                            // failed row is collected.
                            mHasMoreLocalMessages = uiMessages2.size() >= loadCount;
                            final List<UIMessage> failmessages = new ArrayList<>();
                            if (XmppConnection.isConnected()) {
                                for (UIMessage uiMessage : uiMessages2) {
                                    String extra3 = uiMessage.getExtra3();
                                    MessageContent content = uiMessage.getContent();
                                    if (uiMessage.getSentStatus() == io.rong.imlib.model.Message.SentStatus.FAILED && !(content instanceof ESearchMessage)) {
                                        failmessages.add(uiMessage);
                                    } else if ((!StringUtil.isEmpty(extra3) && !"0".equalsIgnoreCase(extra3) || content instanceof ESearchMessage)
                                        && (uiMessages2.size() != 1 || !"1".equals(extra3) || !(content instanceof DiscussionNotificationMessage))) {
                                        continue;
                                    } else {
                                        hasDictChatData = true;
                                    }
                                }
                            }
                            if (hasDictChatData) {
                                MessageUtils.getRecentHistoryMessage(targetId, mConversation.getConversationType(), ryudid, end_chatId, System.currentTimeMillis() * 2 + "", userid, new MessageUtils.SyncResult<List<io.rong.imlib.model.Message>>() {
                                    @Override
                                    public void onSuccess(List<io.rong.imlib.model.Message> data, String extra) {
                                        Collections.reverse(data);
                                        mHasMoreRemoteMessages = data.size() >= 10;
                                        // An empty server reply keeps the local page, with its
                                        // failed rows, unchanged.
                                        if (data != null && data.isEmpty() || data == null) {
                                            List<UIMessage> uiMessages3 = uiMessages2;
                                            try {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mHeaderView.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            isLoading = false;
                                            initListViewData(uiMessages3);
                                        } else {
                                            // A non-empty reply is converted together with the
                                            // failed local rows collected above, so unsent
                                            // messages are passed along with the server page.
                                            List<UIMessage> uiMessages3 = EmojiMessageAdapter.emojiMessageToUIMessageForLatestAddFailMessage(data, failmessages);
                                            try {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mHeaderView.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            isLoading = false;
                                            initListViewData(uiMessages3);
                                        }
                                    }

                                    // If the server request fails, the local page is shown
                                    // instead. The local flag is recomputed with the stricter ==
                                    // test, which gives the same result for pages capped at
                                    // loadCount.
                                    @Override
                                    public void onFailure(int error) {
                                        mHasMoreRemoteMessages = false;
                                        mHasMoreLocalMessages = uiMessages2.size() == loadCount;
                                        mHeaderView.setVisibility(View.INVISIBLE);
                                        isLoading = false;
                                        initListViewData(uiMessages2);
                                    }
                                });
                            } else {
                                // All local rows were synced, or XMPP was down, so the local page
                                // is shown without a server request.
                                mHeaderView.setVisibility(View.INVISIBLE);
                                isLoading = false;
                                initListViewData(uiMessages2);
                            }
                        }
                    } else {
                        // When the module flag is off, the local page is always shown as it is.
                        mHasMoreLocalMessages = uiMessages2.size() == loadCount;
                        mHeaderView.setVisibility(View.INVISIBLE);
                        isLoading = false;
                        initListViewData(uiMessages2);
                    }
                }

                @Override
                public void onError(ErrorCode e) {
                    RLog.e(TAG, "getLatestMessages, " + e.toString());
                    mHasMoreLocalMessages = false;
                    isLoading = false;
                    mHeaderView.setVisibility(View.INVISIBLE);

                }
            });

    }

    /**
     * Set true before code 5, 8, 13 or 15 is queued, and set back to false in the callbacks that
     * finish those loads. onScrollStateChanged starts nothing while it is true.
     */
    boolean isLoading = false;

    /**
     * Removes the row that findPositionWithdraw matches for the event id, but only for this
     * conversation. Code 11 then recomputes the transcript mode after the removal.
     */
    public void onEventMainThread(Event.OperationMessageDeleEvent event) {
        String targetId = event.getTargetId();
        if (StringUtil.isNotEmpty(event.getId()) && this.targetId.equals(targetId)) {
            int del = findPositionWithdraw(event.getId());
            boolean falg = false;
            if (del >= 0) {
                mAdapter.remove(del);
                falg = true;
            }
            if (falg) {
                mAdapter.notifyDataSetChanged();
                getHandler().obtainMessage(11).sendToTarget();
            }
        }
    }


    /**
     * Page size for local queries. A returned page of exactly this size is taken to mean older
     * local rows may remain.
     */
    private int loadCount = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the list layout
        View result = inflater.inflate(R.layout.rc_fr_messagelist, container, false);
        mList = (ListView) findViewById(result, R.id.rc_list);
        // The watermark is applied only when the list view is a WaterMarkListView and the
        // application config carries watermark data.
        if (mList instanceof WaterMarkListView && WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
            ((WaterMarkListView) mList).setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_msg_window);
        }
        mHeaderView = inflater.inflate(R.layout.rc_item_progress, null);
        mList.addHeaderView(mHeaderView);

        mList.setOnScrollListener(this);
        mList.setSelectionAfterHeaderView();
        // Clicking a row's warning icon first resends the message through
        // RongIM.sendWarningMessage, then delivers it over XMPP in warningSend. Errors from the
        // first step are ignored.
        mAdapter.setOnItemHandlerListener(new MessageListAdapter.OnItemHandlerListener() {
            @Override
            public void onWarningViewClick(int position, final io.rong.imlib.model.Message data, View v) {
                RongIM.getInstance().sendWarningMessage(getActivity(), data, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        warningSend(message);
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {

                    }
                });
            }
        });

        return result;
    }

    /**
     * Private conversations go out through sendSingleMessage with a lowercased target id, and
     * every other type goes through sendMulMessage. Both paths post the message to the event bus
     * with SENT or FAILED status, so onEventMainThread(Message) updates the existing row. Only
     * success also stores SENT locally.
     */
    private void warningSend(final io.rong.imlib.model.Message data) {
        if (data.getConversationType() == ConversationType.PRIVATE) {
            XmppClient.getInstance().sendSingleMessage(data.getTargetId().toLowerCase(), data.getContent(), new OnMessageSendStatueCallBack() {
                @Override
                public void onScuccess(String sendTime, Object obj) {
                    try {
                        data.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENT);
                        RongContext.getInstance().getEventBus().post(data);
                        RongIM.getInstance().setMessageSentStatus(data.getMessageId(), io.rong.imlib.model.Message.SentStatus.SENT, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data.getContent() instanceof TextMessage && ESearchUtil.hasESearch()) {
                        try {
                            //单人获取发送时间
                            org.jivesoftware.smack.packet.Message resultMessage = (org.jivesoftware.smack.packet.Message) obj;
                            long outSendTime = MessageUtils.getESendTime(resultMessage);
                            // A send time of 0 means none was found, so the existing sent time is
                            // used for the ESearch status request.
                            if (outSendTime != 0) {
                                data.setSentTime(outSendTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ESearchUtil.requestESearchStatus(data.getSentTime(), getActivity(), data, true);
                    }
                }

                @Override
                public void onFailed(String errString, Object obj) {
                    data.setSentStatus(io.rong.imlib.model.Message.SentStatus.FAILED);
                    RongContext.getInstance().getEventBus().post(data);
                }
            });
        } else {
            XmppClient.getInstance().sendMulMessage(data.getTargetId(), data.getContent(), new OnMessageSendStatueCallBack() {
                @Override
                public void onScuccess(String sendTime, Object obj) {
                    try {
                        data.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENT);
                        RongContext.getInstance().getEventBus().post(data);
                        RongIM.getInstance().setMessageSentStatus(data.getMessageId(), io.rong.imlib.model.Message.SentStatus.SENT, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MessageContent messageContent = data.getContent();
                    if (messageContent instanceof TextMessage && ESearchUtil.hasESearch()) {
                        MessageUtils.getTextMessageMsgId((TextMessage) messageContent);
                        try {
                            long outSendTime = MessageUtils.getESendTime((org.jivesoftware.smack.packet.Message) obj);
                            if (outSendTime != 0) {
                                data.setSentTime(outSendTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ESearchUtil.requestESearchStatus(data.getSentTime(), getActivity(), data, true);
                    }
                }

                @Override
                public void onFailed(String errString, Object obj) {
                    data.setSentStatus(io.rong.imlib.model.Message.SentStatus.FAILED);
                    RongContext.getInstance().getEventBus().post(data);
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!isLoading && view.getFirstVisiblePosition() == 0 && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
            if (mHasMoreLocalMessages) {
                isLoading = true;
                getHandler().sendEmptyMessage(5);
            } else if (mHasMoreRemoteMessages) {
                isLoading = true;
                getHandler().sendEmptyMessage(8);
            } else if (mHasMoreAllHistoryRemoteMessages) {
                //拉去全部社区消息
                isLoading = true;

                getHandler().sendEmptyMessage(13);
            }
        } else if (isSearchMode&&!isfootloading && (view.getLastVisiblePosition() == mAdapter.getCount())&&scrollState != SCROLL_STATE_TOUCH_SCROLL&&footHasMoreMessage) {
            //查询结果下拉
            isfootloading=true;
            getHandler().sendEmptyMessage(14);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.e("test99", "onScroll:" + visibleItemCount);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getActionBarHandler() != null) {
            getActionBarHandler().onTitleChanged(mConversation.getConversationTitle());
        }
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Short lists cannot scroll, so the scroll listener would never reach the top.
                // With 4 adapter rows, 1 header and no footer, currentPosition is 1+4-1-0 = 4, at
                // most 5, so a drag acts as a fling (SCROLL_STATE_FLING is 2) and can start a
                // history load.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int currentPosition = mList.getCount() - mList.getHeaderViewsCount() - mList.getFooterViewsCount();
                    if (currentPosition <= 5) {
                        onScrollStateChanged(mList, 2);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                    //隐藏键盘
                    EventBus.getDefault().post(Event.InputViewEvent.obtain(false));
                }
                // Returning false lets the ListView still handle the touch itself.
                return false;
            }
        });
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping any row deactivates both input providers.
                RongContext.getInstance().getPrimaryInputProvider().onInactive(view.getContext());
                RongContext.getInstance().getSecondaryInputProvider().onInactive(view.getContext());
            }
        });

        super.onViewCreated(view, savedInstanceState);
        // The "more" action puts the list into multi-select with the pressed message checked. Its
        // filter hides it for united-style rows and for the notification, shake, extension and
        // VoIP content types listed below.
        MessageItemLongClickAction moreAction = new MessageItemLongClickAction.Builder()
            .title(LanguageUtil.getText(getActivity(), "more_select"))
            .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                @Override
                public boolean onMessageItemLongClick(Context context, View view, UIMessage message) {
                    setMoreActionState(message);
                    return true;
                }
            })
            .showFilter(new MessageItemLongClickAction.Filter() {
                @Override
                public boolean filter(UIMessage message) {
                    if (message.isUniteStyle()) {
                        return false;
                    }
                    MessageContent messageContent = message.getContent();
                    //时间轴、会议、系统消息的这些不显示...
                    return !(messageContent instanceof CommonNotifyMsg) && !(messageContent instanceof DiscussionNotificationMessage)
                        && !(messageContent instanceof InformationNotificationMessage) && !(messageContent instanceof VoteInfomationNotifyMessage)
                        && !(messageContent instanceof ShakeMessage) && !(messageContent instanceof ExtensionMessage) && !(messageContent instanceof VoIpMessage);
                }
            })
            .build();
        MessageItemLongClickActionManager.getInstance().addMoreChoseItemLongClickAction(moreAction);

    }

    private MoreClickAdapter moreClickAdapter;
    private String targetId;

    /**
     * A new MoreClickAdapter is created on every entry. hideMoreActionLayout and
     * resetMoreActionState use this field, so they must only run after this method has run at
     * least once.
     */
    public void setMoreActionState(UIMessage message) {
        moreClickAdapter = new MoreClickAdapter();
        showMoreActionLayout(getMoreClickActions());
        mAdapter.setShowCheckbox(true);
        message.setChecked(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The parent fragment must be a ConversationFragment, otherwise the casts throw. The action
     * bar is bound only when the parent provides its extension view.
     */
    public void showMoreActionLayout(List<IClickActions> actions) {
        ((ConversationFragment) getParentFragment()).hideInputContent(true);
        ViewGroup rcextensionView = (ViewGroup) ((ConversationFragment)getParentFragment()).getRcextensionView();
        if (rcextensionView != null) {
            moreClickAdapter.bindView(rcextensionView, this, actions);
        }
    }

    /**
     * Resend is always offered, and delete only when Constants.del_msg is set.
     */
    public List<IClickActions> getMoreClickActions() {
        List<IClickActions> actions = new ArrayList<>();
        actions.add(new ResendClickActions());
        if (Constants.del_msg) {
            actions.add(new DeleteClickActions());
        }
        return actions;
    }

    public void resetMoreActionState() {
        hideMoreActionLayout();
        // 退出后，原ListView的Checkbox消失
        mAdapter.setShowCheckbox(false);
        mAdapter.notifyDataSetChanged();
    }

    public void hideMoreActionLayout() {
        moreClickAdapter.hideMoreActionLayout();
        ((ConversationFragment) getParentFragment()).hideInputContent(false);
    }


    /**
     * Returns the input unchanged when the adapter is empty. Otherwise it keeps only rows whose
     * message id is not already in the adapter, and also drops repeats within the input, using
     * List.contains and therefore UIMessage.equals. For example, adapter ids {3,4} and input ids
     * {2,3,5} give {2,5}. The check compares every input row with every adapter row.
     */
    private List<UIMessage> filterMessage(List<UIMessage> uiMessages) {
        if (mAdapter.getCount() > 0) {
            List<UIMessage> disUiMessage = new ArrayList<>();
            for (UIMessage uiMessage : uiMessages) {
                boolean listed = false;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (uiMessage.getMessageId() == mAdapter.getItem(i).getMessageId()) {
                        listed = true;
                        break;
                    }
                }
                if (!listed && !disUiMessage.contains(uiMessage)) {
                    disUiMessage.add(uiMessage);
                }
            }
            return disUiMessage;
        } else {
            return uiMessages;
        }
    }

    /**
     * For each message not from the server, this copies the read status from a sent message in
     * searchMessages. That message's "msg_id" in its extra must equal the row's UId, and only the first
     * match is used. Rows without a match keep their status.
     */
    private List<UIMessage> filterMessageForSearch(List<UIMessage> uiMessages,List<UIMessage> searchMessages) {

        for (UIMessage uiMessage : uiMessages) {
            if(!uiMessage.isServerMessage()){
                for (UIMessage searchMessage : searchMessages) {
                    if(searchMessage.getMessageDirection()== io.rong.imlib.model.Message.MessageDirection.SEND){
                        MessageContent content = searchMessage.getContent();
                        String extra = null;
                        try {
                            Method method = content.getClass().getMethod("getExtra");
                            if (method != null) {
                                extra = (String) method.invoke(content);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // A null or non-JSON extra, or a null UId, throws here. The exception
                            // is caught and that search row is skipped.
                            JSONObject jsonObject = new JSONObject(extra);
                            String currentid= MessageUtils.getDataFromJson(jsonObject,"msg_id");
                            String uId = uiMessage.getUId();
                            if(uId.equals(currentid)){
                                uiMessage.setReadOrUnreadStatus(searchMessage.getReadOrUnreadStatus());
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }


        }

        return uiMessages;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        RLog.d(TAG, "MessageListFragment msg : " + msg.what);
        int index = -1;

        switch (msg.what) {
            case 1: {
                // Reloads the whole list from server history, with the same id derivation as
                // initMessageData. Failed non-ESearch rows already in the adapter are carried
                // over, and the result replaces the adapter through case 2. Local paging is turned
                // off first.
                String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                String userid = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "").replace("|" + ryudid, "");
                String end_chatId = mConversation.getConversationType() == ConversationType.PRIVATE
                    ? targetId.replace(ryudid, "").replace("|", "") : targetId;
                mHasMoreLocalMessages = false;
                MessageUtils.getRecentHistoryMessage(targetId, mConversation.getConversationType(), ryudid, end_chatId, System.currentTimeMillis() * 2 + "", userid, new MessageUtils.SyncResult<List<io.rong.imlib.model.Message>>() {
                    @Override
                    public void onSuccess(List<io.rong.imlib.model.Message> data, String extra) {
                        Collections.reverse(data);
                        mHasMoreRemoteMessages = data.size() >= 10;
                        List<UIMessage> failmessages = new ArrayList<>();
                        if (mAdapter != null) {
                            for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
                                UIMessage uiMessage = mAdapter.getItem(i);
                                if (uiMessage.getSentStatus() == io.rong.imlib.model.Message.SentStatus.FAILED && !(uiMessage.getContent() instanceof ESearchMessage)) {
                                    failmessages.add(uiMessage);
                                }
                            }
                        }
                        List<UIMessage> uiMessages = EmojiMessageAdapter.emojiMessageToUIMessageForLatestAddFailMessage(data, failmessages);
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mHeaderView.setVisibility(View.INVISIBLE);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isLoading = false;
                        getHandler().obtainMessage(2, uiMessages).sendToTarget();
                    }

                    @Override
                    public void onFailure(int error) {
                        // On failure only the remote flag changes, and the existing rows stay.
                        mHasMoreRemoteMessages = false;
                    }
                });
                break;
            }
            case 2:
                // Replaces the adapter contents. Because the adapter was just cleared,
                // filterMessage returns the list unchanged. Stacking follows the same 5-row rule
                // as initListViewData.
                if (msg.obj != null && msg.obj instanceof List) {
                    List<UIMessage> latestMessages = (List<UIMessage>) msg.obj;
                    mAdapter.clear();
                    List<UIMessage> filtered = filterMessage(latestMessages);
                    mAdapter.addCollection(filtered);
                    if (latestMessages.size() <= 5) {
                        mList.setStackFromBottom(false);
                        mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    } else {
                        mList.setStackFromBottom(true);
                        mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }
                    resetListViewStack();
                    mAdapter.notifyDataSetChanged();
                    if (ESearchUtil.hasESearch()) {
                        ESearchUtil.loadDbEsearchDatas(filtered);
                    }
                }
                break;
            case 4:
                // Redraws one adapter row only if it is on screen. With index 3, one header, and
                // visible positions 2..9, list position 4 is in range, so the row is redrawn.
                index = (int) msg.obj;
                //如果改变的对象显示在当前页面
                if (index + mList.getHeaderViewsCount() >= mList.getFirstVisiblePosition() && index + mList.getHeaderViewsCount() <= mList.getLastVisiblePosition()) {
                    RLog.d(TAG, "REFRESH_ITEM Index:" + index);
                    mAdapter.getView(index, getListViewChildAt(index), mList);
                }
                break;
            case 7:
                // Same check as case 4, with the child index computed inline: adapter index plus
                // headers minus the first visible position.
                index = (int) msg.obj;
                //如果改变的对象显示在当前页面
                if (index + mList.getHeaderViewsCount() >= mList.getFirstVisiblePosition() && index + mList.getHeaderViewsCount() <= mList.getLastVisiblePosition()) {
                    RLog.d(TAG, "REFRESH_ITEM Index:" + index);
                    mAdapter.getView(index, mList.getChildAt(index - mList.getFirstVisiblePosition() + mList.getHeaderViewsCount()), mList);
                }
                break;
            case 5:
                // Loads loadCount local rows older than the current top row's sent time.
                UIMessage message = mAdapter.getItem(0);
                if (message != null) {
                    mHeaderView.setVisibility(View.VISIBLE);
                    EmojiMessageAdapter.getInstance().getHistoryMessages(mConversation.getConversationType(), mConversation.getTargetId(), message.getSentTime(), loadCount,
                        new RongIMClient.ResultCallback<List<UIMessage>>() {

                            @Override
                            public void onSuccess(List<UIMessage> uiMessages) {
                                RLog.d(TAG, "getHistoryMessages, onSuccess " + uiMessages.size());
                                // While connected, any row that is not marked as synced (see
                                // initMessageData) makes this page fall through to the server
                                // paths below instead of being shown.
                                boolean getOldMsgFromServer = false;
                                mHasMoreLocalMessages = uiMessages.size() == loadCount;
                                if (XmppConnection.isConnected()) {
                                    for (UIMessage uiMessage : uiMessages) {
                                        String extra3 = uiMessage.getExtra3();
                                        if (!StringUtil.isEmpty(extra3) && !"0".equalsIgnoreCase(extra3) || uiMessage.getContent() instanceof ESearchMessage) {
                                            continue;
                                        }
                                        getOldMsgFromServer = true;
                                        break;
                                    }
                                }

                                // All rows synced: each row is inserted at index 0, 1, 2 and so
                                // on, which keeps their order above the existing rows.
                                if (!getOldMsgFromServer && !uiMessages.isEmpty()) {
                                    mHeaderView.setVisibility(View.INVISIBLE);
                                    isLoading = false;
                                    int index = 0;
                                    for (UIMessage uiMessage : uiMessages) {
                                        mAdapter.add(uiMessage, index);
                                        index++;
                                    }

                                    // Transcript mode is turned off so that prepending does not
                                    // jump to the bottom.
                                    mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                                    mList.setStackFromBottom(false);
                                    mAdapter.notifyDataSetChanged();
                                    // Keeps the previous top row in view: after 10 rows are
                                    // prepended, it is adapter row 10, which is list position 11 =
                                    // index + 1, placed just below where the header ends.
                                    mList.setSelectionFromTop(index + 1, mHeaderView.getHeight());
                                    if (ESearchUtil.hasESearch()) {
                                        ESearchUtil.loadDbEsearchDatas(uiMessages);
                                    }
                                }else{
                                    // An empty or unsynced page goes to a server source. isLoading
                                    // stays true until case 8 or 13 clears it.
                                    if(mHasMoreRemoteMessages){
                                        getHandler().sendEmptyMessage(8);
                                    }else{
                                        //拉去全部社区消息
                                        getHandler().sendEmptyMessage(13);
                                    }
                                }
                            }

                            @Override
                            public void onError(ErrorCode e) {
                                // On error local paging stops and loading ends, but no server
                                // fetch is queued.
                                mHasMoreLocalMessages = false;
                                mHeaderView.setVisibility(View.INVISIBLE);
                                isLoading = false;
                                RLog.e(TAG, "getHistoryMessages, " + e.toString());
                            }
                        });
                }
                break;
            case 8:
                // Fetches 10 remote rows older than the current top row. When
                // mLastRemoteMessageTime is still 0, this first request also switches the list to
                // top-stacked, non-transcript mode.
                if (mHeaderView.getVisibility() != View.VISIBLE) {
                    mHeaderView.setVisibility(View.VISIBLE);
                }
                if (mLastRemoteMessageTime == 0) {
                    mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                    mList.setStackFromBottom(false);
                }
                try {
                    // Overwrites any time stored by an earlier page with row 0's sent time. If
                    // that read throws, the previous value is kept.
                    mLastRemoteMessageTime = mAdapter.getItem(0).getSentTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmojiMessageAdapter.getInstance().getRemoteHistoryMessages(mConversation.getConversationType(), mConversation.getTargetId(), mLastRemoteMessageTime, 10,
                    new RongIMClient.ResultCallback<List<UIMessage>>() {

                        @Override
                        public void onSuccess(List<UIMessage> uiMessages) {
                            mHeaderView.setVisibility(android.view.View.INVISIBLE);
                            Log.e("test201", "handler 8 2 :" + Thread.currentThread().getName());
                            if (uiMessages != null && uiMessages.size() != 0) {
                                RLog.d(TAG, "getRemoteHistoryMessages, onSuccess " + uiMessages.size());
                                // The last row's sent time is stored, but the next request
                                // replaces it with row 0's time unless that read fails.
                                mLastRemoteMessageTime = uiMessages.get(uiMessages.size() - 1).getSentTime();
                                mHasMoreRemoteMessages = uiMessages.size() >= 10 ? true : false;
                                List<UIMessage> dest = new ArrayList<>();
                                // Drops rows already present in the adapter. Adapter rows without
                                // a UId use the id that MessageUtils.getMessageUdid reads from
                                // their content. Discussion notifications with no id at all count
                                // as equal when type, sent time, extension and operator all match.
                                for (UIMessage uiMessage : uiMessages) {
                                    String msgId = uiMessage.getUId();
                                    boolean canAdd = true;
                                    for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
                                        UIMessage message = mAdapter.getItem(i);
                                        String oldMsgId = message.getUId();
                                        if (StringUtil.isEmpty(oldMsgId)) {
                                            oldMsgId = MessageUtils.getMessageUdid(message.getContent());
                                        }
                                        try {
                                            if (StringUtil.isEmpty(oldMsgId) && message.getContent() instanceof DiscussionNotificationMessage && uiMessage.getContent() instanceof DiscussionNotificationMessage) {
                                                DiscussionNotificationMessage newMsg = (DiscussionNotificationMessage) uiMessage.getContent();
                                                DiscussionNotificationMessage oldMsg = (DiscussionNotificationMessage) message.getContent();
                                                if (newMsg.getType() == oldMsg.getType()) {
                                                    long newMsgSentTime = uiMessage.getSentTime();
                                                    long oldMsgSentTime = message.getSentTime();
                                                    if (newMsgSentTime == oldMsgSentTime) {
                                                        String newMsgExtension = newMsg.getExtension();
                                                        String oldMsgExtension = oldMsg.getExtension();
                                                        if (newMsgExtension.equals(oldMsgExtension)) {
                                                            String newMsgOperator = newMsg.getOperator();
                                                            String oldMsgOperator = oldMsg.getOperator();
                                                            if (newMsgOperator.equals(oldMsgOperator)) {
                                                                canAdd = false;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (msgId != null && oldMsgId != null && msgId.equals(oldMsgId)) {
                                                canAdd = false;
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (canAdd) {
                                        dest.add(uiMessage);
                                    }
                                }
                                RLog.d(TAG, "getRemoteHistoryMessages, sFW: " + uiMessages.size() + " dest: " + dest.size());
                                // The survivors are prepended through case 6, even when the list
                                // is empty.
                                getHandler().obtainMessage(6, dest).sendToTarget();

                            } else {
                                // An empty reply ends remote paging and moves straight on to the
                                // all-history query of case 13.
                                mHasMoreRemoteMessages = false;
                                getHandler().sendEmptyMessage(13);
                            }
                            isLoading = false;
                        }

                        @Override
                        public void onError(ErrorCode e) {
                            mHasMoreRemoteMessages = false;
                            mHeaderView.setVisibility(View.INVISIBLE);
                            isLoading = false;
                            RLog.e(TAG, "getRemoteHistoryMessages, " + e.toString());
                        }
                    });
                break;
            case 13:
                // Same anchoring as case 8, but for the all-history query. It passes a page size
                // of 10 and a further argument of 1 to getAllRemoteHistoryMessages.
                mHeaderView.setVisibility(View.VISIBLE);
                if (mLastRemoteMessageTime == 0) {
                    mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                    mList.setStackFromBottom(false);
                }
                try {
                    mLastRemoteMessageTime = mAdapter.getItem(0).getSentTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmojiMessageAdapter.getInstance().getAllRemoteHistoryMessages(mConversation.getConversationType(), mConversation.getTargetId(), mLastRemoteMessageTime, 10, 1, new RongIMClient.ResultCallback<List<UIMessage>>() {
                    @Override
                    public void onSuccess(List<UIMessage> data) {
                        mHeaderView.setVisibility(android.view.View.INVISIBLE);
                        if (data != null && data.size() != 0) {
                            RLog.d(TAG, "getRemoteHistoryMessages, onSuccess " + data.size());
                            mLastRemoteMessageTime = data.get(data.size() - 1).getSentTime();
                            mHasMoreAllHistoryRemoteMessages = data.size() >= 10 ? true : false;
                            List<UIMessage> dest = new ArrayList<>();
                            String oldMsgId = null;
                            // Besides the adapter check, a row is skipped when its UId equals the
                            // previous row's. For example, UIds a, a, b give a, b. oldMsgId
                            // advances even past rows dropped because the adapter already holds
                            // them.
                            for (UIMessage uiMessage : data) {
                                String msgId = uiMessage.getUId();

                                if (StringUtil.isNotEmpty(oldMsgId) && oldMsgId.equals(msgId))
                                    continue;
                                boolean canAdd = true;
                                for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
                                    UIMessage message = mAdapter.getItem(i);
                                    String oldId = message.getUId();
                                    if (StringUtil.isEmpty(oldId)) {
                                        oldId = MessageUtils.getMessageUdid(message.getContent());
                                    }
                                    if (msgId != null && oldId != null && msgId.equals(oldId)) {
                                        canAdd = false;
                                        break;
                                    }
                                }
                                if (canAdd) {
                                    dest.add(uiMessage);
                                }
                                oldMsgId = msgId;
                            }
                            RLog.d(TAG, "getRemoteHistoryMessages, sFW: " + data.size() + " dest: " + dest.size());

                            getHandler().obtainMessage(6, dest).sendToTarget();
                        } else {
                            // An empty reply only ends all-history paging, and nothing is
                            // prepended.
                            mHasMoreAllHistoryRemoteMessages = false;
                        }
                        isLoading = false;
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        mHasMoreAllHistoryRemoteMessages = false;
                        mHeaderView.setVisibility(View.INVISIBLE);
                        isLoading = false;
                        RLog.e(TAG, "getRemoteHistoryMessages, " + errorCode.toString());
                    }
                });
                break;
            case 6:
                // Prepends rows that already had duplicates removed, in order, then restores the
                // old top row as case 5 does. With an empty list, i stays 0 and position 1, the
                // old top row, is reselected.
                if (msg.obj instanceof List) {
                    List<UIMessage> uiMessages = (List<UIMessage>) msg.obj;
                    int i = 0;
                    for (UIMessage uiMessage : uiMessages) {
                        mAdapter.add(uiMessage, i);
                        i++;
                    }
                    mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                    mList.setStackFromBottom(false);

                    mList.getFirstVisiblePosition();
                    mAdapter.notifyDataSetChanged();
                    mList.setSelectionFromTop(i + 1, mHeaderView.getHeight());
                    if (ESearchUtil.hasESearch()) {
                        ESearchUtil.loadDbEsearchDatas(uiMessages);
                    }
                }
                break;
            case 14:
                // The first bottom page starts from the last adapter row's sent time. Later pages
                // start from the last row returned by the previous page.
                if (searchModeLasttime==0) {
                    searchModeLasttime=mAdapter.getItem(mAdapter.getCount() - 1).getSentTime();
                }
                EmojiMessageAdapter.getInstance().getMessageDataBySearchPageOne(mConversation.getConversationType(), mConversation.getTargetId(),searchModeLasttime, new RongIMClient.ResultCallback<List<UIMessage>>() {
                    @Override
                    public void onSuccess(List<UIMessage> obj) {
                        // footHasMoreMessage is measured before the first row is removed. The
                        // first returned row is then dropped, and the rest are appended at the
                        // end.
                        footHasMoreMessage=obj.size()>=10;
                        if (obj != null && obj.size() > 0) {
                            searchModeLasttime=obj.get(obj.size() - 1).getSentTime();
                            obj.remove(0);
                            if (obj.size() > 0) {
                                for (int j = 0; j < obj.size(); j++) {
                                    UIMessage uiMessage = obj.get(j);
                                    int i = mAdapter.getCount();
                                    mAdapter.add(uiMessage,i);
                                }
                                mList.setStackFromBottom(false);
                                mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        isfootloading=false;
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        isfootloading=false;
                        footHasMoreMessage=false;
                    }
                });



                break;
            case 15: {
                // msg.obj holds the local rows from initMessageData. The page loaded around the
                // clicked message's sent time replaces the adapter after filterMessageForSearch
                // copies read status onto it.
                final List<UIMessage> searchMessages = (List<UIMessage>) msg.obj;
                EmojiMessageAdapter.getInstance().getMessageDataBySearchPageOne(mConversation.getConversationType(), targetId, RongContext.getInstance().getClickMessageSenttimeforSearchMode(), new RongIMClient.ResultCallback<List<UIMessage>>() {
                    @Override
                    public void onSuccess(List<UIMessage> obj) {
                        mHeaderView.setVisibility(View.INVISIBLE);
                        isLoading = false;
                        isfootloading=false;
                        // A page of at least 10 rows allows bottom paging through case 14.
                        footHasMoreMessage=obj.size()>=10;
                        mAdapter.clear();
                        mAdapter.addCollection(filterMessageForSearch(obj, searchMessages));
                        mList.setStackFromBottom(false);
                        mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ErrorCode e) {
                        isLoading = false;
                        isfootloading=false;
                        footHasMoreMessage=false;
                        mHeaderView.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            }
            case 9:
                // Code 9 only refreshes the adapter, and only if one exists.
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                break;
            case 11:
                // After the change notification, a posted runnable measures the attached rows in a
                // later handler turn, after the notify above. If they fit inside the list's height
                // the list is top-stacked with ALWAYS_SCROLL, and otherwise the transcript mode
                // becomes NORMAL.
                mAdapter.notifyDataSetChanged();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mList.getCount() > 0) {
                            int firstVisiblePosition = 0;
                            View topChildView = null;

                            firstVisiblePosition = mList.getFirstVisiblePosition();
                            topChildView = mList.getChildAt(0);
                            int lastVisiblePosition = mList.getLastVisiblePosition();
                            // The last visible child is found from the difference between
                            // positions, so it is null when nothing is attached, and the runnable
                            // then returns.
                            View lastVisibleChild = mList.getChildAt(lastVisiblePosition - firstVisiblePosition);
                            if (topChildView == null || lastVisibleChild == null) {
                                return;
                            }
                            int childViewsHeight = mList.getListPaddingBottom();
                            childViewsHeight += mList.getListPaddingTop();
                            int topY = topChildView.getTop();
                            if (topY == -1) {
                                topY = 0;
                            }
                            int lastViewBottom = lastVisibleChild.getBottom();
                            lastViewBottom -= topY;
                            // Compares the content's height with the list's bottom minus its top
                            // and bottom padding. With no padding and a bottom of 1200, a last row
                            // ending at 900 from a top of 0 fits.
                            int listVisibleHeight = mList.getBottom() - childViewsHeight;
                            if (lastViewBottom < listVisibleHeight) {
                                // 已经可以全显示
                                mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                mList.setStackFromBottom(false);
                            } else {
                                mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 10:
                // Code 10 restacks the list against its current height, then refreshes.
                resetListViewStack();
                mAdapter.notifyDataSetChanged();
                break;
        }


        return false;
    }

    //根据物理高度设置ListView Stack方式，防止面板遮挡
    private void resetListViewStack() {
        View topChildView = null;
        // The child count is used to find the last attached child. With no children, getChildAt(0)
        // is null and the method returns without changes.
        int firstVisiblePosition = mList.getChildCount();
        topChildView = mList.getChildAt(0);// 当前显示第一个view
        int lastVisiblePosition = firstVisiblePosition - 1;
        View lastVisibleChild = mList.getChildAt(lastVisiblePosition);
        if (topChildView == null || lastVisibleChild == null)
            return;
        int childViewsHeight = mList.getListPaddingBottom();
        childViewsHeight += mList.getListPaddingTop();
        int topY = topChildView.getTop();
        if (topY == -1) {
            topY = 0;
        }

        int lastViewBottom = lastVisibleChild.getBottom();
        lastViewBottom -= topY;

        int listVisibleHeight = mList.getBottom() - childViewsHeight;

        // When the attached rows end above the visible bottom, top-stacking is turned on. Both
        // branches keep ALWAYS_SCROLL, so only the stack setting differs.
        if (lastViewBottom < listVisibleHeight) {
            // 已经可以全显示
            mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            mList.setStackFromBottom(false);
        } else {
            mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
    }

    /**
     * Appends a live message. ALWAYS_SCROLL is kept only when the last list row was visible;
     * otherwise NORMAL transcript mode leaves a reader's position among older rows where it is.
     */
    private void refreshListWhileReceiveMessage(UIMessage uiMessage) {
        uiMessage.setIsHistoryMessage(false);

        mAdapter.add(uiMessage);
        int lastVisiblePosition = mList.getLastVisiblePosition();
        if (lastVisiblePosition == mList.getCount() - 1) {
            mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else if (lastVisiblePosition < mList.getCount() - 1) {
            mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Handles new, resent and updated messages. Withdraw notices replace the content of the
     * withdrawn row and never add a row. Every other message must belong to this conversation; it
     * is then marked read, and is either appended or merged into its existing row.
     */
    public void onEventMainThread(io.rong.imlib.model.Message message) {
        if (message == null)
            return;

        // A RC:InfoNtf message with a non-empty text and "noti_withdraw" in its extra is a
        // withdraw notice. The JSON "withdrawId" locates the row, whose object name and content
        // are replaced before case 4 redraws it. Other RC:InfoNtf messages fall through to the
        // normal path.
        if ("RC:InfoNtf".equals(message.getObjectName())) {
            if (message.getContent() == null) {
                return;
            }
            InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) message.getContent();
            if (StringUtil.isEmpty(informationNotificationMessage.getMessage())) {
                return;
            }
            String extra = informationNotificationMessage.getExtra();
            if (StringUtil.isNotEmpty(extra) && extra.contains("noti_withdraw")) {
                try {
                    String withdrawId = ActivityUtil.getDataFromJson(new JSONObject(extra), "withdrawId");
                    // The literal text "null" is rejected too, since a JSON null can come back as
                    // that string.
                    if (StringUtil.isEmpty(withdrawId) || "null".equals(withdrawId)) {
                        return;
                    }
                    // 撤销消息只更新界面中对应的消息
                    UIMessage newMsgChange = UIMessage.obtain(message);
                    if (mConversation == null) {
                        return;
                    }
                    if (!mConversation.getTargetId().equals(newMsgChange.getTargetId())) {
                        return;
                    }
                    if (mConversation.getConversationType() != newMsgChange.getConversationType()) {
                        return;
                    }
                    int findPosition = findPositionWithdraw(withdrawId);
                    if (findPosition >= 0) {
                        UIMessage uiMessage = mAdapter.getItem(findPosition);
                        uiMessage.setObjectName(message.getObjectName());
                        uiMessage.setContent(newMsgChange.getContent());
                        getHandler().obtainMessage(4, findPosition).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        UIMessage uiMessage = UIMessage.obtain(message);
        RLog.d(TAG, "onEventMainThread message : " + uiMessage.getMessageId() + " " + uiMessage.getSentStatus());

        if (mConversation == null)
            return;
        if (!mConversation.getTargetId().equals(uiMessage.getTargetId()))
            return;
        if (mConversation.getConversationType() != uiMessage.getConversationType())
            return;

        int position = mAdapter.findPosition(uiMessage.getMessageId());

        // Only positive message ids are marked read locally and passed on to RongIMClient.
        if (uiMessage.getMessageId() > 0) {
            io.rong.imlib.model.Message.ReceivedStatus status = uiMessage.getReceivedStatus();
            status.setRead();
            uiMessage.setReceivedStatus(status);
            RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(), status, uiMessage.getMessageDirection(), null, null);
        }

        // A new id appends the row and updates the conversation's last sent time and sender. A
        // known id copies the sent status, extra, sent time and UId onto the existing row, then
        // redraws it through case 4.
        if (position == -1) {
            mConversation.setSentTime(uiMessage.getSentTime());
            mConversation.setSenderUserId(uiMessage.getSenderUserId());
            refreshListWhileReceiveMessage(uiMessage);
        } else {
            mAdapter.getItem(position).setSentStatus(uiMessage.getSentStatus());
            mAdapter.getItem(position).setExtra(uiMessage.getExtra());
            mAdapter.getItem(position).setSentTime(uiMessage.getSentTime());
            mAdapter.getItem(position).setUId(uiMessage.getUId());
            getHandler().obtainMessage(4, position).sendToTarget();
        }

    }

    private int findPositionWithdraw(String id) {
        if (mAdapter == null) {
            return -1;
        }
        int count = mAdapter.getCount();
        for (int pos = 0; pos < count; pos++) {
            MessageContent content = mAdapter.getItem(pos).getContent();
            Class<? extends MessageContent> aClass = content.getClass();
            if (((MessageTag) aClass.getAnnotation(MessageTag.class)).flag() == 3) {
                String extra = null;
                try {
                    Method method = aClass.getMethod("getExtra");
                    extra = (String) method.invoke(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtil.isNotEmpty(extra) && extra.contains(id)) {
                    return pos;
                }
            }
        }
        return -1;
    }

    public void onEventMainThread(Event.OnMessageSendErrorEvent event) {
        // A send error is merged like any other message update, so the row shows the failed
        // status.
        onEventMainThread(event.getMessage());
    }

    public void onEventMainThread(Event.refreshWithDrawInfomationEvent event) {
        // Redraws the visible InformationNotificationMessage row whose extra has the same
        // "withdrawId". Row data is not changed, and the search stops at the first match.
        String withdrawId = event.getWithdrawId();
        if (StringUtil.isNotEmpty(withdrawId)) {
            for (int i = 0, j = mAdapter.getCount(); i < j; i++) {
                UIMessage uiMessage = mAdapter.getItem(i);
                if (uiMessage.getContent() instanceof InformationNotificationMessage) {
                    InformationNotificationMessage messageContent = (InformationNotificationMessage) uiMessage.getContent();
                    String extra = messageContent.getExtra();
                    try {
                        JSONObject jsonObject = new JSONObject(extra);
                        String id = ActivityUtil.getDataFromJson(jsonObject, "withdrawId");
                        if (withdrawId.equals(id)) {
                            //如果改变的对象显示在当前页面
                            if (i + mList.getHeaderViewsCount() >= mList.getFirstVisiblePosition() && i + mList.getHeaderViewsCount() <= mList.getLastVisiblePosition()) {
                                mAdapter.getView(i, mList.getChildAt(i - mList.getFirstVisiblePosition() + mList.getHeaderViewsCount()), mList);
                            }
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        // For text messages in this conversation, an ESearch status request runs before the null
        // and type checks below.
        if (ESearchUtil.hasESearch()) {
            if (event.getMessage() != null && mConversation != null && event.getMessage().getContent() instanceof TextMessage) {
                if (mConversation.getTargetId().equals(event.getMessage().getTargetId())) {
                    io.rong.imlib.model.Message message = event.getMessage();
                    ESearchUtil.requestESearchStatus(message.getSentTime(), getActivity(), message, false);
                }
            }
        }
        if (event.getMessage() == null) {
            return;
        }
        if (event.getMessage().getContent() instanceof ClearUnReadCountMessage) {
            return;
        }
        // A received message for this conversation, compared without case, sends a clear-unread
        // notice because the user is viewing it. ClearUnReadCountMessage itself is ignored so that
        // it does not trigger another one.
        if (targetId.equalsIgnoreCase(event.getMessage().getTargetId()) && event.getMessage().getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.RECEIVE) {
            MessageUtils.sendClearUnreadMessage(targetId);
        }
        mMessageleft = event.getLeft();
        onEventMainThread(event.getMessage());
    }

    public void onEventMainThread(MessageContent content) {
        // Redraws the first visible row whose content equals the posted content. Nothing runs
        // while the view is missing or the fragment is not resumed.
        if (mList == null)
            return;
        if (!isResumed())
            return;
        int first = mList.getFirstVisiblePosition() - mList.getHeaderViewsCount();
        int last = mList.getLastVisiblePosition() - mList.getHeaderViewsCount();
        // Visits first through last inclusive, because the pre-increment starts at first, or at 0
        // when the header is visible.
        for (int i = Math.max(first, 0) - 1; ++i <= last; ) {
            // Stops at the adapter's end, since visible list positions can include rows past the
            // adapter, such as footers.
            if (i < 0 || i >= mAdapter.getCount())
                break;
            UIMessage uiMessage = mAdapter.getItem(i);
            MessageContent messageContent = uiMessage.getContent();
            if (messageContent.equals(content)) {
                mAdapter.getView(i, mList.getChildAt(i - mList.getFirstVisiblePosition() + mList.getHeaderViewsCount()), mList);
                break;
            }
        }
    }

    /**
     * Redraws the visible row whose content equals the event's content. When a received clip
     * finishes and R.bool.rc_play_audio_continuous is true, the next adapter row is played if it
     * is on screen, is a received voice message, and has not been listened to yet.
     */
    public void onEventMainThread(Event.PlayAudioEvent event) {
        MessageContent messageContent = event.getContent();
        if (mList == null)
            return;
        if (!isResumed())
            return;
        boolean playNext = false;
        int first = mList.getFirstVisiblePosition() - mList.getHeaderViewsCount();
        int last = mList.getLastVisiblePosition() - mList.getHeaderViewsCount();
        for (int i = Math.max(first, 0); i <= last; i++) {
            if (i < 0 || i >= mAdapter.getCount())
                break;
            UIMessage uiMessage = mAdapter.getItem(i);
            if (uiMessage.getContent().equals(messageContent)) {
                mAdapter.getView(i, mList.getChildAt(i - first), mList);
                if (uiMessage.getMessageDirection().equals(io.rong.imlib.model.Message.MessageDirection.RECEIVE) && event.isFinished())
                    playNext = true;
            }
            if (playNext) {
                try {
                    playNext = RongContext.getInstance().getResources().getBoolean(R.bool.rc_play_audio_continuous);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Only the row directly after the finished clip is considered, and the loop stops once
            // playback of that row starts.
            if (playNext && event.isFinished() && i + 1 <= last && i + 1 < mAdapter.getCount()) {
                uiMessage = mAdapter.getItem(i + 1);
                if (uiMessage.getContent() instanceof VoiceMessage) {
                    if (uiMessage.getMessageDirection().equals(io.rong.imlib.model.Message.MessageDirection.RECEIVE)) {
                        if (!uiMessage.getReceivedStatus().isListened()) {
                            View view = mList.getChildAt(i + 1 - first);
                            if (view != null) {
                                mAdapter.getView(i + 1, view, mList);
                                mAdapter.playNextAudioIfNeed(uiMessage, i+1);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the event's progress onto the visible row with the same message id and redraws it.
     * Off-screen rows are not updated.
     */
    public void onEventMainThread(Event.OnReceiveMessageProgressEvent event) {
        if (mList == null)
            return;
        if (!isResumed())
            return;
        int first = mList.getFirstVisiblePosition() - mList.getHeaderViewsCount();
        int last = mList.getLastVisiblePosition() - mList.getHeaderViewsCount();

        for (int i = Math.max(first, 0) - 1; ++i <= last; ) {
            if (i < 0 || i >= mAdapter.getCount())
                break;
            UIMessage uiMessage = mAdapter.getItem(i);
            if (uiMessage.getMessageId() == event.getMessage().getMessageId()) {
                uiMessage.setProgress(event.getProgress());
                mAdapter.getView(i, mList.getChildAt(i - mList.getFirstVisiblePosition() + mList.getHeaderViewsCount()), mList);
                break;
            }
        }
    }

    public void onEventMainThread(InputView.Event event) {
        if (mAdapter == null) return;
        // Only the ACTION event restacks the list, so a changed input area does not cover the
        // rows.
        if (event == InputView.Event.ACTION) {
            resetListViewStack();
        }
    }


    /**
     * Maps an adapter index to an attached child. With index 5, one header and a first visible
     * position of 3, the result is child 3. The result is null when the row is not on screen.
     */
    private View getListViewChildAt(int index) {
        int firstPosition = mList.getFirstVisiblePosition();
        int wantedChild = index + mList.getHeaderViewsCount() - firstPosition;
        return mList.getChildAt(wantedChild);
    }

    /**
     * Scans every adapter row. Discussion notifications whose extension contains the user id,
     * ignoring case, are redrawn. Rows sent by that user get the new UserInfo, and are redrawn
     * only when their adapter index is within the visible range.
     */
    public void onEventMainThread(UserInfo userInfo) {
        if (mList == null)
            return;
        RLog.i(TAG, "userInfo " + userInfo.getUserId());
        int first = mList.getFirstVisiblePosition() - mList.getHeaderViewsCount();
        int last = mList.getLastVisiblePosition() - mList.getHeaderViewsCount();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            UIMessage uiMessage = mAdapter.getItem(i);
            if (uiMessage.getContent() instanceof DiscussionNotificationMessage) {
                if (((DiscussionNotificationMessage) uiMessage.getContent()).getExtension().toLowerCase().contains(userInfo.getUserId().toLowerCase())) {
                    mAdapter.getView(i, getListViewChildAt(i), mList);
                }
            }
            if (userInfo.getUserId().equals(uiMessage.getSenderUserId())) {
                uiMessage.setUserInfo(userInfo);
                if ((i >= first && i <= last)) {
                    mAdapter.getView(i, getListViewChildAt(i), mList);
                }
            }
        }
    }

    private void getConversation() {
        // Code 1 reloads the list from server history.
        getHandler().sendEmptyMessage(1);
    }

    public void onEventMainThread(Event.ConnectEvent event) {
        RLog.d(TAG, "onEventMainThread Event.ConnectEvent: isListRetrieved = " + isShowWithoutConnected);
        // The previous value of the flag is overwritten, so every connected event reloads the list
        // through case 1 and clears unread status. A disconnected event only clears the flag.
        if (event.getConnectStatus()) {
            isShowWithoutConnected = true;
        } else {
            isShowWithoutConnected = false;
        }
        if (isShowWithoutConnected) {
            getConversation();
            RongIM.getInstance().clearMessagesUnreadStatus(mConversation.getConversationType(), mConversation.getTargetId(), null);
            isShowWithoutConnected = false;
        }
    }

    public void onEventMainThread(Event.ConversationRemoveEvent event) {
        String targetId = event.getTargetId();
        // A removed conversation matching this target, compared without case, shows a toast and
        // closes the activity. Private conversations get a different toast text.
        if (StringUtil.isNotEmpty(targetId) && this.targetId.equalsIgnoreCase(targetId)) {
            String msg = "群聊被解散或被移除!";
            if (event.getType() == ConversationType.PRIVATE) {
                msg = "会话被移除!";
            }
            ActivityUtil.DisplayToast(getActivity(), msg);
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells input views that the screen is pausing.
        RongContext.getInstance().getEventBus().post(InputView.Event.DESTROY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume while disconnected marks the list so that the next ConnectEvent reloads it.
        if (!RongIM.getInstance().getCurrentConnectionStatus().equals(ConnectionStatus.CONNECTED)) {
            isShowWithoutConnected = true;
            RLog.e(TAG, "onResume Not connected yet.");
        }
    }

    /**
     * Replaces a row's content with the event's notification in both the UIMessage and its
     * underlying Message, so that both report RC:InfoNtf. With an id, the row is found by numeric
     * message id; Long.parseLong throws on a non-numeric id, and that is not caught here.
     */
    public void onEventMainThread(Event.OnRefreshMessageListEvent event) {
        InformationNotificationMessage infoMsg = event.getInfoMsg();
        if (event.getId() != null) {
            long id = Long.parseLong(event.getId());
            int pos = mAdapter.findPosition(id);
            if (pos >= 0) {
                UIMessage uiMessage = mAdapter.getItem(pos);
                io.rong.imlib.model.Message message = uiMessage.getMessage();
                message.setContent(infoMsg);
                message.setObjectName("RC:InfoNtf");
                uiMessage.setObjectName("RC:InfoNtf");
                uiMessage.setContent(infoMsg);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // Without an id, the row is found as in findPositionWithdraw: the first row with a
            // flag-3 content class whose extra contains the notification's "withdrawId".
            if (mAdapter.getCount() > 0) {
                String withdrawId = ActivityUtil.getStringFromJsonStr(infoMsg.getExtra(), "withdrawId");
                for (int pos = 0; pos < mAdapter.getCount(); pos++) {

                    //遍历消息列表，找到本条消息
                    UIMessage data = mAdapter.getItem(pos);
                    MessageContent content = data.getContent();
                    Class<? extends MessageContent> aClass = content.getClass();
                    if (((MessageTag) aClass.getAnnotation(MessageTag.class)).flag() == 3) {
                        String extra = null;
                        try {
                            Method method = aClass.getMethod("getExtra");
                            extra = (String) method.invoke(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (StringUtil.isNotEmpty(extra) && extra.contains(withdrawId)) {
                            io.rong.imlib.model.Message message = data.getMessage();
                            message.setContent(infoMsg);
                            message.setObjectName("RC:InfoNtf");
                            data.setObjectName("RC:InfoNtf");
                            data.setContent(infoMsg);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

        }
    }


    public void onEventMainThread(Event.MessageDeleteEvent event) {
        boolean flag = false;
        if (event.getMessageIds() != null) {
            // int ids are widened to long to look up rows. Code 11 runs only if at least one row
            // was removed.
            for (int index : event.getMessageIds()) {
                long id = index;
                int pos = mAdapter.findPosition(id);
                if (pos >= 0) {
                    mAdapter.remove(pos);
                    flag = true;
                }
            }

            if (flag) {
                getHandler().obtainMessage(11).sendToTarget();
            }
        }
    }

    /**
     * Removes rows directly through the adapter's backing list when the content's udid is in the
     * event's id list. The last remaining row is then posted so that the conversation list can
     * refresh its preview. If every row was removed, get(-1) throws, the exception is caught, and
     * nothing is posted.
     */
    public void onEventMainThread(Event.MessageDeleteEvent2 event) {
        if (event.getMessageIds() != null) {
            Iterator<UIMessage> iterator = mAdapter.mList.iterator();
            try {
                while (iterator.hasNext()) {
                    UIMessage currentUiMessage = iterator.next();
                    MessageContent currentMessageContent = currentUiMessage.getContent();
                    String currenId = MessageUtils.getMessageUdid(currentMessageContent);
                    if (StringUtil.isNotEmpty(currenId))
                        if (event.getMessageIds().contains(currenId)) {
                            iterator.remove();
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAdapter.notifyDataSetChanged();
            //删除会话的消息后，需把该会话最后一条消息通知给会话列表刷新
            try {
                RongContext.getInstance().getEventBus().post(new Event.NotifyConversationForDelete2Event(mAdapter.mList.get(mAdapter.mList.size() - 1).getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //清空消息
    public void onEventMainThread(Event.MessagesClearEvent event) {
        // Only a clear for this conversation's target and type empties the list. Change
        // notifications run both at once and again after the posted NORMAL, top-stacked reset.
        if (event.getTargetId().equals(mConversation.getTargetId()) && event.getType().equals(mConversation.getConversationType())) {//判断是否是当前视图

            mAdapter.removeAll();
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                    mList.setStackFromBottom(false);
                    mAdapter.notifyDataSetChanged();
                }
            });
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.ESearchHintEvent event) {
        // Appends an ESearch hint row at the end, but only for this conversation.
        if (event != null && event.uiMessage != null && mConversation.getTargetId().equals(event.targetId)) {
            mAdapter.add(event.uiMessage);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the text row whose message id, as read by MessageUtils.getTextMessageMsgId, equals the
     * event's msg_id. uiMessage is reset to null after each mismatch, so it stays null when
     * nothing matches. The ESearch result fields are then copied onto that row, which is redrawn
     * if it is on screen.
     */
    public void onEventMainThread(Event.ESearchEvent event) {
        if (!mConversation.getTargetId().equals(event.targetId)) {
            return;
        }
        int pos = -1;
        UIMessage uiMessage = null;
        if (event != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                uiMessage = mAdapter.getItem(i);
                //判断是哪条消息
                MessageContent messageContent = uiMessage.getMessage().getContent();
                if (messageContent instanceof TextMessage) {
                    String utlmsgid = MessageUtils.getTextMessageMsgId((TextMessage) messageContent);
                    if (utlmsgid.equals(event.msg_id)) {
                        pos = i;
                        break;
                    }
                }
                uiMessage = null;
            }
        }

        LogUtils.showErrorLog("ESearchEvent", "onEventMainThread this.mAdapter.getCount() = " + mAdapter.getCount());
        LogUtils.showErrorLog("ESearchEvent", "onEventMainThread position = " + pos);
        if (event != null && event.eSearchResult != null) {
            ESearchResult.ESearchData data = event.eSearchResult.getData();
            if (data != null && uiMessage != null) {
                uiMessage.setE_search_answer_amount(data.getTotal());
                uiMessage.setAnswer_url(data.getView());
                uiMessage.setQuestion(data.getQuestion());
                uiMessage.setReqType(data.getReqType());
                uiMessage.setIcon_url(data.getIcon_url());
                uiMessage.setIcon_color(data.getIcon_color());
                uiMessage.setAlert_title(data.getAlert_title());
            }
        }
        LogUtils.showErrorLog("ESearchEvent", "getFirstVisiblePosition() = " + mList.getFirstVisiblePosition() + " this.mList.getLastVisiblePosition()= " + mList.getLastVisiblePosition());
        if (pos != -1) {
            int first = mList.getFirstVisiblePosition() - mList.getHeaderViewsCount();
            int last = mList.getLastVisiblePosition() - mList.getHeaderViewsCount();
            if (pos >= first && pos <= last) {
                LogUtils.showErrorLog("ESearchEvent", "onEventMainThread getView = ");
                mAdapter.getView(pos, getListViewChildAt(pos), mList);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            getHandler().removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RongContext.getInstance().setCurrentTargetId(null);
        if (mConversation != null) {
            RongIM.getInstance().clearMessagesUnreadStatus(mConversation.getConversationType(), mConversation.getTargetId(), null);
            try {
                UIMessage uiMessage = mAdapter.getItem(mAdapter.getCount() - 1);
                if (ConversationType.PRIVATE == mConversation.getConversationType() && Constants.read_state && uiMessage.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND
                    && !mConversation.getTargetId().startsWith("s_") && !mConversation.getTargetId().startsWith("a_")) {
                    RongContext.getInstance().getEventBus().post(new Event.NotifyPrivateConversationLastMessageType(uiMessage, mConversation.getTargetId()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Resets state that other screens read from RongContext and ActivityUtil, then removes the
        // registrations made in onCreate.
        RongContext.getInstance().setSearchMode(false);
        ActivityUtil.ClearMapInstance();
        RongContext.getInstance().getEventBus().unregister(this);
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unreadAndDingBroadeCast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ESearchUtil.removeAllRunnable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The old adapter is cleared and replaced. When the view or URI is not ready, the new adapter
     * is only stored. Otherwise it is attached and initFragment runs, which clears unread status
     * but does not reload rows.
     */
    public void setAdapter(MessageListAdapter adapter) {
        if (this.mAdapter != null) {
            mAdapter.clear();
        }
        this.mAdapter = adapter;
        if (mList == null || getUri() == null) {
            return;
        }
        mList.setAdapter(adapter);
        initFragment(getUri());
    }

    public MessageListAdapter getAdapter() {
        return this.mAdapter;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the caller.
        return false;
    }

    /**
     * Moves ten rows further down every 100 ms until the last row is visible. For example, with 50
     * rows and the last visible position at 20, it selects position 30 and runs again.
     */
    public class ScrollRunnable implements Runnable {
        @Override
        public void run() {
            if (mList.getLastVisiblePosition() < mList.getCount() - 1) {
                mList.setSelection(mList.getLastVisiblePosition() + 10);
                getHandler().postDelayed(new ScrollRunnable(), 100);
            }
        }
    }


    /**
     * Holds a conversation type and target id through plain getters and setters.
     */
    public static class Builder {

        private Uri uri;

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public void setConversationType(Conversation.ConversationType conversationType) {
            this.conversationType = conversationType;
        }

        private Conversation.ConversationType conversationType;


        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        private String targetId;

    }

    /**
     * Handles both registered actions. Without status_msgid, the intent carries a msg_id and an
     * updated "MSG" Message for a ding or text update. With status_msgid, the read status of one
     * id, or of each id in "msgids", is redrawn.
     */
    private class ReadOrUnreadAndDingBroadeCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Adapter indices: list positions less the header rows.
            int firstVisiblePosition = mList.getFirstVisiblePosition() - mList.getHeaderViewsCount();
            int lastVisiblePosition = mList.getLastVisiblePosition() - mList.getHeaderViewsCount();
            String status_msgid = intent.getStringExtra("status_msgid");
            if (StringUtil.isEmpty(status_msgid)) {
                String msg_id = intent.getStringExtra("msg_id");
                io.rong.imlib.model.Message messagenews = intent.getParcelableExtra("MSG");
                if (StringUtil.isNotEmpty(msg_id)) {
                    // Only visible CommonNotifyMsg and TextMessage rows are checked, and the first
                    // row whose extra "msg_id" matches is updated, redrawn, and ends the scan. A
                    // missing "MSG" extra throws, and the exception is caught per row.
                    for (int i = Math.max(firstVisiblePosition, 0); i <= lastVisiblePosition; i++) {
                        UIMessage message = mAdapter.getItem(i);
                        try {
                            MessageContent content = message.getContent();
                            if (content instanceof CommonNotifyMsg || content instanceof TextMessage) {
                                String extra = null;
                                if (content instanceof CommonNotifyMsg) {
                                    extra = ((CommonNotifyMsg) content).getExtra();
                                } else {
                                    extra = ((TextMessage) content).getExtra();
                                }
                                if (StringUtil.isNotEmpty(extra)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(extra);
                                        String currentid = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
                                        if (msg_id.equals(currentid)) {
                                            if (content instanceof TextMessage) {
                                                // A text row takes over the new message's content
                                                // and object name.
                                                message.setContent(messagenews.getContent());
                                                message.setObjectName(messagenews.getObjectName());
                                            } else if (content instanceof CommonNotifyMsg) {
                                                CommonNotifyMsg contentNews = (CommonNotifyMsg) messagenews.getContent();
                                                CommonNotifyMsg contentOld = (CommonNotifyMsg) content;
                                                // A notify row keeps its own content and only
                                                // replaces the para.ding.dingRecivers array with the
                                                // one from the new content, for example
                                                // {"para":{"ding":{"dingRecivers":[...]}}}.
                                                JSONArray dingRecivers = MessageUtils.getArrDataFromJson(MessageUtils.getJSONFromJson(MessageUtils.getJSONFromJson(new JSONObject(contentNews.getContent()), "para"), "ding"), "dingRecivers");
                                                JSONObject contentOldObject = new JSONObject(contentOld.getContent());
                                                JSONObject dingOldObject = MessageUtils.getJSONFromJson(MessageUtils.getJSONFromJson(contentOldObject, "para"), "ding");
                                                dingOldObject.put("dingRecivers", dingRecivers);
                                                contentOld.setContent(contentOldObject.toString());
                                            }
                                            mAdapter.getView(i, getListViewChildAt(i), mList);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // A batch update runs one scan of the visible rows for each id in the list.
                if (intent.hasExtra("msgids")) {
                    //批量更新已读未读状态
                    ArrayList<String> msgs = intent.getStringArrayListExtra("msgids");
                    for (String msgid : msgs) {
                        refreshMessageReadStatus(msgid, firstVisiblePosition, lastVisiblePosition);
                    }
                } else {
                    refreshMessageReadStatus(status_msgid, firstVisiblePosition, lastVisiblePosition);
                }
            }
        }
    }

}
