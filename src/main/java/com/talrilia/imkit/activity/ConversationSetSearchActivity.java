package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;

import io.rong.imlib.model.Conversation;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;

/**
 * 在一个会话中搜索聊天记录: 输入关键字后在 {@link MessageSearchResultActivity} 中列出命中的消息及其条数.
 * 传入 "targetId", "type_value"(会话类型值) 和 "con_title"(会话名称).
 */
public class ConversationSetSearchActivity extends BaseActivity {

    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(LanguageUtil.getText(this, "search_chat_records"));
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(10 * dp, 10 * dp, 10 * dp, 10 * dp);
        mEdit = new EditText(this);
        mEdit.setSingleLine(true);
        mEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEdit.setHint(LanguageUtil.getText(this, "search"));
        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        layout.addView(mEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button button = new Button(this);
        button.setText(LanguageUtil.getText(this, "search"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void search() {
        final String keyword = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // 先向服务器查出命中的条数(每页一条, 读 totalCount), 再打开结果页
        String targetId = getIntent().getStringExtra("targetId");
        Conversation.ConversationType type = Conversation.ConversationType.setValue(getIntent().getIntExtra("type_value", 1));
        String subDomain = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        String userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "").replace("|" + subDomain, "");
        String target = type == Conversation.ConversationType.PRIVATE ? targetId.replace(subDomain, "").replace("|", "") : targetId;
        XmppClient.getInstance().requestAllHistoryMessage(keyword, MessageUtils.getXmppTargetType(type, targetId, MessageUtils.GET_ALL_MESSAGE),
                userId, target, System.currentTimeMillis(), 1, 1, new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String packetId, Object obj) {
                        open(keyword, MessageUtils.getDataFromJson((JSONObject) obj, "totalCount"));
                    }

                    @Override
                    public void onFailed(String packetId, Object obj) {
                        open(keyword, "");
                    }
                });
    }

    private void open(final String keyword, final String count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ConversationSetSearchActivity.this, MessageSearchResultActivity.class);
                intent.putExtra("targetId", getIntent().getStringExtra("targetId"));
                intent.putExtra("keyword", keyword);
                intent.putExtra("category", String.valueOf(getIntent().getIntExtra("type_value", 1)));
                intent.putExtra("title", getIntent().getStringExtra("con_title"));
                intent.putExtra("count", count);
                startActivity(intent);
            }
        });
    }
}
