// Stand-in for the IM client library's Message model (io.rong.imlib, not served by any registry):
// one stored or received message with its conversation, direction, statuses, times and body.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private int messageId;
    private MessageDirection messageDirection;
    private String senderUserId;
    private ReceivedStatus receivedStatus;
    private SentStatus sentStatus;
    private long receivedTime;
    private long sentTime;
    private String objectName;
    private MessageContent content;
    private String extra;
    private String UId;
    private String readOrUnreadStatus;
    private boolean serverMessage;
    private String pushLink;
    private boolean uniteStyle;
    private boolean checked;
    private String automaticImage;

    public Message() {
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.setTargetId(targetId);
        message.setConversationType(type);
        message.setContent(content);
        return message;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** The message's unique id across devices (the server's message id). */
    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
    }

    public String getReadOrUnreadStatus() {
        return readOrUnreadStatus;
    }

    public void setReadOrUnreadStatus(String readOrUnreadStatus) {
        this.readOrUnreadStatus = readOrUnreadStatus;
    }

    /** True when the message came from the server's history rather than the local store. */
    public boolean isServerMessage() {
        return serverMessage;
    }

    public void setServerMessage(boolean serverMessage) {
        this.serverMessage = serverMessage;
    }

    public String getPushLink() {
        return pushLink;
    }

    public void setPushLink(String pushLink) {
        this.pushLink = pushLink;
    }

    /** Shown in the app-message (unite) style: no portrait, read state or resend. */
    public boolean isUniteStyle() {
        return uniteStyle;
    }

    public void setUniteStyle(boolean uniteStyle) {
        this.uniteStyle = uniteStyle;
    }

    /** Checked in the chat's multi-select mode. */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Icon of an automatic (e-search) reply. */
    public String getAutomaticImage() {
        return automaticImage;
    }

    public void setAutomaticImage(String automaticImage) {
        this.automaticImage = automaticImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(conversationType == null ? 0 : conversationType.getValue());
        dest.writeString(targetId);
        dest.writeInt(messageId);
        dest.writeInt(messageDirection == null ? 0 : messageDirection.getValue());
        dest.writeString(senderUserId);
        dest.writeInt(receivedStatus == null ? -1 : receivedStatus.getFlag());
        dest.writeInt(sentStatus == null ? -1 : sentStatus.getValue());
        dest.writeLong(receivedTime);
        dest.writeLong(sentTime);
        dest.writeString(objectName);
        dest.writeParcelable(content, flags);
        dest.writeString(extra);
        dest.writeString(UId);
        dest.writeString(readOrUnreadStatus);
        dest.writeInt(serverMessage ? 1 : 0);
        dest.writeString(pushLink);
        dest.writeInt(uniteStyle ? 1 : 0);
        dest.writeInt(checked ? 1 : 0);
        dest.writeString(automaticImage);
    }

    protected Message(Parcel in) {
        int type = in.readInt();
        conversationType = type == 0 ? null : Conversation.ConversationType.setValue(type);
        targetId = in.readString();
        messageId = in.readInt();
        int direction = in.readInt();
        messageDirection = direction == 0 ? null : MessageDirection.setValue(direction);
        senderUserId = in.readString();
        int received = in.readInt();
        receivedStatus = received < 0 ? null : new ReceivedStatus(received);
        int sent = in.readInt();
        sentStatus = sent < 0 ? null : SentStatus.setValue(sent);
        receivedTime = in.readLong();
        sentTime = in.readLong();
        objectName = in.readString();
        content = in.readParcelable(MessageContent.class.getClassLoader());
        extra = in.readString();
        UId = in.readString();
        readOrUnreadStatus = in.readString();
        serverMessage = in.readInt() == 1;
        pushLink = in.readString();
        uniteStyle = in.readInt() == 1;
        checked = in.readInt() == 1;
        automaticImage = in.readString();
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public enum MessageDirection {
        SEND(1),
        RECEIVE(2);

        private final int value;

        MessageDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MessageDirection setValue(int code) {
            for (MessageDirection direction : values()) {
                if (direction.value == code)
                    return direction;
            }
            return SEND;
        }
    }

    public enum SentStatus {
        SENDING(10),
        FAILED(20),
        SENT(30),
        RECEIVED(40),
        READ(50),
        DESTROYED(60);

        private final int value;

        SentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SentStatus setValue(int code) {
            for (SentStatus status : values()) {
                if (status.value == code)
                    return status;
            }
            return SENDING;
        }
    }

    /** Receive-side flags: bit 1 read, bit 2 listened (voice), bit 4 downloaded. */
    public static class ReceivedStatus {
        private int flag;

        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }

        public boolean isRead() {
            return (flag & 1) == 1;
        }

        public void setRead() {
            flag |= 1;
        }

        public boolean isListened() {
            return (flag & 2) == 2;
        }

        public void setListened() {
            flag |= 2;
        }
    }
}
