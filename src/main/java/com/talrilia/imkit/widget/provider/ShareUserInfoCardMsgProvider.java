/*
 * Shows a shared personal-contact card message as a bubble with an avatar or initials, the card
 * text and, for sent messages, a read status. newView inflates the layout, tags it with a
 * ViewHolder and stores the context that the click, long-click and summary code use later.
 * bindView parses hrmCardid and msg_id from the message extra. It fills the avatar through
 * initViewContent and then picks the bubble, row visibility and read-status handling by message
 * direction. Tapping the item opens the person card for hrmCardid. A long press lists the
 * registered actions by priority. Tapping the read status in a discussion opens the read-detail
 * screen.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.ShareUserInfoCardMsg;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 共享人名片对象
 */
@ProviderTag(messageContent = ShareUserInfoCardMsg.class)
public class ShareUserInfoCardMsgProvider extends IContainerItemProvider.MessageProvider<ShareUserInfoCardMsg> {

	class ViewHolder {
		AsyncImageView ri_headicon;
		TextView tv_readstatus;
		View parent;
		TextView tv_ding_txt;
		TextView round_text;
	}

	private Context context;

	private ViewHolder holder;

	@Override
	public View newView(Context context, ViewGroup group) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.share_user_msg_layout, null);

		holder = new ViewHolder();
		holder.parent = view.findViewById(R.id.parent);
		holder.ri_headicon = (AsyncImageView) view.findViewById(R.id.ri_headicon);
		holder.tv_ding_txt = (TextView) view.findViewById(R.id.tv_ding_txt);
		holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
		holder.round_text = (TextView)view.findViewById(R.id.round_text);
		view.setTag(holder);

		return view;
	}

	@Override
	public View bindView(View v, int position, ShareUserInfoCardMsg content, UIMessage message) {
		ViewHolder holder = (ViewHolder) v.getTag();
		final String hrmCardContent=content.getContent();
		final String content_extra=content.getExtra();
		// This value is compared with the stored current-user id to decide whether a sent card
		// shows its read status.
		final String senderId = message.getTargetId();
		final UIMessage uiMessage = message;
		View layout = null;
		String hrmCardid;
		final String finalMsgUUid;
		try {
			// The ancestor four levels up is the row whose visibility is switched below. It is
			// fetched before parsing so the JSON fallback can also make it visible.
			layout = (View)v.getParent().getParent().getParent().getParent();
			JSONObject content_ExtraObject = new JSONObject(content_extra);
			hrmCardid= ActivityUtil.getDataFromJson(content_ExtraObject, "hrmCardid");
			finalMsgUUid= ActivityUtil.getDataFromJson(content_ExtraObject, "msg_id");
		} catch (JSONException e) {
			// A malformed or missing extra falls back to a plain bubble with the avatar hidden,
			// the card text shown and the read status hidden.
			e.printStackTrace();
			if (layout != null) {
				layout.setVisibility(View.VISIBLE);
			}
			holder.tv_ding_txt.setText(hrmCardContent);
			holder.tv_readstatus.setVisibility(View.GONE);
			holder.tv_readstatus.setOnClickListener(null);
			holder.ri_headicon.setVisibility(View.GONE);
			// The fallback bubble side follows the message direction: right for sent, left for
			// received.
			if(message.getMessageDirection() == Message.MessageDirection.SEND){
				holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
			}else{
				holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
			}
			holder.round_text.setVisibility(View.GONE);
			return holder.parent;
		}
		final String current_user = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
		// The card text doubles as the source of the initials shown when no avatar image is found.
		initViewContent(hrmCardid,hrmCardContent,holder.ri_headicon,holder.round_text);
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {
			holder.tv_readstatus.setVisibility(View.VISIBLE);
			holder.tv_ding_txt.setText(hrmCardContent);
			holder.parent.setBackgroundResource(R.drawable.doc_download_right);
			// The bubble resource was set on the line above, so a background exists to mutate and
			// tint white.
			setMessageViewBackground(holder.parent,"#ffffff");

			layout.setVisibility(View.VISIBLE);
			// When that id matches the stored current user, no read status is shown.
			if(senderId.equalsIgnoreCase(current_user)){
				holder.tv_readstatus.setVisibility(View.GONE);
			}else if(!(message.getSentStatus() == Message.SentStatus.SENT) || message.isUniteStyle()){
				holder.tv_readstatus.setVisibility(View.GONE);
			}else{
				holder.tv_readstatus.setVisibility(View.VISIBLE);
				MessageUtils.setSendMsgReadStatus(context, holder.tv_readstatus, finalMsgUUid, message, content_extra, content);
			}

		} else {
			holder.tv_readstatus.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			// A received message whose sender is the current user, and which is not unite style,
			// hides its whole row. The method returns before any read-status listener is attached.
			if (message.getSenderUserId().equals(current_user)
					&& !message.isUniteStyle()) { 
				layout.setVisibility(View.GONE);
				return holder.parent;
			} else {
				layout.setVisibility(View.VISIBLE);
				holder.tv_ding_txt.setText(hrmCardContent);
				holder.parent.setBackgroundResource(R.drawable.doc_download_left);
				setMessageViewBackground(holder.parent,"#ffffff");
				if(!message.isUniteStyle()) {
					// Received cards check their receipt by msg_id, except in unite style.
					MessageUtils.checkReciveMsgReadStatus(finalMsgUUid, message, content);
				}
			}
		}
		// The listener is set again on every bind because row views are reused for other messages.
		holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReadStatusClick(finalMsgUUid,uiMessage);
			}
		});

		return holder.parent;
	}

	private void setMessageViewBackground(View view, String color){
		try {
			Drawable d = view.getBackground().mutate();
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(tintDrawable(d, ColorStateList.valueOf(Color.parseColor(color))));
			}else{
				view.setBackgroundDrawable(tintDrawable(d, ColorStateList.valueOf(Color.parseColor(color))));
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	public static Drawable tintDrawable(Drawable drawable, ColorStateList colors){
		final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTintList(wrappedDrawable, colors);
		return wrappedDrawable;
	}
	/**
	 * Tries three avatar sources in order: the local user table for the card id, then the
	 * user-info cache, then initials. Initials are the last two characters of the passed text, or
	 * the whole text if it has two characters or fewer (for example "ABCDE" gives "DE").
	 */
	private void initViewContent(final String id,String ryid,AsyncImageView headicon,TextView round_text){
		Map<String, String> userInfoMap = null;
		try {
			userInfoMap = SQLTransaction.getInstance().queryUserInfoByID(id);
			if (userInfoMap != null) {
				String imgStr = userInfoMap.get("user_avatar");
				// user_avatar must be JSON. If it is not, the outer catch shows the fallback
				// avatar text.
				JSONObject imgObj = new JSONObject(imgStr);
				String mediaId = ActivityUtil.getDataFromJson(imgObj,"media_id");
				// The image URL is built from the current service URL plus the media_id, but it is
				// only used when media_id is non-empty.
				String imgPath= RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id="+mediaId;
				if(StringUtil.isEmpty(mediaId)){
					headicon.setImageResource(R.drawable.widget_dface_loading);
					headicon.setVisibility(View.GONE);
					String name = ryid.length()>2?ryid.substring(ryid.length() - 2, ryid.length()):ryid;
					round_text.setText(name);
					round_text.setVisibility(View.VISIBLE);
				}else{
					round_text.setVisibility(View.GONE);
					headicon.setVisibility(View.VISIBLE);
					headicon.setAvatar(Uri.parse(imgPath));
				}
			}else{
				try {
					String ryUserId = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
					// The cache key joins the card id and the stored "ryudid" value with "|".
					UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(id+"|"+ryUserId);
					if(userInfo!=null){
						headicon.setVisibility(View.GONE);
						round_text.setVisibility(View.VISIBLE);
						Uri portraitUri = userInfo.getPortraitUri();
						if (portraitUri != null) {
							headicon.setVisibility(View.GONE);
							round_text.setVisibility(View.VISIBLE);
							// A portrait URI whose string is empty still falls back to initials.
							if (StringUtil.isNotEmpty(portraitUri.toString())) {
								headicon.setAvatar(portraitUri);
								round_text.setVisibility(View.GONE);
								headicon.setVisibility(View.VISIBLE);
							}else{
								headicon.setVisibility(View.GONE);
								round_text.setVisibility(View.VISIBLE);
								String name = ryid.length()>2?ryid.substring(ryid.length() - 2, ryid.length()):ryid;
								round_text.setText(name);
							}
						}else{
							headicon.setVisibility(View.GONE);
							round_text.setVisibility(View.VISIBLE);
							String name = ryid.length()>2?ryid.substring(ryid.length() - 2, ryid.length()):ryid;
							round_text.setText(name);
						}
					}else{
						headicon.setVisibility(View.GONE);
						round_text.setVisibility(View.VISIBLE);
						String name = ryid.length()>2?ryid.substring(ryid.length() - 2, ryid.length()):ryid;
						round_text.setText(name);
					}
				}catch (Exception e){
					e.printStackTrace();
					headicon.setVisibility(View.GONE);
					round_text.setVisibility(View.VISIBLE);
					String name = ryid.length()>2?ryid.substring(ryid.length() - 2, ryid.length()):ryid;
					round_text.setText(name);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			headicon.setVisibility(View.GONE);
			round_text.setVisibility(View.VISIBLE);
			// Only this fallback guards against null text, and in that case it sets null as the
			// label.
			String name = ryid != null && ryid.length()>2?ryid.substring(ryid.length() - 2, ryid.length()):ryid;
			round_text.setText(name);
		}
	}
	@Override
	public Spannable getContentSummary(ShareUserInfoCardMsg data) {
		// A missing message or content gives just the bracketed card label.
		if (data == null || data.getContent() == null) {
			try {
				return new SpannableString("["+LanguageUtil.getText(RongContext.getInstance(),"user_info_card")+"]");
			} catch (Exception e) {
				e.printStackTrace();
				// This fallback reads the label from resources through the context stored by
				// newView.
				String str = "["+context.getString(R.string.user_info_card)+"]";
				return new SpannableString(str);
			}
		}
		String ryid;
		try {
			// For example, content "Wang" gives "[label]Wang", where the label is the localized
			// card word.
			ryid ="["+LanguageUtil.getText(RongContext.getInstance(),"user_info_card")+"]"+data.getContent();
		} catch (Exception e) {
			e.printStackTrace();
			ryid ="["+ context.getString(R.string.user_info_card) +"]"+data.getContent();
		}
		return new SpannableString(ryid);
	}

	@Override
	public void onItemClick(View view, int position, ShareUserInfoCardMsg content, UIMessage message) {
		try {
			// Opens the person card for the extra's hrmCardid. A malformed extra only prints the
			// error and does nothing.
			JSONObject jsonObject=new JSONObject(content.getExtra());
			String hrmCardid=ActivityUtil.getDataFromJson(jsonObject,"hrmCardid");
			MessageUtils.openAppPersonCard(context,hrmCardid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemLongClick(final View view, int position, final ShareUserInfoCardMsg content, final UIMessage uiMessage) {
		final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance()
				.getMessageItemLongClickActions(uiMessage);
		// Sorts by descending priority, so an action with priority 5 is listed before one with
		// priority 1.
		Collections.sort(messageItemLongClickActions, new Comparator<MessageItemLongClickAction>() {
			@Override
			public int compare(MessageItemLongClickAction lhs, MessageItemLongClickAction rhs) {
				return rhs.priority - lhs.priority;
			}
		});

		List<String> actionNames = new ArrayList<>();
		for (MessageItemLongClickAction action : messageItemLongClickActions) {
			actionNames.add(action.getTitle(context));
		}
		try {
			// The option index maps back to the action because the names were built from the same
			// sorted list in the same order.
			OptionsPopupDialog.newInstance(context, actionNames.toArray(new String[actionNames.size()])).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
				@Override
				public void onOptionsItemClicked(int which) {
					messageItemLongClickActions.get(which).listener.onMessageItemLongClick(context, view, uiMessage);
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 已读人详情-消息列表中点击“已读回执”内容区域后，显示已读/未读列表
	 * @param msg_id
	 * @param uiMessage
	 */
	public void onReadStatusClick(String msg_id, UIMessage uiMessage) {
		// Only discussion conversations open the read-detail screen. Taps in other conversation
		// types do nothing.
		if(uiMessage.getConversationType() == Conversation.ConversationType.DISCUSSION){
			Intent intent = new Intent();
			try {
				intent.putExtra("Msg_Only_UUID", msg_id);
				intent.putExtra("targetId", uiMessage.getTargetId());
				intent.setClass(context, MsgReadDetailActivity.class);
				context.startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

}
