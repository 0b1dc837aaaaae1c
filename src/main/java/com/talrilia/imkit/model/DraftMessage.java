/*
 * Holds an unsent text draft tied to one conversation, identified by its conversation type and
 * target id. Instances come from the obtain factory, or from the no-argument constructor followed
 * by the setters.
 */
package com.talrilia.imkit.model;

import io.rong.imlib.model.Conversation;

public class DraftMessage {

    private String content;
    private Conversation.ConversationType conversationType;
    private String targetId;

    /**
     * Builds a new instance on each call and sets all three fields directly; no argument is
     * checked, so null values are stored as given.
     */
    public static DraftMessage obtain(Conversation.ConversationType type, String targetId, String content) {
        DraftMessage message = new DraftMessage();
        message.content = content;
        message.conversationType = type;
        message
                .targetId = targetId;

        return message;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }
}
