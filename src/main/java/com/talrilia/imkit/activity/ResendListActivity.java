/*
 * Lets the user pick a conversation and forwards content to it: a single message passed in,
 * messages checked in a chat for one-by-one or merged forwarding, or files and text shared in from
 * other apps. onCreate collects the payload from the intent, lists recent conversations from the
 * shared conversation adapter, and sends the user through login or welcome first when the main
 * screen is not running or the user is logged out. List taps and people-picker results pass
 * through a confirmation dialog, while results from request code 102 and onNewIntent resend at
 * once. Image and file messages first grant the target access through the media share API,
 * qualifying custom shares through the agent link-share API, and shared URIs are uploaded as
 * files; operateMessage2Send rebuilds and sends the message and closes the screen when the last
 * send reports back.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.common.FileUtils;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.FileMessage;
import com.talrilia.message.ImageMessage;
import com.talrilia.message.LocationMessage;
import com.talrilia.message.NewRichContentMessage;
import com.talrilia.message.NoticeMessage;
import com.talrilia.message.ShareUserInfoCardMsg;
import com.talrilia.message.TextMessage;
import com.talrilia.message.UniteMessage;
import com.talrilia.message.VoiceMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.SendMessageCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.Node;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.LoginActivity;
import weaver.fw.com.MainActivity;
import weaver.fw.com.MyConversationListActivity;
import weaver.fw.com.SelectHrmActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.WelcomeActivity;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonMessageRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.ESearchUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.UpLoadFileUtils;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Handles clicks for the three header views wired in initView; list rows set their own listeners
 * in the adapter.
 */
public class ResendListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Content forwarded by resendMessage; starts as the content_msg extra and is replaced by
	 * setDataToRichMsg or setDatatoTextMsg when text is shared in.
	 */
	private MessageContent messageContent;
	/**
	 * The launching intent, kept so initView and operateMessage2Send can check its action and
	 * extras after onCreate.
	 */
	private Intent intent;
	/**
	 * Single stream from ACTION_SEND; when set, the non-media resend paths upload this file
	 * instead of forwarding messageContent.
	 */
	private Uri vcarduri;
	/**
	 * Set from the unite extra; when true every confirmed target goes to resendUniteMessage, and
	 * unite_type picks 1 for one-by-one forwarding or 2 for one merged message.
	 */
	private boolean unite;
	private int unite_type;
	/**
	 * Streams from ACTION_SEND_MULTIPLE or the filearray of a relayed share bundle; each is
	 * uploaded separately.
	 */
	ArrayList<Uri> vcarduriList;
	private ListView listview;
	private ResendListAdapter adapter;
	/**
	 * Discussion whose disable-words setting limitResend checks; ShowDialog sets it from the cache
	 * or the network before limitResend reads its creator and admins.
	 */
	private Discussion mDiscussion;
	/**
	 * Conversations shown in the list; the adapter copies this list, so after initData new rows
	 * must go into adapter.conversationList to appear.
	 */
	private List<UIConversation> allDatas = new ArrayList<>();
	/**
	 * Starts this screen to forward one message; a non-empty title extra replaces the default
	 * forwarding title in initView.
	 */
	public static void startActivity(Context context, MessageContent message,
			String title) {
		Intent starter = new Intent();
		starter.setClass(context,
				ResendListActivity.class);
		starter.putExtra("content_msg", message);
		starter.putExtra("title", title);
		context.startActivity(starter);
	}

	/**
	 * Id of the source discussion, sent as groupid with every media share request.
	 */
	private String disscussTargetid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resend_list_layout);
		// Must be assigned before initView, which reads the unite extras from this field.
		intent = getIntent();
		String action = intent.getAction();
		messageContent = (MessageContent) getIntent().getParcelableExtra(
				"content_msg");
		disscussTargetid = getIntent().getStringExtra("disscussTargetid");
        if(intent.getExtras() != null){
			// A single shared stream arrives as ACTION_SEND, several as ACTION_SEND_MULTIPLE; any
			// other action reads neither.
			if (Intent.ACTION_SEND.equals(action)){
				vcarduri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
			}
			else if(Intent.ACTION_SEND_MULTIPLE.equals(action)){
				vcarduriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			}
		}
		// Reads the share_form_brower bundle that onCreate itself packs when it reroutes a share
		// through login. When the bundle exists its stream replaces vcarduri, and filearray is
		// read only if that stream is absent; a missing bundle makes extras null and the exception
		// is only printed.
		if(vcarduri == null || vcarduriList == null){
			try {
				Bundle extras = intent.getBundleExtra("share_form_brower");
				vcarduri = (Uri) extras.get(Intent.EXTRA_STREAM);
				if(vcarduri == null) {
					vcarduriList = extras.getParcelableArrayList("filearray");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// The list is built before the login check, so it is filled even when this instance is
		// about to finish.
		initView();
		initData();

		// Logged in simply means the isLogOut preference is false.
		boolean isloginout = WeaverApplication.mPref.getBoolean("isLogOut", false);
		boolean haslogined = false;
		if (isloginout == true)
			haslogined = false;
		else
			haslogined = true;

		// The app counts as running only if AppClose tracks a MainActivity whose isOncreate is
		// true; a failure while scanning leaves it false.
		boolean appruning = false;
		try {
			LinkedList<Activity> activitys = AppClose.getInstance().getActivitys();
			if (activitys != null) {
				for (Activity ac : activitys) {
					if (ac instanceof MainActivity) {
						if (((MainActivity) ac).isOncreate) {
							appruning = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("111", "isappruning" + appruning + "haslogined" + haslogined);

		// A share into an app whose main screen is not up is treated as logged out, so it passes
		// through login or welcome first.
		if (appruning == false) {
			haslogined = false;
		}
		//如果当前app非正常运行、或者还没有登陆、或者app是运行状态 跳转到loginActivity
		if (haslogined == false) {
			NotificationManager mNotificationManager = (NotificationManager)
					getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
			// The intent built below carries the share payload under share_form_brower so the next
			// launch of this screen can read it back: a single share passes all original extras, a
			// multiple share only the URI list as filearray.
			Intent intent = null;
			// With the main screen alive, LoginActivity is brought up with CLEAR_TOP; otherwise
			// startup begins at WelcomeActivity.
			if (appruning == true) {
				// LoginActivity is over front
				intent = new Intent(this,LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				//LoginActivity is the bottom
				intent=new Intent(this,WelcomeActivity.class);
			}

			//传递过来的分享的字段
			if (Intent.ACTION_SEND.equals(action)){
				intent.putExtra("share_form_brower",getIntent().getExtras());
			}else if(Intent.ACTION_SEND_MULTIPLE.equals(action)){
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("filearray",vcarduriList);
				intent.putExtra("share_form_brower",bundle);
			}

			// With a running app and a custom login page, SSO login starts and the prepared intent
			// is not used.
			if(appruning==true&&SsoLoginUtil.isHasCustomLoginPage()){
				SsoLoginUtil.goToSsoLogin(this);
			}else{
				startActivity(intent);
			}
			// Stops onCreate here, so nothing is sent from this instance.
			finish();
			return;
		}else{
			// Text shared from outside, directly or relayed through share_form_brower, becomes
			// messageContent here.
			if(Intent.ACTION_SEND.equals(getIntent().getAction())||intent.hasExtra("share_form_brower")){
				setAllRichMsgData(intent, haslogined, appruning);
			}
		}

	}

	private void initView() {
		TextView select_chat=findViewById(R.id.tv_selectChat);
		// Header texts come from LanguageUtil keys; the three clickable views all route to
		// onClick.
		select_chat.setText(LanguageUtil.getText(this,"select_groups"));
		select_chat.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}else{
			titleText.setText(LanguageUtil.getText(this,"forwarding"));
		}
		listview = (ListView) findViewById(R.id.listview);
		TextView new_memeber=findViewById(R.id.tv_new_member);
		new_memeber.setText(LanguageUtil.getText(this,"create_new_chat"));

		new_memeber.setOnClickListener(this);
		EditText condition_text=findViewById(R.id.condition_text);
		condition_text.setHint(LanguageUtil.getText(this,"input_key_word"));

		condition_text.setOnClickListener(this);
		TextView recent_chat= findViewById(R.id.tv_recent);
		recent_chat.setText(LanguageUtil.getText(this,"recent_chat_text"));

		// Without the extra, unite and unite_type keep false and 0, so plain forwarding is the
		// default.
		if (intent.hasExtra("unite")) {
			unite = intent.getBooleanExtra("unite", false);
			unite_type = intent.getIntExtra("unite_type", 0);
		}
	}

	/**
	 * 开始合并最后的消息
	 *
	 * @param c
	 * @param loaddialog
	 */
	private void init2sendUniteMessage(UIConversation c, Dialog loaddialog) {
		// Messages checked in the chat screen are held by RongContext; unite_type 1 sends them one
		// by one, 2 merges them, and any other value or a null list sends nothing.
		final List<Message> select_list = RongContext.getInstance()
				.getCheckedMessages();
		if (select_list != null) {
			if (unite_type == 1) {
				sendMoreMessage(select_list, c, loaddialog);
			} else if (unite_type == 2) {
				message2UniteMessage(select_list, c, loaddialog);
			}
		}
	}

	private void sendMoreMessage(final List<Message> select_list,
								 final UIConversation selectContact, final Dialog dialog) {
		// Runs the sends off the UI thread with a 400 ms pause after each but the last; only the
		// final send passes islast true, so only it may dismiss the dialog and finish. For three
		// messages, sends 0 and 1 are followed by a pause and send 2 is last. An exception on one
		// message is printed and the loop continues.
		EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				for (int i = 0; i < select_list.size(); i++) {
					Message conv = select_list.get(i);
					try {
						if (i != select_list.size() - 1) {
							uniteMoreSendMessage(selectContact.getConversationType(), selectContact, dialog, conv, false);
							Thread.sleep(400);
						} else//最后一条消息发完要移除dialog
						{
							uniteMoreSendMessage(selectContact.getConversationType(), selectContact, dialog, conv, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		}, new Callback<Boolean>() {
			// The result is ignored; dismissing and finishing happen inside the individual sends.
			@Override
			public void onCallback(Boolean r) {
			}
		});
	}


	/**
	 * 创建合并消息
	 *
	 * @param select_list
	 * @param loaddialog
	 */
	private void message2UniteMessage(final List<Message> select_list,final UIConversation uiConversation, final Dialog loaddialog) {

		// The merged card text is a chat-records label for discussions, or the target user's name
		// joined with the current user's name and a private-chat label; if that user is not cached
		// the content stays unset.
		final UniteMessage uniteMessage = new UniteMessage();
		if (select_list.get(0).getConversationType() == ConversationType.DISCUSSION) {
			uniteMessage.setContent(LanguageUtil.getText(this,"chat_records"));
		} else {
			String targetid = select_list.get(0).getTargetId();

			UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetid);
			if (userInfo != null) {
				uniteMessage.setContent(userInfo.getName() + LanguageUtil.getText(this,"and") + WeaverApplication.config.contacts.userName +
						LanguageUtil.getText(this,"private_chat_recodes"));
			}


		}
		List<String> list = new ArrayList<>();
		final JSONObject extraObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < select_list.size(); i++) {
			Message conv = select_list.get(i);
			MessageContent content = conv.getContent();

			// Only the first three messages feed the summary: with five checked, items 0 to 2 each
			// become sender name, colon and content summary. A missing template or sender info
			// throws and only that item is skipped.
			if(i < 3){
				try {
					JSONObject item = new JSONObject();
					Spannable summary = RongContext.getInstance().getMessageTemplate(content.getClass()).getContentSummary(content);
					String name = RongUserInfoManager.getInstance().getUserInfo(conv.getSenderUserId()).getName();
					item.put("item", name +":"+ summary);
					jsonArray.put(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

            // Each message adds at most one server id: its udid when present and not the text
            // null, otherwise msg_id from the JSON extra of the listed message types; messages
            // with neither add nothing.
            String msgudid = MessageUtils.getMessageUdid(content);
            if(!StringUtil.isEmpty(msgudid) && !"null".equalsIgnoreCase(msgudid)){
                list.add(msgudid);
            }else {
                String extra = null;
                if (content instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) content;
                    extra = textMessage.getExtra();
                } else if (content instanceof ImageMessage) {
                    ImageMessage textMessage = (ImageMessage) content;
                    extra = textMessage.getExtra();
                } else if (content instanceof VoiceMessage) {
                    VoiceMessage textMessage = (VoiceMessage) content;
                    extra = textMessage.getExtra();
                } else if (content instanceof LocationMessage) {
                    LocationMessage textMessage = (LocationMessage) content;
                    extra = textMessage.getExtra();
                } else if (content instanceof CustomShareMessage) {
                    CustomShareMessage textMessage = (CustomShareMessage) content;
                    extra = textMessage.getExtra();
                } else if (content instanceof ShareUserInfoCardMsg) {
                    ShareUserInfoCardMsg textMessage = (ShareUserInfoCardMsg) content;
                    extra = textMessage.getExtra();
                } else if (content instanceof FileMessage) {
                    FileMessage textMessage = (FileMessage) content;
                    extra = textMessage.getExtra();
                } else if (content instanceof UniteMessage) {
					UniteMessage textMessage = (UniteMessage) content;
					extra = textMessage.getExtra();
				}else if (content instanceof NewRichContentMessage) {
					NewRichContentMessage textMessage = (NewRichContentMessage) content;
					extra = textMessage.getExtra();
				} else if (content instanceof NoticeMessage) {
					NoticeMessage textMessage = (NoticeMessage) content;
					extra = textMessage.getExtra();
				}

				if(StringUtil.isNotEmpty(extra)) {
					try {
						JSONObject extraJson = new JSONObject(extra);
						String extra_udid = MessageUtils.getDataFromJson(extraJson, "msg_id");
						list.add(extra_udid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

		try {
			extraObj.put("summary",jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The server stores the id list and returns uniteMsgId, which joins summary in the extra
		// before the merged message is sent. Either send outcome dismisses the dialog and closes
		// the screen; failure to get the id toasts, dismisses and finishes without sending.
		XmppClient.getInstance().saveUniteMessage(list,
				new OnMessageSendStatueCallBack() {
					@Override
					public void onScuccess(String s, Object o) {
						try {
                            JSONObject jsonObject = (JSONObject) o;
                            String jsonStr = MessageUtils.getDataFromJson(jsonObject, "uniteMsgId");
                            extraObj.put("uniteMsgId", jsonStr);
                            uniteMessage.setExtra(extraObj.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
						RongIM.getInstance().sendMessage(
								uiConversation.getConversationType(),
								uiConversation.getConversationTargetId(),
								uniteMessage, null, null,
								new SendMessageCallback() {
									@Override
									public void onError(Integer i, ErrorCode errorCode) {
										Toast.makeText(
												ResendListActivity.this,
												"合并消息发送失败", Toast.LENGTH_LONG)
												.show();
										if (loaddialog != null)
											loaddialog.dismiss();
										ResendListActivity.this.finish();
									}

									@Override
									public void onSuccess(Integer i) {
										if (loaddialog != null)
											loaddialog.dismiss();
										ResendListActivity.this.finish();
									}
								});
					}

					@Override
					public void onFailed(String s, Object o) {
						Toast.makeText(ResendListActivity.this, "获取合并消息id失败", Toast.LENGTH_LONG).show();
						if (loaddialog != null)
							loaddialog.dismiss();
						ResendListActivity.this.finish();
					}
				});

	}


	@Override
	public void onClick(View v) {
		// Creating a chat needs Constants.create_chat; the picker's shared selection is cleared
		// and seeded with the current user, and it answers with request code 105.
		if (v.getId() == R.id.tv_new_member) {
			if(!Constants.create_chat){
				Toast.makeText(this,LanguageUtil.getText(this,"no_chat_perssion"),Toast.LENGTH_SHORT).show();
				return;
			}
			HrmManager.getManager().clear();
			MessageUtils.addCurrentUser2HrmManager();
			Intent intent = new Intent(ResendListActivity.this,
					SelectHrmActivity.class);

			intent.putExtra("selectedType", "1");
			intent.putExtra("server", RongContext.getInstance()
					.getCurrentServiceUrl());
			startActivityForResult(intent, 105);
		} else if (v.getId() == R.id.condition_text) {
			Intent intent = new Intent(ResendListActivity.this,
					MessageSearchActivity.class);
			intent.putExtra("resend_type", true);
			startActivityForResult(intent, 102);
		} else if (v.getId() == R.id.tv_selectChat) {
			Intent intent = new Intent(ResendListActivity.this,
					MyConversationListActivity.class);
			intent.putExtra("resend_type", true);
			startActivityForResult(intent, 102);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Another screen can deliver a target through a new intent with resend_name, resend_id and
		// type, default 1; this path resends at once without confirmation.
		if (intent != null && intent.hasExtra("resend_name")) {
			String resend_name = intent.getStringExtra("resend_name");
			String resend_id = intent.getStringExtra("resend_id");
			final UIConversation c= UIConversation.obtain(Conversation.obtain(Conversation.ConversationType.setValue(intent.getIntExtra("type", 1)), resend_id,
							resend_name), false);
			if (unite) {

				resendUniteMessage(c);
			} else {
				resendMessage(c.getConversationType(), c,
						null);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A discussion created from the people picker arrives in createDiscussionMap under
		// targetId and conversation_title; it goes to the top of the list, is confirmed via
		// ShowDialog, and the map is cleared so it is not offered again.
		if (createDiscussionMap != null && !createDiscussionMap.isEmpty()) {
			String targetid = createDiscussionMap.get("targetId");
			String conversation_title = createDiscussionMap.get("conversation_title");
			UIConversation uiConversation = UIConversation.obtain(Conversation.obtain(ConversationType.DISCUSSION, targetid, conversation_title), false);
			if(adapter != null){
				adapter.conversationList.add(0,uiConversation);
				adapter.notifyDataSetChanged();
			}
			ShowDialog(ConversationType.DISCUSSION, uiConversation);
			createDiscussionMap.clear();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static map; onActivityResult creates a fresh one before the next group is
		// made.
		if(createDiscussionMap != null){
			createDiscussionMap = null;
		}
	}
	/**
	 * Static so the discussion-creation flow can hand its result back to this screen across
	 * activities.
	 */
	public static Map<String,String> createDiscussionMap = new HashMap<>();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result from search or the conversation list: resends immediately without confirmation,
		// as onNewIntent does.
		if (requestCode == 102 && resultCode == 103) {
			String resend_name = data.getStringExtra("resend_name");
			String resend_id = data.getStringExtra("resend_id");
			final UIConversation c=UIConversation.obtain(Conversation.obtain(Conversation.ConversationType.setValue(data.getIntExtra("type", 1)), resend_id,
					resend_name), false);
			if (unite) {
				resendUniteMessage(c);
			} else {
				resendMessage(c.getConversationType(), c,
						null);
			}
		}else if (requestCode == 105) {
			// Result 101 from the picker means cancel, so the shared selection is cleared.
			if (resultCode == 101) {
				HrmManager.getManager().clear();
				return;
			}
			Map<String, Node> data1 = HrmManager.getManager().getData();
			if(data1 == null || data1.size() == 0){
				Toast.makeText(this,LanguageUtil.getText(this,"no_selected_people"),Toast.LENGTH_SHORT).show();
				return;
			}
			List<String> userlist=new ArrayList<>();
			List<String> names = new ArrayList<>();
			// Target ids take the form userid|ryudid, e.g. node 28 with ryudid 2 gives 28|2; the
			// id equal to the current user, ignoring case, is skipped. Names fall back to the
			// PersonNode baseUserName when empty, and a failure on one node only skips it.
			String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
			for (Node node : data1.values()) {
				try {
					if ((node.id+"|"+ryudid).equalsIgnoreCase(RongIM.getInstance().getCurrentUserId())) {
						continue;
					}
					userlist.add(node.id+"|"+ryudid);
					if(StringUtil.isNotEmpty(node.name)) {
						names.add(node.name);
					}else {
						names.add(((PersonNode) node).baseUserName);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			List<UIConversation> data2 = null;
			if(adapter != null){
				data2 = adapter.conversationList;
			}
			//如果选择的人只有一个
			if(userlist.size() == 1) {
				// One other person picked: a listed conversation with that target id is reused,
				// otherwise a new private conversation goes to the top, then ShowDialog confirms.
				// Without an adapter the new one only goes into allDatas.
				UIConversation fc=null;
				boolean found=false;
				if(data2 != null) {
					for (UIConversation conversation : data2) {
						if (conversation.getConversationTargetId().equals(userlist.get(0))) {
							fc=conversation;
							found=true;
							break;
						}
					}
					if(!found){
						Conversation conversation=new Conversation();
						conversation.setConversationType(Conversation.ConversationType.PRIVATE);
						conversation.setTargetId(userlist.get(0));
						conversation.setConversationTitle(names.get(0));
						fc=UIConversation.obtain(conversation,false);
						data2.add(0,fc);
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}

					ShowDialog(ConversationType.PRIVATE, fc);
				}else{
					Conversation conversation=new Conversation();
					conversation.setConversationType(Conversation.ConversationType.PRIVATE);
					conversation.setTargetId(userlist.get(0));
					conversation.setConversationTitle(names.get(0));
					UIConversation c = UIConversation.obtain(conversation, false);
					allDatas.add(0, c);
					if(adapter != null)
						adapter.notifyDataSetChanged();
					ShowDialog(ConversationType.PRIVATE, c);
				}
				try {
					HrmManager.getManager().getData().clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(userlist.size() > 1){
				if(!Constants.create_group){
					try {
						HrmManager.getManager().getData().clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(this,LanguageUtil.getText(this,"no_group_perssion"),Toast.LENGTH_SHORT).show();
					return;
				}
				if(userlist.size() > NumberUtils.toInt(Constants.group_limit,500)){
					try {
						HrmManager.getManager().getData().clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(this,LanguageUtil.getText(this,"out_of_members"),Toast.LENGTH_SHORT).show();
					return;
				}
				// Clears any earlier result so onResume only sees the discussion created by this
				// call.
				if(createDiscussionMap != null){
					createDiscussionMap.clear();
				}else{
					createDiscussionMap = new HashMap<>();
				}
				MessageUtils.createDiscussionOrPluginActivity(this,RongContext.getInstance().getCurrentServiceUrl());
			}
		}
	}

	private void initData() {
		// Copies recent conversations from the shared list adapter, skipping targets with an a_ or
		// s_ prefix or a |ding or |bing suffix. An exception on any item stops the scan and keeps
		// the items already added. Without that adapter no list adapter is set and the loading
		// view stays visible.
		ConversationListAdapter conversationListAdapter = RongContext.getInstance().getConversationListAdapter();
		if (conversationListAdapter != null) {
			int count = conversationListAdapter.getCount();
			for (int i = 0; i < count; i++) {
				try {
					UIConversation item = conversationListAdapter.getItem(i);
					String targetId = item.getConversationTargetId();
					// 过滤掉应用、服务号以及 ding/bing 类会话
					if (!targetId.startsWith("a_") && !targetId.startsWith("s_")
							&& !targetId.endsWith("|ding") && !targetId.endsWith("|bing")) {
						allDatas.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			findViewById(R.id.loading).setVisibility(View.GONE);
			adapter = new ResendListAdapter(allDatas);
			listview.setAdapter(adapter);
		}
	}

	/**
	 * One row per conversation with a name, an avatar or a two-character text badge, and a
	 * divider; tapping a row opens the send confirmation.
	 */
	class ResendListAdapter extends BaseAdapter {
		private List<UIConversation> conversationList=new ArrayList<>();

		/**
		 * Copies the given list, so later changes to the caller's list do not reach this adapter.
		 */
		private ResendListAdapter(List<UIConversation> list) {
			conversationList.clear();
			conversationList.addAll(list);
		}

		@Override
		public int getCount() {
			return conversationList.size();
		}

		@Override
		public Object getItem(int position) {
			return conversationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View rootView = null;
			// A row is inflated only when no recycled view is given; recycled rows keep their
			// holder in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				rootView = View.inflate(ResendListActivity.this,
						R.layout.resend_list_item, null);
				holder.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
				holder.userinfo_icon = (AsyncImageView) rootView
						.findViewById(R.id.ri_icon);
				holder.botttom_line = (ImageView) rootView.findViewById(R.id.botttom_line);
				holder.round_text =  (TextView) rootView.findViewById(R.id.round_text);
				rootView.setTag(holder);
			} else {
				rootView = convertView;
				holder = (ViewHolder) rootView.getTag();
			}
			final UIConversation uiConversation = conversationList.get(position);
			final ConversationType conversationType = uiConversation.getConversationType();
			final String ds = uiConversation.getUIConversationTitle();
			final String targetId= uiConversation.getConversationTargetId();
			holder.tv_name.setText(ds);
			// Discussions always show an image; with the Openfire module the avatar is looked up
			// in the discussion_icon object file, a list of maps from target id to media id, and
			// any read failure falls back to the default portrait.
			if(conversationType == ConversationType.DISCUSSION){
				holder.round_text.setVisibility(View.GONE);
				holder.userinfo_icon.setVisibility(View.VISIBLE);
				if(Constants.isOpenfireModule){
					holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
					try {
						List<Map<String,String>> mList = (List<Map<String,String>>) ObjectToFile.readObject("discussion_icon");
						String realUrl = null;
						if(mList != null && mList.size() > 0){
							for(Map<String,String> map : mList){
								if(map.containsKey(targetId) && StringUtil.isNotEmpty(map.get(targetId))){
									// For example media id m1 becomes the service URL followed by
									// /api/media/get?media_id=m1.
									realUrl = RongContext.getInstance().getCurrentServiceUrl()+ "/api/media/get?media_id="+ map.get(targetId);
									break;
								}
							}
							if(StringUtil.isEmpty(realUrl)){
								holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
							}else{
								holder.userinfo_icon.setAvatar(realUrl, R.drawable.rc_default_discussion_portrait);
							}
						}else {
							holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
						}
					} catch (Exception e) {
						e.printStackTrace();
						holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
					}
				}else {
					holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
				}
			}else {
				// For other conversations an icon URL with a media_id parameter is shown as the
				// avatar; otherwise the title's last two characters are shown, e.g. Alice gives
				// ce, and a title of two or fewer characters is shown whole.
				if (uiConversation.getIconUrl() != null) {
					String mediaExtra = uiConversation.getIconUrl().toString();
					String mediaId = ActivityUtil.getRequestParameterForUrl(mediaExtra, "media_id");
					if (StringUtil.isNotEmpty(mediaId)) {
						holder.userinfo_icon.setVisibility(View.VISIBLE);
						holder.userinfo_icon.setAvatar(mediaExtra, R.drawable.rc_default_portrait);
						holder.round_text.setVisibility(View.GONE);
					} else {
						holder.userinfo_icon.setVisibility(View.GONE);
						String round_text = ds.length() > 2 ? ds.substring(ds.length() - 2, ds.length()) : ds;
						holder.round_text.setText(round_text);
						holder.round_text.setVisibility(View.VISIBLE);
					}
				} else {
					// Without an icon URL, the part of the target id before the bar is looked up
					// for a stored face id; an empty face id falls back to the text badge.
					if(StringUtil.isNotEmpty(targetId) && targetId.contains("|")) {
						//当前是单聊聊天列表 targetId 的样式 28|2
						String currentUserId = targetId.substring(0, targetId.indexOf("|"));
						String faceUrl = SQLTransaction.getInstance().queryFaceUrlByID(currentUserId);
						if (StringUtil.isEmpty(faceUrl)) {
							holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_portrait);
							holder.userinfo_icon.setVisibility(View.GONE);
							String round_text = ds.length() > 2 ? ds.substring(ds.length() - 2, ds.length()) : ds;
							holder.round_text.setText(round_text);
							holder.round_text.setVisibility(View.VISIBLE);
						} else {
							holder.round_text.setVisibility(View.GONE);
							holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_portrait);
							holder.userinfo_icon.setVisibility(View.VISIBLE);
							String realUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + faceUrl;
							holder.userinfo_icon.setAvatar(realUrl, R.drawable.rc_default_portrait);
						}
					}
				}
			}



			// Each row captures its own conversation and type for the confirmation dialog.
			rootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowDialog(conversationType, uiConversation);
				}
			});
			// The last row's divider spans the full width; other dividers are indented by
			// padding_default.
			if (position == conversationList.size() - 1) {
				holder.botttom_line.setPadding(0, 0, 0, 0);
			} else {
				holder.botttom_line.setPadding(getResources().getDimensionPixelSize(
						R.dimen.padding_default), 0, 0, 0);
			}
			return rootView;
		}

	}
	/**
	 * Row views cached in each row's tag by getView.
	 */
	class ViewHolder {
		TextView tv_name;
		AsyncImageView userinfo_icon;
		ImageView botttom_line;
		TextView round_text;
	}

	/**
	 * The loading dialog shown here is dismissed by whichever send handles the last message.
	 */
	private void resendUniteMessage(UIConversation c) {
		//当前为合并消息转发
		final Dialog create = ActivityUtil
				.createLoadingDialog(this, LanguageUtil.getText(ResendListActivity.this,"being_processed_please_wait"));
		create.show();
		init2sendUniteMessage(c, create);
	}

	/**
	 * Forwards one checked message on the background thread of sendMoreMessage, so the share
	 * request below runs synchronously. Image and file messages first grant access to the
	 * attachment through /api/media/share; other messages go to operateMessage2Send, unless shared
	 * URIs are held, in which case those files are uploaded instead. islast lets only the final
	 * message dismiss the dialog.
	 */
	private void uniteMoreSendMessage(final ConversationType conversationType,final UIConversation selectContact, final Dialog dialog, Message message, final boolean islast) {
		MessageContent content = message.getContent();
		if (content instanceof ImageMessage
				|| content instanceof FileMessage) {
			String error = null;
			try {
				// The attachment id is imgUrl from an image extra or fileid from a file extra; a
				// missing or unparsable extra leaves it empty and produces the empty attachment id
				// error.
				String media_id = "";
				try {
					if (content instanceof ImageMessage) {
						String extra = ((ImageMessage) content).getExtra();
						JSONObject jsonObject = new JSONObject(extra);
						media_id = ActivityUtil.getDataFromJson(jsonObject, "imgUrl");
					} else if (content instanceof FileMessage) {
						String extra = ((FileMessage) content).getExtra();
						JSONObject jsonObject = new JSONObject(extra);
						media_id = ActivityUtil.getDataFromJson(jsonObject, "fileid");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (StringUtil.isEmpty(media_id)) {
					error = "附件 id 为空";
				} else {
					// For a discussion the recipients are its stored members plus togroupids; for
					// a private chat they are the target's user id and the current user. Any
					// errcode other than 0, including a missing one, becomes the error
					// errmsg:errcode.
					String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/share";
					Map<String, Object> map = new HashMap<>();
					map.put("media_ids", media_id);
					map.put("groupid", disscussTargetid);
					String touserids = "";
					if (conversationType == ConversationType.DISCUSSION) {
						touserids = MessageDatabaseManager.getInstance().getDiscussionMember(selectContact.getConversationTargetId());
						map.put("togroupids", selectContact.getConversationTargetId());

					} else {
						touserids = MessageUtils.getUseridFormTarget(selectContact.getConversationTargetId());
						try {
							touserids += "," + WeaverApplication.config.contacts.userId;

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					map.put("touserids", touserids);
					JSONObject resultJson = OkHttpHelper.getInstance(this).postJsonAndGetJson(url, map);
					String errcode = ActivityUtil.getDataFromJson(resultJson, "errcode");
					if (!"0".equals(errcode)) {
						error = ActivityUtil.getDataFromJson(resultJson, "errmsg") + ":" + errcode;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a share without error forwards the message, marked as part of a batch.
			if (StringUtil.isEmpty(error)) {
				operateMessage2Send(content, conversationType, selectContact, dialog, true, islast);
			} else {
				if (islast && dialog != null) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ActivityUtil.DisplayToast(this, error);
			}
		} else {
			// Shared files replace the message: a private app-data file or a URI that cannot be
			// resolved shows the upload failure toast, and every other file is uploaded and sent
			// by UpLoadFileUtils.
			if(vcarduri != null){
				File photoOfParms = null;
				try {
					if (!isPrivateFileUri(vcarduri)) {
						photoOfParms = FileUtils.getFile(this, vcarduri);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (photoOfParms == null) {
					if (islast && dialog != null) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Toast.makeText(ResendListActivity.this, LanguageUtil.getText(this,"upload_failure") + "error:123", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (islast && dialog != null) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					UpLoadFileUtils.upFileAndSendMessage(photoOfParms.getAbsolutePath(), ResendListActivity.this, selectContact.getConversationTargetId(), selectContact.getConversationType(), true);
				}
			} else if(vcarduriList != null){
				for(int i=0;i<vcarduriList.size();i++){
					File photoOfParms = null;

					try {
						if (!isPrivateFileUri(vcarduriList.get(i))) {
							photoOfParms = FileUtils.getFile(ResendListActivity.this, vcarduriList.get(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (photoOfParms == null) {
						if (islast && dialog != null) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Toast.makeText(ResendListActivity.this, LanguageUtil.getText(this,"upload_failure") + "error:123", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (islast && dialog != null) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						UpLoadFileUtils.upFileAndSendMessage(photoOfParms.getAbsolutePath(), ResendListActivity.this, selectContact.getConversationTargetId(), selectContact.getConversationType(), true);
					}
				}
			}else {
				operateMessage2Send(content, conversationType, selectContact, dialog, true, islast);
			}
		}
	}

	/**
	 * Forwards messageContent once as a single send, so its first result dismisses and finishes.
	 * Image and file messages run the media share request in an EMobileTask and send only when it
	 * returns null; an error text is toasted and a thrown exception goes to ExceptionWorkAndToast.
	 */
	private void resendMessage(final ConversationType conversationType,final UIConversation selectContact, Dialog dialog) {
			if (messageContent instanceof ImageMessage
					|| messageContent instanceof FileMessage) {
				EMobileTask.doAsync(this, null, null, new Callable<String>() {
					@Override
					public String call() {
						try {
							String media_id = "";
							try {
								if (messageContent instanceof ImageMessage) {
									String imageExtra = ((ImageMessage) messageContent).getExtra();
									JSONObject jsonObject = new JSONObject(imageExtra);
									media_id = ActivityUtil.getDataFromJson(jsonObject, "imgUrl");
								} else if (messageContent instanceof FileMessage) {
									String fileExtra = ((FileMessage) messageContent).getExtra();
									JSONObject jsonObject = new JSONObject(fileExtra);
									media_id = ActivityUtil.getDataFromJson(jsonObject, "fileid");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (StringUtil.isEmpty(media_id)) {
								return "附件 id 为空";
							} else {
								// Same request as in uniteMoreSendMessage: media_ids, groupid from
								// the source discussion, touserids, and togroupids for
								// discussions; a nonzero or missing errcode is returned as
								// errmsg:errcode.
								String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/share";
								Map<String, Object> map = new HashMap<>();
								map.put("media_ids", media_id);
								map.put("groupid", disscussTargetid);
								String touserids = "";
								if (conversationType == ConversationType.DISCUSSION) {
									touserids = MessageDatabaseManager.getInstance().getDiscussionMember(selectContact.getConversationTargetId());
									map.put("togroupids", selectContact.getConversationTargetId());

								} else {
									touserids = MessageUtils.getUseridFormTarget(selectContact.getConversationTargetId());
									try {
										touserids += "," + WeaverApplication.config.contacts.userId;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								map.put("touserids", touserids);
								JSONObject resultJson = OkHttpHelper.getInstance(ResendListActivity.this).postJsonAndGetJson(url, map);
								String errcode = ActivityUtil.getDataFromJson(resultJson, "errcode");
								if (!"0".equals(errcode)) {
									return ActivityUtil.getDataFromJson(resultJson, "errmsg") + ":" + errcode;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				}, new Callback<String>() {
					@Override
					public void onCallback(String e) {
						if (StringUtil.isEmpty(e)) {
							operateMessage2Send(messageContent, conversationType, selectContact, dialog, false, true);
						} else {
							ActivityUtil.DisplayToast(ResendListActivity.this, e);
						}
					}
				},new Callback<Exception>() {
					@Override
					public void onCallback(Exception e) {
						ExceptionWorkAndToast.ExceptionToast(ResendListActivity.this, e);
					}
				});
			}  else {
			// With shared URIs the files are uploaded one by one in place of messageContent; this
			// path shows no loading dialog.
			if(vcarduri != null){
				File photoOfParms = null;
				try {
					if (!isPrivateFileUri(vcarduri)) {
						photoOfParms = FileUtils.getFile(this, vcarduri);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (photoOfParms == null) {
					Toast.makeText(ResendListActivity.this, LanguageUtil.getText(this,"upload_failure") + "error:123", Toast.LENGTH_SHORT)
							.show();
				} else {
					UpLoadFileUtils.upFileAndSendMessage(photoOfParms.getAbsolutePath(), ResendListActivity.this, selectContact.getConversationTargetId(), selectContact.getConversationType(), true);
				}
			}else if(vcarduriList != null){
				for(int i=0;i<vcarduriList.size();i++){
					File photoOfParms = null;

					try {
						if (!isPrivateFileUri(vcarduriList.get(i))) {
							photoOfParms = FileUtils.getFile(ResendListActivity.this, vcarduriList.get(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (photoOfParms == null) {
						Toast.makeText(ResendListActivity.this, LanguageUtil.getText(this,"upload_failure") + "error:123", Toast.LENGTH_SHORT)
								.show();
					} else {
						UpLoadFileUtils.upFileAndSendMessage(photoOfParms.getAbsolutePath(), ResendListActivity.this, selectContact.getConversationTargetId(), selectContact.getConversationType(), true);
					}
				}
			}else {
				// Plain content goes straight to operateMessage2Send, which creates its own
				// loading dialog since none is passed.
				operateMessage2Send(messageContent, conversationType, selectContact, dialog, false, true);
			}
		}
	}


	/**
	 * Asks the user to confirm the target; does nothing once the activity is destroyed.
	 */
	private void ShowDialog(final ConversationType conversationType,final UIConversation conversation) {
		if (ActivityUtil.isActivityDestory(this))
			return;
		AlertDialog dialog = new AlertDialog(this).builder();
		dialog.setTitle(LanguageUtil.getText(ResendListActivity.this,"sure_to_send_to") + ":");
		dialog.setMsg(conversation.getUIConversationTitle());

		dialog.setPositiveButton(LanguageUtil.getText(ResendListActivity.this,"sure"), new OnClickListener() {
			//群聊转发禁言处理isDisableWords
			@Override
			public void onClick(View v) {
				// When group muting is enabled, forwarding into a discussion checks its
				// disable-words flag, using the cached discussion first and fetching it otherwise;
				// a failed or empty fetch still sends.
				if ( Constants.group_chat_disabled && conversationType == ConversationType.DISCUSSION) {
					String conversationTargetId = conversation.getConversationTargetId();
					mDiscussion = (Discussion) RongContext.getInstance().getCacheDiscussInfo().get(conversationTargetId);
					if(mDiscussion != null){
						limitResend(conversation, mDiscussion.isDisableWords());
					}else {
						CommonMessageRequest.getDiscussRequest(conversationTargetId, false, new CommonRequestCallback<Discussion, Integer>() {
							@Override
							public void onSuccess(Discussion discussion) {
								if (discussion != null) {
									mDiscussion = discussion;
									limitResend(conversation, mDiscussion.isDisableWords());
								}else {
									resendMsg(conversation);
								}
							}

							@Override
							public void onFail(Integer integer) {
								resendMsg(conversation);
								LogUtils.showErrorLog("ryt", "errorCode = " + integer);
							}
						});
					}
				}else {
					resendMsg(conversation);
				}
			}
		});
		// Cancel only closes the dialog.
		dialog.setNegativeButton(LanguageUtil.getText(ResendListActivity.this,"cancel"), new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.show();
	}

	/**
	 * 是否被干扰禁言限制
	 * @param conversation  原对象
	 * @param isDisableWords true 打开  false 关闭
	 */
	private void limitResend(UIConversation conversation,boolean isDisableWords){
		// With words disabled only the discussion creator or one of its admins may forward; anyone
		// else gets a toast and nothing is sent.
		if(isDisableWords){
			if(MessageUtils.isCurrentUser(mDiscussion.getCreatorId()) || MessageUtils.isManagerUser(mDiscussion.getAdmins())){
				resendMsg(conversation);
			}else {
				ActivityUtil.DisplayShortToast(this,  LanguageUtil.getText(this,"master_open_group_disable_words"));
			}
		}else {
			resendMsg(conversation);
		}
	}

	//发送合并消息或者普通消息
	private void resendMsg(UIConversation c){
		if (unite) {
			resendUniteMessage(c);
		} else {
			resendMessage(c.getConversationType(), c, null);
		}
	}

	/**
	 * Builds the outgoing copy of content and sends it. isMulti marks a send inside a batch and
	 * islast its final message; only a single send or the last of a batch dismisses the dialog and
	 * finishes, except that an incoming share finishes on every success. Callers may pass no
	 * dialog, since one is created here.
	 */
	private void operateMessage2Send(final MessageContent content,
									 final ConversationType conversationType,final UIConversation uiConversation, Dialog loaddialog,
									 final boolean isMulti, final boolean islast) {
		if(content==null){
			return;
		}
		final Dialog finalLoadDialog;
		if (loaddialog == null)
			finalLoadDialog = ActivityUtil
					.createLoadingDialog(
							ResendListActivity.this,
							LanguageUtil.getText(ResendListActivity.this,"being_processed_please_wait"));
		else
			finalLoadDialog = loaddialog;
		try {
			MessageContent sendMessage = null;
			// Shown only while the activity is alive and not already showing, since a batch shares
			// one dialog.
			if (!ResendListActivity.this.isFinishing()) {
				if (!finalLoadDialog.isShowing())
					finalLoadDialog.show();
			}

			if (content instanceof ImageMessage) {
				byte[] data = FileUtils.file2byte((new File(((ImageMessage) content).getThumUri().getPath())));

				ImageMessage imageMessage = ImageMessage.obtain();
				imageMessage.setBase64(Base64.encodeToString(data, Base64.NO_WRAP));

				imageMessage.setThumUri(Uri.parse("file://" + ((ImageMessage) content).getThumUri().getPath()));
				Uri uri;
				if (((ImageMessage) content).getRemoteUri() == null) {
					uri = ((ImageMessage) content).getLocalUri();
				} else {
					uri = ((ImageMessage) content).getRemoteUri();
				}
				if (uri != null && StringUtil.isNotEmpty(uri.toString())) {
					if (uri.toString().startsWith("file://")) {
						try {
							String imgurl = MessageUtils.getDataFromJson(new JSONObject(((ImageMessage) content).getExtra()), "imgUrl");
							imageMessage.setRemoteUri(Uri.parse(imgurl));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						imageMessage.setRemoteUri(uri);
					}
				} else {
					try {
						String imgurl = MessageUtils.getDataFromJson(new JSONObject(((ImageMessage) content).getExtra()), "imgUrl");
						imageMessage.setRemoteUri(Uri.parse(imgurl));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				sendMessage = imageMessage;
			} else if (content instanceof NoticeMessage) {
				NoticeMessage noticeMessage = (NoticeMessage) content;
				String text = noticeMessage.getContent();
				TextMessage textMessage = new TextMessage(text);
				sendMessage = textMessage;
			} else if (content instanceof TextMessage) {
				TextMessage m = (TextMessage) content;
				String text = m.getContent();
				String extra = m.getExtra();
				TextMessage textMessage = new TextMessage(text);
				sendMessage = textMessage;
				try {
					JSONObject jsonObject = new JSONObject(extra);
					String bubblecolor = MessageUtils.getDataFromJson(jsonObject, "bubblecolor");
					if (StringUtil.isNotEmpty(bubblecolor)) {
						JSONObject bubble = new JSONObject();
						bubble.put("bubblecolor", bubblecolor);
						((TextMessage) sendMessage).setExtra(bubble.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (content instanceof CustomShareMessage) {
				String extra = ((CustomShareMessage) content).getExtra();
				try {
					JSONObject json = new JSONObject(extra);
					String corpid = ActivityUtil.getDataFromJson(json, "corpid");
					String agentid = ActivityUtil.getDataFromJson(json, "agentid");
					String shareurl = ActivityUtil.getDataFromJson(json, "shareurl");
					if (StringUtil.isEmpty(shareurl)) {
						shareurl = ActivityUtil.getDataFromJson(json, "callbackurl");
					}
					if (StringUtil.isNotEmpty(corpid) && StringUtil.isNotEmpty(agentid) && StringUtil.isNotEmpty(shareurl)) {
						Map<String, Object> map = new ArrayMap<>();
						map.put("corpid", corpid);
						map.put("agentid", agentid);
						map.put("shareurl", shareurl);
						map.put("sharetype", ActivityUtil.getDataFromJson(json, "sharetype"));
						map.put("shareid", ActivityUtil.getDataFromJson(json, "shareid"));

						// Private targets pass the user id before the bar, e.g. 28|2 gives 28; an
						// id without a bar or starting with one gives an empty string.
						if (conversationType == ConversationType.PRIVATE) {
							String conversationTargetId = uiConversation.getConversationTargetId();
							int index = conversationTargetId.indexOf("|");
							String userid = "";
							if (index > 0) {
								userid = conversationTargetId.substring(0, index);
							}
							shareMsgAferNet(content, finalLoadDialog, conversationType, uiConversation, map, userid, null, isMulti, islast);
						} else {
							// Discussion targets pass their member ids; an empty member list
							// toasts and stops without sending.
							RongIM.getInstance().getDiscussion(uiConversation.getConversationTargetId(), new RongIMClient.ResultCallback() {
								@Override
								public void onSuccess(Object o) {
									if (o instanceof Discussion) {
										Discussion discussion = (Discussion) o;
										List<String> memberIdList = discussion.getMemberIdList();
										if (memberIdList == null || memberIdList.isEmpty()) {
											ActivityUtil.DisplayToast(ResendListActivity.this, "获取群成员信息失败");
											return;
										}
										shareMsgAferNet(content, finalLoadDialog, conversationType, uiConversation, map, null, memberIdList, isMulti, islast);
									}
								}

								@Override
								public void onError(RongIMClient.ErrorCode e) {
									if (!ActivityUtil.isActivityDestory(ResendListActivity.this))
										ActivityUtil.DisplayToast(ResendListActivity.this, e == null ? "获取群信息失败" : e.getMessage());
								}
							});
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendMessage = content;
			} else {
				sendMessage = content;
			}
			// Final copies so the callbacks below can capture them.
			Dialog finalLoadDialog1 = finalLoadDialog;
			MessageContent finalSendMessage = sendMessage;
			RongIM.getInstance().sendMessage(conversationType, uiConversation.getConversationTargetId(), sendMessage, "", null,
					new SendMessageCallback() {

						@Override
						public void onError(Integer arg0, ErrorCode arg1) {
							Toast.makeText(
									ResendListActivity.this,
									LanguageUtil.getText(ResendListActivity.this,"Send_failed"), Toast.LENGTH_SHORT)
									.show();
							if (!isMulti || (isMulti && islast)) {
								try {
									finalLoadDialog1.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								ResendListActivity.this.finish();
							}
						}

						@Override
						public void onSuccess(Integer arg0) {
							if (!isMulti || (isMulti && islast)) {
								try {
									finalLoadDialog1.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// For an incoming share every success toasts and finishes; otherwise
							// only a single send or the last of a batch does.
							if (Intent.ACTION_SEND.equals(intent.getAction()) || intent.hasExtra("share_form_brower")) {//如果是系统分配或者是分享
								Toast.makeText(
										ResendListActivity.this,
										LanguageUtil.getText(ResendListActivity.this,"send_success"), Toast.LENGTH_SHORT).show();
								ResendListActivity.this.finish();
							} else if (!isMulti || (isMulti && islast)) {
								Toast.makeText(
										ResendListActivity.this,
										LanguageUtil.getText(ResendListActivity.this,"send_success"), Toast.LENGTH_SHORT).show();
								ResendListActivity.this.finish();
							}
						}
					}, new RongIMClient.ResultCallback<Message>() {
						@Override
						public void onError(ErrorCode error) {
							Toast.makeText(
									ResendListActivity.this,
									LanguageUtil.getText(ResendListActivity.this,"Send_failed"), Toast.LENGTH_SHORT)
									.show();
							if (!isMulti || (isMulti && islast)) {
								try {
									finalLoadDialog1.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								ResendListActivity.this.finish();
							}
						}

						// When ESearch is enabled, the stored-message callback requests its status
						// for forwarded text messages.
						@Override
						public void onSuccess(Message message) {
							//ESearch Status Acquisition
							if (ESearchUtil.hasESearch() && finalSendMessage instanceof TextMessage) {
								ESearchUtil.requestESearchStatus(0, ResendListActivity.this, message, true);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// A message that cannot be built fails as a refused send does.
			Toast.makeText(ResendListActivity.this, LanguageUtil.getText(ResendListActivity.this,"Send_failed"), Toast.LENGTH_SHORT).show();
			if (!isMulti || islast) {
				finalLoadDialog.dismiss();
				ResendListActivity.this.finish();
			}
		}
	}

	/**
	 * Posts the share details plus sharetouserids to /api/agent/client/link/share in the
	 * background, then sends the original content unchanged when errcode is 0. A discussion passes
	 * members joined by comma from the part before each bar, e.g. 28|2 and 31|2 give 28,31. A
	 * missing errcode becomes the request_failed text, another nonzero one errmsg:errcode, and
	 * either is toasted instead of sending.
	 */
	private void shareMsgAferNet(final MessageContent content, final Dialog finalLoadDialog, final ConversationType conversationType, final UIConversation uiConversation, final Map<String, Object> map, final String sharetouserids, final List<String> memberIdList, final boolean isMuti, final boolean islast) {
		EMobileTask.doAsync(this, null, null, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String shareurl = RongContext.getInstance().getCurrentServiceUrl() + "/api/agent/client/link/share";
				if (StringUtil.isEmpty(sharetouserids)) {
					String touserids = "";
					for (int i = 0; i < memberIdList.size(); i++) {
						String s = memberIdList.get(i);
						int index = s.indexOf("|");
						String userid = "";
						if (index > 0) {
							userid = s.substring(0, index);
						}
						if (i == 0) {
							touserids += userid;
						} else {
							touserids += "," + userid;
						}
					}
					map.put("sharetouserids", touserids);
				} else {
					map.put("sharetouserids", sharetouserids);
				}
				JSONObject jsonObject = OkHttpHelper.getInstance(ResendListActivity.this).postJsonAndGetJson(shareurl, map);
				String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
				if (StringUtil.isEmpty(errcode)) {
					return LanguageUtil.getText(ResendListActivity.this,"request_failed");
				} else {
					if (!"0".equals(errcode)) {
						return ActivityUtil.getDataFromJson(jsonObject, "errmsg") + ":" + errcode;
					} else {
						return null;
					}
				}
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String s) {
				if (StringUtil.isEmpty(s)) {
					RongIM.getInstance().sendMessage(conversationType, uiConversation.getConversationTargetId(), content, "", null,
							new SendMessageCallback() {

								@Override
								public void onError(Integer arg0, ErrorCode arg1) {
									Toast.makeText(
											ResendListActivity.this,
											LanguageUtil.getText(ResendListActivity.this,"Send_failed"), Toast.LENGTH_SHORT)
											.show();
									if (!isMuti || (isMuti && islast)) {
										try {
											finalLoadDialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
										ResendListActivity.this.finish();
									}
								}

								@Override
								public void onSuccess(Integer arg0) {
									if (!isMuti || (isMuti && islast)) {
										try {
											finalLoadDialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
										ResendListActivity.this.finish();
									}
								}
							}, new RongIMClient.ResultCallback<Message>() {
								@Override
								public void onError(ErrorCode error) {
									Toast.makeText(
											ResendListActivity.this,
											LanguageUtil.getText(ResendListActivity.this,"Send_failed"), Toast.LENGTH_SHORT)
											.show();
									if (!isMuti || (isMuti && islast)) {
										try {
											finalLoadDialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
										ResendListActivity.this.finish();
									}
								}

								@Override
								public void onSuccess(Message message) {
								}
							});
				} else {
					// On a share error the dialog is dismissed but the screen stays open.
					if (!isMuti || (isMuti && islast)) {
						try {
							finalLoadDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ActivityUtil.DisplayToast(ResendListActivity.this, s);
				}
			}
		});
	}
	/**
	 * Turns shared text into messageContent. A description that is just a link becomes a rich
	 * message titled by the subject, else by the link; a link among other text is used with the
	 * subject or the text minus the link as title. Only a direct ACTION_SEND with text and no link
	 * becomes a text message; the relayed bundle path sends such text as a rich message.
	 */
	private void setAllRichMsgData(Intent intent,boolean haslogined, boolean appruning){
		if (intent.hasExtra("share_form_brower") && haslogined) {
			if(vcarduri == null || vcarduriList == null) {
				Bundle extras = intent.getBundleExtra("share_form_brower"); //分享过来的内容
				String title = extras.getString(Intent.EXTRA_SUBJECT);
				String description = extras.getString(Intent.EXTRA_TEXT);
				String url = WeaverUtil.getUrlfromString(description);
				if (StringUtil.isNotEmpty(url) && url.equals(description)) {
					if (StringUtil.isEmpty(title)) {
						setDataToRichMsg(description, description);
					} else {
						setDataToRichMsg(description, title);
					}
				} else if (StringUtil.isNotEmpty(url) && !url.equals(description)) {
					if (StringUtil.isEmpty(title)) {
						setDataToRichMsg(url, description.replace(url, ""));
					} else {
						setDataToRichMsg(url, title);
					}
				} else {
					setDataToRichMsg(description, title);
				}
			}

		} else {
			Bundle extras = intent.getExtras(); //分享过来的内容
			if (haslogined && appruning) {
				if(vcarduri == null || vcarduriList == null) {
					String title = extras.getString(Intent.EXTRA_SUBJECT);
					String description = extras.getString(Intent.EXTRA_TEXT);
					String url = WeaverUtil.getUrlfromString(description);
					if (StringUtil.isNotEmpty(url) && url.equals(description)) {
						if (StringUtil.isEmpty(title)) {
							setDataToRichMsg(description, description);
						} else {
							setDataToRichMsg(description, title);
						}
					} else if (StringUtil.isNotEmpty(url) && !url.equals(description)) {
						if (StringUtil.isEmpty(title)) {
							setDataToRichMsg(url, description.replace(url, ""));
						} else {
							setDataToRichMsg(url, title);
						}
					} else if (StringUtil.isEmpty(url) && StringUtil.isNotEmpty(description)) {
						setDatatoTextMsg(description);
					} else {
						setDataToRichMsg(description, title);
					}
				}
			}
		}
	}

	/**
	 * Fetches the page at title_url in the background, takes its first image src, and stores a
	 * NewRichContentMessage with contents and a JSON extra of url, image and imageurl. String
	 * concatenation writes the null image, and a missing imageurl, as the text null.
	 * messageContent changes only when the task ends; failures are printed and keep the earlier
	 * value.
	 */
	private void setDataToRichMsg(final String title_url, final String contents){
		EMobileTask.doAsync(this, null, LanguageUtil.getText(this,"load_ing"), new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				try {
					String html = WeaverUtil.getHTML(title_url);
					List<String> imageUrlList = WeaverUtil.getImageSrc(WeaverUtil.getImageUrl(html));
					String imageUrl = null;
					if(imageUrlList!=null&&imageUrlList.size()>0){
						imageUrl = imageUrlList.get(0);
					}
					String image = null;
					String extra = "{\"url\":\""+title_url+"\",\"image\":\""+image+"\",\"imageurl\":\""+imageUrl+"\"}";
					NewRichContentMessage richMessage = new NewRichContentMessage();//不管是否含有图片，都用这个消息
					richMessage.setContent(contents);
					richMessage.setExtra(extra);
					messageContent = richMessage;
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}
		}, new Callback<Boolean>() {

			@Override
			public void onCallback(Boolean t) {
			}
		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception t) {
			}
		}, false, true);
	}
	/**
	 * Shared text with no link is forwarded as a plain text message.
	 */
	private void setDatatoTextMsg(String url){
		messageContent = new TextMessage(url);
	}

	/**
	 * True for file: URIs whose canonical path is the app's data directory or lies inside it;
	 * canonical paths resolve relative segments and symbolic links before the prefix test. A path
	 * that cannot be resolved also counts as private, so callers refuse the file; other schemes
	 * and null input return false.
	 */
	private boolean isPrivateFileUri(Uri uri) {
		if (uri == null || !"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
			return false;
		}
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = new File(uri.getPath()).getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
	/**
	 * 判断是否有任务的栈顶 Activity 属于本应用
	 */
	private boolean isRunning(Context context) {
		// Scans the running tasks, up to Integer.MAX_VALUE of them, and reports true when any
		// task's top activity belongs to this package; an error leaves false.
		boolean isAppRunning = false;
		try {
			String MY_PKG_NAME = context.getPackageName();
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
					.getRunningTasks(Integer.MAX_VALUE);

			for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
				if (MY_PKG_NAME.equals(info.topActivity.getPackageName())) {
					isAppRunning = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAppRunning;
	}
}
