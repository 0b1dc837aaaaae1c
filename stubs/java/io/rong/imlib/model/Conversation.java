// Stand-in for the IM client library's Conversation model (io.rong.imlib, not served by any registry):
// one row of the conversation list with its latest message, unread count, draft and flags.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Conversation implements Parcelable {

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private String portraitUrl;
    private boolean isTop;
    private boolean isforceTop;
    private int unreadMessageCount;
    private Message.ReceivedStatus receivedStatus;
    private Message.SentStatus sentStatus;
    private long sentTime;
    private String senderUserId;
    private String objectName;
    private int latestMessageId;
    private MessageContent latestMessage;
    private String draft;
    private String pullConversationContent;
    private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;

    public static Conversation obtain(ConversationType conversationType, String targetId, String title) {
        Conversation conversation = new Conversation();
        conversation.setConversationType(conversationType);
        conversation.setTargetId(targetId);
        conversation.setConversationTitle(title);
        return conversation;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    /** Pinned by the server (system chats), above the user's own pins. */
    public boolean isIsforceTop() {
        return isforceTop;
    }

    public void setIsforceTop(boolean isforceTop) {
        this.isforceTop = isforceTop;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(Message.ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(Message.SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    /** Object name of the latest message. */
    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public void setLatestMessageId(int latestMessageId) {
        this.latestMessageId = latestMessageId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    /** The summary text pulled from the server for the conversation list, when there is one. */
    public String getPullConversationContent() {
        return pullConversationContent;
    }

    public void setPullConversationContent(String pullConversationContent) {
        this.pullConversationContent = pullConversationContent;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public Conversation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(conversationType == null ? 0 : conversationType.getValue());
        dest.writeString(targetId);
        dest.writeString(conversationTitle);
        dest.writeString(portraitUrl);
        dest.writeInt(isTop ? 1 : 0);
        dest.writeInt(isforceTop ? 1 : 0);
        dest.writeInt(unreadMessageCount);
        dest.writeInt(receivedStatus == null ? -1 : receivedStatus.getFlag());
        dest.writeInt(sentStatus == null ? -1 : sentStatus.getValue());
        dest.writeLong(sentTime);
        dest.writeString(senderUserId);
        dest.writeString(objectName);
        dest.writeInt(latestMessageId);
        dest.writeParcelable(latestMessage, flags);
        dest.writeString(draft);
        dest.writeString(pullConversationContent);
        dest.writeInt(notificationStatus == null ? -1 : notificationStatus.getValue());
    }

    protected Conversation(Parcel in) {
        int type = in.readInt();
        conversationType = type == 0 ? null : ConversationType.setValue(type);
        targetId = in.readString();
        conversationTitle = in.readString();
        portraitUrl = in.readString();
        isTop = in.readInt() == 1;
        isforceTop = in.readInt() == 1;
        unreadMessageCount = in.readInt();
        int received = in.readInt();
        receivedStatus = received < 0 ? null : new Message.ReceivedStatus(received);
        int sent = in.readInt();
        sentStatus = sent < 0 ? null : Message.SentStatus.setValue(sent);
        sentTime = in.readLong();
        senderUserId = in.readString();
        objectName = in.readString();
        latestMessageId = in.readInt();
        latestMessage = in.readParcelable(MessageContent.class.getClassLoader());
        draft = in.readString();
        pullConversationContent = in.readString();
        int status = in.readInt();
        notificationStatus = status < 0 ? null : ConversationNotificationStatus.setValue(status);
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    public enum ConversationType {
        PRIVATE(1, "private"),
        DISCUSSION(2, "discussion"),
        GROUP(3, "group"),
        CHATROOM(4, "chatroom"),
        CUSTOMER_SERVICE(5, "customer_service"),
        SYSTEM(6, "system"),
        APP_PUBLIC_SERVICE(7, "app_public_service"),
        PUBLIC_SERVICE(8, "public_service");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public static ConversationType setValue(int code) {
            for (ConversationType type : values()) {
                if (type.value == code)
                    return type;
            }
            return PRIVATE;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB(0),
        NOTIFY(1);

        private final int value;

        ConversationNotificationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ConversationNotificationStatus setValue(int code) {
            for (ConversationNotificationStatus status : values()) {
                if (status.value == code)
                    return status;
            }
            return NOTIFY;
        }
    }
}
