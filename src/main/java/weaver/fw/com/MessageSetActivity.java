/*
 * Shows a settings screen with a single checkbox that controls whether the Enter key sends a
 * message, saved per server and user in the app's shared preferences. onCreate colors the header
 * from the Menu passed in the intent, sets localized texts and loads the saved flag into the
 * checkbox. Each click reads the saved flag again and toggleSwitch writes its inverse back and
 * updates the checkbox, so the preference, not the widget, decides the state.
 */
package weaver.fw.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;

import java.io.File;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class MessageSetActivity extends BaseActivity implements View.OnClickListener{
	
	private Menu menu;
	private CheckBox rc_checkbox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_set_layout);
		Intent getIntent = getIntent();
		server = getIntent.getStringExtra("server");
		// The menu extra may be absent, in which case the header keeps its layout color.
		menu = (Menu) getIntent.getSerializableExtra("menu");
		try {
			if(menu != null) {
				View head_layout = (View) findViewById(R.id.head_layout);
				head_layout.setBackgroundColor(menu.top_bgcolor);
				setStatusBarColorBg(menu.top_bgcolor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title) ;
		try {
			// If menu is null, this access throws and the catch sets the title to black; an
			// unparsable color string ends the same way.
			if(StringUtil.isEmpty(menu.top_txtcolor)) {
				tv_title.setTextColor(getResources().getColor(R.color.black));
			}else {
				tv_title.setTextColor(Color.parseColor(menu.top_txtcolor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			tv_title.setTextColor(Color.BLACK);
		}
		tv_title.setText(LanguageUtil.getText(this,"set_message"));
		TextView tv_send_style=findViewById(R.id.tv_send_style);
		tv_send_style.setText(LanguageUtil.getText(this,"enter_send"));
		rc_checkbox=findViewById(R.id.rc_checkbox);
		rc_checkbox.setOnClickListener(this);
		// The key joins the server-and-user string with "enter_send", so each account on each
		// server keeps its own setting, and an unsaved key reads as false.
		boolean isEnterSend=WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString()+"enter_send",false);
		rc_checkbox.setChecked(isEnterSend);

	}
	@Override
	public void onClick(View v) {
		int i = v.getId();
	if(i == R.id.rc_checkbox){
			// The stored value is read instead of the checkbox state because the CheckBox has
			// already flipped itself on click; toggleSwitch then overwrites the widget with the
			// inverse of the saved value, keeping both in step.
			boolean isEnterSend=WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString()+"enter_send",false);
			toggleSwitch(!isEnterSend);
		}
	}

	/**
	 * 打开或关闭开关
	 */
	protected void toggleSwitch(boolean isEnterSend) {
		rc_checkbox.setChecked(isEnterSend);
		// commit writes synchronously, and the key must be built exactly as in onCreate or the
		// saved value would not be read back.
		WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString()+ "enter_send", isEnterSend).commit();
	}
	
	private void getdata() {
			try {
				SharedPreferences sp=RongContext.getInstance().sharedPreferences;
				String ryudid  = sp.getString("ryudid", "");
				String current = sp.getString("current_msg_userId", "");
				String current2 = "";
				if(current != null) {
					String[] split = current.split("\\|");
					if(split != null && split.length>0) {
						current2 = split[0];
					}
				}
			
				String path =  this.getFilesDir().getAbsolutePath() + File.separator + "8w7jv4qb7ucqy" + File.separator + current2 + "|" + ryudid;
				
				File file = new File(path);
				
				File cachefile = new File(Environment.getExternalStorageDirectory() + File.separator + "weaverlogcat2" + File.separator + "rong");
				if (!cachefile.exists()) {
					cachefile.mkdirs();
				}
				for (File file2 : file.listFiles()) {
					String name = file2.getName();
					File cache = new File(Environment.getExternalStorageDirectory() + File.separator + "weaverlogcat2" + File.separator + "rong", name);
					FileUtils.copyFile2(file2.getAbsolutePath(), cache.getAbsolutePath(), "test");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				String filePath1 = this.getFilesDir().getAbsolutePath();
				filePath1 = filePath1.replaceFirst("files", "databases");
				
				File file1 = new File(filePath1);
				
				File cachefile1 = new File(Environment.getExternalStorageDirectory() + File.separator + "weaverlogcat" + File.separator + "emobile");
				if (!cachefile1.exists()) {
					cachefile1.mkdirs();
				}
				for (File file2 : file1.listFiles()) {
					String name = file2.getName();
					File cache = new File(Environment.getExternalStorageDirectory() + File.separator + "weaverlogcat" + File.separator + "emobile", name);
					FileUtils.copyFile2(file2.getAbsolutePath(), cache.getAbsolutePath(), "test");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
