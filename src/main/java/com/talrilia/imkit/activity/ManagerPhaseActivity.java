package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.talrilia.imkit.RongContext;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.Phase;
import com.zalmevel.platform.util.ActivityUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;

/**
 * 管理常用语: 列出全部常用语, 点击修改, 长按删除, 底部按钮新增.
 * 有改动时返回 RESULT_OK, 调用方重新加载常用语.
 */
public class ManagerPhaseActivity extends BaseActivity {

    private static final int REQUEST_EDIT = 18;

    private final List<Phase> mPhases = new ArrayList<>();
    private PhaseAdapter mAdapter;
    private TextView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(LanguageUtil.getText(this, "manager_phase"));
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        mEmpty = new TextView(this);
        mEmpty.setGravity(Gravity.CENTER);
        mEmpty.setText(LanguageUtil.getText(this, "no_phase"));
        mEmpty.setVisibility(View.GONE);
        layout.addView(mEmpty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        mAdapter = new PhaseAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Phase phase = mPhases.get(position);
                Intent intent = new Intent(ManagerPhaseActivity.this, AddOrEditPhaseActivity.class);
                intent.putExtra("phrase_id", phase.id);
                intent.putExtra("phrase_content", phase.getValue());
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                delete(mPhases.get(position));
                return true;
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button add = new Button(this);
        add.setText(LanguageUtil.getText(this, "add_phase"));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ManagerPhaseActivity.this, AddOrEditPhaseActivity.class), REQUEST_EDIT);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(15 * dp, 10 * dp, 15 * dp, 10 * dp);
        layout.addView(add, params);
        setContentView(layout);
        load();
    }

    private void load() {
        EMobileTask.doAsync(this, null, null, new Callable<List<Phase>>() {
            @Override
            public List<Phase> call() {
                return MessageUtils.getPhaseData(ManagerPhaseActivity.this);
            }
        }, new Callback<List<Phase>>() {
            @Override
            public void onCallback(List<Phase> result) {
                mPhases.clear();
                mPhases.addAll(result);
                mAdapter.notifyDataSetChanged();
                mEmpty.setVisibility(mPhases.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void delete(final Phase phase) {
        EMobileTask.doAsync(this, null, null, new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                Map<String, Object> params = new HashMap<>();
                params.put("phrase_id", phase.id);
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/phrase/delete";
                return OkHttpHelper.getInstance(ManagerPhaseActivity.this).postJsonAndGetJson(url, params);
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {
                if ("0".equals(ActivityUtil.getDataFromJson(result, "errcode"))) {
                    setResult(RESULT_OK);
                    load();
                } else {
                    Toast.makeText(ManagerPhaseActivity.this, LanguageUtil.getText(ManagerPhaseActivity.this, "delete_failure"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                Toast.makeText(ManagerPhaseActivity.this, LanguageUtil.getText(ManagerPhaseActivity.this, "delete_failure"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            load();
        }
    }

    private class PhaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPhases.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhases.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(ManagerPhaseActivity.this);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
                textView.setPadding(padding, padding, padding, padding);
            }
            textView.setText(mPhases.get(position).getValue());
            return textView;
        }
    }
}
