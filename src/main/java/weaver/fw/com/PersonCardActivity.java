package weaver.fw.com;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.imkit.model.SheetItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 人员名片：GET {server}/api/baseuser/get?id={baseUserId}，显示姓名、企业、部门、职位、手机、电话、邮箱，
 * 可发消息、打电话、发短信、发邮件、保存到手机通讯录。tenantId 指定显示哪个企业的信息（为空时用主企业）。
 */
public class PersonCardActivity extends BaseActivity {

    private LinearLayout content;
    private String baseUserId;
    private String userName;
    private String mobile;
    private String telephone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_screen);
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "wv_person_card"));
        findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        ((FrameLayout) findViewById(R.id.wv_plain_content)).addView(scroll);

        baseUserId = getIntent().getStringExtra("baseUserId");
        final String tenantId = getIntent().getStringExtra("tenantId");
        PersonNode personNode = (PersonNode) getIntent().getSerializableExtra("personNode");
        if (personNode != null) {
            userName = TextUtils.isEmpty(personNode.baseUserName) ? personNode.name : personNode.baseUserName;
            addRow(LanguageUtil.getText(this, "wv_name"), userName);
            addRow(LanguageUtil.getText(this, "wv_position"), personNode.position);
        }
        if (TextUtils.isEmpty(server)) {
            server = WeaverApplication.application.getServerAddress();
        }
        if (TextUtils.isEmpty(baseUserId)) {
            return;
        }
        EMobileTask.doAsync(this, null, null, new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject json = OkHttpHelper.getInstance(PersonCardActivity.this).getAndGetJson(server + "/api/baseuser/get?id=" + URLEncoder.encode(baseUserId, "UTF-8"));
                String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                if (!"0".equals(errcode)) {
                    throw new ServerMessageException(ActivityUtil.getDataFromJson(json, "errmsg") + ":" + errcode);
                }
                return json;
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject json) {
                showCard(json, tenantId);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(PersonCardActivity.this, e);
            }
        });
    }

    private void showCard(JSONObject json, String tenantId) {
        content.removeAllViews();
        userName = ActivityUtil.getDataFromJson(json, "base_user_name");
        addRow(LanguageUtil.getText(this, "wv_name"), userName);
        String showTenant = TextUtils.isEmpty(tenantId) ? ActivityUtil.getDataFromJson(json, "main_tenant_id") : tenantId;
        JSONArray userList = ActivityUtil.getArrDataFromJson(json, "userlist");
        JSONObject user = null;
        for (int i = 0; i < userList.length(); i++) {
            JSONObject item = userList.optJSONObject(i);
            if (item != null && (user == null || ActivityUtil.getDataFromJson(item, "tenant_id").equals(showTenant))) {
                user = item;
            }
        }
        if (user != null) {
            addRow(LanguageUtil.getText(this, "wv_company"), ActivityUtil.getDataFromJson(user, "tenant_name"));
            JSONArray deptList = ActivityUtil.getArrDataFromJson(user, "deptlist");
            if (deptList.length() > 0) {
                addRow(LanguageUtil.getText(this, "wv_department"), ActivityUtil.getDataFromJson(deptList.optJSONObject(deptList.length() - 1), "name"));
            }
            addRow(LanguageUtil.getText(this, "wv_position"), ActivityUtil.getDataFromJson(user, "position"));
            mobile = ActivityUtil.getDataFromJson(user, "mobile");
            telephone = ActivityUtil.getDataFromJson(user, "telephone");
            final String email = ActivityUtil.getDataFromJson(user, "email");
            // 点手机号选择打电话或发短信，点电话拨号，点邮箱发邮件
            addRow(LanguageUtil.getText(this, "wv_mobile"), mobile, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseMobileAction();
                }
            });
            addRow(LanguageUtil.getText(this, "wv_telephone"), telephone, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeaverUtil.callTel(PersonCardActivity.this, telephone, LanguageUtil.getText(PersonCardActivity.this, "no_cellphone"));
                }
            });
            addRow(LanguageUtil.getText(this, "wv_email"), email, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeaverUtil.sendEmail(PersonCardActivity.this, email, null);
                }
            });
        }
        addButton(LanguageUtil.getText(this, "wv_send_message"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.openMessage(PersonCardActivity.this, baseUserId, userName, null);
            }
        });
        // 保存到手机通讯录：姓名、手机和电话
        addButton(LanguageUtil.getText(this, "wv_save_to_contacts"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WeaverUtil.doInsertIntoContact(PersonCardActivity.this, userName, TextUtils.isEmpty(mobile) ? null : mobile, TextUtils.isEmpty(telephone) ? null : telephone)) {
                    ActivityUtil.DisplayToast(PersonCardActivity.this, LanguageUtil.getText(PersonCardActivity.this, "wv_saved_to_contacts"));
                }
            }
        });
    }

    private void addButton(String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(15), dp(20), dp(15), 0);
        content.addView(button, params);
    }

    /**
     * 手机号的操作：打电话或发短信
     */
    private void chooseMobileAction() {
        IosDialog dialog = new IosDialog(this);
        dialog.setTitle(mobile);
        List<SheetItem> items = new ArrayList<SheetItem>();
        items.add(new SheetItem(LanguageUtil.getText(this, "call_phone"), null, 1));
        items.add(new SheetItem(LanguageUtil.getText(this, "sms_to"), null, 2));
        dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int index) {
                if (index == 1) {
                    WeaverUtil.callTel(PersonCardActivity.this, mobile, LanguageUtil.getText(PersonCardActivity.this, "no_cellphone"));
                } else {
                    WeaverUtil.sendMsg(PersonCardActivity.this, mobile, LanguageUtil.getText(PersonCardActivity.this, "no_cellphone"));
                }
            }
        });
        dialog.show();
    }

    private void addRow(String label, String value) {
        addRow(label, value, null);
    }

    private void addRow(String label, String value, View.OnClickListener onClick) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(Color.WHITE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(15), dp(12), dp(15), dp(12));
        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextColor(Color.parseColor("#999999"));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(labelView, new LinearLayout.LayoutParams(dp(80), ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView valueView = new TextView(this);
        valueView.setText(value);
        valueView.setTextColor(Color.parseColor("#333333"));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(valueView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 1;
        if (onClick != null) {
            row.setOnClickListener(onClick);
        }
        content.addView(row, params);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
