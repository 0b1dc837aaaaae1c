package com.talrilia.imkit.model;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import com.talrilia.message.InformationNotificationMessage;

import weaver.fw.com.bean.ESearchResult;

/**
 * 通过 EventBus 传递的事件
 */
public class Event {

    /** 连接状态变化 */
    public static class ConnectEvent {
        private final boolean isConnectSuccess;

        public ConnectEvent(boolean isConnectSuccess) {
            this.isConnectSuccess = isConnectSuccess;
        }

        public boolean getConnectStatus() {
            return isConnectSuccess;
        }
    }

    /** 会话通知状态（免打扰）已取得 */
    public static class ConversationNotificationEvent {
        private final String targetId;
        private final Conversation.ConversationType conversationType;
        private final Conversation.ConversationNotificationStatus status;

        public ConversationNotificationEvent(String targetId, Conversation.ConversationType conversationType, Conversation.ConversationNotificationStatus status) {
            this.targetId = targetId;
            this.conversationType = conversationType;
            this.status = status;
        }

        public String getTargetId() {
            return targetId;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public Conversation.ConversationNotificationStatus getStatus() {
            return status;
        }
    }

    /** 会话被移除（群被解散或被移出群） */
    public static class ConversationRemoveEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public ConversationRemoveEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /** 关闭电子搜索提示 */
    public static class ESearchCloseHintEvent {
        public UIMessage uiMessage;

        public ESearchCloseHintEvent(UIMessage uiMessage) {
            this.uiMessage = uiMessage;
        }
    }

    /** 显示电子搜索提示 */
    public static class ESearchHintEvent {
        public String targetId;
        public UIMessage uiMessage;

        public ESearchHintEvent(String targetId, UIMessage uiMessage) {
            this.targetId = targetId;
            this.uiMessage = uiMessage;
        }
    }

    /** 一条文字消息(msg_id)的电子搜索结果 */
    public static class ESearchEvent {
        public String targetId;
        public String msg_id;
        public ESearchResult eSearchResult;

        public ESearchEvent(String targetId, String msg_id, ESearchResult eSearchResult) {
            this.targetId = targetId;
            this.msg_id = msg_id;
            this.eSearchResult = eSearchResult;
        }
    }

    /** 输入区域状态 */
    public static class InputViewEvent {
        private boolean isVisibility;

        public static InputViewEvent obtain(boolean isVisibility) {
            InputViewEvent event = new InputViewEvent();
            event.isVisibility = isVisibility;
            return event;
        }

        public boolean isVisibility() {
            return isVisibility;
        }
    }

    /** 按本地 id 删除了消息 */
    public static class MessageDeleteEvent {
        private final int[] messageIds;

        public MessageDeleteEvent(int... messageIds) {
            this.messageIds = messageIds;
        }

        public int[] getMessageIds() {
            return messageIds;
        }
    }

    /** 按服务器 id 删除了消息 */
    public static class MessageDeleteEvent2 {
        private final List<String> messageIds;

        public MessageDeleteEvent2(List<String> messageIds) {
            this.messageIds = messageIds;
        }

        public List<String> getMessageIds() {
            return messageIds;
        }
    }

    /** 语音消息已听 */
    public static class MessageListenedEvent {
        private final Conversation.ConversationType conversationType;
        private final String targetId;
        private final int latestMessageId;

        public MessageListenedEvent(Conversation.ConversationType conversationType, String targetId, int latestMessageId) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.latestMessageId = latestMessageId;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public int getLatestMessageId() {
            return latestMessageId;
        }
    }

    /** 会话消息被清空 */
    public static class MessagesClearEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public MessagesClearEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /** 删除消息后刷新会话列表的最后一条消息 */
    public static class NotifyConversationForDelete2Event {
        private final Message message;

        public NotifyConversationForDelete2Event(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    /** 单聊最后一条消息（已读状态）需要刷新 */
    public static class NotifyPrivateConversationLastMessageType {
        private final UIMessage uiMessage;
        private final String targetId;

        public NotifyPrivateConversationLastMessageType(UIMessage uiMessage, String targetId) {
            this.uiMessage = uiMessage;
            this.targetId = targetId;
        }

        public UIMessage getUiMessage() {
            return uiMessage;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /** 消息发送失败 */
    public static class OnMessageSendErrorEvent {
        private final Message message;
        private final RongIMClient.ErrorCode errorCode;

        public OnMessageSendErrorEvent(Message message, RongIMClient.ErrorCode errorCode) {
            this.message = message;
            this.errorCode = errorCode;
        }

        public Message getMessage() {
            return message;
        }

        public RongIMClient.ErrorCode getErrorCode() {
            return errorCode;
        }
    }

    /** PC 端登录状态（"true" 已登录，"false" 已退出） */
    public static class OnPCLoginMessageEvent {
        private final String status;

        public OnPCLoginMessageEvent(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /** 收到消息；left 为本次同步还剩的消息数 */
    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }
    }

    /** 消息（附件）收发进度 */
    public static class OnReceiveMessageProgressEvent {
        private Message message;
        private int progress;

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /** 用一条小灰条通知替换消息列表中的某条消息（如撤回） */
    public static class OnRefreshMessageListEvent {
        private final InformationNotificationMessage infoMsg;
        private final String id;

        public OnRefreshMessageListEvent(InformationNotificationMessage infoMsg, String id) {
            this.infoMsg = infoMsg;
            this.id = id;
        }

        public InformationNotificationMessage getInfoMsg() {
            return infoMsg;
        }

        public String getId() {
            return id;
        }
    }

    /** 指令消息要求删除某条消息 */
    public static class OperationMessageDeleEvent {
        private final String targetId;
        private final String id;

        public OperationMessageDeleEvent(String targetId, String id) {
            this.targetId = targetId;
            this.id = id;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getId() {
            return id;
        }
    }

    /** 语音播放开始或结束 */
    public static class PlayAudioEvent {
        private final MessageContent content;
        private final boolean finished;

        public PlayAudioEvent(MessageContent content, boolean finished) {
            this.content = content;
            this.finished = finished;
        }

        public MessageContent getContent() {
            return content;
        }

        public boolean isFinished() {
            return finished;
        }
    }

    /** 置顶的系统会话（应用号等）需要加入会话列表 */
    public static class AddSpecialConversationsEvent {
    }

    /** 系统会话的未读数 */
    public static class SpecialConversationEvent {
        private final String conversationId;
        private final int count;

        public SpecialConversationEvent(String conversationId, int count) {
            this.conversationId = conversationId;
            this.count = count;
        }

        public String getConversationId() {
            return conversationId;
        }

        public int getCount() {
            return count;
        }
    }

    /** 刷新某个会话的未读数 */
    public static class refreshConversationUnreadEvent {
        private final String targetId;
        private final Conversation.ConversationType type;

        public refreshConversationUnreadEvent(String targetId, Conversation.ConversationType type) {
            this.targetId = targetId;
            this.type = type;
        }

        public String getTargetId() {
            return targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }
    }

    /** 刷新未读总数 */
    public static class refreshTotalUnreadEvent {
    }

    /** 撤回的消息需要刷新 */
    public static class refreshWithDrawInfomationEvent {
        private final String withdrawId;

        public refreshWithDrawInfomationEvent(String withdrawId) {
            this.withdrawId = withdrawId;
        }

        public String getWithdrawId() {
            return withdrawId;
        }
    }

    /** 用户在线状态（粘性事件） */
    public static class setUserOnlineStatusEvent {
        private final boolean isOnlyOne;
        private final List<String> userIds;
        private final List<Integer> statusTypes;

        public setUserOnlineStatusEvent(boolean isOnlyOne, List<String> userIds, List<Integer> statusTypes) {
            this.isOnlyOne = isOnlyOne;
            this.userIds = userIds;
            this.statusTypes = statusTypes;
        }

        public boolean isOnlyOne() {
            return isOnlyOne;
        }

        public List<String> getUserIds() {
            return userIds;
        }

        public List<Integer> getStatusTypes() {
            return statusTypes;
        }
    }
}
