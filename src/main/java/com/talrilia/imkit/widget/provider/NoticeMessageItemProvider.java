/*
 * Renders a notice message as a bubble with auto-linked, emoji-aware text. Read-status handling
 * follows the link provider: bindView takes "msg_id" from the extra, sets the bubble side and the
 * read-status label, and a tap on the label opens the read-detail screen for discussions. A
 * hand-built double-tap detector on the text opens the full notice in ShowLargeContentActivity. A
 * long press on the text forwards to the same options popup a row long press shows, and a plain
 * row tap does nothing. The click handlers use the context stored by newView.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.activity.ShowLargeContentActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.NoticeMessage;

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
 * 消息
 */
@ProviderTag(messageContent = NoticeMessage.class )
public class NoticeMessageItemProvider extends IContainerItemProvider.MessageProvider<NoticeMessage> {
	/**
	 * Set by the latest newView call and used for colors, activities and the popup, so it is null
	 * until a row has been inflated.
	 */
	private Context context;
	class ViewHolder {
		TextView message;
		View parent;
		TextView tv_readstatus;
	}

	public NoticeMessageItemProvider() {
	}

	@Override
	public View newView(Context context, ViewGroup group) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.rc_notice_msg, null);
		ViewHolder holder = new ViewHolder();
		holder.parent = view.findViewById(R.id.parent);
		holder.message = (TextView) view.findViewById(R.id.tv_ding_txt);
		// Linkify.ALL with LinkMovementMethod makes URLs, emails and phone numbers tappable, and
		// the movement method routes touches on those links.
		holder.message.setAutoLinkMask(Linkify.ALL);
		holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
		holder.message.setMovementMethod(LinkMovementMethod.getInstance());
		view.setTag(holder);
		return view;
	}

	@Override
	public View bindView(final View v, final int position, final NoticeMessage content, final UIMessage message) {
		ViewHolder holder = (ViewHolder) v.getTag();
		String data = content.getExtra();
		String msgId = null;
		// There is no empty check here: a null or empty extra makes JSONObject throw, the
		// exception is printed, and msgId stays null.
		try {
			JSONObject jsonObject = new JSONObject(data);
			msgId = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {
			holder.tv_readstatus.setVisibility(View.VISIBLE);
			holder.parent.setBackgroundResource(R.drawable.notice_msg_bg_right);
			// Same rules as the link provider: sends to the stored current user id hide the label,
			// and delivered non-unite sends fill it.
			if (message.getTargetId().equalsIgnoreCase(currentUserId)) {
				holder.tv_readstatus.setVisibility(View.GONE);
			} else {
				if (message.getSentStatus() == Message.SentStatus.SENT && !message.isUniteStyle()) {
					holder.tv_readstatus.setVisibility(View.VISIBLE);
					MessageUtils.setSendMsgReadStatus(context, holder.tv_readstatus, msgId, message, content.getExtra(), content);
				} else {
					holder.tv_readstatus.setVisibility(View.GONE);
				}
			}
		} else {
			holder.tv_readstatus.setVisibility(View.GONE);
			holder.parent.setBackgroundResource(R.drawable.notice_msg_bg_left);
			if (!message.isUniteStyle()) {
				MessageUtils.checkReciveMsgReadStatus(msgId, message, content);
			}
		}
		final String finalMsgId = msgId;
		holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReadStatusClick(finalMsgId, message);
			}
		});
		holder.message.setOnClickListener(new View.OnClickListener() {
			// The counters live in the listener, which is recreated on each bind, so a rebind
			// resets any half-finished double tap.
			int count = 0, firClick = 0, secClick = 0;

			@Override
			public void onClick(View v) {
				count++;
				// Both times are truncated to int the same way, so their difference still gives
				// the gap. Taps at t and t+600 ms open the full text. Taps at t and t+1500 ms
				// reset everything, and the next tap starts a new pair.
				if (count == 1) {
					firClick = (int) System.currentTimeMillis();
				} else if (count == 2) {

					secClick = (int) System.currentTimeMillis();
					if (secClick - firClick < 1000) {
						// 双击事件
						count = 0;
						firClick = 0;
						secClick = 0;
						Intent intent = new Intent(NoticeMessageItemProvider.this.context, ShowLargeContentActivity.class);
						intent.putExtra("content", content.getContent());
						NoticeMessageItemProvider.this.context.startActivity(intent);
					} else {
						count = 0;
						firClick = 0;
						secClick = 0;
					}
				}
			}
		});
		// The text view has its own click handling, so a long press on it is forwarded to the
		// row's options menu. Returning true consumes the event so the release fires no click.
		holder.message.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Passes the outer row view rather than the text view, so long-click actions get
				// the row.
				onItemLongClick(v, position, content, message);
				return true;
			}
		});
		// Forces white text on every bind, whatever the layout sets.
		holder.message.setTextColor(context.getResources().getColor(android.R.color.white));
		holder.message.setText(content.getContent());
		// The autolink mask and movement method set in newView make the TextView keep its text as
		// a Spannable, which this cast needs, so AndroidEmoji.ensure works on the displayed text
		// in place.
		AndroidEmoji.ensure((Spannable) holder.message.getText());
		return holder.parent;
	}

	@Override
	public Spannable getContentSummary(NoticeMessage data) {
		String subText = "";
		try {
			// Produces "[<localized notice word>]<content>"; if the lookup throws, a fixed Chinese
			// label is used.
			subText = "["+LanguageUtil.getText(RongContext.getInstance(),"notice")+  "]" + data.getContent();
		} catch (Exception e) {
			e.printStackTrace();
			subText = "[公告]" + data.getContent();
		}
		return new SpannableString(subText);
	}

	/**
	 * Left empty because taps on the text are handled by the double-tap listener set in bindView.
	 */
	@Override
	public void onItemClick(View view, int position, NoticeMessage content, UIMessage message) {

	}

	@Override
	public void onItemLongClick(final View view, int position, NoticeMessage content, final UIMessage uiMessage) {
		final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager
				.getInstance().getMessageItemLongClickActions(uiMessage);
		// Descending priority puts higher-priority actions first; the popup index maps back to
		// this sorted list.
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
		OptionsPopupDialog.newInstance(context, items.toArray(new String[items.size()]))
				.setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
					@Override
					public void onOptionsItemClicked(int which) {
						messageItemLongClickActions.get(which).listener.onMessageItemLongClick(context, view, uiMessage);
					}
				}).show();
	}

	/**
	 * Only discussions open the read-detail screen, with a message id that is null when the extra
	 * had no "msg_id"; other conversation types do nothing.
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
