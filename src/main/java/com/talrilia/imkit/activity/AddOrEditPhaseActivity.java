package com.talrilia.imkit.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.talrilia.imkit.RongContext;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import weaver.fw.com.util.LanguageUtil;

/**
 * 新增或修改一条常用语. 保存成功后返回 RESULT_OK, 调用方重新加载常用语.
 * 传入 "phrase_id" 和 "phrase_content" 时为修改, 否则为新增.
 */
public class AddOrEditPhaseActivity extends BaseActivity {

    private EditText mEdit;
    private String mPhraseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhraseId = getIntent().getStringExtra("phrase_id");
        setTitle(LanguageUtil.getText(this, TextUtils.isEmpty(mPhraseId) ? "add_phase" : "edit_phase"));

        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(15 * dp, 15 * dp, 15 * dp, 15 * dp);

        mEdit = new EditText(this);
        mEdit.setGravity(Gravity.TOP);
        mEdit.setMinLines(4);
        String content = getIntent().getStringExtra("phrase_content");
        if (content != null) {
            mEdit.setText(content);
            mEdit.setSelection(content.length());
        }
        layout.addView(mEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button save = new Button(this);
        save.setText(LanguageUtil.getText(this, "save"));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 15 * dp;
        layout.addView(save, params);
        setContentView(layout);
    }

    private void save() {
        final String content = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, LanguageUtil.getText(this, "no_phase"), Toast.LENGTH_SHORT).show();
            return;
        }
        EMobileTask.doAsync(this, null, null, new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // Same service as /api/phrase/get, which lists the phrases saved here.
                Map<String, Object> params = new HashMap<>();
                params.put("phrase_name", content);
                params.put("phrase_content", content);
                String url = RongContext.getInstance().getCurrentServiceUrl();
                if (TextUtils.isEmpty(mPhraseId)) {
                    url += "/api/phrase/add";
                } else {
                    params.put("phrase_id", mPhraseId);
                    url += "/api/phrase/update";
                }
                return OkHttpHelper.getInstance(AddOrEditPhaseActivity.this).postJsonAndGetJson(url, params);
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {
                if ("0".equals(ActivityUtil.getDataFromJson(result, "errcode"))) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(AddOrEditPhaseActivity.this, LanguageUtil.getText(AddOrEditPhaseActivity.this, "save_failure"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                Toast.makeText(AddOrEditPhaseActivity.this, LanguageUtil.getText(AddOrEditPhaseActivity.this, "save_failure"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
