package com.zalmevel.platform.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.iq.ChangeGroupIconIQ;
import com.talrilia.imkit.RongContext;
import com.talrilia.message.CommonNotifyMsg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonMessageRequest;

/**
 * 直接读写本地消息库（RongIM_DBHelper的库：RCT_CONVERSATION会话、RCT_MESSAGE消息、
 * RCT_MESSAGE_ID 本地消息id与服务器消息id(uid)的对应、RCT_GROUP 群信息）
 */
public class MessageDatabaseManager {
    private static final String TAG = "MessageDatabaseManager";
    /**
     * 每个会话本地最多保留的消息条数
     */
    private static final int MAX_MESSAGE_COUNT = 500;
    private static MessageDatabaseManager instance;

    public static synchronized MessageDatabaseManager getInstance() {
        if (instance == null) {
            instance = new MessageDatabaseManager();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase();
    }

    private ArrayList<Map<String, String>> query(String sql, String... args) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            int count = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < count; i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(row);
            }
        } catch (Exception e) {
            LogUtils.showErrorLog(TAG, sql + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private boolean exec(String sql, Object... args) {
        SQLiteDatabase db = db();
        if (db == null) {
            return false;
        }
        try {
            db.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            LogUtils.showErrorLog(TAG, sql + " failed: " + e);
            return false;
        }
    }

    // ------------------------------------------------------------ 会话

    /**
     * 本地的单聊和群聊会话（置顶在前，再按时间倒序）
     */
    public List<Conversation> getNewPriAndDisConversationList() {
        RongIMClient client = RongIMClient.getInstance();
        if (TextUtils.isEmpty(client.getCurrentUserId())) {
            client.connect(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""));
        }
        List<Conversation> result = new ArrayList<Conversation>();
        for (Conversation conversation : client.getConversationList()) {
            if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE
                    || conversation.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                result.add(conversation);
            }
        }
        return result;
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        SQLiteDatabase db = db();
        if (db == null) {
            return false;
        }
        return db.delete("RCT_CONVERSATION", "target_id = ? AND category_id = ?", new String[] { targetId, String.valueOf(type.getValue()) }) > 0;
    }

    public String getConversationTitle(String targetId, Conversation.ConversationType type) {
        ArrayList<Map<String, String>> list = query("SELECT conversation_title FROM RCT_CONVERSATION WHERE target_id = ? AND category_id = ?",
                targetId, String.valueOf(type.getValue()));
        if (!list.isEmpty() && StringUtil.isNotEmpty(list.get(0).get("conversation_title"))) {
            return list.get(0).get("conversation_title");
        }
        list = query("SELECT group_name FROM RCT_GROUP WHERE group_id = ?", targetId);
        return list.isEmpty() ? null : list.get(0).get("group_name");
    }

    /**
     * 取消置顶：这些人的单聊会话不再置顶
     */
    public void deleteTopInfoMessageData(List<String> baseUserIds) {
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        for (String baseUserId : baseUserIds) {
            exec("UPDATE RCT_CONVERSATION SET is_top = 0, top_time = 0 WHERE category_id = ? AND lower(target_id) = lower(?)",
                    Conversation.ConversationType.PRIVATE.getValue(), baseUserId + "|" + ryudid);
        }
    }

    /**
     * 批量执行：sql里的列名与行数据的key对应（按列名取值，缺少的为null）
     */
    public void bigInsertData(String sql, List<LinkedHashMap<String, String>> rows, boolean inTransaction) {
        SQLiteDatabase db = db();
        if (db == null || rows == null || rows.isEmpty()) {
            return;
        }
        List<String> columns = new ArrayList<String>();
        Matcher matcher = Pattern.compile("\\(([^)]*)\\)").matcher(sql);
        if (matcher.find()) {
            for (String column : matcher.group(1).split(",")) {
                columns.add(column.trim());
            }
        }
        SQLiteStatement statement = db.compileStatement(sql);
        if (inTransaction) {
            db.beginTransaction();
        }
        try {
            for (LinkedHashMap<String, String> row : rows) {
                statement.clearBindings();
                for (int i = 0; i < columns.size(); i++) {
                    String value = row.get(columns.get(i));
                    if (value == null) {
                        statement.bindNull(i + 1);
                    } else {
                        statement.bindString(i + 1, value);
                    }
                }
                try {
                    statement.execute();
                } catch (Exception e) {
                    LogUtils.showErrorLog(TAG, "bigInsertData row failed: " + e);
                }
            }
            if (inTransaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (inTransaction) {
                db.endTransaction();
            }
            statement.close();
        }
    }

    // ------------------------------------------------------------ 消息

    /**
     * 这些会话里收到的消息标为已读（只改消息表，会话的未读数不动）。targetIds为带引号（单引号双写）、逗号分隔的id，逐个绑定
     */
    public void clearMessageUnreadStatusOnlyRctMessageByTargetid(String targetIds) {
        Matcher matcher = Pattern.compile("'((?:[^']|'')*)'").matcher(targetIds);
        while (matcher.find()) {
            exec("UPDATE RCT_MESSAGE SET read_status = 1 WHERE message_direction = 1 AND target_id = ?", matcher.group(1).replace("''", "'"));
        }
    }

    public void setMessageSentStatus(int messageId, int status) {
        exec("UPDATE RCT_MESSAGE SET send_status = ? WHERE id = ?", status, messageId);
    }

    /**
     * 删除发送失败的消息
     */
    public void clearAllFailedMessages() {
        exec("DELETE FROM RCT_MESSAGE_ID WHERE msg_id IN (SELECT id FROM RCT_MESSAGE WHERE send_status = ?)",
                Message.SentStatus.FAILED.getValue());
        exec("DELETE FROM RCT_MESSAGE WHERE send_status = ?", Message.SentStatus.FAILED.getValue());
    }

    /**
     * 每个会话只保留最新的500条消息
     */
    public void deleteConversationDataOnly500() {
        ArrayList<Map<String, String>> targets = query("SELECT target_id, COUNT(*) AS total FROM RCT_MESSAGE GROUP BY target_id HAVING total > "
                + MAX_MESSAGE_COUNT);
        for (Map<String, String> target : targets) {
            String targetId = target.get("target_id");
            String keep = "SELECT id FROM RCT_MESSAGE WHERE target_id = ? ORDER BY send_time DESC, id DESC LIMIT " + MAX_MESSAGE_COUNT;
            exec("DELETE FROM RCT_MESSAGE_ID WHERE target_id = ? AND msg_id NOT IN (" + keep + ")", targetId, targetId);
            exec("DELETE FROM RCT_MESSAGE WHERE target_id = ? AND id NOT IN (" + keep + ")", targetId, targetId);
        }
    }

    /**
     * 按服务器消息id(uid)找本地消息，objectName为空时不限类型
     */
    public ArrayList<Map<String, String>> getMessageIdfromMessageIdTab(String targetId, String uid, String objectName,
            Message.MessageDirection direction) {
        String sql = "SELECT m.* FROM RCT_MESSAGE m JOIN RCT_MESSAGE_ID i ON i.msg_id = m.id WHERE i.target_id = ? AND i.extra_column1 = ?"
                + " AND m.message_direction = ?";
        String directionValue = direction == Message.MessageDirection.RECEIVE ? "1" : "0";
        if (StringUtil.isNotEmpty(objectName)) {
            return query(sql + " AND m.clazz_name = ?", targetId, uid, directionValue, objectName);
        }
        return query(sql, targetId, uid, directionValue);
    }

    private String localIdByUid(String targetId, String uid) {
        ArrayList<Map<String, String>> list = targetId == null
                ? query("SELECT msg_id FROM RCT_MESSAGE_ID WHERE extra_column1 = ?", uid)
                : query("SELECT msg_id FROM RCT_MESSAGE_ID WHERE target_id = ? AND extra_column1 = ?", targetId, uid);
        return list.isEmpty() ? null : list.get(0).get("msg_id");
    }

    private static String objectName(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    /**
     * 用服务器上的内容更新已存在的消息：内容、已读信息(extra_column4)，标为服务器消息；撤回的换成提示消息
     */
    public void updateExtra3Tag(MessageContent content, boolean withdraw, String targetId, String uid, String readStatus) {
        String localId = localIdByUid(targetId, uid);
        if (localId == null) {
            return;
        }
        String newContent = new String(content.encode());
        if (withdraw) {
            exec("UPDATE RCT_MESSAGE SET content = ?, clazz_name = ?, extra_column4 = ?, extra_column3 = 1 WHERE id = ?",
                    newContent, objectName(content), readStatus, localId);
        } else {
            exec("UPDATE RCT_MESSAGE SET content = ?, extra_column4 = ?, extra_column3 = 1 WHERE id = ?", newContent, readStatus, localId);
        }
    }

    /**
     * 撤回：把这条消息换成撤回提示
     */
    public boolean updateMessageForWithDraw(MessageContent info, String uid, String targetId) {
        String localId = localIdByUid(targetId, uid);
        if (localId == null) {
            return false;
        }
        return exec("UPDATE RCT_MESSAGE SET content = ?, clazz_name = ? WHERE id = ?", new String(info.encode()), objectName(info), localId);
    }

    /**
     * 已发送的一条消息又被一个接收人读了：未读人数(extra_column4)减一
     */
    public void updateMessageSendCount(String uid, String targetId) {
        String localId = localIdByUid(targetId, uid);
        if (localId == null) {
            return;
        }
        exec("UPDATE RCT_MESSAGE SET extra_column4 = CAST(extra_column4 AS INTEGER) - 1 WHERE id = ? AND CAST(extra_column4 AS INTEGER) > 0",
                localId);
    }

    /**
     * 消息转必达：把这条消息换成必达消息（内容为必达的JSON），返回新的消息内容
     */
    public CommonNotifyMsg updateText2BingMessage(String dingJson, String uid) {
        String localId = localIdByUid(null, uid);
        if (localId == null) {
            return null;
        }
        CommonNotifyMsg notifyMsg = new CommonNotifyMsg();
        notifyMsg.setContent(dingJson);
        try {
            JSONObject extra = new JSONObject();
            extra.put("msg_id", uid);
            notifyMsg.setExtra(extra.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!exec("UPDATE RCT_MESSAGE SET content = ?, clazz_name = ? WHERE id = ?", new String(notifyMsg.encode()), objectName(notifyMsg),
                localId)) {
            return null;
        }
        return notifyMsg;
    }

    /**
     * 必达消息有人确认后：用更新过确认状态的内容替换本地那条必达消息（按服务器消息id messageid）
     */
    public void updateDingSureData(CommonNotifyMsg notifyMsg, String messageid) {
        String localId = localIdByUid(null, messageid);
        if (localId == null) {
            return;
        }
        exec("UPDATE RCT_MESSAGE SET content = ? WHERE id = ?", new String(notifyMsg.encode()), localId);
    }

    /**
     * 投票消息的本地id：内容里含有投票地址和投票消息id的那条
     */
    public String queryVoteMessage(String url, String msgid) {
        ArrayList<Map<String, String>> list = query("SELECT id FROM RCT_MESSAGE WHERE clazz_name = 'FW:VoteMsg' AND content LIKE ? AND content LIKE ?"
                + " ORDER BY id DESC", "%" + url + "%", "%" + msgid + "%");
        return list.isEmpty() ? null : list.get(0).get("id");
    }

    // ------------------------------------------------------------ 群

    private void createGroupTable() {
        exec("CREATE TABLE IF NOT exists RCT_GROUP(group_id VARCHAR(64) PRIMARY KEY NOT NULL, category_id SMALLINT DEFAULT 2,"
                + " group_name VARCHAR(64), member_count INTEGER DEFAULT 1, admin_id VARCHAR(64), member_ids TEXT, member_names TEXT,"
                + " portrait_urls TEXT, remark_names TEXT, invite_status SMALLINT DEFAULT 0, block_push SMALLINT DEFAULT 0,"
                + " group_settings TEXT, create_time INTEGER, extra_column1 INTEGER DEFAULT 0, extra_column2 INTEGER DEFAULT 0,"
                + " extra_column3 INTEGER DEFAULT 0, extra_column4 TEXT, extra_column5 TEXT, extra_column6 TEXT)");
    }

    /**
     * 本地没有这个群时，向服务器取群信息（名称、成员、管理员、头像），存入本地群表和会话表
     */
    public void getDiscussionIfNotExist(String groupId) {
        createGroupTable();
        if (!query("SELECT group_id FROM RCT_GROUP WHERE group_id = ?", groupId).isEmpty()) {
            return;
        }
        final JSONObject[] reply = new JSONObject[1];
        final CountDownLatch latch = new CountDownLatch(1);
        XmppClient.getInstance().getGroupMembers(groupId, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String packetId, Object obj) {
                if (obj instanceof JSONObject) {
                    reply[0] = (JSONObject) obj;
                }
                latch.countDown();
            }

            @Override
            public void onFailed(String packetId, Object obj) {
                latch.countDown();
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return;
        }
        JSONObject group = reply[0];
        if (group == null) {
            return;
        }
        String groupName = group.optString("groupName");
        JSONArray members = group.optJSONArray("members");
        StringBuilder memberIds = new StringBuilder();
        if (members != null) {
            for (int i = 0; i < members.length(); i++) {
                if (memberIds.length() > 0) {
                    memberIds.append(",");
                }
                memberIds.append(members.optString(i));
            }
        }
        exec("REPLACE INTO RCT_GROUP (group_id, group_name, member_count, admin_id, member_ids, portrait_urls, create_time) VALUES (?,?,?,?,?,?,?)",
                groupId, groupName, members == null ? 0 : members.length(), group.optString("createUser"), memberIds.toString(),
                group.optString("groupIconUrl"), System.currentTimeMillis());
        exec("INSERT OR IGNORE INTO RCT_CONVERSATION (target_id, category_id, conversation_title, last_time) VALUES (?,?,?,?)", groupId,
                Conversation.ConversationType.DISCUSSION.getValue(), groupName, System.currentTimeMillis());
    }

    /**
     * 群成员id，逗号分隔
     */
    public String getDiscussionMember(String groupId) {
        getDiscussionIfNotExist(groupId);
        ArrayList<Map<String, String>> list = query("SELECT member_ids FROM RCT_GROUP WHERE group_id = ?", groupId);
        if (list.isEmpty() || list.get(0).get("member_ids") == null) {
            return "";
        }
        return list.get(0).get("member_ids");
    }

    /**
     * 换了群头像：告诉服务器（其他成员也看到新头像），记下新的media_id，并刷新群头像缓存
     */
    public void ChangeGroupIcon(String groupId, String mediaId) {
        CommonMessageRequest.sendGroupRequest(new ChangeGroupIconIQ(groupId, mediaId), null);
        createGroupTable();
        exec("UPDATE RCT_GROUP SET portrait_urls = ? WHERE group_id = ?", mediaId, groupId);
        MessageUtils.freshIconCache(groupId, mediaId);
    }
}
