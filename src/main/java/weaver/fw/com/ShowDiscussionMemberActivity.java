package weaver.fw.com;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.bean.UserInfo;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.xmpp.iq.DeleteGroupMembersIQ;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongMentionManager;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.request.CommonMessageRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 群成员列表。成员来自 memberIdList（名字来自 memberNameList 或本地/服务器人员信息），没有时按 targetId 取群信息。
 * 四种用法：
 * isfromdelete：勾选成员后移出群（群主不能被移出），以 RESULT_OK 返回 deletesSaveList；
 * from_ding：勾选要去掉的必达接收人，以结果码 112 返回 ding_deleteids；
 * IsFrom@：点一个成员即在输入框中 @ 他；
 * 其他：点成员打开名片。
 */
public class ShowDiscussionMemberActivity extends BaseActivity {

    public static final int RESULT_DING_DELETE = 112;

    private String targetId;
    private String creatorId;
    private boolean isFromDelete;
    private boolean isFromDing;
    private boolean isFromAt;
    private ListView listView;
    private final List<String> memberIds = new ArrayList<String>();
    private final List<String> memberNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_list);
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetId");
        creatorId = intent.getStringExtra("creatorId");
        isFromDelete = intent.getBooleanExtra("isfromdelete", false);
        isFromDing = intent.getBooleanExtra("from_ding", false);
        isFromAt = intent.getBooleanExtra("IsFrom@", false);
        if (TextUtils.isEmpty(server)) {
            server = WeaverApplication.application.getServerAddress();
        }
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "wv_group_members"));
        findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.wv_plain_list);
        if (isFromDelete || isFromDing) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            TextView right = (TextView) findViewById(R.id.wv_plain_right);
            right.setVisibility(View.VISIBLE);
            right.setText(LanguageUtil.getText(this, "wv_delete"));
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmDelete();
                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMemberClick(position);
            }
        });

        ArrayList<String> ids = intent.getStringArrayListExtra("memberIdList");
        ArrayList<String> names = intent.getStringArrayListExtra("memberNameList");
        if (ids != null) {
            loadNames(ids, names);
        } else if (!TextUtils.isEmpty(targetId)) {
            CommonMessageRequest.getDiscussRequest(targetId, false, new CommonRequestCallback<Discussion, Integer>() {
                @Override
                public void onSuccess(Discussion result) {
                    if (TextUtils.isEmpty(creatorId)) {
                        creatorId = result.getCreatorId();
                    }
                    loadNames(result.getMemberIdList(), null);
                }

                @Override
                public void onFail(Integer error) {
                    findViewById(R.id.wv_plain_empty).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private static String bareId(String id) {
        return id != null && id.contains("|") ? id.substring(0, id.indexOf("|")) : id;
    }

    /**
     * 名字优先用传入的 memberNameList（与 id 一一对应时），否则查本地或服务器的人员信息
     */
    private void loadNames(final List<String> ids, final List<String> names) {
        final List<String> shownIds = new ArrayList<String>();
        for (String id : ids) {
            // 移出成员时不列出群主
            if (isFromDelete && bareId(id).equals(bareId(creatorId))) {
                continue;
            }
            shownIds.add(id);
        }
        if (names != null && names.size() == ids.size()) {
            List<String> shownNames = new ArrayList<String>();
            for (int i = 0; i < ids.size(); i++) {
                if (shownIds.contains(ids.get(i))) {
                    shownNames.add(names.get(i));
                }
            }
            showMembers(shownIds, shownNames);
            return;
        }
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        EMobileTask.doAsync(this, null, null, new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                JSONArray users = ActivityUtil.getUserDataIfNoLocalByServer(ShowDiscussionMemberActivity.this, shownIds);
                Map<String, String> nameMap = new HashMap<String, String>();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.getJSONObject(i);
                    nameMap.put(ActivityUtil.getDataFromJson(user, "userId"), ActivityUtil.getDataFromJson(user, "user_name"));
                }
                List<String> result = new ArrayList<String>();
                for (String id : shownIds) {
                    String name = nameMap.get(bareId(id));
                    result.add(TextUtils.isEmpty(name) ? bareId(id) : name);
                }
                return result;
            }
        }, new Callback<List<String>>() {
            @Override
            public void onCallback(List<String> result) {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                showMembers(shownIds, result);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                showMembers(shownIds, shownIds);
            }
        });
    }

    private void showMembers(List<String> ids, List<String> names) {
        memberIds.clear();
        memberIds.addAll(ids);
        memberNames.clear();
        memberNames.addAll(names);
        int layout = (isFromDelete || isFromDing) ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
        listView.setAdapter(new ArrayAdapter<String>(this, layout, memberNames));
        findViewById(R.id.wv_plain_empty).setVisibility(memberIds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onMemberClick(int position) {
        if (isFromDelete || isFromDing) {
            return;
        }
        String id = memberIds.get(position);
        if (isFromAt) {
            RongMentionManager.getInstance().mentionMember(Conversation.ConversationType.DISCUSSION, targetId, id);
            finish();
            return;
        }
        WeaverUtil.openPersonCard(this, server, id, "");
    }

    private void onConfirmDelete() {
        final ArrayList<String> ids = new ArrayList<String>();
        final ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < memberIds.size(); i++) {
            if (checked != null && checked.get(i)) {
                ids.add(memberIds.get(i));
                UserInfo userInfo = new UserInfo();
                userInfo.setBaseUserId(memberIds.get(i));
                userInfo.setUsername(memberNames.get(i));
                users.add(userInfo);
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        if (isFromDing) {
            Intent data = new Intent();
            data.putStringArrayListExtra("ding_deleteids", ids);
            setResult(RESULT_DING_DELETE, data);
            finish();
            return;
        }
        CommonMessageRequest.sendGroupRequest(new DeleteGroupMembersIQ(targetId, ids), new CommonRequestCallback<JSONObject, Integer>() {
            @Override
            public void onSuccess(JSONObject result) {
                Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
                if (discussion != null && discussion.getMemberIdList() != null) {
                    discussion.getMemberIdList().removeAll(ids);
                }
                Intent data = new Intent();
                data.putExtra("deletesSaveList", users);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFail(Integer error) {
                ActivityUtil.DisplayToast(ShowDiscussionMemberActivity.this, LanguageUtil.getText(ShowDiscussionMemberActivity.this, "request_failed"));
            }
        });
    }
}
