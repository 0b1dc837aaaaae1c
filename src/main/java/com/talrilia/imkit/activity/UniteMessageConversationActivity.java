package com.talrilia.imkit.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.adapter.MessageListAdapter;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.NativeClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;

/**
 * 合并转发的聊天记录. 由 data rong://&lt;包名&gt;/uniteconversation?title=&lt;标题&gt;&amp;uniteMsgId=&lt;合并消息id&gt; 打开:
 * 标题下按时间列出记录中的各条消息(向服务器取 uniteMsgId 的记录), 每条由其消息模板显示为合并记录样式(长按只能复制).
 * 取不到时提示 load_fail.
 */
public class UniteMessageConversationActivity extends BaseActivity {

    private MessageListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String title = uri == null ? null : uri.getQueryParameter("title");
        String uniteMsgId = uri == null ? null : uri.getQueryParameter("uniteMsgId");
        setTitle(title);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setBackgroundColor(Color.parseColor("#017AFD"));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        titleView.setPadding(padding, padding, padding, padding);
        layout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(this);
        listView.setDivider(null);
        mAdapter = new MessageListAdapter(this);
        listView.setAdapter(mAdapter);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        if (TextUtils.isEmpty(uniteMsgId)) {
            ActivityUtil.DisplayShortToast(this, LanguageUtil.getText(this, "load_fail"));
            return;
        }
        XmppClient.getInstance().getUniteMessage(uniteMsgId, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String packetId, Object data) {
                if (isFinishing()) {
                    return;
                }
                mAdapter.addCollection(toUIMessages(MessageUtils.getArrDataFromJson((JSONObject) data, "history")));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String packetId, Object data) {
                if (!isFinishing()) {
                    ActivityUtil.DisplayShortToast(UniteMessageConversationActivity.this, LanguageUtil.getText(UniteMessageConversationActivity.this, "load_fail"));
                }
            }
        });
    }

    /**
     * 记录中的消息(fromUserId, opBody, sendTime, targetId)转为合并记录样式的行: 自己发的在右侧, 其余在左侧.
     */
    private List<UIMessage> toUIMessages(JSONArray history) {
        List<UIMessage> list = new ArrayList<>();
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        String currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "").replace("|" + ryudid, "");
        for (int i = 0; history != null && i < history.length(); i++) {
            try {
                JSONObject item = history.getJSONObject(i);
                String opBody = MessageUtils.getDataFromJson(item, "opBody");
                String fromUserId = MessageUtils.getDataFromJson(item, "fromUserId");
                String targetId = MessageUtils.getDataFromJson(item, "targetId");
                JSONObject body = new JSONObject(opBody);
                String objectName = MessageUtils.getDataFromJson(body, "objectName");
                Message message = new Message();
                MessageContent content = NativeClient.getNativeInstance().renderMessageContent(objectName, opBody.getBytes("UTF-8"), message);
                if (content == null) {
                    continue;
                }
                message.setContent(content);
                message.setObjectName(objectName);
                message.setTargetId(targetId);
                // 单聊记录的会话为 "id1,id2"，群聊为群 id
                message.setConversationType(targetId.contains(",") || targetId.contains("|")
                        ? Conversation.ConversationType.PRIVATE : Conversation.ConversationType.DISCUSSION);
                message.setSenderUserId(fromUserId + "|" + ryudid);
                boolean mine = fromUserId.equalsIgnoreCase(currentUserId);
                message.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
                message.setSentStatus(mine ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
                message.setReceivedStatus(new Message.ReceivedStatus(1));
                message.setSentTime(NumberUtils.toLong(MessageUtils.getDataFromJson(item, "sendTime")));
                message.setUId(MessageUtils.getDataFromJson(body, "msgid"));
                message.setServerMessage(true);
                message.setUniteStyle(true);
                list.add(UIMessage.obtain(message));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
