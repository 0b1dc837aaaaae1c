/*
 * Shows a change-password form with old, new and confirm fields, where intent flags choose between
 * the regular account-password mode and VPN modes. Pressing save checks the fields in order and,
 * when neither renew flag is set, posts the old and new passwords to the server's updatepassword
 * endpoint on a background task through EMobileTask. On success it shows a toast, updates the
 * stored password if password saving is on, persists the config and closes; server errors become a
 * ServerMessageException that ExceptionWorkAndToast shows. onResume recolors the header blue and
 * white whenever any VPN flag is set, overriding the menu colors applied in onCreate.
 */
package weaver.fw.com;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.widget.LeftArrowView;
import com.talrilia.imkit.widget.RightPointView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.weaverlibrary.R;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
	private RightPointView btn_rtc;
	private TextView tv_title;
	private Menu menu;
	private View head_layout;
	private TextView first_input;
	private TextView second_input;
	private TextView old_input;
	private Intent getIntent;
	private boolean isModifyVpnPass;
	private boolean isModifyVpnPassReNewPass;//修改的是vpn的密码 不需要输入旧密码
	private boolean isModifyVpnPassReNewPassWithOld;
	private String vpnErrorMsg;//错误原因
	private String errmsg;
	private RelativeLayout oldPass_layout;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		getIntent = getIntent();
		menu = (Menu) getIntent.getSerializableExtra("menu");
		try {
			head_layout = (View) findViewById(R.id.head_layout);
			if(menu != null) {
				head_layout.setBackgroundColor(menu.top_bgcolor);
				setStatusBarColorBg(menu.top_bgcolor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_title = (TextView) findViewById(R.id.tv_title) ;
		tv_title.setText(LanguageUtil.getText(this,"vpn_login"));

		try {
			// When menu is null the access throws, and the catch falls back to a black title; the
			// same happens for a color string that Color.parseColor rejects.
			if(StringUtil.isEmpty(menu.top_txtcolor)) {
				tv_title.setTextColor(getResources().getColor(R.color.black));
			}else {
				tv_title.setTextColor(Color.parseColor(menu.top_txtcolor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			tv_title.setTextColor(Color.BLACK);
		}
		// All three flags default to false when the extras are absent, which selects the regular
		// password mode.
		if (getIntent != null) {
			vpnErrorMsg = getIntent().getStringExtra("vpnErrorMsg");
			isModifyVpnPass =  getIntent.getBooleanExtra("isModifyVpnPass",false);
			isModifyVpnPassReNewPass =  getIntent.getBooleanExtra("isModifyVpnPassReNewPass",false);
			isModifyVpnPassReNewPassWithOld =  getIntent.getBooleanExtra("isModifyVpnPassReNewPassWithOld",false);
		}
		oldPass_layout=findViewById(R.id.oldPass_layout);
		// The old-password row is hidden only in renew mode, matching onClick, which skips the
		// old-password check in that same mode.
		if (isModifyVpnPassReNewPass) {
			oldPass_layout.setVisibility(View.GONE);
		}
		TextView vpnerror_msg = (TextView) findViewById(R.id.vpnerror_msg);
		// The error text appears only in the two renew modes and only when a message was passed;
		// otherwise the view is removed from layout.
		if ((isModifyVpnPassReNewPass||isModifyVpnPassReNewPassWithOld) && vpnErrorMsg != null) {
			vpnerror_msg.setVisibility(View.VISIBLE);
			vpnerror_msg.setText(vpnErrorMsg);
		} else {
			vpnerror_msg.setVisibility(View.GONE);
		}
		first_input = (TextView) findViewById(R.id.first_input);
		second_input = (TextView) findViewById(R.id.second_input);
		old_input = (TextView) findViewById(R.id.old_input);
		btn_rtc = (RightPointView) findViewById(R.id.btn_rtc);
		btn_rtc.setText(LanguageUtil.getText(this,"save"));

		btn_rtc.setVisibility(View.VISIBLE);
		btn_rtc.setOnClickListener(this);
		
		
		first_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override public void onFocusChange(View v, boolean hasFocus) {
				// These checks only show hints and never block input: gaining focus on the new
				// field warns if the old one is empty, and in regular mode also compares the
				// trimmed old value with the password held in the config; losing focus warns if
				// the new field is empty.
				if(hasFocus) {
					String old_pwd = old_input.getText().toString();
					if(StringUtil.isEmpty(old_pwd)) {
						ActivityUtil.DisplayToast(ModifyPasswordActivity.this, LanguageUtil.getText(ModifyPasswordActivity.this,"input_old_password"));
					}else if(!isModifyVpnPass && !isModifyVpnPassReNewPass && !isModifyVpnPassReNewPassWithOld && !old_pwd.trim().equals(WeaverApplication.config.contacts.password)) {
						ActivityUtil.DisplayToast(ModifyPasswordActivity.this, LanguageUtil.getText(ModifyPasswordActivity.this,"old_password_error"));
					}
				}else {
					String first = first_input.getText().toString();
					if(StringUtil.isEmpty(first)) {
						ActivityUtil.DisplayToast(ModifyPasswordActivity.this, LanguageUtil.getText(ModifyPasswordActivity.this,"please_input_new_password"));
					}
				}
			}
		});
	}
	
	

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if(i == R.id.btn_rtc){
			try {
				String oldPass = old_input.getText().toString();
				String newPass = first_input.getText().toString();
				String secPass = second_input.getText().toString();
				// The checks run in order and the first failing one shows its toast and stops, so
				// old "a", new "b", confirm "c" ends with the not-equal message.
				if(StringUtil.isEmpty(oldPass) && !isModifyVpnPassReNewPass) {
					ActivityUtil.DisplayToast(this, LanguageUtil.getText(this,"input_old_password"));
				}else if(StringUtil.isEmpty(newPass)) {
					ActivityUtil.DisplayToast(this, LanguageUtil.getText(this,"please_input_new_password"));
				}else if(StringUtil.isEmpty(secPass)) {
					ActivityUtil.DisplayToast(this, LanguageUtil.getText(this,"please_input_conifirm_password"));
				}else if(!newPass.equals(secPass)) {
					ActivityUtil.DisplayToast(this, LanguageUtil.getText(this,"new_passwork_not_equals"));
				}else {
					// The request is sent when neither renew flag is set, which includes the case
					// where only isModifyVpnPass is true.
					if (!isModifyVpnPassReNewPass && !isModifyVpnPassReNewPassWithOld) {

						EMobileTask.doAsync(this, null, LanguageUtil.getText(this,"processing"),
								new Callable<Boolean>() {
									@Override public Boolean call() throws Exception {
										String requestURL = server + "/api/baseuser/updatepassword";
										Map<String, Object> requestParams = new HashMap<>();
										requestParams.put("old_pwd", oldPass);
										requestParams.put("new_pwd", newPass);
										JSONObject res = OkHttpHelper
												.getInstance(ModifyPasswordActivity.this)
												.postJsonAndGetJson(requestURL, requestParams);
										String errCode = ActivityUtil.getDataFromJson(res, "errcode");
										// An errcode of "0" means success; "105" maps to a fixed
										// message, and any other code yields errmsg plus ":" plus
										// the code, for example errmsg "timeout" and code "500"
										// give "timeout:500".
										if (!"0".equals(errCode)) {
											String message;
											if ("105".equals(errCode)) {
												message = "旧密码错误";
											} else {
												message = ActivityUtil.getDataFromJson(res, "errmsg") + ":" + errCode;
											}
											// Throwing from call routes the failure to the
											// exception callback below instead of the success
											// callback.
											throw new ServerMessageException(message);
										}
										return true;
									}
								}, new Callback<Boolean>() {
									@Override public void onCallback(Boolean result) {
										try {
											ActivityUtil.DisplayToast(ModifyPasswordActivity.this, LanguageUtil.getText(ModifyPasswordActivity.this,"changed_success"));//修改成功
											//修改了密码，如果本地保存了密码，那么需要使用新密码
											if (WeaverApplication.mPref.getBoolean("shouldSavePassword", false)) {
												WeaverApplication.config.contacts.password = newPass;
											}
											// The config is written whether or not the password
											// was replaced, and any exception in this block is
											// only logged, so the screen then stays open.
											ObjectToFile.writeObject(ModifyPasswordActivity.this, WeaverApplication.config, "config", null);
											finish();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, new Callback<Exception>() {
									@Override public void onCallback(Exception e) {
										ExceptionWorkAndToast
												.ExceptionToast(ModifyPasswordActivity.this, e);
									}
								}, false, true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
	}


	@Override protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so in any VPN mode the blue header and white
		// text replace the menu colors every time the screen is shown.
		if(isModifyVpnPassReNewPass||isModifyVpnPass|| isModifyVpnPassReNewPassWithOld){
			head_layout.setBackgroundColor(Color.parseColor("#017afd"));
			tv_title.setTextColor(getResources().getColor(R.color.white));
			TextView back_text = (TextView)findViewById(R.id.back_text);
			back_text.setTextColor(getResources().getColor(R.color.white));
			((LeftArrowView)findViewById(R.id.back_image)).setColor("#ffffff");
			btn_rtc.setTextColor(getResources().getColor(R.color.white));
			setStatusBarColorBg(Color.parseColor("#017afd"));
		}
	}
}
