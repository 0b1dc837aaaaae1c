package com.talrilia.imkit.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrilia.imkit.utils.HrmManager;
import com.zalmevel.platform.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Node;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.util.LanguageUtil;

/**
 * 创建群聊时移除已选成员: 列出 HrmManager 中的成员(自己除外), 勾选后确认,
 * 从 HrmManager 中去掉勾选的人并返回 RESULT_OK.
 */
public class RemoveMemberForCreateGroupActivity extends BaseActivity {

    private final List<Node> mNodes = new ArrayList<>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(LanguageUtil.getText(this, "remove_member"));
        String myId = null;
        try {
            myId = WeaverApplication.config.contacts.userId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> names = new ArrayList<>();
        for (Node node : HrmManager.getManager().getData().values()) {
            if (node.id != null && node.id.equals(myId)) {
                continue;
            }
            mNodes.add(node);
            String name = node.name;
            if ((name == null || name.length() == 0) && node instanceof PersonNode) {
                name = ((PersonNode) node).baseUserName;
            }
            names.add(name == null ? node.id : name);
        }

        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button remove = new Button(this);
        remove.setText(LanguageUtil.getText(this, "sure"));
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < mNodes.size(); i++) {
                    if (mListView.isItemChecked(i)) {
                        HrmManager.getManager().remove(mNodes.get(i).id);
                    }
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(15 * dp, 10 * dp, 15 * dp, 10 * dp);
        root.addView(remove, params);
        setContentView(root);
    }
}
