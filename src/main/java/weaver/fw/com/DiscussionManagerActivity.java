package weaver.fw.com;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.xmpp.iq.ChangeGroupAdminIQ;
import com.zalmevel.platform.xmpp.iq.SeeHistoryMessageIQ;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.SetSeeHistoryCountActivity;
import com.talrilia.imkit.widget.AlertDialog;

import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonMessageRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 群管理：把群主转让给另一个成员。转让成功后以 RESULT_OK 返回 change_result=true 和新群主 new_createId。
 * 服务器配置了可选条数（see_history）时，列表上方是"新成员可查看的历史消息"：勾选后新成员可看到所选条数
 * （"-1" 为全部，条数在 SetSeeHistoryCountActivity 里选），不勾选为 "0"；传入的当前值为 seeHistoryMsg。
 */
public class DiscussionManagerActivity extends BaseActivity {

    private String targetId;
    private final List<String> memberIds = new ArrayList<String>();
    private final List<String> memberNames = new ArrayList<String>();
    private ListView listView;
    private static final int REQUEST_SEE_HISTORY_COUNT = 1;
    private String seeHistoryMsg;
    private CheckBox seeHistoryCheck;
    private CompoundButton.OnCheckedChangeListener seeHistoryListener;
    private TextView seeHistoryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_list);
        targetId = getIntent().getStringExtra("targetId");
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "wv_transfer_owner"));
        findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.wv_plain_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                position -= listView.getHeaderViewsCount();
                if (position >= 0) {
                    confirmTransfer(memberIds.get(position), memberNames.get(position));
                }
            }
        });
        initSeeHistory();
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

    private void initSeeHistory() {
        final List<String> counts = MessageUtils.getSeeHistoryCount();
        if (counts == null || counts.isEmpty()) {
            return;
        }
        seeHistoryMsg = getIntent().getStringExtra("seeHistoryMsg");
        int dp = (int) getResources().getDisplayMetrics().density;
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(15 * dp, 10 * dp, 15 * dp, 10 * dp);
        seeHistoryCheck = new CheckBox(this);
        seeHistoryCheck.setText(LanguageUtil.getText(this, "new_member_see_count"));
        seeHistoryCount = new TextView(this);
        seeHistoryCount.setPadding(0, 10 * dp, 0, 0);
        header.addView(seeHistoryCheck);
        header.addView(seeHistoryCount);
        listView.addHeaderView(header, null, false);
        seeHistoryListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 勾选时先给第一个可选条数，之后可在条数里改
                setSeeHistory(isChecked, isChecked ? counts.get(0) : "0");
            }
        };
        showSeeHistory();
        seeHistoryCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscussionManagerActivity.this, SetSeeHistoryCountActivity.class);
                intent.putExtra("seeHistory_count", seeHistoryMsg);
                startActivityForResult(intent, REQUEST_SEE_HISTORY_COUNT);
            }
        });
    }

    private static boolean seesHistory(String value) {
        return !TextUtils.isEmpty(value) && !"0".equals(value);
    }

    private void showSeeHistory() {
        boolean checked = seesHistory(seeHistoryMsg);
        seeHistoryCheck.setOnCheckedChangeListener(null);
        seeHistoryCheck.setChecked(checked);
        seeHistoryCheck.setOnCheckedChangeListener(seeHistoryListener);
        seeHistoryCount.setVisibility(checked ? View.VISIBLE : View.GONE);
        seeHistoryCount.setText("-1".equals(seeHistoryMsg) ? getString(R.string.all) : seeHistoryMsg);
    }

    private void setSeeHistory(final boolean checked, final String value) {
        if (TextUtils.isEmpty(value) || value.equals(seeHistoryMsg)) {
            return;
        }
        CommonMessageRequest.sendGroupRequest(new SeeHistoryMessageIQ(targetId, value), new CommonRequestCallback<JSONObject, Integer>() {
            @Override
            public void onSuccess(JSONObject result) {
                seeHistoryMsg = checked ? value : "0";
                new ConversationSetActivity.seeHistoryClick().CheckBoxClick(checked, value);
                Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
                if (discussion != null) {
                    discussion.setSeeHistoryMsg(seeHistoryMsg);
                }
                showSeeHistory();
            }

            @Override
            public void onFail(Integer error) {
                ActivityUtil.DisplayToast(DiscussionManagerActivity.this, LanguageUtil.getText(DiscussionManagerActivity.this, "request_failed"));
                showSeeHistory();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEE_HISTORY_COUNT && resultCode == 111 && data != null) {
            setSeeHistory(true, data.getStringExtra("select_count"));
        }
    }

    private static String bareId(String id) {
        return id != null && id.contains("|") ? id.substring(0, id.indexOf("|")) : id;
    }

    private void loadMembers(final List<String> ids) {
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<String> others = new ArrayList<String>();
                for (String id : ids) {
                    if (!MessageUtils.isCurrentUser(id)) {
                        others.add(id);
                    }
                }
                JSONArray users = ActivityUtil.getUserDataIfNoLocalByServer(DiscussionManagerActivity.this, others);
                Map<String, String> nameMap = new HashMap<String, String>();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.getJSONObject(i);
                    nameMap.put(ActivityUtil.getDataFromJson(user, "userId"), ActivityUtil.getDataFromJson(user, "user_name"));
                }
                memberIds.clear();
                memberNames.clear();
                for (String id : others) {
                    String name = nameMap.get(bareId(id));
                    memberIds.add(id);
                    memberNames.add(TextUtils.isEmpty(name) ? bareId(id) : name);
                }
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                listView.setAdapter(new ArrayAdapter<String>(DiscussionManagerActivity.this, android.R.layout.simple_list_item_1, memberNames));
                findViewById(R.id.wv_plain_empty).setVisibility(memberIds.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                findViewById(R.id.wv_plain_empty).setVisibility(View.VISIBLE);
            }
        });
    }

    private void confirmTransfer(final String userId, String name) {
        AlertDialog dialog = new AlertDialog(this).builder();
        dialog.setTitle(LanguageUtil.getText(this, "wv_transfer_owner"));
        dialog.setMsg(name);
        dialog.setNegativeButton(LanguageUtil.getText(this, "cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setPositiveButton(LanguageUtil.getText(this, "sure"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transfer(userId);
            }
        });
        dialog.show();
    }

    private void transfer(final String userId) {
        CommonMessageRequest.sendGroupRequest(new ChangeGroupAdminIQ(targetId, userId), new CommonRequestCallback<JSONObject, Integer>() {
            @Override
            public void onSuccess(JSONObject result) {
                Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
                if (discussion != null) {
                    discussion.setCreatorId(userId);
                }
                Intent data = new Intent();
                data.putExtra("change_result", true);
                data.putExtra("new_createId", userId);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFail(Integer error) {
                ActivityUtil.DisplayToast(DiscussionManagerActivity.this, LanguageUtil.getText(DiscussionManagerActivity.this, "request_failed"));
            }
        });
    }
}
