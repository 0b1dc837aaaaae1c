package com.talrilia.imkit.model;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;

/**
 * 会话的唯一键："targetId;;;类型值"
 */
public class ConversationKey {

    private static final String SEPARATOR = ";;;";

    private String key;
    private String targetId;
    private Conversation.ConversationType type;

    private ConversationKey() {
    }

    public static ConversationKey obtain(String targetId, Conversation.ConversationType type) {
        if (TextUtils.isEmpty(targetId) || type == null)
            return null;
        ConversationKey conversationKey = new ConversationKey();
        conversationKey.targetId = targetId;
        conversationKey.type = type;
        conversationKey.key = targetId + SEPARATOR + type.getValue();
        return conversationKey;
    }

    public static ConversationKey obtain(String key) {
        if (TextUtils.isEmpty(key) || !key.contains(SEPARATOR))
            return null;
        int index = key.lastIndexOf(SEPARATOR);
        try {
            int typeValue = Integer.parseInt(key.substring(index + SEPARATOR.length()));
            return obtain(key.substring(0, index), Conversation.ConversationType.setValue(typeValue));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getKey() {
        return key;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getType() {
        return type;
    }
}
