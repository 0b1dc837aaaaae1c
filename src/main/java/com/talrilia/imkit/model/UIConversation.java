package com.talrilia.imkit.model;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * 会话列表中的一个会话
 */
public class UIConversation {

    private String conversationTargetId;
    private Conversation.ConversationType conversationType;
    private String uiConversationTitle;
    private long uiConversationTime;
    private Spannable conversationContent;
    private MessageContent messageContent;
    private String draft;
    private String replayDraft;
    private Message.SentStatus sentStatus;
    private Message.ReceivedStatus receivedStatus;
    private String conversationSenderId;
    private int unReadMessageCount;
    private Uri iconUrl;
    private boolean isTop;
    private boolean isforceTop;
    private int latestMessageId;
    private boolean conversationGatherState;

    /** 单聊对方的用户信息（含工作状态） */
    public UserInfo currUserInfo;

    /**
     * @param gatherState 是否为聚合显示的会话
     */
    public static UIConversation obtain(Conversation conversation, boolean gatherState) {
        UIConversation ui = new UIConversation();
        ui.conversationTargetId = conversation.getTargetId();
        ui.conversationType = conversation.getConversationType();
        ui.uiConversationTitle = conversation.getConversationTitle();
        ui.uiConversationTime = conversation.getSentTime();
        ui.messageContent = conversation.getLatestMessage();
        ui.draft = conversation.getDraft();
        ui.sentStatus = conversation.getSentStatus();
        ui.receivedStatus = conversation.getReceivedStatus();
        ui.conversationSenderId = conversation.getSenderUserId();
        ui.unReadMessageCount = conversation.getUnreadMessageCount();
        ui.isTop = conversation.isTop();
        ui.isforceTop = conversation.isIsforceTop();
        ui.latestMessageId = conversation.getLatestMessageId();
        ui.conversationGatherState = gatherState;
        if (!TextUtils.isEmpty(conversation.getPullConversationContent()))
            ui.conversationContent = new SpannableStringBuilder(conversation.getPullConversationContent());
        if (!TextUtils.isEmpty(conversation.getPortraitUrl())) {
            ui.iconUrl = Uri.parse(conversation.getPortraitUrl());
        } else if (ui.conversationType == Conversation.ConversationType.DISCUSSION) {
            ui.iconUrl = RongUserInfoManager.getInstance().getDiscussionIconUri(ui.conversationTargetId);
        }
        if (ui.conversationType == Conversation.ConversationType.PRIVATE && ui.conversationTargetId != null) {
            ui.currUserInfo = RongUserInfoManager.getInstance().getUserInfoByCache(ui.conversationTargetId);
            if (ui.iconUrl == null && ui.currUserInfo != null)
                ui.iconUrl = ui.currUserInfo.getPortraitUri();
        }
        return ui;
    }

    /**
     * 由最后一条消息生成会话摘要；讨论组中别人发的消息前面加上发送者名字。
     */
    public SpannableStringBuilder buildConversationContent(UIConversation uiConversation) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        MessageContent content = uiConversation.getMessageContent();
        if (content == null)
            return builder;
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(content.getClass());
        Spannable summary = provider == null ? null : provider.getContentSummary(content);
        if (summary == null)
            return builder;
        ProviderTag tag = RongContext.getInstance().getMessageProviderTag(content.getClass());
        String senderId = uiConversation.getConversationSenderId();
        if (uiConversation.getConversationType() == Conversation.ConversationType.DISCUSSION && tag != null && tag.showSummaryWithName()
                && !TextUtils.isEmpty(senderId) && !senderId.equalsIgnoreCase(RongIM.getInstance().getCurrentUserId())) {
            UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(senderId);
            if (sender != null && !TextUtils.isEmpty(sender.getName()))
                builder.append(sender.getName()).append(": ");
        }
        builder.append(summary);
        return builder;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    public void setUIConversationTitle(String uiConversationTitle) {
        this.uiConversationTitle = uiConversationTitle;
    }

    public long getUIConversationTime() {
        return uiConversationTime;
    }

    public Spannable getConversationContent() {
        return conversationContent;
    }

    public void setConversationContent(Spannable conversationContent) {
        this.conversationContent = conversationContent;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getReplayDraft() {
        return replayDraft;
    }

    public void setReplayDraft(String replayDraft) {
        this.replayDraft = replayDraft;
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public String getConversationSenderId() {
        return conversationSenderId;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public boolean isTop() {
        return isTop;
    }

    public boolean isIsforceTop() {
        return isforceTop;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public boolean getConversationGatherState() {
        return conversationGatherState;
    }
}
