package com.talrilia.imkit.model;

import io.rong.imlib.model.Conversation;

/**
 * 当前打开的会话
 */
public class ConversationInfo {

    private Conversation.ConversationType conversationType;
    private String targetId;

    public static ConversationInfo obtain(Conversation.ConversationType conversationType, String targetId) {
        ConversationInfo info = new ConversationInfo();
        info.conversationType = conversationType;
        info.targetId = targetId;
        return info;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
