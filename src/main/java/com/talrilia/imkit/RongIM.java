package com.talrilia.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.CustomShareMsgProvider;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.provider.CommonNotifyMsgItemProvider;
import com.talrilia.imkit.widget.provider.CustomShareNotifyMessageItemProvider;
import com.talrilia.imkit.widget.provider.ESearchMessageItemProvider;
import com.talrilia.imkit.widget.provider.ExtensionMessageProvider;
import com.talrilia.imkit.widget.provider.FileMessageItemProvider;
import com.talrilia.imkit.widget.provider.ImageMessageItemProvider;
import com.talrilia.imkit.widget.provider.InfoNotificationMsgItemProvider;
import com.talrilia.imkit.widget.provider.LinkMessageItemProvider;
import com.talrilia.imkit.widget.provider.LocationMessageItemProvider;
import com.talrilia.imkit.widget.provider.NewRichContentMessageProvider;
import com.talrilia.imkit.widget.provider.NoticeMessageItemProvider;
import com.talrilia.imkit.widget.provider.ShakeMessageItemProvider;
import com.talrilia.imkit.widget.provider.ShareUserInfoCardMsgProvider;
import com.talrilia.imkit.widget.provider.TextMessageItemProvider;
import com.talrilia.imkit.widget.provider.UniteMessageItemProvider;
import com.talrilia.imkit.widget.provider.UnknownMessageItemProvider;
import com.talrilia.imkit.widget.provider.VoIpMessageItemProvider;
import com.talrilia.imkit.widget.provider.VoiceMessageItemProvider;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.ClearUnReadCountMessage;
import com.talrilia.message.ConversationOperationMessage;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.CustomShareNotifyMessage;
import com.talrilia.message.DiscussionNotificationMessage;
import com.talrilia.message.ESearchMessage;
import com.talrilia.message.ExtensionMessage;
import com.talrilia.message.FileMessage;
import com.talrilia.message.ImageMessage;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.LinkMessage;
import com.talrilia.message.LocationMessage;
import com.talrilia.message.MsgStatusTagMessage;
import com.talrilia.message.NewRichContentMessage;
import com.talrilia.message.NoticeMessage;
import com.talrilia.message.ShakeMessage;
import com.talrilia.message.ShareUserInfoCardMsg;
import com.talrilia.message.TextMessage;
import com.talrilia.message.UniteMessage;
import com.talrilia.message.VoIpMessage;
import com.talrilia.message.VoiceMessage;
import com.talrilia.message.VoteInfomationNotifyMessage;
import com.talrilia.message.VoteMessage;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.ConnectCallBack;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.zalmevel.platform.xmpp.iq.AddGroupMembersIQ;
import com.zalmevel.platform.xmpp.iq.ChangeGroupNameIQ;
import com.zalmevel.platform.xmpp.iq.CreateGroupIQ;
import com.zalmevel.platform.xmpp.iq.ExitGroupIQ;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;

import io.agora.NativeAgoraAPI;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.Node;
import weaver.fw.com.ConversationActivity;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.request.CommonMessageRequest;
import weaver.fw.com.request.CommonRequestCallback;

/**
 * IM 入口：本地消息库（RongIMClient）加上 XMPP 收发。
 * 消息先存入本地库（发送中），再经 XmppClient 发出，发送结果写回本地库并通过 EventBus 通知界面。
 */
public class RongIM {

    /** 本地消息库所在目录名（与 RongIM_DBHelper 读取的目录一致） */
    private static final String APP_KEY = "YOUR_RONG_APP_KEY";

    private static RongIM sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean isOuting;
    private NativeAgoraAPI mAgoraAPI;
    private RtcEngine mRtcEngine;

    private RongIM() {
    }

    /**
     * 初始化：RongContext、本地消息库以及消息类型注册（首次 getInstance 时也会完成后两项），
     * 消息气泡模板和消息长按菜单。
     *
     * @param context Application Context
     */
    public static void init(Context context) {
        RongContext.init(context);
        getInstance();
        // 本地消息库在这个应用的目录下
        RongIMClient.init(context, APP_KEY);
        registerMessageTemplates();
        MessageItemLongClickActionManager.getInstance().init();
    }

    /**
     * 注册消息气泡模板（RongContext.initRegister 只注册了会话模板）：
     * 每种消息内容类型一个 MessageProvider，由其 ProviderTag 标注对应的内容类。
     */
    private static void registerMessageTemplates() {
        RongContext context = RongContext.getInstance();
        context.registerMessageTemplate(new TextMessageItemProvider());
        context.registerMessageTemplate(new VoiceMessageItemProvider());
        context.registerMessageTemplate(new ImageMessageItemProvider());
        context.registerMessageTemplate(new FileMessageItemProvider());
        context.registerMessageTemplate(new CommonNotifyMsgItemProvider());
        context.registerMessageTemplate(new CustomShareMsgProvider());
        context.registerMessageTemplate(new CustomShareNotifyMessageItemProvider());
        context.registerMessageTemplate(new ESearchMessageItemProvider());
        context.registerMessageTemplate(new ExtensionMessageProvider());
        context.registerMessageTemplate(new InfoNotificationMsgItemProvider());
        context.registerMessageTemplate(new LinkMessageItemProvider());
        context.registerMessageTemplate(new LocationMessageItemProvider());
        context.registerMessageTemplate(new NewRichContentMessageProvider());
        context.registerMessageTemplate(new NoticeMessageItemProvider());
        context.registerMessageTemplate(new ShakeMessageItemProvider());
        context.registerMessageTemplate(new ShareUserInfoCardMsgProvider());
        context.registerMessageTemplate(new UniteMessageItemProvider());
        context.registerMessageTemplate(new UnknownMessageItemProvider());
        context.registerMessageTemplate(new VoIpMessageItemProvider());
    }

    private static void registerMessageTypes() {
        Class[] types = {TextMessage.class, ImageMessage.class, VoiceMessage.class, FileMessage.class, LocationMessage.class,
                InformationNotificationMessage.class, DiscussionNotificationMessage.class, CommonNotifyMsg.class,
                ClearUnReadCountMessage.class, ConversationOperationMessage.class, MsgStatusTagMessage.class,
                CustomShareMessage.class, CustomShareNotifyMessage.class, ESearchMessage.class, ExtensionMessage.class,
                LinkMessage.class, NewRichContentMessage.class, NoticeMessage.class, ShakeMessage.class,
                ShareUserInfoCardMsg.class, UniteMessage.class, VoIpMessage.class, VoteInfomationNotifyMessage.class,
                VoteMessage.class};
        for (Class type : types) {
            RongIMClient.registerMessageType(type);
        }
    }

    public static synchronized RongIM getInstance() {
        if (sInstance == null) {
            RongContext.getInstance().saveAppKey(APP_KEY);
            RongIMClient.init(RongContext.getInstance(), APP_KEY);
            registerMessageTypes();
            sInstance = new RongIM();
        }
        return sInstance;
    }

    /**
     * 连接：打开当前用户（current_msg_userId）的本地消息库，并以 token 登录 XMPP。
     */
    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        final String userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            if (callback != null)
                callback.onTokenIncorrect();
            return;
        }
        RongIMClient.getInstance().connect(userId);
        RongIMClient.getInstance().setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING);
        ActivityUtil.ConnectXmpp(userId, token, new ConnectCallBack() {
            @Override
            public void onConnected() {
                getInstance().mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RongIMClient.getInstance().setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                        if (callback != null)
                            callback.onSuccess(userId);
                    }
                });
            }

            @Override
            public void onFailed(Exception e) {
                getInstance().mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RongIMClient.getInstance().setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                        if (callback != null)
                            callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                    }
                });
            }
        });
    }

    public static String getToken() {
        return RongContext.getInstance().getToken();
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    /**
     * 重新准备音视频信令：记录服务器地址，新建信令客户端并以当前用户的数字 id 登录信令。server 为空时沿用当前服务地址。
     */
    public static void getSwToken(String server) {
        RongContext context = RongContext.getInstance();
        if (!TextUtils.isEmpty(server))
            context.setCurrentServiceUrl(server);
        String userId = context.sharedPreferences.getString("current_msg_userId", "");
        if (userId.contains("|"))
            userId = userId.substring(0, userId.indexOf("|"));
        if (TextUtils.isEmpty(userId) && WeaverApplication.application != null)
            userId = WeaverApplication.application.getBaseUserId();
        NativeAgoraAPI agoraAPI = new NativeAgoraAPI();
        getInstance().mAgoraAPI = agoraAPI;
        agoraAPI.login2(context.getAppKey(), userId, "_no_need_token", 0, "", 30, 3);
    }

    public NativeAgoraAPI getmAgoraAPI() {
        return mAgoraAPI;
    }

    /** 音视频引擎，首次使用时创建；创建失败时为 null。 */
    public RtcEngine getmRtcEngine() {
        if (mRtcEngine == null) {
            try {
                mRtcEngine = RtcEngine.create(RongContext.getInstance(), RongContext.getInstance().getAppKey(), new IRtcEngineEventHandler() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mRtcEngine;
    }

    public void setisOuting(boolean isOuting) {
        this.isOuting = isOuting;
    }

    /** 断开 XMPP 并关闭当前用户的本地消息库（切换账号、退出登录前调用）。 */
    public void disconnectionXmpp() {
        try {
            XmppConnection.closeConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RongIMClient.getInstance().closeStore();
        RongIMClient.getInstance().setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public String getCurrentUserId() {
        String userId = RongIMClient.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(userId))
            userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
        return userId;
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        if (XmppConnection.isConnected())
            return RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
        ConnectivityManager manager = (ConnectivityManager) RongContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE;
        return RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }

    /** 本地消息库随当前用户打开（未连接时也可读写本地消息）。 */
    private RongIMClient store() {
        RongIMClient client = RongIMClient.getInstance();
        if (TextUtils.isEmpty(client.getCurrentUserId())) {
            String userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
            if (!TextUtils.isEmpty(userId))
                client.connect(userId);
        }
        return client;
    }

    /** 是否已有登录用户的本地消息库 */
    private boolean storeReady() {
        return !TextUtils.isEmpty(store().getCurrentUserId());
    }

    // ------------------------------------------------------------------ 会话界面

    public void startConversation(Context context, Conversation.ConversationType conversationType, String targetId, String title) {
        if (context == null || conversationType == null || TextUtils.isEmpty(targetId))
            return;
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.setData(uri);
        if (!(context instanceof android.app.Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startDiscussionChat(Context context, String targetDiscussionId, String title) {
        startConversation(context, Conversation.ConversationType.DISCUSSION, targetDiscussionId, title);
    }

    /** 打开密聊会话列表（private_ 开头的会话）；unreadCount 为消息标签上当前的未读数。 */
    public void startMiConversationListActivity(Context context, String server, int unreadCount) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter("type", "private")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("server", server);
        intent.putExtra("unread", unreadCount);
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------ 用户信息

    /**
     * 刷新用户信息缓存（如修改了自己的头像）：avatar 为头像信息 JSON（含 media_id），
     * 放入 RongUserInfoManager 缓存并通知界面刷新。
     */
    public void refreshUserInfoCache(io.rong.imlib.model.UserInfo userInfo, String avatar) {
        if (userInfo == null)
            return;
        userInfo.setAvatar(avatar);
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    // ------------------------------------------------------------------ 发送消息

    private Message newOutgoingMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        if (tag != null)
            message.setObjectName(tag.value());
        message.setSenderUserId(getCurrentUserId());
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setReceivedStatus(new Message.ReceivedStatus(1));
        message.setSentTime(System.currentTimeMillis());
        if (tag == null || tag.flag() != MessageTag.NONE)
            message.setUId(stampExtra(type, targetId, content));
        return message;
    }

    /**
     * 发出的消息在 extra（JSON）中带上消息 id msg_id（服务器、已读回执、撤回和删除都按它找消息）、接收人 receiverids、
     * 被 @ 的人 msg_at_userid，文字消息还带气泡颜色；extra 中已有的字段保留。返回 msg_id，内容没有 extra 时为 null。
     */
    private String stampExtra(Conversation.ConversationType type, String targetId, MessageContent content) {
        try {
            Method getExtra = content.getClass().getMethod("getExtra");
            Method setExtra = content.getClass().getMethod("setExtra", String.class);
            String extra = (String) getExtra.invoke(content);
            JSONObject json = new JSONObject();
            try {
                if (!TextUtils.isEmpty(extra))
                    json = new JSONObject(extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(json.optString("msg_id")))
                return json.optString("msg_id");
            String receivers;
            if (type == Conversation.ConversationType.PRIVATE) {
                receivers = targetId.contains("|") ? targetId.substring(0, targetId.indexOf("|")) : targetId;
            } else {
                Object discussion = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
                List<String> members = discussion instanceof Discussion ? ((Discussion) discussion).getMemberIdList() : null;
                List<String> ids = new java.util.ArrayList<>();
                for (int i = 0; members != null && i < members.size(); i++) {
                    String member = members.get(i);
                    ids.add(member.contains("|") ? member.substring(0, member.indexOf("|")) : member);
                }
                receivers = TextUtils.join(",", ids);
            }
            String msgId = StringUtil.getUid();
            JSONObject stamp = new JSONObject(MessageUtils.setJsonStr(null, msgId, RongMentionManager.getInstance().getMentionedUserIds(type, targetId),
                    receivers, content instanceof TextMessage, null));
            java.util.Iterator<String> keys = stamp.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!json.has(key) || "msg_id".equals(key))
                    json.put(key, stamp.get(key));
            }
            setExtra.invoke(content, json.toString());
            return msgId;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 存储型消息写入本地库，指令消息（flag 为 NONE）不存储。 */
    private Message storeMessage(Message message) {
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        if ((tag == null || tag.flag() != MessageTag.NONE) && storeReady())
            store().insertMessage(message);
        return message;
    }

    /** 通知界面：只有存储型消息进入消息列表，指令消息（flag 为 NONE，如清除未读、已读回执）不通知。 */
    private void postStored(Message message) {
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        if (tag == null || tag.flag() != MessageTag.NONE)
            RongContext.getInstance().getEventBus().post(message);
    }

    private interface SendResult {
        void onSent(Message message);

        void onFailed(Message message, RongIMClient.ErrorCode errorCode);
    }

    /** 经 XMPP 发出已存储的消息，结果写回本地库并通知界面。 */
    private void transmit(final Message message, final SendResult result) {
        OnMessageSendStatueCallBack callBack = new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String s, Object o) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        message.setSentStatus(Message.SentStatus.SENT);
                        if (message.getMessageId() > 0)
                            store().setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENT);
                        saveReadState(message);
                        postStored(message);
                        result.onSent(message);
                    }
                });
            }

            @Override
            public void onFailed(String s, Object o) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        message.setSentStatus(Message.SentStatus.FAILED);
                        if (message.getMessageId() > 0)
                            store().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED);
                        postStored(message);
                        result.onFailed(message, RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                    }
                });
            }
        };
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE)
            XmppClient.getInstance().sendSingleMessage(message.getTargetId().toLowerCase(), message.getContent(), callBack);
        else
            XmppClient.getInstance().sendMulMessage(message.getTargetId(), message.getContent(), callBack);
    }

    /** 发出的消息记下接收人（MsgReadStatus）：消息行据此显示已读/未读，收到已读回执后更新。 */
    private void saveReadState(Message message) {
        if (TextUtils.isEmpty(message.getUId()))
            return;
        String receivers = "";
        try {
            String extra = (String) message.getContent().getClass().getMethod("getExtra").invoke(message.getContent());
            receivers = new JSONObject(extra).optString("receiverids");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MessageUtils.setSaveData(RongContext.getInstance(), message.getUId(), message.getTargetId(), receivers);
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData,
                            RongIMClient.SendMessageCallback callback) {
        sendMessage(type, targetId, content, pushContent, pushData, callback, null);
    }

    /**
     * 发送消息：resultCallback 收到已存储的消息（发送中），callback 收到发送结果。
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData,
                            final RongIMClient.SendMessageCallback callback, RongIMClient.ResultCallback<Message> resultCallback) {
        // 敏感词：禁止发送时提示并不发出，替换模式下发出替换后的文字
        if (!MessageUtils.dealSensitive(content)) {
            if (callback != null)
                callback.onError(0, RongIMClient.ErrorCode.PARAMETER_ERROR);
            return;
        }
        Message message = storeMessage(newOutgoingMessage(type, targetId, content));
        postStored(message);
        if (resultCallback != null)
            resultCallback.onSuccess(message);
        transmit(message, new SendResult() {
            @Override
            public void onSent(Message message) {
                if (callback != null)
                    callback.onSuccess(message.getMessageId());
            }

            @Override
            public void onFailed(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(message.getMessageId(), errorCode);
            }
        });
    }

    public void sendMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        Message outgoing = newOutgoingMessage(message.getConversationType(), message.getTargetId(), message.getContent());
        if (message.getMessageId() > 0 && storeReady()) {
            outgoing.setMessageId(message.getMessageId());
            store().setMessageContent(message.getMessageId(), message.getContent());
        } else {
            storeMessage(outgoing);
        }
        if (callback != null)
            callback.onAttached(outgoing);
        postStored(outgoing);
        transmit(outgoing, new SendResult() {
            @Override
            public void onSent(Message message) {
                if (callback != null)
                    callback.onSuccess(message);
            }

            @Override
            public void onFailed(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(message, errorCode);
            }
        });
    }

    /** 重发失败的消息。 */
    public void sendWarningMessage(Context context, Message message, RongIMClient.ResultCallback<Message> callback) {
        message.setSentStatus(Message.SentStatus.SENDING);
        if (message.getMessageId() > 0 && storeReady())
            store().setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENDING);
        if (callback != null)
            callback.onSuccess(message);
    }

    /** 在本地库插入一条消息（不发送）。 */
    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content,
                              RongIMClient.ResultCallback<Message> callback) {
        Message message = newOutgoingMessage(type, targetId, content);
        message.setSenderUserId(senderUserId);
        if (!TextUtils.isEmpty(senderUserId) && !senderUserId.equalsIgnoreCase(getCurrentUserId())) {
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSentStatus(Message.SentStatus.RECEIVED);
        }
        if (!storeReady()) {
            if (callback != null)
                callback.onError(RongIMClient.ErrorCode.UNKNOWN);
            return;
        }
        storeMessage(message);
        if (callback != null)
            callback.onSuccess(message);
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, ImageMessage content, String pushContent, String pushData,
                                 RongIMClient.SendImageMessageCallback callback) {
        String path = content.getLocalPath();
        if (TextUtils.isEmpty(path) && content.getLocalUri() != null)
            path = content.getLocalUri().getPath();
        uploadAndSend(type, targetId, content, path, "image", callback);
    }

    public void sendFileMessage(String filePath, Conversation.ConversationType type, String targetId, FileMessage content,
                                RongIMClient.SendImageMessageCallback callback) {
        content.setFilepath(filePath);
        uploadAndSend(type, targetId, content, filePath, "file", callback);
    }

    /**
     * 先把文件上传到服务器（/api/media/upload），得到 media_id 后写入消息再发送。
     * 图片：extra 的 imgUrl 为 media_id，remoteUri 为下载地址；文件：extra 的 fileid 为 media_id。
     */
    private void uploadAndSend(Conversation.ConversationType type, String targetId, final MessageContent content, final String path,
                               final String mediaType, final RongIMClient.SendImageMessageCallback callback) {
        final Message message = storeMessage(newOutgoingMessage(type, targetId, content));
        if (callback != null)
            callback.onAttached(message);
        RongContext.getInstance().getEventBus().post(message);
        final String serviceUrl = RongContext.getInstance().getCurrentServiceUrl();
        final File file = path == null ? null : new File(path);
        RongContext.getInstance().executorBackground(new Runnable() {
            @Override
            public void run() {
                if (file == null || !file.exists()) {
                    failUpload(message, RongIMClient.ErrorCode.PARAMETER_ERROR, callback);
                    return;
                }
                try {
                    OkHttpHelper.getInstance(RongContext.getInstance()).uploadImage(serviceUrl + "/api/media/upload?type=" + mediaType, file, new DownLoadListener() {
                        @Override
                        public void success(Object obj) {
                            JSONObject json = (JSONObject) obj;
                            String mediaId = json == null ? null : ActivityUtil.getDataFromJson(json, "media_id");
                            if (json == null || !"0".equals(ActivityUtil.getDataFromJson(json, "errcode")) || TextUtils.isEmpty(mediaId)) {
                                failUpload(message, RongIMClient.ErrorCode.SERVER_ERTURN_PARAMETER_IS_NULL, callback);
                                return;
                            }
                            attachMedia(content, mediaId, serviceUrl);
                            if (message.getMessageId() > 0)
                                store().setMessageContent(message.getMessageId(), content);
                            transmit(message, new SendResult() {
                                @Override
                                public void onSent(Message message) {
                                    if (callback != null)
                                        callback.onSuccess(message);
                                }

                                @Override
                                public void onFailed(Message message, RongIMClient.ErrorCode errorCode) {
                                    if (callback != null)
                                        callback.onError(message, errorCode);
                                }
                            });
                        }

                        @Override
                        public void failed(Exception e) {
                            failUpload(message, RongIMClient.ErrorCode.RC_HTTP_SEND_FAIL, callback);
                        }

                        @Override
                        public void onDownLoading(final long progress) {
                            if (callback != null && file.length() > 0) {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(message, (int) (progress * 100 / file.length()));
                                    }
                                });
                            }
                        }
                    }, null);
                } catch (Exception e) {
                    failUpload(message, RongIMClient.ErrorCode.RC_HTTP_SEND_FAIL, callback);
                }
            }
        });
    }

    private void attachMedia(MessageContent content, String mediaId, String serviceUrl) {
        try {
            if (content instanceof ImageMessage) {
                ImageMessage image = (ImageMessage) content;
                JSONObject extra = TextUtils.isEmpty(image.getExtra()) ? new JSONObject() : new JSONObject(image.getExtra());
                extra.put("imgUrl", mediaId);
                image.setExtra(extra.toString());
                image.setRemoteUri(Uri.parse(serviceUrl + "/api/media/get?media_id=" + mediaId));
            } else if (content instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) content;
                JSONObject extra = TextUtils.isEmpty(fileMessage.getExtra()) ? new JSONObject() : new JSONObject(fileMessage.getExtra());
                extra.put("fileid", mediaId);
                fileMessage.setExtra(extra.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void failUpload(final Message message, final RongIMClient.ErrorCode errorCode, final RongIMClient.SendImageMessageCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                message.setSentStatus(Message.SentStatus.FAILED);
                if (message.getMessageId() > 0)
                    store().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED);
                RongContext.getInstance().getEventBus().post(message);
                if (callback != null)
                    callback.onError(message, errorCode);
            }
        });
    }

    // ------------------------------------------------------------------ 本地消息

    public void setMessageSentStatus(int messageId, Message.SentStatus sentStatus, RongIMClient.ResultCallback<Boolean> callback) {
        if (!storeReady()) {
            if (callback != null)
                callback.onError(RongIMClient.ErrorCode.UNKNOWN);
            return;
        }
        boolean result = store().setMessageSentStatus(messageId, sentStatus);
        if (callback != null)
            callback.onSuccess(result);
    }

    /** 修改本地消息的接收状态；msgId 为服务器消息 id，用于记录对应关系。 */
    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, Message.MessageDirection direction, String msgId,
                                         RongIMClient.ResultCallback<Boolean> callback) {
        if (!storeReady()) {
            if (callback != null)
                callback.onError(RongIMClient.ErrorCode.UNKNOWN);
            return;
        }
        boolean result = store().setMessageReceivedStatus(messageId, receivedStatus);
        if (result && !TextUtils.isEmpty(msgId)) {
            Message message = store().getMessage(messageId);
            if (message != null && TextUtils.isEmpty(message.getUId()))
                store().setMessageUId(messageId, message.getTargetId(), msgId);
        }
        if (callback != null)
            callback.onSuccess(result);
    }

    /** 按服务器消息 id 修改本地消息的接收状态。 */
    public void setMessageReceivedStatus(String msgId, String targetId, Message.ReceivedStatus receivedStatus, Message.MessageDirection direction,
                                         RongIMClient.ResultCallback<Boolean> callback) {
        if (!storeReady()) {
            if (callback != null)
                callback.onError(RongIMClient.ErrorCode.UNKNOWN);
            return;
        }
        int messageId = TextUtils.isEmpty(msgId) ? 0 : store().getMessageIdByUId(targetId, msgId);
        boolean result = messageId > 0 && store().setMessageReceivedStatus(messageId, receivedStatus);
        if (callback != null)
            callback.onSuccess(result);
    }

    public void deleteMessages(int[] messageIds) {
        if (storeReady())
            store().deleteMessages(messageIds);
    }

    /** 按服务器消息 id 删除本地消息，打开的会话界面随 MessageDeleteEvent2 移除这些行。 */
    public void deleteMessages(String targetId, String[] msgUdids, RongIMClient.ResultCallback<Boolean> callback) {
        if (!storeReady()) {
            if (callback != null)
                callback.onError(RongIMClient.ErrorCode.UNKNOWN);
            return;
        }
        boolean result = store().deleteMessagesByUId(targetId, msgUdids);
        RongContext.getInstance().getEventBus().post(new Event.MessageDeleteEvent2(java.util.Arrays.asList(msgUdids)));
        if (callback != null)
            callback.onSuccess(result);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        if (!storeReady()) {
            if (callback != null)
                callback.onError(RongIMClient.ErrorCode.UNKNOWN);
            return;
        }
        boolean result = store().clearMessagesUnreadStatus(type, targetId);
        if (callback != null)
            callback.onSuccess(result);
    }

    /** 本地消息库中的会话：置顶在前，其余按最后一条消息的时间倒序。 */
    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        if (!storeReady()) {
            if (callback != null)
                callback.onError(RongIMClient.ErrorCode.UNKNOWN);
            return;
        }
        List<Conversation> list = store().getConversationList();
        if (callback != null)
            callback.onSuccess(list);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (!storeReady()) {
            if (callback != null)
                callback.onError(RongIMClient.ErrorCode.UNKNOWN);
            return;
        }
        Conversation.ConversationNotificationStatus status = store().getConversationNotificationStatus(type, targetId);
        if (callback != null)
            callback.onSuccess(status);
    }

    // ------------------------------------------------------------------ 讨论组

    public void getDiscussion(String discussionId, final RongIMClient.ResultCallback<Discussion> callback) {
        CommonMessageRequest.getDiscussRequest(discussionId, false, new CommonRequestCallback<Discussion, Integer>() {
            @Override
            public void onSuccess(Discussion discussion) {
                if (callback != null)
                    callback.onSuccess(discussion);
            }

            @Override
            public void onFail(Integer code) {
                if (callback != null)
                    callback.onError(RongIMClient.ErrorCode.NOT_FOLLOWED);
            }
        });
    }

    /** 我的群组（分页）。 */
    public void getMyConversationsForAddress(int pageSize, int pageNumber, OnMessageSendStatueCallBack callBack) {
        XmppClient.getInstance().getMyConversationDataForAddress("", pageSize, pageNumber, callBack);
    }

    public void createDiscussion(String name, List<String> userIds, final RongIMClient.CreateDiscussionCallback callback) {
        requestGroup(new CreateGroupIQ(name, null, null, userIds), new GroupResult() {
            @Override
            public void onResult(JSONObject json) {
                String groupId = json == null ? null : ActivityUtil.getDataFromJson(json, "groupId");
                if (callback == null)
                    return;
                if (TextUtils.isEmpty(groupId))
                    callback.onError(RongIMClient.ErrorCode.SERVER_ERTURN_PARAMETER_IS_NULL);
                else
                    callback.onSuccess(groupId);
            }
        });
    }

    public void quitDiscussion(String discussionId, RongIMClient.OperationCallback callback) {
        requestGroup(new ExitGroupIQ(discussionId), operationResult(callback));
    }

    public void setDiscussionName(String discussionId, String name, RongIMClient.OperationCallback callback) {
        requestGroup(new ChangeGroupNameIQ(discussionId, name), operationResult(callback));
    }

    public void addMemberToDiscussion(String discussionId, List<String> userIdList, RongIMClient.OperationCallback callback) {
        requestGroup(new AddGroupMembersIQ(discussionId, userIdList), operationResult(callback));
    }

    private interface GroupResult {
        /** json 为服务器应答的内容，请求失败时为 null */
        void onResult(JSONObject json);
    }

    private GroupResult operationResult(final RongIMClient.OperationCallback callback) {
        return new GroupResult() {
            @Override
            public void onResult(JSONObject json) {
                if (callback == null)
                    return;
                String errcode = json == null ? null : ActivityUtil.getDataFromJson(json, "errcode");
                if (json != null && (TextUtils.isEmpty(errcode) || "0".equals(errcode)))
                    callback.onSuccess();
                else
                    callback.onError(RongIMClient.ErrorCode.NOT_FOLLOWED);
            }
        };
    }

    /**
     * 发送群组 IQ（http://zalmevel.com.cn/group）并等待应答，应答的 query 内容为 JSON。
     */
    private void requestGroup(final IQ iq, final GroupResult result) {
        RongContext.getInstance().executorBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    XMPPConnection connection = XmppConnection.getConnection();
                    if (connection != null && connection.isConnected()) {
                        iq.setType(IQ.Type.SET);
                        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                        try {
                            connection.sendPacket(iq);
                            IQ reply = (IQ) collector.nextResult(SmackConfiguration.getDefaultPacketReplyTimeout());
                            if (reply != null && reply.getType() == IQ.Type.RESULT) {
                                CharSequence xml = reply.getChildElementXML();
                                String body = xml == null ? "" : xml.toString();
                                int start = body.indexOf('{');
                                int end = body.lastIndexOf('}');
                                json = start >= 0 && end > start ? new JSONObject(body.substring(start, end + 1)) : new JSONObject();
                            }
                        } finally {
                            collector.cancel();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject answer = json;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(answer);
                    }
                });
            }
        });
    }

    // ------------------------------------------------------------------ 监听接口

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, io.rong.imlib.model.UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, io.rong.imlib.model.UserInfo user);

        boolean onMessageClick(Context context, android.view.View view, com.talrilia.imkit.model.UIMessage message);

        boolean onMessageLongClick(Context context, android.view.View view, com.talrilia.imkit.model.UIMessage message);
    }

    public interface ConversationListBehaviorListener {
    }

    public interface OnSelectMemberListener {
    }

    public interface OnSendMessageListener {
    }

    public interface UserInfoProvider {
    }

    public interface LocationProvider {
    }

    public interface RequestPermissionsListener {
    }

    /** 创建群聊时增减成员的回调 */
    public interface CreateGroupSettingListener {
        boolean onCreateGroupRemoveMemberClick(Context context, LinkedHashMap<String, Node> discussionMemberDetail);

        boolean onCreateGroupAddMemberClick(Context context, LinkedHashMap<String, Node> discussionMemberDetail);
    }
}
