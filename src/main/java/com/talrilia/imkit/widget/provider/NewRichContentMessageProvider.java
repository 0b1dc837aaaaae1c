/*
 * Renders a chat row for a link message and handles taps on it. bindView parses the message's JSON
 * extra for a server image URL, a base64 icon and a message id. It then sets the bubble side and
 * the read-status label from the message direction, and picks one icon source. A tap on the row
 * opens the extra's "url" with an ACTION_VIEW intent, and a long press shows the sorted long-click
 * actions in a popup. A tap on the read-status label opens the read-detail screen, but only for
 * discussions. The click handlers use the context stored by newView, so no row can be clicked
 * before one has been inflated.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.NewRichContentMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 显示外链 provider
 */
@ProviderTag(messageContent = NewRichContentMessage.class)
public class NewRichContentMessageProvider extends IContainerItemProvider.MessageProvider<NewRichContentMessage> {

	/**
	 * Caches the views found once in newView, so bindView can reach them through the view tag
	 * without searching the layout again.
	 */
	class ViewHolder {
		TextView rich_title;
		ImageView rich_icon;
		LinearLayout rl_parent;
		TextView tv_readstatus;
	}

	/**
	 * Set by the latest newView call. onItemClick, onItemLongClick and onReadStatusClick start
	 * activities and dialogs with it, so it is null until a row has been inflated.
	 */
	private Context context;

	public NewRichContentMessageProvider() {
	}

	@Override
	public View newView(Context context, ViewGroup group) {
		View view = LayoutInflater.from(context).inflate(R.layout.rich_msg_item, null);
		this.context = context;
		ViewHolder holder = new ViewHolder();
		holder.rich_title = (TextView) view.findViewById(R.id.rich_title);
		holder.rich_icon = (ImageView) view.findViewById(R.id.rich_icon);
		holder.rl_parent = (LinearLayout) view.findViewById(R.id.rl_parent);
		holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
		// bindView casts getTag back to ViewHolder, so it can only bind views created by this
		// method.
		view.setTag(holder);
		return view;
	}

	@Override
	public View bindView(View v, int position, final NewRichContentMessage content, final UIMessage message) {
		ViewHolder holder = (ViewHolder) v.getTag();
		String title = content.getContent();
		String data = content.getExtra();
		String imgFromServer = null;
		String iconFromLocal = null;
		String msgId = null;
		// All three values stay null when the extra is empty or is not valid JSON; the exception
		// is printed and rendering goes on with the fallbacks below.
		if (StringUtil.isNotEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				ActivityUtil.getDataFromJson(jsonObject, "url");
				imgFromServer = ActivityUtil.getDataFromJson(jsonObject, "imageurl");
				iconFromLocal = ActivityUtil.getDataFromJson(jsonObject, "image");
				msgId = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A sent message whose target id matches this stored id, compared case-insensitively, gets
		// no read-status label.
		String currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {
			holder.tv_readstatus.setVisibility(View.VISIBLE);
			holder.rl_parent.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
			if (message.getTargetId().equalsIgnoreCase(currentUserId)) {
				holder.tv_readstatus.setVisibility(View.GONE);
			} else {
				// The label is shown and filled only once the message has reached SENT status and
				// is not in unite style; pending or failed sends hide it.
				if (message.getSentStatus() == Message.SentStatus.SENT && !message.isUniteStyle()) {
					holder.tv_readstatus.setVisibility(View.VISIBLE);
					MessageUtils.setSendMsgReadStatus(context, holder.tv_readstatus, msgId, message, data, content);
				} else {
					holder.tv_readstatus.setVisibility(View.GONE);
				}
			}
		} else {
			holder.tv_readstatus.setVisibility(View.GONE);
			holder.rl_parent.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
			if (!message.isUniteStyle()) {
				MessageUtils.checkReciveMsgReadStatus(msgId, message, content);
			}
		}

		// Only a server URL means an asynchronous ImageLoader load, and only a local string means
		// a base64 decode. Both set or neither set falls to the default share-link image; for
		// example, an extra carrying both "imageurl" and "image" shows the default.
		if (StringUtil.isEmpty(iconFromLocal) && StringUtil.isNotEmpty(imgFromServer)) {
			ImageLoader.getInstance().displayImage(imgFromServer, holder.rich_icon);
		} else if (StringUtil.isNotEmpty(iconFromLocal) && StringUtil.isEmpty(imgFromServer)) {
			byte[] b;
			try {
				b = Base64.decode(iconFromLocal, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// Invalid base64 becomes an empty array; decodeByteArray returns null for data it
				// cannot decode, so the icon is left blank instead of crashing.
				b = new byte[0];
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			holder.rich_icon.setImageBitmap(bitmap);
		} else {
			holder.rich_icon.setImageResource(R.drawable.share_link_img);
		}
		holder.rich_title.setText(title);
		// Copied to a final local so the anonymous listener can capture it; the listener is
		// replaced on every bind, so a recycled row reports the message now shown.
		final String finalMsgId = msgId;
		holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReadStatusClick(finalMsgId, message);
			}
		});
		// Returns the bubble container rather than the inflated root.
		return holder.rl_parent;
	}

	@Override
	public Spannable getContentSummary(NewRichContentMessage data) {
		String subText = "";
		try {

			// Produces, for example, "[<localized link word>]<title>"; if the language lookup
			// throws, a fixed Chinese label is used instead.
			subText = "[" + LanguageUtil.getText(RongContext.getInstance(), "link") + "]" + data.getContent();
		} catch (Exception e) {
			e.printStackTrace();
			subText = "[链接]" + data.getContent();
		}
		return new SpannableString(subText);
	}

	@Override
	public void onItemClick(View view, int position, NewRichContentMessage content, UIMessage message) {
		// Re-parses the extra on each tap; the URL opens only if some installed activity can
		// handle the ACTION_VIEW intent, and any parse or launch exception is printed and ignored.
		String data = content.getExtra();

		if (StringUtil.isNotEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				final String url = ActivityUtil.getDataFromJson(jsonObject, "url");
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if (ActivityUtil.isExistIntentCanResponse(intent, this.context)) {
					this.context.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemLongClick(final View view, int position, NewRichContentMessage content,
			final UIMessage uiMessage) {
		final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager
				.getInstance().getMessageItemLongClickActions(uiMessage);
		// Sorts the actions by descending priority, so higher-priority actions head the menu.
		Collections.sort(messageItemLongClickActions, new Comparator<MessageItemLongClickAction>() {
			@Override
			public int compare(MessageItemLongClickAction lhs, MessageItemLongClickAction rhs) {
				return rhs.priority - lhs.priority;
			}
		});
		List<String> items = new ArrayList<String>();
		for (MessageItemLongClickAction messageItemLongClickAction : messageItemLongClickActions) {
			items.add(messageItemLongClickAction.getTitle(context));
		}
		// The titles were built in the sorted order, so the popup index `which` selects the
		// matching action from the same list.
		OptionsPopupDialog.newInstance(context, items.toArray(new String[items.size()]))
				.setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
					@Override
					public void onOptionsItemClicked(int which) {
						messageItemLongClickActions.get(which).listener.onMessageItemLongClick(context, view, uiMessage);
					}
				}).show();
	}

	/**
	 * Only discussion conversations open the read-detail screen, passing the message id, which may
	 * be null if the extra lacked it, and the target id; other conversation types do nothing.
	 */
	public void onReadStatusClick(String msgId, UIMessage message) {
		if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
			Intent intent = new Intent();
			try {
				intent.putExtra("Msg_Only_UUID", msgId);
				intent.putExtra("targetId", message.getTargetId());
				intent.setClass(context, MsgReadDetailActivity.class);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
