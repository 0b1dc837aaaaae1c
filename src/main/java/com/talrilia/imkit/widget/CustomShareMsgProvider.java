/*
 * Renders chat rows for share messages whose JSON extra carries a share type, type name, icon,
 * background colour, description, preview image, button text and message id. newView inflates the
 * layout once and caches its child views in a ViewHolder stored as the view's tag. bindView parses
 * the extra, picks the bubble label either from a built-in sharetype table or from the
 * server-supplied sharetypename, styles the top strip through setTopTypeBg or setTopNewTypeBg, and
 * shows read status on sent messages. getContentSummary builds the same "[type]title" text for
 * conversation previews. Taps open the message through FuncUtil, long presses show a
 * priority-sorted action dialog, and taps on the read-status label open MsgReadDetailActivity. All
 * of these use the context field, which is only set in newView, so they rely on a view having been
 * inflated first.
 */
package com.talrilia.imkit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;
import com.talrilia.message.CustomShareMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.DrawableTintUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = CustomShareMessage.class)
public class CustomShareMsgProvider extends IContainerItemProvider.MessageProvider<CustomShareMessage> {
	/**
	 * Holds the most recently inflated holder only; bindView reads the holder from the view's tag
	 * instead, because one provider instance serves many recycled rows.
	 */
	private ViewHolder holder;
	/**
	 * Captured in newView and used later for localized text, image loading, opening messages and
	 * starting activities; it stays null until newView has run.
	 */
	private Context context;

	public CustomShareMsgProvider() {
	}

	/**
	 * Caches the lookups from custom_flow_msg_layout so bindView does not call findViewById on
	 * every bind.
	 */
	class ViewHolder {
		TextView message;
		TextView tv_readstatus;

		LinearLayout lel_content;
		LinearLayout ll_task_content;
		TextView task_title;
		TextView task_time;
		ImageView line;
		TextView tv_msg_type;
		View lel_type_root;
		ImageView img_show;
		TextView tv_detail_msg;
		RelativeLayout rl_read_detail;
		TextView task_create;
		/**
		 * The rl_parent container: bindView returns it and sets its bubble background when the
		 * extra cannot be parsed.
		 */
		View parent;
		TextView tev_msg_desc;
		ImageView img_vote;

	}

	@Override
	public View newView(Context context, ViewGroup group) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.custom_flow_msg_layout, null);

		holder = new ViewHolder();
		holder.parent = view.findViewById(R.id.rl_parent);
		holder.lel_content = (LinearLayout) view.findViewById(R.id.lel_content);
		holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
		holder.tv_msg_type = (TextView) view.findViewById(R.id.tv_msg_type);
		holder.message = (TextView) view.findViewById(R.id.custom_flow_msg);
		holder.rl_read_detail = (RelativeLayout) view.findViewById(R.id.rl_read_detail);
		holder.tv_detail_msg = (TextView) view.findViewById(R.id.tv_detail_msg);
		holder.ll_task_content = (LinearLayout) view.findViewById(R.id.ll_task_content);
		holder.task_title = (TextView) view.findViewById(R.id.task_title);
		holder.task_time = (TextView) view.findViewById(R.id.task_time);
		holder.task_create = (TextView) view.findViewById(R.id.task_create);
		holder.line = (ImageView) view.findViewById(R.id.line);
		holder.lel_type_root = view.findViewById(R.id.lel_type_root);
		holder.img_show = (ImageView) view.findViewById(R.id.img_show);
		holder.tev_msg_desc = (TextView) view.findViewById(R.id.tev_msg_desc);
		holder.img_vote = (ImageView) view.findViewById(R.id.img_vote);
		// The tag lets bindView recover this holder when the list hands back a recycled row.
		view.setTag(holder);
		return view;
	}

	@Override
	public View bindView(View v, int position, CustomShareMessage content, final UIMessage message) {

		final ViewHolder holder = (ViewHolder) v.getTag();
		JSONObject jsonObject = null;
		String extra = content.getExtra();
		String title = content.getContent();
		String shareid = null;
		String shareType = null;
		String showText = null;
		String sharetypename = null;
		// Defaults to 1, so a missing "show_sender" key still gives a left or right bubble.
		int show_sender = 1;
		String sharetypeicon = null;
		String sharetypebgcolor = null;
		String descString = null;
		try {
			// The constructor throws on a null or malformed extra, which leaves jsonObject null
			// and sends control to the fallback below. If a later getter throws instead,
			// jsonObject is set but some fields stay null.
			jsonObject = new JSONObject(extra);
			// msg_id
			shareid = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
			shareType = ActivityUtil.getDataFromJson(jsonObject, "sharetype");
			sharetypename = ActivityUtil.getDataFromJson(jsonObject, "sharetypename");
			if (jsonObject.has("show_sender")) {
				show_sender = ActivityUtil.getIntegerDataFromJson(jsonObject, "show_sender");
			}
			sharetypeicon = ActivityUtil.getDataFromJson(jsonObject, "sharetypeicon");
			sharetypebgcolor = ActivityUtil.getDataFromJson(jsonObject, "sharetypebgcolor");
			descString = ActivityUtil.getDataFromJson(jsonObject, "desc");
			showText = jsonObject.optString("showimage", "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fallback for an unparseable extra: the bubble side follows the message direction, the
		// raw content's toString is shown, and null is returned instead of a view.
		if (jsonObject == null) {
			if (show_sender == 1) {
				if (message.getMessageDirection() == Message.MessageDirection.SEND) {
					holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
				} else {
					holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
				}
			} else {
				holder.parent.setBackgroundResource(R.drawable.bg_center_type);
			}
			holder.message.setText(content.toString());
			return null;
		}

		// A non-empty "btntxt" replaces the default "check_detail" label on the detail row.
		String btnString = jsonObject.optString("btntxt", "");
		if (holder.tv_detail_msg != null) {
			if (!TextUtils.isEmpty(btnString)) {
				holder.tv_detail_msg.setText(btnString);
			} else {
				holder.tv_detail_msg.setText(LanguageUtil.getText(context, "check_detail"));
			}
		}

		final String groupID = message.getTargetId();
		if (!TextUtils.isEmpty(descString)) {
			holder.tev_msg_desc.setVisibility(View.VISIBLE);
			holder.tev_msg_desc.setText(descString);
		} else {
			holder.tev_msg_desc.setVisibility(View.GONE);
		}
		// A relative "showimage" path is joined to the current service URL, while a value already
		// starting with "http" is loaded as is.
		if (!TextUtils.isEmpty(showText)) {
			holder.img_vote.setVisibility(View.VISIBLE);
			String url = RongContext.getInstance().getCurrentServiceUrl();
			if (!showText.startsWith("http")) {
				showText = PictureUrlUtil.initShowIconUrl(showText, url);
			}
			GlideUtil.getInstance().load(context, holder.img_vote, showText, -1);
		} else {
			holder.img_vote.setVisibility(View.GONE);
		}
		// The built-in table is used only when sharetypename is empty and sharetype is present.
		// For example, sharetype "task" with no name takes the task layout, while any non-empty
		// name is shown verbatim by the final else.
		if (!StringUtil.isNotEmpty(sharetypename) && !TextUtils.isEmpty(shareType)) {
			// 文档
			if (shareType.equals("doc")) {
				holder.message.setVisibility(View.VISIBLE);
				holder.ll_task_content.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
				holder.rl_read_detail.setVisibility(View.VISIBLE);
				holder.tv_msg_type.setText(LanguageUtil.getText(context, "document"));
				holder.message.setText(title);
				holder.tv_msg_type.setPadding(0, 0, 0, 0);

			}
			else if (shareType.equals("workflow")) {
				// 流程
				holder.message.setVisibility(View.VISIBLE);
				holder.ll_task_content.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
				holder.rl_read_detail.setVisibility(View.VISIBLE);
				holder.tv_msg_type.setText(LanguageUtil.getText(context, "flow"));
				holder.message.setText(title);
				holder.tv_msg_type.setPadding(0, 0, 0, 0);
			} else if (shareType.equals("task")) {
				// 任务
				holder.message.setVisibility(View.GONE);
				holder.ll_task_content.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.GONE);
				holder.rl_read_detail.setVisibility(View.GONE);
				String senderUserId = message.getSenderUserId();
				holder.tv_msg_type.setText(LanguageUtil.getText(context, "msg_task"));
				holder.task_title.setText("任务标题：" + title);
				holder.task_time.setText(LanguageUtil.getText(context, "creation_time") + "：" + MessageUtils.getformatData(message.getSentTime() + ""));
				holder.task_create.setText(LanguageUtil.getText(context, "creator") + "：" + ActivityUtil.getUserNameByRYID(senderUserId));
				holder.tv_msg_type.setPadding(0, 0, 0, 0);
			} else if (shareType.equals("pdoc") || shareType.equals("folder")) {
				// 网盘
				holder.message.setVisibility(View.VISIBLE);
				holder.ll_task_content.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
				holder.rl_read_detail.setVisibility(View.VISIBLE);
				if (shareType.equals("pdoc")) {
					holder.tv_msg_type.setText(LanguageUtil.getText(context, "cloud_file"));
				} else {
					holder.tv_msg_type.setText(LanguageUtil.getText(context, "cloud_floder"));
				}

				holder.tv_msg_type.setPadding(0, 0, 0, 0);
				holder.message.setText(title);
			} else if (shareType.equals("crm")) {
				// 客户
				holder.message.setVisibility(View.VISIBLE);
				holder.ll_task_content.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
				holder.rl_read_detail.setVisibility(View.VISIBLE);

				holder.tv_msg_type.setText(LanguageUtil.getText(context, "customer_card"));
				// Only the customer card indents its label, by 10 pixels; every other branch
				// resets the padding to 0, so a recycled row does not keep it.
				holder.tv_msg_type.setPadding(10, 0, 0, 0);
				holder.message.setText(title);
			} else if (shareType.equals("workplan")) {
				// 工作计划
				holder.message.setVisibility(View.VISIBLE);
				holder.ll_task_content.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
				holder.rl_read_detail.setVisibility(View.VISIBLE);
				holder.tv_msg_type.setText(LanguageUtil.getText(context, "schedule"));
				holder.message.setText(title);
				holder.tv_msg_type.setPadding(0, 0, 0, 0);
			} else if (shareType.equals("meeting")) {
				// 会议
				holder.message.setVisibility(View.VISIBLE);
				holder.ll_task_content.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
				holder.rl_read_detail.setVisibility(View.VISIBLE);
				holder.tv_msg_type.setText(LanguageUtil.getText(context, "meeting"));
				holder.message.setText(title);
				holder.tv_msg_type.setPadding(0, 0, 0, 0);
			} else {
				// Any unrecognized sharetype gets the generic "doc_share_text" label with the
				// standard layout.
				holder.message.setVisibility(View.VISIBLE);
				holder.ll_task_content.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
				holder.rl_read_detail.setVisibility(View.VISIBLE);
				holder.tv_msg_type.setText(LanguageUtil.getText(context, "doc_share_text"));
				holder.message.setText(title);
				holder.tv_msg_type.setPadding(0, 0, 0, 0);
			}
		} else {
			// A server-supplied type name takes priority: the label shows it directly, with the
			// standard layout.
			holder.message.setVisibility(View.VISIBLE);
			holder.ll_task_content.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
			holder.rl_read_detail.setVisibility(View.VISIBLE);
			holder.tv_msg_type.setText(sharetypename);
			holder.message.setText(title);
			holder.tv_msg_type.setPadding(0, 0, 0, 0);
		}
		// 设置数据结束

		View lelParent = null;
		try {
			// Climbs four levels from the row view to the ancestor whose visibility shows or hides
			// the whole item. This depends on how the enclosing list nests this view; on an
			// exception lelParent stays null.
			lelParent = (View) v.getParent().getParent().getParent().getParent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The current user's id from shared preferences, defaulting to "".
		String myUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {
			holder.tv_readstatus.setVisibility(View.VISIBLE);
			if (!StringUtil.isNotEmpty(sharetypename) && !TextUtils.isEmpty(shareType)) {
				// Same condition as the label choice: the built-in icon table when only sharetype
				// is set, otherwise the server-supplied name, icon and colour.
				setTopTypeBg(holder.lel_type_root, holder.img_show, shareType);
			} else {
				setTopNewTypeBg(holder.lel_type_root, holder.tv_msg_type, holder.img_show, sharetypename, sharetypeicon, sharetypebgcolor);
			}
			lelParent.setVisibility(View.VISIBLE);
			// When the conversation target is the user's own id, no read status is shown.
			if (groupID.equalsIgnoreCase(myUserId)) {
				holder.tv_readstatus.setVisibility(View.GONE);
			} else {
				// Read status appears only for messages in the SENT state that are not
				// unite-style. MessageUtils fills the label using the msg_id, the extra and the
				// content.
				if (message.getSentStatus() != Message.SentStatus.SENT || message.isUniteStyle()) {
					holder.tv_readstatus.setVisibility(View.GONE);
				} else if (message.getSentStatus() == Message.SentStatus.SENT) {
					holder.tv_readstatus.setVisibility(View.VISIBLE);
					
					MessageUtils.setSendMsgReadStatus(context, holder.tv_readstatus, shareid, message, extra, content);
				} else {
					holder.tv_readstatus.setVisibility(View.GONE);
				}
			}
		} else if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
			holder.tv_readstatus.setVisibility(View.GONE);
			lelParent.setVisibility(View.GONE);
			// Received messages whose sender is the current user are hidden and return null,
			// unless they are unite-style.
			boolean isMe = message.getSenderUserId().equals(myUserId);
			if (!isMe || message.isUniteStyle()) {
				lelParent.setVisibility(View.VISIBLE);
				// This checks for a non-empty name first, whereas the send branch checks for an
				// empty name, so both directions pick the same styling for the same extra.
				if (StringUtil.isNotEmpty(sharetypename)) {
					setTopNewTypeBg(holder.lel_type_root, holder.tv_msg_type, holder.img_show, sharetypename, sharetypeicon, sharetypebgcolor);
				} else {
					setTopTypeBg(holder.lel_type_root, holder.img_show, shareType);
				}
				if (!message.isUniteStyle()) {// 过滤多端暂时产生的分割样式
					MessageUtils.checkReciveMsgReadStatus(shareid, message, content);
				}
			} else {
				lelParent.setVisibility(View.GONE);
				return null;
			}
		}
		// A final copy is needed so the anonymous listener can capture the message id.
		final String finalUuid = shareid;
		holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards to onReadStatusClick, which acts only for discussion conversations.
				onReadStatusClick(finalUuid, message);
			}
		});
		return holder.parent;
	}

	private void setTopNewTypeBg(final View lelTypeRoot, TextView tvType, ImageView imgShow, final String sharetypename, final String sharetypeicon, String sharetypebgcolor) {
		// A null colour clears any tint, so a recycled strip does not keep the colour of the
		// previous message.
		Integer bgColor = parseBgColor(sharetypebgcolor);
		if (bgColor != null) {
			ColorStateList csl = ColorStateList.valueOf(bgColor);
			DrawableTintUtil.tintListDrawable(csl, lelTypeRoot);
		} else {
			DrawableTintUtil.unTintListDrawable(lelTypeRoot);
		}
		if (!TextUtils.isEmpty(sharetypename)) {
			lelTypeRoot.setVisibility(View.VISIBLE);
			tvType.setText(sharetypename);
		} else {
			lelTypeRoot.setVisibility(View.GONE);
		}

		// The icon URL is built against the application's server address, not the service URL used
		// for "showimage". An empty result hides the icon; otherwise wf_share is the placeholder
		// while it loads.
		String iconUrl = PictureUrlUtil.initShowIconUrl(sharetypeicon, WeaverApplication.application.getServerAddress());
		if (!TextUtils.isEmpty(iconUrl)) {
			imgShow.setVisibility(View.VISIBLE);
			GlideUtil.getInstance().load(context, imgShow, iconUrl, R.drawable.wf_share);
		} else {
			imgShow.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null for an empty or unparseable string. Color.parseColor accepts forms such as
	 * "#RRGGBB" and "#AARRGGBB", for example "#FF8800" becomes 0xFFFF8800.
	 */
	private Integer parseBgColor(String colorString) {
		if (TextUtils.isEmpty(colorString)) {
			return null;
		}
		try {
			return Color.parseColor(colorString);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void setTopTypeBg(View lelTypeRoot, ImageView imgTypeShow, String shareType) {
		// Starts from doc_share, so any type missing from the chain below, "voting" included,
		// shows the document icon.
		int drawbleRes = R.drawable.doc_share;
		if ("doc".equals(shareType)) {
			drawbleRes = R.drawable.doc_share;
		} else if ("workflow".equals(shareType)) {
			drawbleRes = R.drawable.wf_share;
		} else if ("task".equals(shareType)) {
			drawbleRes = R.drawable.task_share;
		} else if ("pdoc".equals(shareType) || "folder".equals(shareType)) {
			drawbleRes = R.drawable.cloud_file;
		} else if ("crm".equals(shareType)) {
			drawbleRes = R.drawable.crm_share;
		} else if ("workplan".equals(shareType)) {
			drawbleRes = R.drawable.workplan;
		} else if ("meeting".equals(shareType)) {
			drawbleRes = R.drawable.meeting;
		}
		lelTypeRoot.setVisibility(View.VISIBLE);
		// The strip always gets the fixed top background, and the icon is always made visible,
		// because this path always has a drawable to show.
		lelTypeRoot.setBackgroundResource(R.drawable.bg_custom_share_top);
		imgTypeShow.setVisibility(View.VISIBLE);
		imgTypeShow.setImageResource(drawbleRes);

	}

	/**
	 * Passes the parsed extra to FuncUtil.opemH5Msg; it is null if parsing failed. Also passes the
	 * current service URL, a tag ("shareMy" when received, "myShare" otherwise), the target id and
	 * the sender id. The context is cast to Activity here, so it must be one.
	 */
	private void setOnMessageClickListener(CustomShareMessage content, UIMessage message, String title) {
		try {
			Intent intent = new Intent();
			String extra = content.getExtra();
			JSONObject object = null;
			try {
				object = new JSONObject(extra);
				String shareID = ActivityUtil.getDataFromJson(object, "shareid");

				String contents = content.getContent();
				String sharetype = ActivityUtil.getDataFromJson(object, "sharetype");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String extraString = RongContext.getInstance().getCurrentServiceUrl();
			String tag = "";
			if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
				tag = "shareMy";
			} else {
				tag = "myShare";

			}
			String senderID = message.getSenderUserId();

			FuncUtil.opemH5Msg(title, (Activity) context, extraString, object, tag, message.getTargetId(),senderID, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setOnMessageLongClickListener(View v, String extra, CustomShareMessage content, UIMessage message) {
		String targetID = message.getTargetId();
        // Target ids starting with "private_" are routed to setMiliaoMessageLongClick instead of
        // the shared action dialog.
        if (targetID.startsWith("private_")) {
            setMiliaoMessageLongClick(extra, content, message);
        } else {
        	final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);
            // Sorts by descending priority; for example, priorities 1, 5 and 3 come out as 5, 3
            // and 1.
            Collections.sort(messageItemLongClickActions, new Comparator<MessageItemLongClickAction>() {

                @Override
                public int compare(MessageItemLongClickAction lhs, MessageItemLongClickAction rhs) {
                    return rhs.priority - lhs.priority;
                }
            });
            // Titles are collected in the sorted order, so a dialog index selects the matching
            // action below.
            List<String> titles = new ArrayList<String>();
            for (MessageItemLongClickAction messageItemLongClickAction : messageItemLongClickActions) {
            	titles.add(messageItemLongClickAction.getTitle(context));
            }
            
            OptionsPopupDialog.newInstance(context, titles.toArray(new String[titles.size()]))
                    .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                        @Override
                        public void onOptionsItemClicked(int which) {
                        	// The index "which" refers to the sorted list, which the dialog titles
                        	// mirror one to one.
                        	messageItemLongClickActions.get(which).listener.onMessageItemLongClick(context, v, message);
                        }
                    })
                    .show();
        }
	}

	private void setMiliaoMessageLongClick(String extra, CustomShareMessage content, final UIMessage message) {
	}

	@Override
	public Spannable getContentSummary(CustomShareMessage data) {
		if (data != null) {
			String extra = data.getExtra();
			String title = data.getContent();
			if (StringUtil.isNotEmpty(extra)) {
				try {
					JSONObject jsonObject = new JSONObject(extra);
					String shareType = null;
					String typeName = ActivityUtil.getDataFromJson(jsonObject, "sharetypename");
					// A type name wins outright; for example, name "Report" with title "Q3" gives
					// "[Report]Q3".
					if (StringUtil.isNotEmpty(typeName)) {
						return new SpannableString("[" + typeName + "]" + title);
					}
					shareType = ActivityUtil.getDataFromJson(jsonObject, "sharetype");
					if (StringUtil.isNotEmpty(shareType)) {
						StringBuilder sb = new StringBuilder();
						sb.append("[");
						// This table differs from bindView: crm uses "customer" rather than
						// "customer_card", and "voting" gets its own label here.
						if ("doc".equals(shareType)) {
							sb.append(LanguageUtil.getText(context, "document"));
						} else if ("workflow".equals(shareType)) {
							sb.append(LanguageUtil.getText(context, "flow"));
						} else if ("task".equals(shareType)) {
							sb.append(LanguageUtil.getText(context, "msg_task"));
						} else if ("pdoc".equals(shareType) || "folder".equals(shareType)) { // 网盘
							sb.append(LanguageUtil.getText(context, "cloud_file"));
						} else if ("crm".equals(shareType)) {
							sb.append(LanguageUtil.getText(context, "customer"));
						} else if ("workplan".equals(shareType)) {
							sb.append(LanguageUtil.getText(context, "schedule"));
						} else if ("meeting".equals(shareType)) {
							sb.append(LanguageUtil.getText(context, "meeting"));
						} else if ("voting".equals(shareType)) {

							sb.append(LanguageUtil.getText(context, "tou_piao"));
						} else {
							// An unrecognized sharetype gives the title alone, without brackets.
							return new SpannableString(title);
						}
						sb.append("]");
						sb.append(title);
						return new SpannableString(sb);
					}
					// A parsed extra with neither a type name nor a sharetype also gives just the
					// title.
					return new SpannableString(title);
				} catch (Exception e) {
					e.printStackTrace();
					return new SpannableString(data.getContent());
				}

			} else {
				return new SpannableString(data.getContent());
			}
		} else {
			// With null data there is no title, so only the generic share label is shown in
			// brackets.
			return new SpannableString("[" + LanguageUtil.getText(context, "doc_share_text") + "]");
		}
	}

	@Override
	public void onItemClick(View view, int position, CustomShareMessage content, UIMessage message) {
		String title = content.getContent();
		// Opens the message through setOnMessageClickListener, using the content text as the page
		// title.
		setOnMessageClickListener(content, message, title);
	}

	@Override
	public void onItemLongClick(View view, int position, CustomShareMessage content, UIMessage message) {
		// Delegates to the long-click router, which picks a dialog based on the target id prefix.
		setOnMessageLongClickListener(view, content.getExtra(), content, message);
	}

	public void onReadStatusClick(String uuid, UIMessage uiMessage) {
		// Only discussion conversations open the read-detail screen; in other conversation types
		// the click does nothing. The screen receives the message id as "Msg_Only_UUID" along with
		// the target id.
		if (uiMessage.getConversationType() == Conversation.ConversationType.DISCUSSION) {
			Intent intent = new Intent();
			try {
				intent.putExtra("Msg_Only_UUID", uuid);
				intent.putExtra("targetId", uiMessage.getTargetId());
				intent.setClass(context, MsgReadDetailActivity.class);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
