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

import com.zalmevel.platform.BaseActivity;

import weaver.fw.com.util.LanguageUtil;

/**
 * 在一个会话中搜索聊天记录: 输入关键字后在 {@link MessageSearchResultActivity} 中列出命中的消息.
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
        String keyword = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        Intent intent = new Intent(this, MessageSearchResultActivity.class);
        intent.putExtra("targetId", getIntent().getStringExtra("targetId"));
        intent.putExtra("keyword", keyword);
        intent.putExtra("category", String.valueOf(getIntent().getIntExtra("type_value", 1)));
        intent.putExtra("title", getIntent().getStringExtra("con_title"));
        intent.putExtra("count", "");
        startActivity(intent);
    }
}
