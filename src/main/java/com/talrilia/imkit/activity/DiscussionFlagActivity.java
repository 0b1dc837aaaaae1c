package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.zalmevel.platform.xmpp.iq.SetFlagsByIdIQ;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;

/**
 * 群标签: 显示 "targetId" 群当前的标签, 可以新增, 长按删除. 保存后把全部标签发给服务器,
 * 以结果码 101 返回, "flag_data" 为标签列表.
 */
public class DiscussionFlagActivity extends BaseActivity {

    public static final int RESULT_FLAGS = 101;

    private String mTargetId;
    private final ArrayList<String> mFlags = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(LanguageUtil.getText(this, "set_group_flag"));
        mTargetId = getIntent().getStringExtra("targetId");
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout addRow = new LinearLayout(this);
        addRow.setPadding(10 * dp, 10 * dp, 10 * dp, 0);
        mEdit = new EditText(this);
        mEdit.setSingleLine(true);
        addRow.addView(mEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button add = new Button(this);
        add.setText(LanguageUtil.getText(this, "add"));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String flag = mEdit.getText().toString().trim().replace(",", "");
                if (!TextUtils.isEmpty(flag) && !mFlags.contains(flag)) {
                    mFlags.add(flag);
                    mAdapter.notifyDataSetChanged();
                }
                mEdit.setText("");
            }
        });
        addRow.addView(add, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(addRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mFlags);
        listView.setAdapter(mAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mFlags.remove(position);
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button save = new Button(this);
        save.setText(LanguageUtil.getText(this, "save"));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(15 * dp, 10 * dp, 15 * dp, 10 * dp);
        root.addView(save, params);
        setContentView(root);
        loadFlags();
    }

    private void loadFlags() {
        XmppClient.getInstance().getDiscussionFlag(mTargetId, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String s, Object o) {
                // tagValues is an array string such as ["x","y"].
                String value = MessageUtils.getDataFromJson((JSONObject) o, "tagValues");
                final ArrayList<String> flags = new ArrayList<>();
                if (!TextUtils.isEmpty(value)) {
                    for (String flag : value.replace("[", "").replace("]", "").split(",")) {
                        flag = flag.replaceAll("\"", "").trim();
                        if (!TextUtils.isEmpty(flag)) {
                            flags.add(flag);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFlags.clear();
                        mFlags.addAll(flags);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailed(String s, Object o) {
                // 取不到现有标签时不能保存, 否则会把服务器上的标签清掉
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DiscussionFlagActivity.this, LanguageUtil.getText(DiscussionFlagActivity.this, "load_fail"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    private void save() {
        final String tagValues = new JSONArray(mFlags).toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    XMPPConnection connection = XmppConnection.getConnection();
                    if (connection != null && connection.isConnected()) {
                        SetFlagsByIdIQ iq = new SetFlagsByIdIQ(mTargetId, tagValues);
                        iq.setType(IQ.Type.SET);
                        connection.sendPacket(iq);
                        sent = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = sent;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            Toast.makeText(DiscussionFlagActivity.this, LanguageUtil.getText(DiscussionFlagActivity.this, "save_failure"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent data = new Intent();
                        data.putStringArrayListExtra("flag_data", mFlags);
                        setResult(RESULT_FLAGS, data);
                        finish();
                    }
                });
            }
        }).start();
    }
}
