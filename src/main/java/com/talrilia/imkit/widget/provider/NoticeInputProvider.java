/*
 * Adds a plugin to the chat input panel for posting a group notice. A click fetches the current
 * discussion, and only its creator gets a NoticeEditPopWin over a dimmed window; anyone else sees
 * a toast. Confirming sends the text to the server through XmppClient, and only after the server
 * accepts it is a NoticeMessage sent into the conversation through RongIM. The Activity used for
 * the popup and toasts is captured in obtainPluginDrawable, so that call must come before a click.
 */
package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.NoticeEditPopWin;
import com.talrilia.message.NoticeMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class NoticeInputProvider extends InputProvider.ExtendProvider {

	/**
	 * Assigned by a cast in obtainPluginDrawable; a context that is not an Activity throws
	 * ClassCastException there.
	 */
	private Activity context;

	public NoticeInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public String obtainPluginDrawable(Context context) {
		this.context = (Activity) context;
		// Returns the drawable resource id as a decimal string rather than the image itself.
		return R.drawable.rc_ic_notice+"";
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return  LanguageUtil.getText(context,"notice");
	}

	@Override
	public void onPluginClick(final View view) {
		Conversation conversation = getCurrentConversation();
		// The discussion lookup is asynchronous, and its onError is empty, so a failed lookup
		// gives the user no feedback.
		RongIM.getInstance().getDiscussion(conversation.getTargetId(), new RongIMClient.ResultCallback<Discussion>() {
			// Shared by the show and dismiss callbacks so both adjust the same window attributes.
			private WindowManager.LayoutParams params;

			@Override
			public void onSuccess(Discussion discussion) {
				if (MessageUtils.isCurrentUser(discussion.getCreatorId())) {
					NoticeEditPopWin mNoticeEditPopWin = new NoticeEditPopWin(context,
							new NoticeEditPopWin.OnSureClickListener() {
								@Override
								public void OnSureClick(View v, String inputStr) {
									setNoticeMessage(inputStr);
								}
							});
					mNoticeEditPopWin.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					// Dims the host window to 0.7 alpha while the editor is open; the dismiss
					// listener restores 1.0, otherwise the window would stay dimmed.
					params = context.getWindow().getAttributes();
					params.alpha = 0.7f;
					context.getWindow().setAttributes(params);
					mNoticeEditPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							params = context.getWindow().getAttributes();
							params.alpha = 1.0f;
							context.getWindow().setAttributes(params);
						}
					});
				} else {
					Toast.makeText(RongContext.getInstance(), LanguageUtil.getText(context, "no_pression_send_notice"), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {

			}
		});
	}

	/**
	 * Builds the server payload from the current conversation's target id, the typed text and the
	 * sender id.
	 */
	private void setNoticeMessage(String inputStr) {
		try {
			JSONObject json = new JSONObject();
			json.put("groupId", getCurrentConversation().getTargetId());
			json.put("content", inputStr);
			String originId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
			// Strips a "|"+ryudid suffix from the stored user id; for example, "u42|d7" with
			// ryudid "d7" becomes "u42".
			originId = originId.replace("|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""), "");
			json.put("sendId", originId);
			// The chat message is sent only from the server's success callback; a server failure
			// or an exception while building the JSON shows the same failure toast.
			XmppClient.getInstance().setNoticeToServer(json, new OnMessageSendStatueCallBack() {
				@Override
				public void onScuccess(String result, Object extraInfo) {
					NoticeMessage content = new NoticeMessage();
					content.setContent(inputStr);
					// The R.string.notice text goes in as the push content, and the empty send
					// callbacks mean the chat send's result is never reported.
					RongIM.getInstance().sendMessage(getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(),
							content, context.getString(R.string.notice), null, new RongIMClient.SendMessageCallback() {
								@Override
								public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

								}

								@Override
								public void onSuccess(Integer integer) {

								}
							}, new RongIMClient.ResultCallback<Message>() {
								@Override
								public void onSuccess(Message message) {
								}

								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
								}
							});
				}

				@Override
				public void onFailed(String errorInfo, Object extraInfo) {
					Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Adds nothing beyond the superclass handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
