/*
 * Builds and fills the conversation-list rows for private conversations. newView inflates a row
 * and stores its subviews in a ViewHolder tag, and bindView reads that tag to fill the row from a
 * UIConversation. The content line shows, in order of precedence, a draft, a reply draft or the
 * last-message summary. For a sent last message, showPrivateChatReadStatusView may put a read or
 * unread label in front of the summary, using a locally stored status or queuing a one-off lookup
 * on the provider's own HandlerThread. That lookup ends by posting a refresh event for the
 * conversation. cacheMessageIds is shared between the binding thread and the lookup callbacks and
 * is only touched under its own lock. getTitle and getPortraitUri resolve a name and portrait from
 * the user info cache after removing "private_" from the id.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.model.ConversationProviderTag;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.utils.RongDateUtils;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.ShakeMessage;
import com.talrilia.message.TextMessage;
import com.talrilia.message.VoIpMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.TextFontUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Registered for the "private" conversation type; bindView casts the view tag to this class's
 * ViewHolder, so it only accepts rows created by this provider's newView.
 */
@ConversationProviderTag(
        conversationType = "private",
        portraitPosition = 1
)
public class PrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {
    /**
     * Bound to the looper of the thread started in the constructor, so read-status lookups run off
     * the thread that binds rows.
     */
    private final Handler mWorkHandler;
    /**
     * Message ids with a read-status request in progress. An id is added when the request is
     * queued and removed by either callback, so rebinding the row meanwhile doesn't start a
     * second request for it.
     */
    private final ArrayList<String> cacheMessageIds;

    public PrivateConversationProvider() {
        HandlerThread thread = new HandlerThread("private_conversation_provider");
        // The thread must be started before getLooper is called; HandlerThread.getLooper returns
        // null for a thread that is not alive.
        thread.start();
        this.mWorkHandler = new Handler(thread.getLooper());
        this.cacheMessageIds = new ArrayList();
    }

    public Spannable getSummary(UIConversation data) {
        return null;
    }

    public View newView(Context context, ViewGroup group) {
        // Inflating with a null root means layout_* attributes on the layout's root are not
        // resolved against a parent here.
        View result = LayoutInflater.from(context).inflate(R.layout.rc_item_base_private_conversation, (ViewGroup) null);
        PrivateConversationProvider.ViewHolder holder = new PrivateConversationProvider.ViewHolder();
        holder.title = (TextView) result.findViewById(R.id.rc_conversation_title);
        holder.time = (TextView) result.findViewById(R.id.rc_conversation_time);
        holder.content = (TextView) result.findViewById(R.id.rc_conversation_content);
        holder.notificationBlockImage = (ImageView) result.findViewById(R.id.rc_conversation_msg_block);
        holder.ll_content = (LinearLayout) result.findViewById(R.id.ll_content);
        holder.work_condition = result.findViewById(R.id.work_condition);
        holder.iv_emoji = (AsyncImageView) result.findViewById(R.id.iv_emoji);
        holder.add_work = (TextView) result.findViewById(R.id.add_work);
        holder.rl_contip = (RelativeLayout) result.findViewById(R.id.rl_contip);
        // Storing the holder as the tag lets bindView reuse these lookups on every rebind of a
        // recycled row.
        result.setTag(holder);
        return result;
    }

    /**
     * Fills a row in this order: work-condition badge, title, time, content text, send-status
     * icon, do-not-disturb marker and fonts. The unread prefix is added last on purpose, because
     * it is placed in front of whatever content text the earlier steps chose.
     */
    public void bindView(View v, int position, UIConversation data) {
        PrivateConversationProvider.ViewHolder holder = (PrivateConversationProvider.ViewHolder) v.getTag();
        int width;
        if (data == null) {
            holder.title.setText((CharSequence) null);
            holder.time.setText((CharSequence) null);
            holder.content.setText((CharSequence) null);
            holder.work_condition.setVisibility(View.GONE);
        } else {
            // Only the cached user info is consulted here, so a user not yet cached shows no
            // work-condition badge on this bind.
            data.currUserInfo = RongUserInfoManager.getInstance().getUserInfoByCache(data.getConversationTargetId());
            if (data.currUserInfo == null) {
                holder.work_condition.setVisibility(View.GONE);
            } else if (StringUtil.isNotEmpty(data.currUserInfo.work_cond_txt)) {
                holder.work_condition.setVisibility(View.VISIBLE);
                // An icon value starting with "http" is treated as an image URL and loaded into
                // iv_emoji, and the text line then holds only the work text.
                if (data.currUserInfo.work_cond_icon != null && data.currUserInfo.work_cond_icon.startsWith("http")) {
                    holder.iv_emoji.setVisibility(View.VISIBLE);
                    holder.add_work.setText(data.currUserInfo.work_cond_txt);
                    holder.iv_emoji.setAvatar(data.currUserInfo.work_cond_icon, R.drawable.u263a);
                } else {
                    holder.iv_emoji.setVisibility(View.GONE);
                    if(StringUtil.isEmpty(data.currUserInfo.work_cond_icon)){//为空时设置默认值
                        data.currUserInfo.work_cond_icon = MessageUtils.getDefaultWorkStatusEmoji(0x1F600);
                    }
                    holder.add_work.setText(data.currUserInfo.work_cond_icon + " " + data.currUserInfo.work_cond_txt);
                }
            } else {
                holder.work_condition.setVisibility(View.GONE);
            }
            holder.title.setText(data.getUIConversationTitle());
            // A time of 0 means there is no time to show. INVISIBLE, unlike GONE, keeps the view's
            // space in the layout.
            if (0L != data.getUIConversationTime()) {
                holder.time.setVisibility(View.VISIBLE);
                String content = RongDateUtils.getConversationListFormatDate(new Date(data.getUIConversationTime()));
                holder.time.setText(content);
            } else {
                holder.time.setVisibility(View.INVISIBLE);
            }

            // The content area is reset to visible on every bind because a recycled row may have
            // had it hidden by the branch further down.
            holder.ll_content.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder;
            if (!TextUtils.isEmpty(data.getDraft())) {
                builder = new SpannableStringBuilder();
                SpannableString string = new SpannableString(LanguageUtil.getText(v.getContext(), "rc_message_content_draft"));
                string.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_draft_color)), 0, string.length(), 33);
                builder.append(string).append(" ").append(data.getDraft());
                AndroidEmoji.ensure(builder);
                holder.content.setText(builder);
            } else if (!TextUtils.isEmpty(data.getReplayDraft())) {
                builder = new SpannableStringBuilder();
                SpannableString string = new SpannableString(LanguageUtil.getText(v.getContext(), "rc_message_content_draft"));
                string.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_draft_color)), 0, string.length(), 33);
                builder.append(string).append(" ");
                AndroidEmoji.ensure(builder);
                holder.content.setText(builder);
            } else {
                Spannable content1 = data.getConversationContent();
                // When the summary is null or empty, only a CommonNotifyMsg gets a replacement
                // text, taken from its message template; any other message hides the whole content
                // area.
                if (content1 == null || content1 != null && StringUtil.isEmpty(content1.toString())) {
                    if (data.getMessageContent() instanceof CommonNotifyMsg) {
                        content1 = RongContext.getInstance().getMessageTemplate(data.getMessageContent().getClass())
                                .getContentSummary(data.getMessageContent());
                        holder.ll_content.setVisibility(View.VISIBLE);
                        if (data.getMessageContent() instanceof TextMessage) {
                            try {
                                AndroidEmoji.ensure(content1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        holder.content.setText(content1);
                    } else {
                        holder.ll_content.setVisibility(View.GONE);
                    }
                } else {
                    // A non-empty summary always passes through showPrivateChatReadStatusView,
                    // which sets the final text with or without a read-status label.
                    holder.ll_content.setVisibility(View.VISIBLE);
                    if (data.getMessageContent() instanceof TextMessage) {
                        try {
                            AndroidEmoji.ensure(content1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    showPrivateChatReadStatusView(holder.content, content1, data);
                }
            }

            // The provider tag for the message class decides below whether a send-status icon may
            // be shown; without RongContext or message content, no icon is shown.
            ProviderTag tag = null;
            if (RongContext.getInstance() != null && data.getMessageContent() != null) {
                tag = RongContext.getInstance().getMessageProviderTag(data.getMessageContent().getClass());
            }

            // The icon appears only when the last message is FAILED or SENDING, the tag allows
            // warnings, and the current user sent it. The failure bitmap's width is used as both
            // width and height, so both icons are drawn at that square size. For example, a 30 px
            // wide failure image gives a 30x30 sending icon.
            if (data.getSentStatus() != null && (data.getSentStatus() == Message.SentStatus.FAILED || data.getSentStatus() == Message.SentStatus.SENDING) && tag != null && tag.showWarning() && data.getConversationSenderId() != null && data.getConversationSenderId().equals(RongIM.getInstance().getCurrentUserId())) {
                width = BitmapFactory.decodeResource(v.getResources(), R.drawable.rc_conversation_list_msg_send_failure).getWidth();
                Drawable drawable = null;
                // A non-empty draft leaves drawable null even when the status qualifies, so the
                // icon is cleared.
                if (data.getSentStatus() == Message.SentStatus.FAILED && TextUtils.isEmpty(data.getDraft())) {
                    drawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_send_failure);
                } else if (data.getSentStatus() == Message.SentStatus.SENDING && TextUtils.isEmpty(data.getDraft())) {
                    drawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_sending);
                }

                if (drawable != null) {
                    drawable.setBounds(0, 0, width, width);
                    holder.content.setCompoundDrawablePadding(10);
                    holder.content.setCompoundDrawables(drawable, null, null, null);
                } else {
                    holder.content.setCompoundDrawables(null, null, null, null);
                }
            } else {
                // Compound drawables stay on a TextView across binds, so a recycled row must clear
                // them explicitly.
                holder.content.setCompoundDrawables(null, null, null, null);
            }

            // The notification status comes from the cache keyed by target id and type; a null
            // status is treated as not muted.
            ConversationKey e1 = ConversationKey.obtain(data.getConversationTargetId(), data.getConversationType());
            Conversation.ConversationNotificationStatus s = RongContext.getInstance().getConversationNotifyStatusFromCache(e1);
            if (s != null && s.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
                holder.notificationBlockImage.setVisibility(View.VISIBLE);
                if (data.getUnReadMessageCount() > 0) {
                    // This prefix goes in front of the text already set, read-status label
                    // included. For example, 3 unread and "[read]hi" give "[3条][read]hi".
                    holder.content.setText(new SpannableStringBuilder("[" + data.getUnReadMessageCount() + "条]").append(holder.content.getText()));
                }
            } else {
                holder.notificationBlockImage.setVisibility(View.GONE);
            }

            // Fonts are reapplied on every bind, after all text has been set.
            TextFontUtil.setText16Font(holder.title);
            TextFontUtil.setText14Font(holder.time, holder.content, holder.add_work);
        }
    }

    /**
     * Returns null for a null or empty id. Otherwise it falls back to the bare id when no cached
     * user is found. replace removes every "private_" in the id, not just the leading one; for
     * example, "private_abc" becomes "abc".
     */
    public String getTitle(String userId) {

        String userName = null;
        if (StringUtil.isNotEmpty(userId)) {


            if (userId.startsWith("private_")) {
                userId = userId.replace("private_", "");
            }
            userName = userId;

            if (RongUserInfoManager.getInstance().getUserInfo(userId) != null) {

                UserInfo model = RongUserInfoManager.getInstance().getUserInfo(userId);
                userName = model.getName();
                if(StringUtil.isNotEmpty(model.work_cond_txt)) {
                    Log.e("!!!!!", model.work_cond_txt);
                }

            }
        }
        return userName;
    }

    /**
     * Applies the same id stripping as getTitle but has no empty check, so userId must be
     * non-null. It returns null when the user is not cached.
     */
    public Uri getPortraitUri(String userId) {


        if (userId.startsWith("private_")) {
            userId = userId.replace("private_", "");
        }

        if (RongUserInfoManager.getInstance().getUserInfo(userId) == null) {
            return null;
        }

        return RongUserInfoManager.getInstance().getUserInfo(userId).getPortraitUri();
    }

    /**
     * Sets tv to the content, optionally prefixed with a read or unread label, and may queue a
     * status lookup for the last message.
     */
    private void showPrivateChatReadStatusView(final TextView tv, Spannable content, final UIConversation data) {
        String targetId = data.getConversationTargetId();
        MessageContent messageContent = data.getMessageContent();
        // No label is shown for the conversation whose id is stored under "current_msg_userId"
        // (compared ignoring case), nor when Constants.read_state is off.
        if (targetId.equalsIgnoreCase(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "")) || !Constants.read_state) {
            tv.setText(content);
            return;
        } else {
            // Labels apply only to a SENT message whose target has none of the excluded prefixes
            // or suffix, and whose content is not a shake, information notification or VoIP
            // message.
            if (data.getSentStatus() == Message.SentStatus.SENT &&
                    !targetId.startsWith("a_") && !targetId.endsWith("|ding") && !targetId.startsWith("s_")
                    && !(messageContent instanceof ShakeMessage) && !(messageContent instanceof InformationNotificationMessage) && !(messageContent instanceof VoIpMessage)) {
                String msg_id = null;

                // The message id comes from the uuid, or else from the "msg_id" field of the JSON
                // returned by a getExtra method found by reflection. A missing method, a null
                // extra or a non-JSON extra is caught, msg_id stays null, and the plain content is
                // shown.
                if (StringUtil.isNotEmpty(messageContent.getUuid())) {
                    msg_id = messageContent.getUuid();
                }else{
                    try{
                        Method m = messageContent.getClass().getMethod("getExtra");
                        if(m != null){
                            String extra = (String) m.invoke(messageContent);
                            JSONObject o = new JSONObject(extra);
                            msg_id = MessageUtils.getDataFromJson(o,"msg_id");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                if (StringUtil.isNotEmpty(msg_id)) {
                    try {
                        final String finalMsg_id = msg_id;
                        // A stored value of "1" gives the read label. Any other non-empty value
                        // gives the unread label in colour. No stored value starts a lookup.
                        final String mmkv_value = MessageUtils.getMMKV_value(msg_id);
                        if (StringUtil.isNotEmpty(mmkv_value)) {
                            if (mmkv_value.equals("1")) {
                                tv.setText("[" + LanguageUtil.getText(tv.getContext(), "msg_has_read") + "]" + content);
                            } else {
                                SpannableStringBuilder builder = new SpannableStringBuilder("[" + LanguageUtil.getText(tv.getContext(), "doc_unread") + "]");
                                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#008CEE")), 0, builder.length(), 33);
                                builder.append(content);
                                tv.setText(builder);
                            }
                        } else {
                            // The plain content is shown now. markRequested lets only the first
                            // bind per id queue a lookup. Both callbacks release the id, which
                            // allows a later bind to ask again, and post a refresh event for this
                            // target.
                            if (cacheMessageIds != null && markRequested(finalMsg_id)) {
                                tv.setText(content);
                                mWorkHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<String> msgIds = new ArrayList();
                                        msgIds.add(finalMsg_id);
                                        MessageUtils.getConversationLastMessageReadStatus(msgIds, new RongIMClient.ResultCallback<Object>() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                // The callbacks may run on another thread than the
                                                // one that added the id, so removal takes the same
                                                // lock as markRequested.
                                                synchronized (cacheMessageIds) { cacheMessageIds.remove(finalMsg_id); }
                                                RongContext.getInstance().getEventBus().post(new Event.refreshConversationUnreadEvent(targetId, Conversation.ConversationType.PRIVATE));
                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode errorCode) {
                                                synchronized (cacheMessageIds) { cacheMessageIds.remove(finalMsg_id); }
                                                RongContext.getInstance().getEventBus().post(new Event.refreshConversationUnreadEvent(targetId, Conversation.ConversationType.PRIVATE));
                                            }
                                        });
                                    }
                                });
                            } else {
                                tv.setText(content);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tv.setText(content);
                    }
                } else {
                    tv.setText(content);
                }
            } else {
                tv.setText(content);
            }
        }
    }

    /**
     * Checks and adds under one lock so that two concurrent binds cannot both queue a lookup for
     * the same id. It returns true only for the caller that added the id.
     */
    private boolean markRequested(String msgId) {
        synchronized (cacheMessageIds) {
            if (cacheMessageIds.contains(msgId)) {
                return false;
            }
            cacheMessageIds.add(msgId);
            return true;
        }
    }

    /**
     * Holds the subviews found once in newView; it is stored as the row's tag.
     */
    class ViewHolder {
        TextView title;
        TextView time;
        TextView content;
        ImageView notificationBlockImage;
        LinearLayout ll_content;
        View work_condition;
        AsyncImageView iv_emoji;
        TextView add_work;
        RelativeLayout rl_contip;

        ViewHolder() {
        }
    }
}
