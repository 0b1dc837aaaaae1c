package com.talrilia.imkit.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talrilia.imkit.RongContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import weaver.fw.com.librarydemo.MessageUtils;

/**
 * 消息列表的数据来源：本地消息库（RongIMClient）和服务器历史消息（MessageUtils），
 * 取到的 Message 转成 UIMessage，按发送时间从旧到新排列，结果都在主线程回调。
 */
public class EmojiMessageAdapter {

    private static EmojiMessageAdapter sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void init(Context context) {
        if (sInstance == null)
            sInstance = new EmojiMessageAdapter();
    }

    public static EmojiMessageAdapter getInstance() {
        return sInstance;
    }

    /**
     * 会话最新的 count 条本地消息
     */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  RongIMClient.ResultCallback<List<UIMessage>> callback) {
        if (!storeReady()) {
            postError(callback);
            return;
        }
        postSuccess(callback, toUIMessages(RongIMClient.getInstance().getLatestMessages(type, targetId, count)));
    }

    /**
     * 发送时间早于 sentTime 的 count 条本地消息
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, long sentTime, int count,
                                   RongIMClient.ResultCallback<List<UIMessage>> callback) {
        if (!storeReady()) {
            postError(callback);
            return;
        }
        postSuccess(callback, toUIMessages(RongIMClient.getInstance().getHistoryMessagesBefore(type, targetId, sentTime, count)));
    }

    /**
     * 搜索结果定位：从 sentTime（含）起的一页（10 条）本地消息
     */
    public void getMessageDataBySearchPageOne(Conversation.ConversationType type, String targetId, long sentTime,
                                              RongIMClient.ResultCallback<List<UIMessage>> callback) {
        if (!storeReady()) {
            postError(callback);
            return;
        }
        postSuccess(callback, toUIMessages(RongIMClient.getInstance().getHistoryMessagesFrom(type, targetId, sentTime, 10)));
    }

    /**
     * 服务器上发送时间早于 lastTime 的最近消息（服务器每页 10 条，count 只作说明）
     */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long lastTime, int count,
                                         final RongIMClient.ResultCallback<List<UIMessage>> callback) {
        String ryudid = ryudid();
        MessageUtils.getRecentHistoryMessage(targetId, type, ryudid, chatId(type, targetId, ryudid), String.valueOf(lastTime), userId(ryudid),
                new MessageUtils.SyncResult<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> data, String extra) {
                        postSuccess(callback, sortBySentTime(emojiMessageToUIMessageForLatest(data)));
                    }

                    @Override
                    public void onFailure(int error) {
                        postError(callback);
                    }
                });
    }

    /**
     * 服务器上全部历史（含其他终端的消息）中发送时间早于 lastTime 的 count 条，sortRule 为服务器的分页参数
     */
    public void getAllRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long lastTime, int count, int sortRule,
                                            final RongIMClient.ResultCallback<List<UIMessage>> callback) {
        String ryudid = ryudid();
        String userId = userId(ryudid);
        MessageUtils.getAllRemoteHistoryMessage(type, targetId, ryudid, userId, chatId(type, targetId, ryudid), lastTime, userId, count, sortRule,
                new MessageUtils.SyncResult<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> data, String extra) {
                        postSuccess(callback, sortBySentTime(emojiMessageToUIMessageForLatest(data)));
                    }

                    @Override
                    public void onFailure(int error) {
                        postError(callback);
                    }
                });
    }

    /**
     * Message 列表转成 UIMessage 列表，顺序不变
     */
    public static List<UIMessage> emojiMessageToUIMessageForLatest(List<Message> messages) {
        return toUIMessages(messages);
    }

    /**
     * 服务器消息转成 UIMessage，再并入本地发送失败的消息（服务器上没有），按发送时间排列
     */
    public static List<UIMessage> emojiMessageToUIMessageForLatestAddFailMessage(List<Message> messages, List<UIMessage> failMessages) {
        List<UIMessage> result = toUIMessages(messages);
        if (failMessages != null) {
            for (UIMessage failMessage : failMessages) {
                boolean listed = false;
                for (UIMessage uiMessage : result) {
                    if (uiMessage.getMessageId() > 0 && uiMessage.getMessageId() == failMessage.getMessageId()) {
                        listed = true;
                        break;
                    }
                }
                if (!listed)
                    result.add(failMessage);
            }
        }
        return sortBySentTime(result);
    }

    private static List<UIMessage> toUIMessages(List<Message> messages) {
        List<UIMessage> result = new ArrayList<>();
        if (messages != null) {
            for (Message message : messages) {
                result.add(UIMessage.obtain(message));
            }
        }
        return result;
    }

    private static List<UIMessage> sortBySentTime(List<UIMessage> uiMessages) {
        Collections.sort(uiMessages, new Comparator<UIMessage>() {
            @Override
            public int compare(UIMessage o1, UIMessage o2) {
                return o1.getSentTime() < o2.getSentTime() ? -1 : (o1.getSentTime() == o2.getSentTime() ? 0 : 1);
            }
        });
        return uiMessages;
    }

    /** 当前用户的本地消息库已打开 */
    private boolean storeReady() {
        RongIMClient client = RongIMClient.getInstance();
        if (TextUtils.isEmpty(client.getCurrentUserId())) {
            String userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
            client.connect(userId);
        }
        return !TextUtils.isEmpty(client.getCurrentUserId());
    }

    private String ryudid() {
        return RongContext.getInstance().sharedPreferences.getString("ryudid", "");
    }

    /** 当前用户 id（去掉 "|ryudid"） */
    private String userId(String ryudid) {
        return RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "").replace("|" + ryudid, "");
    }

    /** 服务器上的会话 id：单聊去掉 ryudid 和 "|" */
    private String chatId(Conversation.ConversationType type, String targetId, String ryudid) {
        return type == Conversation.ConversationType.PRIVATE ? targetId.replace(ryudid, "").replace("|", "") : targetId;
    }

    private void postSuccess(final RongIMClient.ResultCallback<List<UIMessage>> callback, final List<UIMessage> uiMessages) {
        if (callback == null)
            return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(uiMessages);
            }
        });
    }

    private void postError(final RongIMClient.ResultCallback<List<UIMessage>> callback) {
        if (callback == null)
            return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(RongIMClient.ErrorCode.UNKNOWN);
            }
        });
    }
}
