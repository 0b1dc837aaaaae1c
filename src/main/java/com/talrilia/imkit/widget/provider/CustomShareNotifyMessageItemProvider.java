/*
 * Renders a centered gray-bar share notice, built either from a template in the extra JSON or from
 * the plain content. When s_action is present, ${s_userid} is replaced with a cached user name
 * that opens a person card, and ${s_object} with text that opens the shared item through
 * FuncUtil.opemH5Msg. Without a template, it shows the raw content or a fixed fallback. Whole-item
 * click and long click do nothing, so all interaction goes through ClickableSpans, which need
 * LinkMovementMethod on the text view.
 */
package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.CustomShareNotifyMessage;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 小灰条
 */
@ProviderTag(messageContent = CustomShareNotifyMessage.class, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false)
public class CustomShareNotifyMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomShareNotifyMessage> {
	/**
	 * Holds the single text view, stored as the row's tag for reuse.
	 */
	static class ViewHolder {
		TextView contentTextView;
	}

	@Override
	public View newView(Context context, ViewGroup group) {
		View view = LayoutInflater.from(context).inflate(R.layout.rc_item_discussion_notification_message, null);
		ViewHolder holder = new ViewHolder();
		holder.contentTextView = (TextView) view.findViewById(R.id.rc_msg);
		// ClickableSpans only receive taps when the TextView has LinkMovementMethod; bindView sets
		// it again before setting the spanned text.
		holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
		view.setTag(holder);
		return view;
	}

	@Override
	public View bindView(View v, int position, final CustomShareNotifyMessage content, final UIMessage message) {
		final ViewHolder holder = (ViewHolder) v.getTag();
		holder.contentTextView.setVisibility(View.VISIBLE);
		String extra = content.getExtra();
		// All three stay null if the extra does not parse, and a null action sends bindView to the
		// plain-content branch.
		String action = null;
		String user_id = null;
		String object = null;

		try {
			JSONObject json = new JSONObject(extra);
			action = MessageUtils.getDataFromJson(json, "s_action");
			// The user id and object are read only when a template exists, because only the
			// template branch uses them.
			if(StringUtil.isNotEmpty(action)){
				user_id = MessageUtils.getDataFromJson(json, "s_userid");
				object = MessageUtils.getDataFromJson(json, "s_object");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		SpannableStringBuilder spannable = null;
		if(StringUtil.isNotEmpty(action)){
			// Three cases: both values present; user id empty; or a user id with an empty object,
			// which is handled by the final else.
			if(StringUtil.isNotEmpty(user_id) && StringUtil.isNotEmpty(object)){
				final String userName = MessageUtils.getUserNameFromRongUserInfoCache(user_id);
				String content_str = action.replace("${s_userid}", userName).replace("${s_object}", object);
				// The first occurrence of the object text after substitution. If the user name
				// contains that text, the index points inside the name.
				int firstIndex = content_str.indexOf(object);
				spannable = new SpannableStringBuilder(content_str);
				// The name span always starts at index 0, so it lines up only when the template
				// begins with ${s_userid}. The length check keeps the span inside the text. For
				// example, "${s_userid} shared ${s_object}" with the name "Ann" gives a span of 0
				// to 3.
				if(StringUtil.isNotEmpty(userName)){
					if(spannable.length()>=userName.length()){
						final String finalUser_id = user_id;
						spannable.setSpan(new ClickableSpan() {
							@Override
							public void onClick(final @NonNull View widget) {
								try{


									WeaverUtil.openPersonCard((Activity) v.getContext(), RongContext.getInstance().getCurrentServiceUrl(), finalUser_id,null);
								}catch (Exception e){
									e.printStackTrace();
								}
							}

							@Override
							public void updateDrawState(@NonNull TextPaint ds) {
								// Uses the paint's link color with no underline, matching the
								// fixed highlight color span over the same range.
								ds.setColor(ds.linkColor);
								ds.setUnderlineText(false);
							}
						}, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#48BAF3")), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				if(firstIndex != -1){
					spannable.setSpan(new ClickableSpan() {
						@Override
						public void onClick(final @NonNull View widget) {
							messageItemClick(v, position, content, message);
						}

						@Override
						public void updateDrawState(@NonNull TextPaint ds) {
							ds.setColor(ds.linkColor);
							ds.setUnderlineText(false);
						}
					}, firstIndex, firstIndex + object.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The color covers the same range as the tap area: the object only.
					spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#48BAF3")), firstIndex, firstIndex + object.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}else if(StringUtil.isEmpty(user_id)){
				// Only the object placeholder is replaced here; the text is colored and made
				// tappable at the object's first occurrence.
				String content_str = action.replace("${s_object}", object);
				int firstIndex = content_str.indexOf(object);
				spannable = new SpannableStringBuilder(content_str);
				if(firstIndex != -1){
					spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#48BAF3")), firstIndex, object.length() + firstIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new ClickableSpan() {
						@Override
						public void onClick(final @NonNull View widget) {
							messageItemClick(v, position, content, message);
						}

						@Override
						public void updateDrawState(@NonNull TextPaint ds) {
							ds.setUnderlineText(false);
						}
					}, firstIndex, object.length() + firstIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}else{
				// A user id is present but the object is empty, so only the name is substituted
				// and linked to the person card.
				final String userName = MessageUtils.getUserNameFromRongUserInfoCache(user_id);
				String content_str = action.replace("${s_userid}", userName);
				spannable = new SpannableStringBuilder(content_str);
				if(StringUtil.isNotEmpty(userName)){
					if(spannable.length()>=userName.length()){
						spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#48BAF3")), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						final String finalUser_id = user_id;
						spannable.setSpan(new ClickableSpan() {
							@Override
							public void onClick(final @NonNull View widget) {
								try{


									WeaverUtil.openPersonCard((Activity) v.getContext(), RongContext.getInstance().getCurrentServiceUrl(), finalUser_id,null);
								}catch (Exception e){
									e.printStackTrace();
								}
							}

							@Override
							public void updateDrawState(@NonNull TextPaint ds) {
								ds.setColor(ds.linkColor);
								ds.setUnderlineText(false);
							}
						}, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

			}
			holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.contentTextView.setText(spannable);
		}else{
			String content_str = content.getContent();
			holder.contentTextView.setText(content_str);
			// Empty or null content is replaced by a fixed fallback text.
			if (TextUtils.isEmpty(content_str))
				holder.contentTextView.setText("收到了一条不支持的消息");
			else
				holder.contentTextView.setText(content_str);
		}
		return v;
	}

	@Override
	public Spannable getContentSummary(CustomShareNotifyMessage data) {
		// The summary uses the raw content and falls back to a fixed label when it is empty.
		String content_str = data.getContent();
		if(StringUtil.isNotEmpty(content_str))
			return new SpannableString(content_str);
		return new SpannableString("小灰条消息");

	}

	/**
	 * Left empty because taps are handled by the spans built in bindView.
	 */
	@Override
	public void onItemClick(View view, int position, CustomShareNotifyMessage content, UIMessage message) {

	}

	/**
	 * The flow type depends on direction: RECEIVE gives "shareMy" and anything else gives
	 * "myShare". The sender id and the conversation target id go with the extra JSON. A context
	 * that is not an Activity makes the cast throw, and the catch absorbs it, so nothing opens.
	 */
	private void messageItemClick(View v, int position, CustomShareNotifyMessage content, UIMessage message) {
		String extra = content.getExtra();
		try {
			JSONObject extraJson = new JSONObject(extra);
			String flow_type = "";
			if(message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.RECEIVE){
				flow_type = "shareMy";
			}else{
				flow_type = "myShare";
			}
			String target_id = message.getSenderUserId();
			FuncUtil.opemH5Msg(content.getContent(), (Activity) v.getContext(), RongContext.getInstance().getCurrentServiceUrl(), extraJson, flow_type, message.getTargetId(), target_id, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Long press does nothing on this message type.
	 */
	@Override
	public void onItemLongClick(View view, int position, CustomShareNotifyMessage content, UIMessage message) {

	}
}
