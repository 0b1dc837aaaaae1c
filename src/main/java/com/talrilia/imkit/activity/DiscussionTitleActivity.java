package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrilia.imkit.RongIM;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.util.StringUtil;

import io.rong.imlib.RongIMClient;
import weaver.fw.com.util.LanguageUtil;

/**
 * 修改群名称. 传入 "discussion_title" 和 "targetId"; 修改成功后以结果码 8080 返回, "newTitle" 为新名称.
 */
public class DiscussionTitleActivity extends BaseActivity {

    public static final int RESULT_TITLE_CHANGED = 8080;

    private EditText mEdit;
    private String mTitle;
    private String mTargetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(LanguageUtil.getText(this, "change_discussion_title"));
        mTitle = getIntent().getStringExtra("discussion_title");
        mTargetId = getIntent().getStringExtra("targetId");

        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(15 * dp, 15 * dp, 15 * dp, 15 * dp);
        mEdit = new EditText(this);
        mEdit.setSingleLine(true);
        if (mTitle != null) {
            mEdit.setText(mTitle);
            mEdit.setSelection(mTitle.length());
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
        final String newTitle = mEdit.getText().toString().trim();
        if (StringUtil.isEmpty(newTitle)) {
            Toast.makeText(this, LanguageUtil.getText(this, "discussion_is_not_null"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (newTitle.equals(mTitle)) {
            Toast.makeText(this, LanguageUtil.getText(this, "discussion_title_samle"), Toast.LENGTH_SHORT).show();
            return;
        }
        RongIM.getInstance().setDiscussionName(mTargetId, newTitle, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Intent data = new Intent();
                data.putExtra("newTitle", newTitle);
                setResult(RESULT_TITLE_CHANGED, data);
                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(DiscussionTitleActivity.this, LanguageUtil.getText(DiscussionTitleActivity.this, "modify_failure"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
