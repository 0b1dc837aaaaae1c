package com.talrilia.imkit.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.util.ActivityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import weaver.fw.com.util.LanguageUtil;

/**
 * 群消息已读/未读人员的完整名单. "more_read_detail" 为用户 id 列表, "has_read" 表示是已读还是未读名单.
 */
public class MoreReadDetailActivity extends BaseActivity {

    private final List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean hasRead = getIntent().getBooleanExtra("has_read", false);
        setTitle(LanguageUtil.getText(this, hasRead ? "msg_has_read" : "doc_unread"));
        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNames);
        listView.setAdapter(mAdapter);
        setContentView(listView);

        final ArrayList<String> ids = getIntent().getStringArrayListExtra("more_read_detail");
        if (ids == null || ids.isEmpty()) {
            return;
        }
        EMobileTask.doAsync(this, null, null, new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // Names come from the local contacts, or from the server for users not stored yet.
                JSONArray users = ActivityUtil.getUserDataIfNoLocalByServer(MoreReadDetailActivity.this, ids);
                List<String> names = new ArrayList<>();
                for (String id : ids) {
                    String name = id;
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.optJSONObject(i);
                        if (user != null && id.equals(user.optString("userId"))) {
                            name = user.optString("user_name", id);
                            break;
                        }
                    }
                    names.add(name);
                }
                return names;
            }
        }, new Callback<List<String>>() {
            @Override
            public void onCallback(List<String> result) {
                mNames.clear();
                mNames.addAll(result);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
