// Stand-in for the IM client library's MessageContent (io.rong.imlib, not served by any registry):
// the base of every message body. A body is stored and sent as the JSON that encode() gives; each
// subclass has a (byte[]) constructor that reads that JSON back. Parcelling writes the class name
// and the encoded body, so every subclass crosses an Intent without its own CREATOR. A body class may
// name a MessageHandler in its @MessageTag: the store runs it before the body is encoded and after
// it is decoded (e.g. to move media between the body and a local file).
package io.rong.imlib.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;

public abstract class MessageContent implements Parcelable {

    private String uuid;

    protected MessageContent() {
    }

    protected MessageContent(byte[] data) {
    }

    /** The body as JSON bytes. */
    public abstract byte[] encode();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** Builds a body of the given class from its encoded JSON, or null when the class can't read it. */
    public static MessageContent decode(Class<? extends MessageContent> clazz, byte[] data) {
        try {
            Constructor<? extends MessageContent> constructor = clazz.getDeclaredConstructor(byte[].class);
            constructor.setAccessible(true);
            return constructor.newInstance((Object) data);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeByteArray(encode());
        dest.writeString(uuid);
    }

    @SuppressWarnings("unchecked")
    static MessageContent readFromParcel(Parcel in) {
        String className = in.readString();
        byte[] data = in.createByteArray();
        String uuid = in.readString();
        if (className == null)
            return null;
        try {
            Class<? extends MessageContent> clazz = (Class<? extends MessageContent>) Class.forName(className);
            MessageContent content = decode(clazz, data);
            if (content != null)
                content.setUuid(uuid);
            return content;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Works on a body of type T around its encoding: beforeEncodeMessage before the body is encoded
     * for storing and sending, afterDecodeMessage once a received or stored body was decoded. The
     * @MessageTag default (this abstract class itself) means the body has none.
     */
    public static abstract class MessageHandler<T extends MessageContent> {
        private final Context context;

        public MessageHandler(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public abstract void afterDecodeMessage(Message message, T content);

        public abstract boolean beforeEncodeMessage(Message message, T content);
    }

    public static final Creator<MessageContent> CREATOR = new Creator<MessageContent>() {
        @Override
        public MessageContent createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public MessageContent[] newArray(int size) {
            return new MessageContent[size];
        }
    };
}
