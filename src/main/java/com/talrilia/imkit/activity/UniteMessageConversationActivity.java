package com.talrilia.imkit.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.zalmevel.platform.BaseActivity;

/**
 * 合并转发的聊天记录. 由 data rong://&lt;包名&gt;/uniteconversation?title=&lt;标题&gt;&amp;uniteMsgId=&lt;合并消息id&gt; 打开,
 * 显示记录的标题.
 */
public class UniteMessageConversationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String title = uri == null ? null : uri.getQueryParameter("title");
        setTitle(title);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        setContentView(titleView);
    }
}
