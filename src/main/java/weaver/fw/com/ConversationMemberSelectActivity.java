package weaver.fw.com;

import android.content.Intent;
import android.net.Uri;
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
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.voice.MeetingHelper;
import com.talrilia.voice.VoiceUtils;

import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonMessageRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 从一个群的成员中选人：选中的人放入 HrmManager，确定后以 RESULT_OK 返回。
 * 参数 targetId、totalNum（最多可选人数）、isSingleMode 取自 extra，或取自 data 中同名的查询参数。
 * 单选时点一个人即完成。data 带 isMeeting=true 时（群聊里发起会议），确定后向选中的人发起会议：
 * calltype 为 1 时语音会议，否则视频会议。
 */
public class ConversationMemberSelectActivity extends BaseActivity {

    private String targetId;
    private boolean isSingleMode;
    private int maxSelect = 500;
    private boolean isMeeting;
    private String calltype;
    private ListView listView;
    private final List<Node> members = new ArrayList<Node>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_list);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        targetId = intent.getStringExtra("targetId");
        String totalNum = intent.getStringExtra("totalNum");
        isSingleMode = intent.getBooleanExtra("isSingleMode", false);
        if (uri != null) {
            if (TextUtils.isEmpty(targetId)) {
                targetId = uri.getQueryParameter("targetId");
            }
            if (TextUtils.isEmpty(totalNum)) {
                totalNum = uri.getQueryParameter("totalNum");
            }
            if (!intent.hasExtra("isSingleMode")) {
                isSingleMode = "true".equals(uri.getQueryParameter("isSingleMode"));
            }
            isMeeting = "true".equals(uri.getQueryParameter("isMeeting"));
            calltype = uri.getQueryParameter("calltype");
        }
        try {
            if (!TextUtils.isEmpty(totalNum)) {
                maxSelect = Integer.parseInt(totalNum);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "wv_select_member"));
        findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.wv_plain_list);
        if (!isSingleMode) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            TextView right = (TextView) findViewById(R.id.wv_plain_right);
            right.setVisibility(View.VISIBLE);
            right.setText(LanguageUtil.getText(this, "sure"));
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm();
                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSingleMode) {
                    HrmManager.getManager().add(members.get(position).id, members.get(position));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        CommonMessageRequest.getDiscussRequest(targetId, false, new CommonRequestCallback<Discussion, Integer>() {
            @Override
            public void onSuccess(Discussion result) {
                loadMembers(result.getMemberIdList());
            }

            @Override
            public void onFail(Integer error) {
                findViewById(R.id.wv_plain_empty).setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadMembers(final List<String> ids) {
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        EMobileTask.doAsync(this, null, null, new Callable<List<Node>>() {
            @Override
            public List<Node> call() throws Exception {
                List<String> others = new ArrayList<String>();
                for (String id : ids) {
                    if (!MessageUtils.isCurrentUser(id)) {
                        others.add(id);
                    }
                }
                JSONArray users = ActivityUtil.getUserDataIfNoLocalByServer(ConversationMemberSelectActivity.this, others);
                List<Node> result = new ArrayList<Node>();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.getJSONObject(i);
                    Node node = new Node();
                    node.id = ActivityUtil.getDataFromJson(user, "userId");
                    node.name = ActivityUtil.getDataFromJson(user, "user_name");
                    node.isLeaf = true;
                    result.add(node);
                }
                return result;
            }
        }, new Callback<List<Node>>() {
            @Override
            public void onCallback(List<Node> result) {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                members.clear();
                members.addAll(result);
                List<String> names = new ArrayList<String>();
                for (Node node : members) {
                    names.add(node.name);
                }
                int layout = isSingleMode ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice;
                listView.setAdapter(new ArrayAdapter<String>(ConversationMemberSelectActivity.this, layout, names));
                for (int i = 0; i < members.size(); i++) {
                    if (HrmManager.getManager().getData().containsKey(members.get(i).id)) {
                        listView.setItemChecked(i, true);
                    }
                }
                findViewById(R.id.wv_plain_empty).setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                findViewById(R.id.wv_plain_empty).setVisibility(View.VISIBLE);
            }
        });
    }

    private void confirm() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        List<Node> selected = new ArrayList<Node>();
        for (int i = 0; i < members.size(); i++) {
            if (checked != null && checked.get(i) && !HrmManager.getManager().getData().containsKey(members.get(i).id)) {
                selected.add(members.get(i));
            }
        }
        if (HrmManager.getManager().getSelectCount() + selected.size() > maxSelect) {
            ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "out_of_members"));
            return;
        }
        for (Node node : selected) {
            HrmManager.getManager().add(node.id, node);
        }
        if (isMeeting) {
            startMeeting();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 以新的频道向选中的人发起会议（没有选人时只提示），再进入会议界面
     */
    private void startMeeting() {
        if (HrmManager.getManager().getData().isEmpty()) {
            MeetingHelper.selectAndSendMeeting(this, null, null);
            return;
        }
        String channelName = StringUtil.getUUID();
        String me = VoiceUtils.getMyUserId();
        if ("1".equals(calltype)) {
            MeetingHelper.selectAndSendMeeting(this, channelName, "VOICEMEETING");
            VoiceUtils.sendVoiceActivity(this, VoiceUtils.getUserName(me), channelName, me, VoiceUtils.getImageUrl(me), false, true);
        } else {
            MeetingHelper.selectAndSendMeeting(this, channelName, "VIDEOMEETING");
            VoiceUtils.sendVideoActivity(this, VoiceUtils.getUserName(me), channelName, me, VoiceUtils.getImageUrl(me), false, true);
        }
        HrmManager.getManager().clear();
        finish();
    }
}
