/*
 * Collects a typed reply for the item whose id arrives in the dingID extra and sends it through
 * XmppClient as an IQ of type SET carrying method "reply", the id and the text. The screen slides
 * in from the bottom, and half a second later a Timer task toggles the soft keyboard. A response
 * whose success field is "1" closes the screen and, unless the id equals the current user id,
 * sends a global and a local broadcast. Any other outcome keeps the screen open with a retry
 * toast.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalmevel.platform.bean.BiDaInfo;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The back and save icons both route to onClick.
 */
public class DingReplyEditActivity extends BaseActivity implements View.OnClickListener{

	private EditText input_edittext;
	private String dingID;
	private  DingReplyEditActivity activity;
	private String sendID;
	/**
	 * Taken from the content extra and used only in the local broadcast text, not as the reply
	 * itself.
	 */
	private String content;
	/**
	 * Held so onDestroy can cancel the keyboard task if the screen closes before it fires.
	 */
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the transparent style applies to the inflated layout.
		setTheme(R.style.myTransparent);
		setContentView(R.layout.app_new_notice_layout);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		// A missing extra leaves its field null; dingID is later sent as is and compared with the
		// current user id.
		if(getIntent()!=null){
			dingID=getIntent().getStringExtra("dingID");
			sendID=getIntent().getStringExtra("sendID");
			content=getIntent().getStringExtra("content");
		}
		activity = this;
		input_edittext =(EditText)findViewById(R.id.input_edittext);

		TextView title_tv = (TextView)findViewById(R.id.tip);
		title_tv.setText(LanguageUtil.getText(this, "doc_feedback_writting"));
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_save).setOnClickListener(this);
		
		// A touch on this area closes the screen; returning false lets the touch continue to other
		// handlers.
		findViewById(R.id.diss_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DingReplyEditActivity.this.finish();
				overridePendingTransition(R.anim.push_bottom_out, 0);
				return false;
			}
		});
		timer = new Timer();
		// Runs once after 500 ms on the Timer's own thread; toggleSoftInput flips the keyboard, so
		// a hidden keyboard is shown.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
		
	}
	
	private void hideSoftInput(){
		InputMethodManager imm = (InputMethodManager) activity.
		getSystemService(Context.INPUT_METHOD_SERVICE);  
		if (imm.isActive()) { 
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);  
		}  
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
			overridePendingTransition(R.anim.push_bottom_out, 0);
		}else if (v.getId() == R.id.iv_save) {
				 
					// Only null or exactly empty text is rejected; whitespace such as " " is sent.
					final String reply=input_edittext.getText().toString();
					if(isNull(reply)){
						DisplayToast(getString(R.string.content_is_empty));
						return;
					}

					HashMap<String,String> mes=new HashMap<>();
					mes.put("method","reply");
					mes.put("dingId",dingID);
					mes.put("content",reply);
	
					// The response is cast to JSONObject and parsed again through Gson into
					// BiDaInfo.
					XmppClient.getInstance().getMessageNewReadCountFromOpenFire(new OnMessageSendStatueCallBack() {
						
						@Override
						public void onScuccess(String name, Object response) {
							JSONObject json=(JSONObject)response;
							BiDaInfo bdi=new Gson().fromJson(json.toString(), BiDaInfo.class);
							// Only the string "1" counts as success; a null bean or any other
							// value shows the retry toast.
							if(bdi!=null&&"1".equals(bdi.getSuccess())){
								DingReplyEditActivity.this.finish();
							 /**修改回复数**/
								if(!(dingID.equals(MessageUtils.getCurrentUserIdNotContainsUid()))){
									Intent intent = new Intent("Ding_Reply_Update_Tag");
									intent.putExtra("service_ding_id", dingID);
									sendBroadcast(intent);
									
									Intent intent1 = new Intent("Ding_Updata_tag");
									String local_content="";
									// If reading the configured user name throws, the line without
									// a name is used, so the local broadcast still goes out.
									try{
										if(StringUtil.isNotEmpty(WeaverApplication.config.contacts.userName)){
											local_content=WeaverApplication.config.contacts.userName+"回复了必达: "+content;
										}else{
											local_content="你回复了必达: "+content;
										}
									}catch(Exception e){
										e.printStackTrace();
										local_content="你回复了必达: "+content;
									}
									 intent1.putExtra("local_sure", local_content);
									 LocalBroadcastManager.getInstance(activity).sendBroadcast(intent1);
								}
								
								overridePendingTransition(R.anim.push_bottom_out, 0);
							}else{
								Toast.makeText(DingReplyEditActivity.this, getString(R.string.load_fail_try_again), Toast.LENGTH_SHORT).show();
							}
							
						}
						
						@Override
						public void onFailed(String name, Object response) {
							Toast.makeText(DingReplyEditActivity.this, getString(R.string.load_fail_try_again), Toast.LENGTH_SHORT).show();
							
						}
					}, mes,IQ.Type.SET);	
		}
		
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			// Stops the pending keyboard task so it does not run after the activity is destroyed.
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the slide-out animation, then still passes the key to super for its
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_bottom_out, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true only for null or "", so "a" and " " both give false.
	 */
	public boolean isNull(String value){
		if((value==null)||("".equals(value))){
			return true;
		}
		return false;
	}
}
