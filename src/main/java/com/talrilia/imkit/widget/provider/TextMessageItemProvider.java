/*
 * Renders text chat messages in the conversation list and reacts to taps, double taps, long
 * presses and link clicks on them. The context captured in newView is stored in a field, and the
 * bind logic and every click handler use it to start activities, so newView must run before any of
 * them. bindView works in one of two modes. A message with no extra JSON gets a plain bubble.
 * Otherwise the JSON supplies the message id and bubble color, and bindView sets read status, the
 * e-search badge, tinting and listeners for each direction.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.activity.ShowLargeContentActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.widget.ILinkClickListener;
import com.talrilia.imkit.widget.LinkTextViewMovementMethod;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.TextMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.DrawableTintUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Chosen for TextMessage content through the ProviderTag annotation; it also serves as the
 * listener for the separate long-press menu of unite-style messages.
 */
@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage>  implements MessageItemLongClickActionManager.uniteMessageItemLongClickListener   {
    /**
     * Set on every newView call and shared by all later bindings, so the most recently inflated
     * row's context is the one every handler uses.
     */
    private Context context;

    @Override
    public Spannable getContentSummary(TextMessage data) {
        if (data == null || data.getContent() == null)
            return null;
        String content = data.getContent();
        // Content longer than 50 characters is cut to its first 49, so a 60-character message
        // yields a 49-character summary; content of 50 or fewer is kept whole.
        if (StringUtil.isNotEmpty(content) && content.length() > 50) {
            content = content.substring(0, 49);
            return new SpannableString(
                    AndroidEmoji.ensure(content));
        }
        return new SpannableString(
                AndroidEmoji.ensure(data.getContent()).toString());
    }

    /**
     * Detects a double tap by hand using the count, firMessage, firClick and secClick fields.
     * These fields belong to this provider, so the state is shared across every row it binds.
     */
    @Override
    public void onItemClick(View view, int position,
                            TextMessage content, UIMessage message) {
        // 双击打开大字内容页
        count++;
        // A second tap on a different message does not count as a double tap; it becomes the first
        // tap of a new pair on that message.
        if (count == 2 && message != firMessage) {
            count = 1;
        }
        if (count == 1) {
            firClick = (int) System.currentTimeMillis();
            firMessage = message;
        } else if (count == 2) {
            secClick = (int) System.currentTimeMillis();
            // Two taps on the same message within 1000 ms open the large-content page. For
            // example, taps at t and t+600 open it, while taps at t and t+1500 only reset the
            // counters, so the next tap starts over as tap one.
            if (secClick - firClick < 1000) {
                count = 0;
                firClick = 0;
                secClick = 0;
                Intent intent = new Intent(context,
                        ShowLargeContentActivity.class);
                intent.putExtra("content", content.getContent());
                context.startActivity(intent);
            } else {
                count = 0;
                firClick = 0;
                secClick = 0;
            }
        }
    }


    @Override
    public void onItemLongClick(View view, int position,
                                TextMessage content, UIMessage message) {
        try {
            // Long presses in conversations whose target id starts with "private_" go to a handler
            // with an empty body; all others get the options menu. Any exception thrown here is
            // printed and swallowed.
            if (message.getTargetId().startsWith("private_")) {
                setOnMiMessageLongClick(message);
            } else {
                setOnTextMessageLongClick(view, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        // Inflates with no parent; the row is attached by the list's own container.
        View view = LayoutInflater.from(context).inflate(
                R.layout.text_message_item, null);
        ViewHolder holder = new ViewHolder();
        holder.parent = view.findViewById(R.id.parent);
        holder.message = (TextView) view.findViewById(R.id.tv_txt);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        holder.lel_send_root = (LinearLayout) view.findViewById(R.id.lel_send_root);
        holder.lel_send_e = (LinearLayout) view.findViewById(R.id.lel_send_e);
        holder.img_e_search =  (ImageView) view.findViewById(R.id.img_e_search);
        holder.tev_answer_count = (TextView) view.findViewById(R.id.tev_answer_count);
        holder.lel_receive_e = (LinearLayout) view.findViewById(R.id.lel_receive_e);
        holder.tev_left_answer_account = (TextView) view.findViewById(R.id.tev_left_answer_account);
        holder.img_left_e_search = (ImageView) view.findViewById(R.id.img_left_e_search);
        view.setTag(holder);
        return view;
    }


    /**
     * Caches the row's child views through setTag so that bindView can rebind recycled rows
     * without calling findViewById again.
     */
    class ViewHolder {
        TextView message;
        TextView tv_readstatus;
        View parent;
        LinearLayout lel_send_root;//发送的整个控件
        LinearLayout lel_send_e;//发送消息的右侧e
        ImageView img_e_search;
        TextView tev_answer_count;//发送消息右侧回答的未读消息数

        LinearLayout lel_receive_e;//接受消息左右侧e
        ImageView img_left_e_search;
        TextView tev_left_answer_account;//接受消息左侧未读数
    }

    @Override
    public View bindView(final View v, final int position,
                         final TextMessage content, final UIMessage data) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        // Tags the text view with the message it is being bound to; the delayed setText below
        // checks this tag before writing.
        holder.message.setTag(R.id.tv_txt, data);
        // Reads the current user id from shared preferences, defaulting to an empty string. It is
        // compared with the target id and the sender id to spot the user's own messages.
        final String uid = RongContext.getInstance()
                .sharedPreferences.getString("current_msg_userId", "");
        final String targetId = data.getTargetId();

        final String userId = uid;
        // 会话界面列表的item用普通的处理方法
        if (StringUtil.isEmpty(content.getExtra())) {//会话 Item 项
            // Reached only when extra is empty. Direction alone picks the bubble and read-status
            // visibility, and the method returns early, so none of the listeners set later are
            // attached in this mode.
            if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.lel_send_root.setVisibility(View.VISIBLE);
                holder.tv_readstatus.setVisibility(View.VISIBLE);
                holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            } else {
                holder.lel_send_root.setVisibility(View.GONE);
                holder.tv_readstatus.setVisibility(View.GONE);
                holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            }
            holder.message.setText(data.getTextMessageContent());
            return holder.message;
        }

        String uuid = null;
        String bubblecolor = null;
        try {
            // If the extra text is not valid JSON, or the color key is absent, the exception is
            // swallowed. uuid and bubblecolor may then stay null, and a null color falls back to
            // the default bubble color.
            JSONObject json = new JSONObject(content.getExtra());
            // 消息uuid
            uuid = ActivityUtil.getDataFromJson(json, "msg_id");
            // 气泡背景色
            bubblecolor = ActivityUtil.getDataFromJson(json, "bubblecolor").toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 消息uuid
        final String msgId = uuid;

        View view = null;
        try {
            // Walks four levels up from the row to reach an enclosing container whose visibility
            // is switched by direction below. If any level is missing, view stays null.
            view = (View) v.getParent().getParent().getParent().getParent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data.getMessageDirection() == Message.MessageDirection.SEND) {

            holder.tv_readstatus.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            holder.lel_send_root.setVisibility(View.VISIBLE);
            holder.lel_receive_e.setVisibility(View.GONE);
            holder.lel_send_e.setVisibility(View.GONE);

            // 自己的移动终端消息不显示已读状态
            if (targetId.equalsIgnoreCase(userId)) {
                holder.tv_readstatus.setVisibility(View.GONE);
            }
            else {
                holder.tv_readstatus.setVisibility(View.VISIBLE);
                // Read status appears only for another user's conversation, only once the message
                // has reached SENT status, and never for unite-style messages; MessageUtils then
                // fills the label.
                if ((data.getSentStatus() != Message.SentStatus.SENT) || data.getMessage().isUniteStyle()) {
                    holder.tv_readstatus.setVisibility(View.GONE);
                } else {
                    holder.tv_readstatus.setVisibility(View.VISIBLE);
                    MessageUtils.setSendMsgReadStatus(context,
                            holder.tv_readstatus, msgId, data, content.getExtra(),content);
                }
            }

            try {
                //e检索
                if (data.getE_search_answer_amount() != 0) {
                    // A non-zero answer amount shows the e-search badge. Its tint comes from
                    // icon_color, parsed by Color.parseColor, and any parse error lands in the
                    // surrounding catch.
                    holder.lel_send_e.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(data.getIcon_color())) {
                        DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(Color.parseColor(data.getIcon_color())), holder.lel_send_e);
                    }

                    // The count is written to the text view but kept hidden.
                    holder.tev_answer_count.setVisibility(View.GONE);
                    holder.tev_answer_count.setText(data.getE_search_answer_amount() + "");

                    // With no icon URL, the icon is chosen by request type: "person" gets the
                    // person icon and everything else gets the generic search icon. With a URL,
                    // Glide loads it and uses the generic icon as a placeholder.
                    if (TextUtils.isEmpty(data.getIcon_url())) {
                        if ("person".equals(data.getReqType())) {
                            holder.img_e_search.setImageResource(R.drawable.findperson);
                        } else {
                            holder.img_e_search.setImageResource(R.drawable.e_search_white);
                        }
                    } else {
                        GlideUtil.getInstance().load(context,holder.img_e_search,data.getIcon_url(),R.drawable.e_search_white);
                    }

                    holder.lel_send_e.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            eSearchClick(content,data);
                        }
                    });
                } else {
                    holder.lel_send_e.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 背景色改变
            holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            // Sent bubbles default to #a1d3ff unless the extra JSON gave a bubble color.
            setMessageViewBackground(bubblecolor, holder.parent, "#a1d3ff", holder.message);
        }
        // 接收
        else if (data.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            holder.tv_readstatus.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            holder.lel_send_root.setVisibility(View.GONE);
            holder.lel_receive_e.setVisibility(View.GONE);

            // A received message whose sender is the current user, and which is not unite style,
            // hides its row and returns before the text, listeners and tint are set.
            if (userId.equals(data.getSenderUserId()) && !data.getMessage().isUniteStyle()) {
                view.setVisibility(View.GONE);
                holder.tv_readstatus.setVisibility(View.GONE);
                return holder.message;
            } else {
                view.setVisibility(View.VISIBLE);
                holder.tv_readstatus.setVisibility(View.GONE);
                // Only non-unite received messages report or check their read state through
                // MessageUtils.
                if(!data.getMessage().isUniteStyle()){
                    MessageUtils
                            .checkReciveMsgReadStatus(msgId, data, content);
                }
            }

            // Mirrors the sent-side e-search badge on the left side, with the same tint, hidden
            // count, icon choice and click target.
            try {
                //e检索
                if (data.getE_search_answer_amount() != 0) {
                    holder.lel_receive_e.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(data.getIcon_color())) {
                        DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(Color.parseColor(data.getIcon_color())), holder.lel_receive_e);
                    }

                    holder.tev_left_answer_account.setVisibility(View.GONE);
                    holder.tev_left_answer_account.setText(data.getE_search_answer_amount() + "");

                    if (TextUtils.isEmpty(data.getIcon_url())) {
                        if ("person".equals(data.getReqType())) {
                            holder.img_left_e_search.setImageResource(R.drawable.findperson);
                        } else {
                            holder.img_left_e_search.setImageResource(R.drawable.e_search_white);
                        }
                    } else {
                        GlideUtil.getInstance().load(context,holder.img_left_e_search,data.getIcon_url(),R.drawable.e_search_white);
                    }

                    holder.lel_receive_e.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            eSearchClick(content,data);
                        }
                    });
                } else {
                    holder.lel_receive_e.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 背景色改变
            holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            // Received bubbles default to white, so with no bubble color their text turns black
            // through the brightness check.
            setMessageViewBackground(bubblecolor, holder.parent, "#ffffff", holder.message);
        }

        if(data.getTextMessageContent()!=null){
            // Text长度
            int length = data.getTextMessageContent().length();
            // Text over 500 characters is set 50 ms later through the row's handler, so the bind
            // returns first. If the view has no handler yet, the text is set at once.
            if ((v.getHandler() != null) && (length > 500)) {
                v.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The row may have been recycled for another message during the delay. The
                        // tag check skips the write unless the row still shows this message.
                        if (holder.message.getTag(R.id.tv_txt) == data) {
                            holder.message.setText(data.getTextMessageContent());
                        }
                    }
                }, 50);
            } else {
                holder.message.setText(data.getTextMessageContent());
            }
        }

        // 已读点击
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the read label opens the read-detail page, but only for DISCUSSION
                // conversations.
                TextMessageItemProvider.this.onReadStatusClick(msgId, data);
            }

        });


        holder.message.setMovementMethod(new LinkTextViewMovementMethod(
                new ILinkClickListener() {

                    @Override
                    public boolean onLinkClick(String link) {
                        String lowerCase = link.toLowerCase();
                        // Links starting with "http" open in the in-app web view titled with the
                        // localized "details" text, and true marks the click as handled. Any other
                        // link returns false and is left to the movement method's default
                        // handling.
                        if (lowerCase.startsWith("http") || lowerCase.startsWith("https")) {

                            Intent intent = new Intent(context, WebViewActivity.class); // 设置你要去的Activity类
                            intent.putExtra("url", link); // 设置你要传递的参数
                            intent.putExtra("title", LanguageUtil.getText(context,"details"));
                            // 启动Activity
                            context.startActivity(intent);

                            return true;
                        }
                        return false;
                    }
                }));

        // The long-press menu is attached only to received messages or sent ones with SENT status.
        // Otherwise the listener is cleared so a recycled row does not keep one from an earlier
        // message. Returning false reports the press as not consumed.
        if (data.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE || data.getMessage().getSentStatus() == Message.SentStatus.SENT) {
            holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    TextMessageItemProvider.this.onItemLongClick(v, position, content, data);
                    return false;
                }
            });
        } else {
            holder.parent.setOnLongClickListener(null);
        }

        return holder.message;
    }

    private void eSearchClick(TextMessage content,UIMessage data){
        // Builds the answer page URL for the e-search badge; an encoding failure or a missing
        // config value is printed and swallowed.
        try {
            //问题内容
            String question = java.net.URLEncoder.encode(content.getContent(), "UTF-8").replaceAll("\\+","%20");
            // URLEncoder turns spaces into "+", so the question replaces "+" with "%20". For
            // example, "how to" becomes "how+to" and then "how%20to"; the user name keeps the "+"
            // form.
            String userName = java.net.URLEncoder.encode(WeaverApplication.config.contacts.userName,
                    "UTF-8");

            if(!TextUtils.isEmpty(data.getAnswer_url())){
                String answer_url = data.getAnswer_url();
                // A URL without "?" gets one appended, so "/ans" becomes "/ans?&userId=...". A URL
                // that already has a query simply gains "&userId=..." after it. The timestamp
                // parameter makes each request URL distinct.
                if(!data.getAnswer_url().contains("?")){
                    answer_url += "?";
                }
                answer_url += "&userId=" + WeaverApplication.application.getBaseUserId()
                        + "&userName=" + userName
                        + "&question=" + question
                        + "&r=" + System.currentTimeMillis()
                        + "&isShowTitle=1";
                // Nothing opens when the message carries no answer URL.
                WebViewActivity.startActivity(context, WeaverApplication.application.getServerAddress(),answer_url,
                        data.getQuestion(), data.getTargetId(), data.getReqType(),data.getAlert_title(), true);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 长按聊天对话条目操作
     */
    private void setOnTextMessageLongClick(final View v, final UIMessage data) {

        // Actions are fetched per message, and the menu index maps back to this same sorted list.
        final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(data);

        Collections.sort(messageItemLongClickActions, new Comparator<MessageItemLongClickAction>() {
            @Override
            public int compare(MessageItemLongClickAction lhs, MessageItemLongClickAction rhs) {
                // Sorts by priority in descending order, so priorities 1, 5 and 3 are listed as 5,
                // 3, 1.
                return rhs.priority - lhs.priority;
            }
        });

        List<String> titles = new ArrayList<String>();
        for (MessageItemLongClickAction action : messageItemLongClickActions) {
            titles.add(action.getTitle(context));
        }

        OptionsPopupDialog.newInstance(context, titles.toArray(new String[titles.size()]))
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        // The chosen index selects the action from the sorted list, so titles and
                        // listeners stay aligned.
                        messageItemLongClickActions.get(which).listener.onMessageItemLongClick(context, v, data);
                    }
                }).show();
    }

    /**
     * "private_" 会话的长按不做处理
     */
    private void setOnMiMessageLongClick(final UIMessage data) {
    }

    /**
     * 已读点击事件
     *
     * @param msgId
     * @param data
     */
    public void onReadStatusClick(final String msgId, final UIMessage data) {

        // 群发消息已读详情
        if (data.getConversationType() == Conversation.ConversationType.DISCUSSION) {
            // Starts the read-detail page with the message uuid and target id; conversation types
            // other than DISCUSSION do nothing.
            Intent intent = new Intent();
            try {
                intent.putExtra("Msg_Only_UUID", msgId);
                intent.putExtra("targetId", data.getTargetId());
                intent.setClass(context, MsgReadDetailActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setMessageViewBackground(String bubblecolor, View receiveView,
                                          String normal, TextView showtv) {

        try {
            // The default color is used when no bubble color is given. A color string that
            // Color.parseColor rejects drops into the catch, leaving both the background and the
            // text color unchanged.
            String color = normal;

            if (!StringUtil.isEmpty(bubblecolor)) {
                color = bubblecolor;
            }

            // 设置Drawable颜色
            Drawable mDrawable = receiveView.getBackground().mutate();
            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable. The drawable was mutated first so the tint does not spread to
            // other views that share the same bubble resource.
            if (Build.VERSION.SDK_INT >= 16) {
                receiveView.setBackground(tintDrawable(mDrawable, ColorStateList.valueOf(Color.parseColor(color))));
            } else {
                receiveView.setBackgroundDrawable(tintDrawable(mDrawable, ColorStateList.valueOf(Color.parseColor(color))));
            }


            // 透明度很低的颜色(如白色)，显示黑字，透明度高的显示白字
            if (ActivityUtil.isLowRGB(color)) {
                // Light colors get black text and all others get white, as judged by
                // ActivityUtil.isLowRGB.
                showtv.setTextColor(Color.BLACK);
            } else {
                showtv.setTextColor(Color.WHITE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // Wraps the drawable with DrawableCompat so the tint list also applies on platform
        // versions without native tint support.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Double-tap state used by onItemClick: a tap count from 0 to 2, the message of the first tap
     * and the two tap times truncated to int.
     */
    int count = 0;
    UIMessage firMessage = null;
    int firClick = 0;
    int secClick = 0;

    @Override
    public void uniteMessageItemLongClickListener(final View v, final int position, MessageContent content, final UIMessage data) {
        // Uses the unite-specific action list with no priority sort, so menu order follows the
        // list as returned.
        final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getUniteMessageItemLongClickActions(data);
        List<String> titles = new ArrayList<String>();
        // Takes the context from the pressed view rather than the stored field, and uses it both
        // for the titles and for the chosen action.
        final Context curContext = v.getContext();
        for (MessageItemLongClickAction action : messageItemLongClickActions) {
            titles.add(action.getTitle(curContext));
        }

        OptionsPopupDialog mDialog = OptionsPopupDialog.newInstance(curContext, titles.toArray(new String[titles.size()]));

        mDialog.setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                messageItemLongClickActions.get(which).listener.onMessageItemLongClick(curContext, v, data);
            }
        });
        mDialog.show();
    }
}
