// Stand-in for the IM client library's RongIMClient (io.rong.imlib, not served by any registry): the
// local message store and the callback types. It keeps messages and conversations in the per-user
// SQLite database the library owned (<files>/<appKey>/<userId>/storage, tables RCT_MESSAGE,
// RCT_MESSAGE_ID and RCT_CONVERSATION, which the app also reads and writes directly). It has no
// server transport of its own: the app sends and receives over its XMPP client and reports the
// connection state here. Calls run on the caller's thread and answer through the callback at once.
// A body class whose @MessageTag names a MessageHandler has it run when an outgoing message is stored
// (before its body is encoded) and when a body is decoded from the store or from a received message.
package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

public class RongIMClient {

    private static RongIMClient sInstance;
    private static Context sContext;
    private static String sAppKey;
    private static ConnectionStatusListener sConnectionStatusListener;
    private static final Map<String, Class<? extends MessageContent>> sMessageTypes = new HashMap<>();
    private static final Map<Class<?>, MessageContent.MessageHandler> sMessageHandlers = new HashMap<>();

    private SQLiteDatabase mDatabase;
    private String mCurrentUserId;
    private ConnectionStatusListener.ConnectionStatus mConnectionStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    private RongIMClient() {
    }

    public static void init(Context context, String appKey) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sAppKey = appKey;
    }

    public static synchronized RongIMClient getInstance() {
        if (sInstance == null)
            sInstance = new RongIMClient();
        return sInstance;
    }

    /** Registers a body class under the object name of its @MessageTag. */
    public static void registerMessageType(Class<? extends MessageContent> clazz) {
        MessageTag tag = clazz.getAnnotation(MessageTag.class);
        if (tag == null)
            throw new IllegalArgumentException(clazz.getName() + " has no MessageTag");
        synchronized (sMessageTypes) {
            sMessageTypes.put(tag.value(), clazz);
        }
    }

    static Class<? extends MessageContent> getMessageType(String objectName) {
        synchronized (sMessageTypes) {
            return sMessageTypes.get(objectName);
        }
    }

    /** The body for an object name and its JSON; an unregistered name gives an UnknownMessage. */
    static MessageContent renderContent(String objectName, byte[] data) {
        Class<? extends MessageContent> clazz = objectName == null ? null : getMessageType(objectName);
        MessageContent content = clazz == null ? null : MessageContent.decode(clazz, data);
        return content != null ? content : new UnknownMessage(data);
    }

    /** The handler a body class names in its @MessageTag, or null when it names none. */
    @SuppressWarnings("unchecked")
    private static MessageContent.MessageHandler handlerOf(Class<? extends MessageContent> clazz) {
        MessageTag tag = clazz.getAnnotation(MessageTag.class);
        if (tag == null || tag.messageHandler() == MessageContent.MessageHandler.class || sContext == null)
            return null;
        synchronized (sMessageHandlers) {
            MessageContent.MessageHandler handler = sMessageHandlers.get(clazz);
            if (handler == null) {
                try {
                    Constructor<? extends MessageContent.MessageHandler> constructor = tag.messageHandler().getConstructor(Context.class);
                    handler = constructor.newInstance(sContext);
                    sMessageHandlers.put(clazz, handler);
                } catch (Exception e) {
                    return null;
                }
            }
            return handler;
        }
    }

    /** Runs the body's handler after the body was decoded. */
    @SuppressWarnings("unchecked")
    static void afterDecodeMessage(Message message, MessageContent content) {
        if (content == null)
            return;
        MessageContent.MessageHandler handler = handlerOf(content.getClass());
        if (handler == null)
            return;
        try {
            handler.afterDecodeMessage(message, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Runs the body's handler before the body is encoded. */
    @SuppressWarnings("unchecked")
    private static void beforeEncodeMessage(Message message) {
        MessageContent content = message.getContent();
        if (content == null)
            return;
        MessageContent.MessageHandler handler = handlerOf(content.getClass());
        if (handler == null)
            return;
        try {
            handler.beforeEncodeMessage(message, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    // -------------------------------------------------------------- connection and store

    /** Opens the store of the given user (closing another user's store first). */
    public synchronized void connect(String userId) {
        if (TextUtils.isEmpty(userId))
            return;
        if (mDatabase != null && mDatabase.isOpen() && userId.equals(mCurrentUserId))
            return;
        closeStore();
        File dir = new File(sContext.getFilesDir(), sAppKey + File.separator + userId);
        dir.mkdirs();
        mDatabase = SQLiteDatabase.openOrCreateDatabase(new File(dir, "storage"), null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS RCT_CONVERSATION (target_id VARCHAR (64) NOT NULL, category_id SMALLINT NOT NULL, "
                + "conversation_title VARCHAR (64), draft_message TEXT, is_top BOOLEAN DEFAULT 0, last_time INTEGER, top_time INTEGER, "
                + "extra_column1 INTEGER DEFAULT 0, extra_column2 INTEGER DEFAULT 0, extra_column3 INTEGER DEFAULT 0, "
                + "extra_column4 TEXT, extra_column5 TEXT, extra_column6 TEXT, PRIMARY KEY (target_id, category_id), UNIQUE(target_id))");
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS RCT_MESSAGE (id INTEGER PRIMARY KEY AUTOINCREMENT, target_id VARCHAR(64) NOT NULL, "
                + "category_id SMALLINT, message_direction BOOLEAN, read_status SMALLINT DEFAULT 0, receive_time INTEGER, send_time INTEGER, "
                + "clazz_name VARCHAR (64), content TEXT, send_status SMALLINT DEFAULT 0, sender_id VARCHAR (64), extra_content VARCHAR (1024), "
                + "extra_column1 INTEGER DEFAULT 0, extra_column2 INTEGER DEFAULT 0, extra_column3 INTEGER DEFAULT 0, "
                + "extra_column4 TEXT, extra_column5 TEXT, extra_column6 TEXT)");
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS RCT_MESSAGE_ID (id INTEGER PRIMARY KEY AUTOINCREMENT, target_id VARCHAR(64) NOT NULL, "
                + "msg_id SMALLINT, extra_column1 TEXT)");
        mCurrentUserId = userId;
    }

    public synchronized void closeStore() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
        mCurrentUserId = null;
    }

    public String getCurrentUserId() {
        return mCurrentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mConnectionStatus;
    }

    /** Records the transport's state and tells the listener when it changed. */
    public void setConnectionStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (status == mConnectionStatus)
            return;
        mConnectionStatus = status;
        if (sConnectionStatusListener != null)
            sConnectionStatusListener.onChanged(status);
    }

    private SQLiteDatabase db() {
        if (mDatabase == null || !mDatabase.isOpen())
            throw new IllegalStateException("the message store is not open");
        return mDatabase;
    }

    // -------------------------------------------------------------- messages

    /** Stores a new message and gives it back with its local id; an outgoing body goes through its handler first. */
    public synchronized Message insertMessage(Message message) {
        if (message.getMessageDirection() == Message.MessageDirection.SEND)
            beforeEncodeMessage(message);
        ContentValues values = new ContentValues();
        values.put("target_id", message.getTargetId());
        values.put("category_id", message.getConversationType().getValue());
        values.put("message_direction", message.getMessageDirection() == Message.MessageDirection.RECEIVE ? 1 : 0);
        values.put("read_status", message.getReceivedStatus() == null ? 0 : message.getReceivedStatus().getFlag());
        values.put("extra_column1", message.getReceivedStatus() == null ? 0 : message.getReceivedStatus().getFlag());
        values.put("receive_time", message.getReceivedTime());
        values.put("send_time", message.getSentTime());
        values.put("clazz_name", message.getObjectName());
        values.put("content", message.getContent() == null ? "" : new String(message.getContent().encode()));
        values.put("send_status", message.getSentStatus() == null ? 0 : message.getSentStatus().getValue());
        values.put("sender_id", message.getSenderUserId());
        values.put("extra_content", message.getExtra());
        values.put("extra_column3", message.isServerMessage() ? "1" : "0");
        values.put("extra_column4", message.getReadOrUnreadStatus());
        values.put("extra_column5", message.getTargetId() != null && message.getTargetId().startsWith("private_") ? "private" : "null");
        long id = db().insert("RCT_MESSAGE", null, values);
        message.setMessageId((int) id);
        if (!TextUtils.isEmpty(message.getUId()))
            setMessageUId((int) id, message.getTargetId(), message.getUId());
        updateConversation(message);
        return message;
    }

    /** Records the server's id of a stored message. */
    public synchronized void setMessageUId(int messageId, String targetId, String uid) {
        db().delete("RCT_MESSAGE_ID", "msg_id = ?", new String[]{String.valueOf(messageId)});
        ContentValues values = new ContentValues();
        values.put("target_id", targetId);
        values.put("msg_id", messageId);
        values.put("extra_column1", uid);
        db().insert("RCT_MESSAGE_ID", null, values);
    }

    /** The local id of a conversation's message with the given server id, or 0. */
    public synchronized int getMessageIdByUId(String targetId, String uid) {
        Cursor cursor = db().rawQuery("SELECT msg_id FROM RCT_MESSAGE_ID WHERE target_id = ? AND extra_column1 = ?", new String[]{targetId, uid});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized Message getMessage(int messageId) {
        List<Message> list = queryMessages("m.id = ?", new String[]{String.valueOf(messageId)}, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The newest messages of a conversation (by sent time), oldest first. */
    public synchronized List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        List<Message> list = queryMessages("m.target_id = ? AND m.category_id = ?",
                new String[]{targetId, String.valueOf(type.getValue())}, "m.send_time DESC, m.id DESC", count);
        Collections.reverse(list);
        return list;
    }

    /** Messages stored before the given one, oldest first. */
    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        List<Message> list = oldestMessageId > 0
                ? queryMessages("m.target_id = ? AND m.category_id = ? AND m.id < ?",
                        new String[]{targetId, String.valueOf(type.getValue()), String.valueOf(oldestMessageId)}, "m.id DESC", count)
                : queryMessages("m.target_id = ? AND m.category_id = ?",
                        new String[]{targetId, String.valueOf(type.getValue())}, "m.id DESC", count);
        Collections.reverse(list);
        return list;
    }

    /**
     * Up to count messages of one object name (e.g. "RC:ImgMsg") next to a given message, newest first:
     * FRONT the ones sent before it, BEHIND the ones sent after it. Without an open store the callback
     * gets onError.
     */
    public void getHistoryMessagesForImage(Conversation.ConversationType type, String targetId, String objectName, int messageId, long sentTime,
                                           int count, RongCommonDefine.GetMessageDirection direction, ResultCallback<List<Message>> callback) {
        List<Message> list;
        try {
            synchronized (this) {
                boolean front = direction == RongCommonDefine.GetMessageDirection.FRONT;
                String where = "m.target_id = ? AND m.category_id = ? AND m.clazz_name = ? AND m.id <> ? AND "
                        + (front ? "(m.send_time < ? OR (m.send_time = ? AND m.id < ?))" : "(m.send_time > ? OR (m.send_time = ? AND m.id > ?))");
                String[] args = {targetId, String.valueOf(type.getValue()), objectName, String.valueOf(messageId),
                        String.valueOf(sentTime), String.valueOf(sentTime), String.valueOf(messageId)};
                list = queryMessages(where, args, front ? "m.send_time DESC, m.id DESC" : "m.send_time ASC, m.id ASC", count);
                if (!front)
                    Collections.reverse(list);
            }
        } catch (IllegalStateException e) {
            if (callback != null)
                callback.onError(ErrorCode.UNKNOWN);
            return;
        }
        if (callback != null)
            callback.onSuccess(list);
    }

    /** Up to count messages sent before the given time, oldest first. */
    public synchronized List<Message> getHistoryMessagesBefore(Conversation.ConversationType type, String targetId, long sentTime, int count) {
        List<Message> list = queryMessages("m.target_id = ? AND m.category_id = ? AND m.send_time < ?",
                new String[]{targetId, String.valueOf(type.getValue()), String.valueOf(sentTime)}, "m.send_time DESC, m.id DESC", count);
        Collections.reverse(list);
        return list;
    }

    /** Up to count messages sent at or after the given time, oldest first. */
    public synchronized List<Message> getHistoryMessagesFrom(Conversation.ConversationType type, String targetId, long sentTime, int count) {
        return queryMessages("m.target_id = ? AND m.category_id = ? AND m.send_time >= ?",
                new String[]{targetId, String.valueOf(type.getValue()), String.valueOf(sentTime)}, "m.send_time ASC, m.id ASC", count);
    }

    private List<Message> queryMessages(String where, String[] args, String order, int limit) {
        List<Message> list = new ArrayList<>();
        String sql = "SELECT m.*, i.extra_column1 AS uid FROM RCT_MESSAGE m LEFT JOIN RCT_MESSAGE_ID i ON i.msg_id = m.id WHERE " + where
                + (order != null ? " ORDER BY " + order : "") + (limit > 0 ? " LIMIT " + limit : "");
        Cursor cursor = db().rawQuery(sql, args);
        try {
            while (cursor.moveToNext())
                list.add(readMessage(cursor));
        } finally {
            cursor.close();
        }
        return list;
    }

    private Message readMessage(Cursor c) {
        Message message = new Message();
        message.setMessageId(c.getInt(c.getColumnIndex("id")));
        message.setTargetId(c.getString(c.getColumnIndex("target_id")));
        message.setConversationType(Conversation.ConversationType.setValue(c.getInt(c.getColumnIndex("category_id"))));
        message.setMessageDirection(c.getInt(c.getColumnIndex("message_direction")) == 1 ? Message.MessageDirection.RECEIVE : Message.MessageDirection.SEND);
        message.setReceivedStatus(new Message.ReceivedStatus(c.getInt(c.getColumnIndex("read_status"))));
        message.setReceivedTime(c.getLong(c.getColumnIndex("receive_time")));
        message.setSentTime(c.getLong(c.getColumnIndex("send_time")));
        message.setSentStatus(Message.SentStatus.setValue(c.getInt(c.getColumnIndex("send_status"))));
        message.setSenderUserId(c.getString(c.getColumnIndex("sender_id")));
        message.setExtra(c.getString(c.getColumnIndex("extra_content")));
        message.setServerMessage("1".equals(c.getString(c.getColumnIndex("extra_column3"))));
        message.setReadOrUnreadStatus(c.getString(c.getColumnIndex("extra_column4")));
        message.setUId(c.getString(c.getColumnIndex("uid")));
        String objectName = c.getString(c.getColumnIndex("clazz_name"));
        message.setObjectName(objectName);
        String content = c.getString(c.getColumnIndex("content"));
        MessageContent body = renderContent(objectName, content == null ? new byte[0] : content.getBytes());
        message.setContent(body);
        afterDecodeMessage(message, body);
        return message;
    }

    public synchronized boolean setMessageSentStatus(int messageId, Message.SentStatus status) {
        ContentValues values = new ContentValues();
        values.put("send_status", status.getValue());
        return db().update("RCT_MESSAGE", values, "id = ?", new String[]{String.valueOf(messageId)}) > 0;
    }

    public synchronized boolean setMessageReceivedStatus(int messageId, Message.ReceivedStatus status) {
        ContentValues values = new ContentValues();
        values.put("read_status", status.getFlag());
        values.put("extra_column1", status.getFlag());
        return db().update("RCT_MESSAGE", values, "id = ?", new String[]{String.valueOf(messageId)}) > 0;
    }

    /**
     * The library's form that also names the message's direction and its server id (recorded when
     * the stored message has none yet). Answers false when no store is open.
     */
    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status, Message.MessageDirection direction, String uid,
                                         ResultCallback<Boolean> callback) {
        boolean result = false;
        synchronized (this) {
            if (mDatabase != null && mDatabase.isOpen()) {
                result = setMessageReceivedStatus(messageId, status);
                if (result && !TextUtils.isEmpty(uid)) {
                    Message message = getMessage(messageId);
                    if (message != null && TextUtils.isEmpty(message.getUId()))
                        setMessageUId(messageId, message.getTargetId(), uid);
                }
            }
        }
        if (callback != null)
            callback.onSuccess(result);
    }

    /** Rewrites a stored message's body (e.g. once an upload gave it a remote address). */
    public synchronized boolean setMessageContent(int messageId, MessageContent content) {
        ContentValues values = new ContentValues();
        values.put("content", new String(content.encode()));
        return db().update("RCT_MESSAGE", values, "id = ?", new String[]{String.valueOf(messageId)}) > 0;
    }

    public synchronized boolean deleteMessages(int[] messageIds) {
        if (messageIds == null || messageIds.length == 0)
            return false;
        StringBuilder marks = new StringBuilder();
        String[] ids = new String[messageIds.length];
        for (int i = 0; i < messageIds.length; i++) {
            marks.append(i > 0 ? ",?" : "?");
            ids[i] = String.valueOf(messageIds[i]);
        }
        db().delete("RCT_MESSAGE_ID", "msg_id IN (" + marks + ")", ids);
        return db().delete("RCT_MESSAGE", "id IN (" + marks + ")", ids) > 0;
    }

    /** Deletes a conversation's messages by their server ids. */
    public synchronized boolean deleteMessagesByUId(String targetId, String[] uids) {
        if (uids == null || uids.length == 0)
            return false;
        List<Integer> ids = new ArrayList<>();
        for (String uid : uids) {
            Cursor cursor = db().rawQuery("SELECT msg_id FROM RCT_MESSAGE_ID WHERE target_id = ? AND extra_column1 = ?", new String[]{targetId, uid});
            try {
                while (cursor.moveToNext())
                    ids.add(cursor.getInt(0));
            } finally {
                cursor.close();
            }
        }
        int[] array = new int[ids.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = ids.get(i);
        return deleteMessages(array);
    }

    /** Marks every received message of a conversation read and zeroes its unread count. */
    public synchronized boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        db().execSQL("UPDATE RCT_MESSAGE SET read_status = (read_status | 1) WHERE target_id = ? AND category_id = ? AND message_direction = 1",
                new Object[]{targetId, type.getValue()});
        ContentValues values = new ContentValues();
        values.put("extra_column1", 0);
        db().update("RCT_CONVERSATION", values, "target_id = ? AND category_id = ?", new String[]{targetId, String.valueOf(type.getValue())});
        return true;
    }

    // -------------------------------------------------------------- conversations

    private void updateConversation(Message message) {
        String[] key = {message.getTargetId(), String.valueOf(message.getConversationType().getValue())};
        boolean unread = message.getMessageDirection() == Message.MessageDirection.RECEIVE
                && (message.getReceivedStatus() == null || !message.getReceivedStatus().isRead());
        Cursor cursor = db().rawQuery("SELECT extra_column1 FROM RCT_CONVERSATION WHERE target_id = ? AND category_id = ?", key);
        boolean exists;
        int unreadCount = 0;
        try {
            exists = cursor.moveToFirst();
            if (exists)
                unreadCount = cursor.getInt(0);
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("last_time", message.getSentTime());
        values.put("extra_column1", unread ? unreadCount + 1 : unreadCount);
        if (exists) {
            db().update("RCT_CONVERSATION", values, "target_id = ? AND category_id = ?", key);
        } else {
            values.put("target_id", message.getTargetId());
            values.put("category_id", message.getConversationType().getValue());
            db().insert("RCT_CONVERSATION", null, values);
        }
    }

    /** The stored conversations, pinned first, then newest first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT * FROM RCT_CONVERSATION ORDER BY is_top DESC, last_time DESC", null);
        try {
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                String targetId = cursor.getString(cursor.getColumnIndex("target_id"));
                Conversation.ConversationType type = Conversation.ConversationType.setValue(cursor.getInt(cursor.getColumnIndex("category_id")));
                conversation.setTargetId(targetId);
                conversation.setConversationType(type);
                conversation.setConversationTitle(cursor.getString(cursor.getColumnIndex("conversation_title")));
                conversation.setTop(cursor.getInt(cursor.getColumnIndex("is_top")) == 1);
                conversation.setSentTime(cursor.getLong(cursor.getColumnIndex("last_time")));
                conversation.setUnreadMessageCount(cursor.getInt(cursor.getColumnIndex("extra_column1")));
                conversation.setNotificationStatus(Conversation.ConversationNotificationStatus.setValue(1 - cursor.getInt(cursor.getColumnIndex("extra_column2"))));
                conversation.setPullConversationContent(cursor.getString(cursor.getColumnIndex("extra_column5")));
                conversation.setDraft(cursor.getString(cursor.getColumnIndex("draft_message")));
                list.add(conversation);
            }
        } finally {
            cursor.close();
        }
        for (Conversation conversation : list) {
            List<Message> latest = getLatestMessages(conversation.getConversationType(), conversation.getTargetId(), 1);
            if (!latest.isEmpty()) {
                Message message = latest.get(0);
                conversation.setLatestMessage(message.getContent());
                conversation.setLatestMessageId(message.getMessageId());
                conversation.setSenderUserId(message.getSenderUserId());
                conversation.setSentStatus(message.getSentStatus());
                conversation.setReceivedStatus(message.getReceivedStatus());
            }
        }
        return list;
    }

    /** Do-not-disturb is kept in the conversation row (extra_column2 = 1). */
    public synchronized Conversation.ConversationNotificationStatus getConversationNotificationStatus(Conversation.ConversationType type, String targetId) {
        Cursor cursor = db().rawQuery("SELECT extra_column2 FROM RCT_CONVERSATION WHERE target_id = ? AND category_id = ?",
                new String[]{targetId, String.valueOf(type.getValue())});
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) == 1)
                return Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
            return Conversation.ConversationNotificationStatus.NOTIFY;
        } finally {
            cursor.close();
        }
    }

    // -------------------------------------------------------------- drafts

    /**
     * Saves a draft of the conversation. The draft kind is the app's draft type: its TEXT_DRAFT is
     * kept in draft_message, any other kind (the reply draft) in extra_column6.
     */
    public void saveTextMessageDraft(Enum<?> draftType, Conversation.ConversationType type, String targetId, String content, ResultCallback<Boolean> callback) {
        boolean saved;
        synchronized (this) {
            String[] key = {targetId, String.valueOf(type.getValue())};
            ContentValues values = new ContentValues();
            values.put(draftColumn(draftType), content);
            saved = db().update("RCT_CONVERSATION", values, "target_id = ? AND category_id = ?", key) > 0;
            if (!saved && !TextUtils.isEmpty(content)) {
                values.put("target_id", targetId);
                values.put("category_id", type.getValue());
                values.put("last_time", System.currentTimeMillis());
                saved = db().insert("RCT_CONVERSATION", null, values) != -1;
            }
        }
        if (callback != null)
            callback.onSuccess(saved);
    }

    public void getTextMessageDraft(Enum<?> draftType, Conversation.ConversationType type, String targetId, ResultCallback<String> callback) {
        String draft = null;
        synchronized (this) {
            Cursor cursor = db().rawQuery("SELECT " + draftColumn(draftType) + " FROM RCT_CONVERSATION WHERE target_id = ? AND category_id = ?",
                    new String[]{targetId, String.valueOf(type.getValue())});
            try {
                if (cursor.moveToFirst())
                    draft = cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        if (callback != null)
            callback.onSuccess(draft);
    }

    public void clearTextMessageDraft(Enum<?> draftType, Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean cleared;
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.putNull(draftColumn(draftType));
            cleared = db().update("RCT_CONVERSATION", values, "target_id = ? AND category_id = ?",
                    new String[]{targetId, String.valueOf(type.getValue())}) > 0;
        }
        if (callback != null)
            callback.onSuccess(cleared);
    }

    private static String draftColumn(Enum<?> draftType) {
        return "TEXT_DRAFT".equals(draftType.name()) ? "draft_message" : "extra_column6";
    }

    // -------------------------------------------------------------- callback types

    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        PARAMETER_ERROR(33003, "parameter error"),
        NOT_FOLLOWED(29106, "request failed"),
        RC_NET_UNAVAILABLE(30002, "network unavailable"),
        RC_HTTP_SEND_FAIL(30010, "http send failed"),
        SERVER_ERTURN_PARAMETER_IS_NULL(30100, "the server returned nothing");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);

        /** Reports a failure (same as onError). */
        public void onFail(ErrorCode e) {
            onError(e);
        }

        /** A holder for a result handed out of an anonymous callback. */
        public static class Result<T> {
            public T t;
        }
    }

    public static abstract class Callback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback extends Callback {
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public static abstract class CreateDiscussionCallback {
        public abstract void onSuccess(String discussionId);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Answers a send: the local message id, and the error on failure. */
    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    /** Answers a send that uploads a file first. */
    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    /** Two results handed back together. */
    public static abstract class BigCallback<T, E> {
        public abstract void onCallback(T t, E e);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE,
            CONNECTED,
            CONNECTING,
            DISCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }
}
