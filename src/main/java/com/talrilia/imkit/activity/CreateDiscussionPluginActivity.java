package com.talrilia.imkit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.zalmevel.platform.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import weaver.fw.com.CreateDiscussionActivity;
import weaver.fw.com.util.LanguageUtil;

/**
 * 所选成员已经在一些群里时先列出这些群("exist_groups"): 点击直接进入该群,
 * 也可以仍然新建一个群.
 */
public class CreateDiscussionPluginActivity extends BaseActivity {

    private List<Conversation> mGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(LanguageUtil.getText(this, "group_chat"));
        mGroups = getIntent().getParcelableArrayListExtra("exist_groups");
        if (mGroups == null) {
            mGroups = new ArrayList<>();
        }
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView tip = new TextView(this);
        tip.setPadding(15 * dp, 10 * dp, 15 * dp, 10 * dp);
        tip.setText(LanguageUtil.getText(this, "exist_group_tip"));
        root.addView(tip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        List<String> titles = new ArrayList<>();
        for (Conversation conversation : mGroups) {
            titles.add(conversation.getConversationTitle());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = mGroups.get(position);
                RongIM.getInstance().startDiscussionChat(CreateDiscussionPluginActivity.this, conversation.getTargetId(), conversation.getConversationTitle());
                finish();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button create = new Button(this);
        create.setText(LanguageUtil.getText(this, "create_new_group"));
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewGroup();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(15 * dp, 10 * dp, 15 * dp, 10 * dp);
        root.addView(create, params);
        setContentView(root);
    }

    /**
     * 与首次建群相同: 打开建群界面, 成员仍是已选的人.
     */
    private void createNewGroup() {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        Uri uri = Uri.parse("weaver://" + getApplicationInfo().processName).buildUpon()
                .appendPath("createDiscussion")
                .appendQueryParameter("ids", ids.toString())
                .appendQueryParameter("names", names.toString())
                .appendQueryParameter("server", RongContext.getInstance().getCurrentServiceUrl())
                .build();
        Intent intent = new Intent();
        intent.setData(uri);
        intent.setClass(this, CreateDiscussionActivity.class);
        startActivity(intent);
        finish();
    }
}
