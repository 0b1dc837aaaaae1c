/*
 * Builds and fills conversation-list rows for discussion conversations. newView inflates the row
 * and stores its child views in a ViewHolder set as the view's tag, and bindView reads that tag
 * back to fill the title, time, preview line, at-mention tip, send-status icon and mute icon.
 * Title and portrait come from RongUserInfoManager, with a localized default title when no
 * discussion info exists. The preview is picked in order: a draft, then a reply draft, then the
 * last message. The at-tip comes from a map loaded lazily from a file and reloaded whenever
 * RongContext's shouldUpDataAtMessageCache flag is set.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ConversationProviderTag;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.utils.RongDateUtils;
import com.talrilia.message.TextMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.TextFontUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Binds this provider to conversations of type "discussion", with portraitPosition passed as 1.
 */
@ConversationProviderTag(conversationType = "discussion", portraitPosition = 1)
public class DiscussionConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    /**
     * Loaded from the "ryudid" shared preference the first time a bind reaches the message branch,
     * defaulting to "". Once it is non-null it is not read again.
     */
    private String ryudid;

    /**
     * Maps a conversation target id to a value; a non-empty value makes the at-tip visible. It
     * stays null when reading "at_message_cache" fails or yields null, and every lookup then hides
     * the tip.
     */
    private Map<String,String> atMessageCache;

    /**
     * Child views are looked up once in newView so later binds skip findViewById. bindView casts
     * the view's tag to this type, so it only works on views made by newView.
     */
    class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        ImageView notificationBlockImage;
        TextView at_tip;
    }

    /**
     * 获取会话列表 item 显示的标题信息。
     *
     * @param discussionId 讨论组 id。
     * @return 标题
     */
    @Override
    public String getTitle(String discussionId) {
        // Looks up the discussion info twice: once for the null check and once for the name. With
        // no info it falls back to the localized "rc_conversation_list_default_discussion_name"
        // text.
        return RongUserInfoManager.getInstance().getDiscussionInfo(discussionId) == null ? LanguageUtil.getText(RongContext.getInstance(), "rc_conversation_list_default_discussion_name") : RongUserInfoManager.getInstance().getDiscussionInfo(discussionId).getName();
    }

    /**
     * 获取会话列表 item 显示的头像信息。
     *
     * @param discussionId 讨论组 id。
     * @return 头像 uri
     */
    @Override
    public Uri getPortraitUri(String discussionId) {
        // Returns whatever getDiscussionIconUri gives, so the result is null when no icon is
        // known.
        return RongUserInfoManager.getInstance().getDiscussionIconUri(discussionId) == null ? null : RongUserInfoManager.getInstance().getDiscussionIconUri(discussionId);
    }

    /**
     * 绑定 view，设置会话列表 item 显示内容。
     *
     * @param v                需要绑定的 view
     * @param position         会话列表位置
     * @param discussionUIConversation 会话内容
     */
    @Override
    public void bindView(View v, int position, final UIConversation discussionUIConversation) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // A null conversation clears only title, time and content; the at-tip, status icon and
        // mute icon keep whatever the view showed before.
        if (discussionUIConversation == null) {
            holder.title.setText(null);
            holder.time.setText(null);
            holder.content.setText(null);
        } else {
            holder.title.setText(discussionUIConversation.getUIConversationTitle());

            // The conversation time is passed to Date as epoch milliseconds and formatted for the
            // list.
            String time = RongDateUtils.getConversationListFormatDate(new Date(discussionUIConversation.getUIConversationTime()));
            holder.time.setText(time);
            // Hidden first on every bind so a recycled row never keeps an old tip; only the
            // at-mention path below shows it again.
            holder.at_tip.setVisibility(View.GONE);

            // A draft wins over everything else. The localized draft label is colored with
            // rc_draft_color over its full length and the draft text follows it. An emoji
            // conversion failure is printed and the text is still shown.
            if (!StringUtil.isEmpty(discussionUIConversation.getDraft())) {
                SpannableStringBuilder text = new SpannableStringBuilder();
                SpannableString draft = new SpannableString(LanguageUtil.getText(v.getContext(), "rc_message_content_draft"));
                draft.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_draft_color)), 0, draft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.append(draft).append(discussionUIConversation.getDraft());
                try {
                    AndroidEmoji.ensure(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.content.setText(text);
            } else if (!TextUtils.isEmpty(discussionUIConversation.getReplayDraft())) {
                SpannableStringBuilder text = new SpannableStringBuilder();
                SpannableString draft = new SpannableString(LanguageUtil.getText(v.getContext(), "rc_message_content_draft"));
                draft.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_draft_color)), 0, draft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.append(draft).append(" ");
                AndroidEmoji.ensure(text);
                holder.content.setText(text);
            } else {
                if (null==ryudid){
                    ryudid=(String) RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                }
                // When the "current_msg_userId" preference equals the sender id, the stored
                // content is shown unchanged, with no emoji pass and no at-tip check.
                if (((String)RongContext.getInstance().sharedPreferences.getString("current_msg_userId","")).equals(discussionUIConversation.getConversationSenderId())){
                    Spannable content = discussionUIConversation.getConversationContent();

                    holder.content.setText(content);
                }else{
                    MessageContent messageContent = discussionUIConversation.getMessageContent();
                    String targetId = discussionUIConversation.getConversationTargetId();
                    // Only text messages whose target id contains none of these markers go through
                    // the at-mention check. A target such as "x|notice" goes to the branch that
                    // shows stored or built content.
                    if (messageContent instanceof TextMessage && !targetId.contains("wf|") &&
                            !targetId.contains("|schedus") && !targetId.contains("|mails") &&
                            !targetId.contains("|meetting") && !targetId.contains("|ding") &&
                            !targetId.contains("|notice") && !targetId.contains("|doc") &&
                            !targetId.contains("SysNotice|") && !targetId.contains("|sysnotice")) {
                        TextMessage textMessage = (TextMessage) messageContent;
                        String content = textMessage.getContent();

                        // The at check starts only when the text contains '@'. For example, "hi
                        // @Ann" enters this path, while "hi" takes the plain-text branch further
                        // down.
                        if (StringUtil.isNotEmpty(content) && content.contains("@")){

                            String extra=textMessage.getExtra();


                            if (StringUtil.isNotEmpty(extra)){
                                try {
                                    // A malformed extra makes this constructor throw, which lands
                                    // in the outer catch: tip hidden, raw content shown.
                                    JSONObject jsonObject=new JSONObject(extra);
                                    String msgAt=ActivityUtil.getDataFromJson(jsonObject,"msg_at_userid");

                                    // Both branches do the same work, so whether the tip shows
                                    // depends on the cache entry for targetId, not on
                                    // msg_at_userid.
                                    if (StringUtil.isNotEmpty(msgAt)){
                                        try {
                                            // The flag is cleared only after readObject returns
                                            // normally. If it throws, the flag stays set and the
                                            // next bind tries again; a null result also causes
                                            // another read, because the map is still null.
                                            if (RongContext.getInstance().shouldUpDataAtMessageCache||atMessageCache==null){
                                                atMessageCache = (Map<String, String>) ObjectToFile.readObject("at_message_cache");
                                                RongContext.getInstance().shouldUpDataAtMessageCache = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The emoji pass runs on the stored content before it is
                                        // shown; a failure is printed and the content is still
                                        // displayed.
                                        Spannable text1 = discussionUIConversation.getConversationContent();
                                        try {
                                            AndroidEmoji.ensure(text1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        holder.content.setText(text1);

                                        // With a cache of {"abc":"1"} and targetId "abc" the tip
                                        // shows; a missing key or an empty value hides it.
                                        if (atMessageCache != null){
                                            if (StringUtil.isNotEmpty(atMessageCache.get(targetId))){
                                                holder.at_tip.setVisibility(View.VISIBLE);
                                            }else {
                                                holder.at_tip.setVisibility(View.GONE);
                                            }
                                        }else {
                                            holder.at_tip.setVisibility(View.GONE);
                                        }
                                    }else {
                                        //不是at人  但是内容包含@
                                        try {
                                            // Same reload rule as the at-user branch: reload on
                                            // the flag or a null map, and clear the flag only
                                            // after a normal read.
                                            if (RongContext.getInstance().shouldUpDataAtMessageCache||atMessageCache==null){
                                                atMessageCache = (Map<String, String>) ObjectToFile.readObject("at_message_cache");
                                                RongContext.getInstance().shouldUpDataAtMessageCache = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Spannable text1 = discussionUIConversation.getConversationContent();
                                        try {
                                            AndroidEmoji.ensure(text1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        holder.content.setText(text1);

                                        if (atMessageCache != null){
                                            if (StringUtil.isNotEmpty(atMessageCache.get(targetId))){
                                                holder.at_tip.setVisibility(View.VISIBLE);
                                            }else {
                                                holder.at_tip.setVisibility(View.GONE);
                                            }
                                        }else {
                                            holder.at_tip.setVisibility(View.GONE);
                                        }

                                    }
                                } catch (Exception e) {
                                    // The fallback shows the content without the emoji pass and
                                    // with the tip hidden.
                                    e.printStackTrace();
                                    holder.at_tip.setVisibility(View.GONE);
                                    holder.content.setText(discussionUIConversation.getConversationContent());
                                }
                            }else {

                                // A text containing '@' but with no extra gets no tip and no emoji
                                // pass.
                                holder.at_tip.setVisibility(View.GONE);
                                holder.content.setText(discussionUIConversation.getConversationContent());
                            }
                        }else {
                            // Plain text without '@' gets the emoji pass but never the tip.
                            holder.at_tip.setVisibility(View.GONE);
                            try {
                                AndroidEmoji.ensure(discussionUIConversation.getConversationContent());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            holder.content.setText(discussionUIConversation.getConversationContent());
                        }

                    } else {

                        // Non-text messages and marker target ids show the stored content when it
                        // is non-blank. Otherwise the content is rebuilt and shown through
                        // toString, which drops any spans.
                        Spannable content = discussionUIConversation.getConversationContent();
                        if (content != null && StringUtil.isNotEmpty(content.toString()))
                            holder.content.setText(content);
                        else {
                            String contentStr = null;
                            try {
                                // If building throws, contentStr stays null and setText(null)
                                // empties the preview.
                                contentStr = (discussionUIConversation.buildConversationContent(discussionUIConversation)).toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            holder.content.setText(contentStr);
                        }
                    }
                }

                // In Openfire mode an empty stored preview is rebuilt, saved back on the
                // conversation so later binds reuse it, and shown. This runs after the branches
                // above, so it replaces what they set.
                if (Constants.isOpenfireModule && (discussionUIConversation.getConversationContent() == null || StringUtil.isEmpty(discussionUIConversation.getConversationContent().toString())) && discussionUIConversation.getMessageContent() != null) {
                    final SpannableStringBuilder conversationContent=discussionUIConversation.buildConversationContent(discussionUIConversation);
                    discussionUIConversation.setConversationContent(conversationContent);
                    if (discussionUIConversation.getMessageContent() instanceof TextMessage) {
                        try {
                            AndroidEmoji.ensure(conversationContent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    holder.content.setText(conversationContent);
                }
            }


            // The provider tag is looked up by the message content's class. It is null when there
            // is no context or no message, and the warning icon is then skipped.
            ProviderTag tag = RongContext.getInstance() != null && discussionUIConversation.getMessageContent() != null ? RongContext.getInstance().getMessageProviderTag(discussionUIConversation.getMessageContent().getClass()) : null;

            // The status icon appears only for FAILED or SENDING and only when the tag allows
            // warnings. In every other case the compound drawables are cleared so a recycled row
            // does not keep an old icon.
            if (discussionUIConversation.getSentStatus() != null && (discussionUIConversation.getSentStatus().equals(Message.SentStatus.FAILED) || (discussionUIConversation.getSentStatus().equals(Message.SentStatus.SENDING))) && tag != null && tag.showWarning()) {
                Drawable drawable = null;
                // The dimension is truncated to whole pixels and used for both width and height of
                // the icon's bounds.
                int size = (int) v.getContext().getResources().getDimension(R.dimen.rc_message_send_status_image_size);
                if (discussionUIConversation.getSentStatus().equals(Message.SentStatus.FAILED)) {
                    drawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_send_failure);
                } else if (discussionUIConversation.getSentStatus().equals(Message.SentStatus.SENDING)) {
                    drawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_sending);
                }

                if (drawable != null) {
                    drawable.setBounds(0, 0, size, size);
                    holder.content.setCompoundDrawablePadding(10);
                    holder.content.setCompoundDrawables(drawable, null, null, null);
                }

            } else {
                holder.content.setCompoundDrawables(null, null, null, null);
            }

            // The mute status is read from the tag_first slot, which nothing in this class sets. A
            // missing tag is treated like a row that is not muted.
            Conversation.ConversationNotificationStatus notificationStatus = (Conversation.ConversationNotificationStatus) v.getTag(R.id.tag_first);

            if (notificationStatus != null && notificationStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
                // 如果是消息屏蔽 且还是经过合并的 ，则不显示
                if(discussionUIConversation.getConversationGatherState()){
                    holder.notificationBlockImage.setVisibility(View.GONE);

                }else {

                    holder.notificationBlockImage.setVisibility(View.VISIBLE);
                    // 未读
                    int unreadCount = discussionUIConversation.getUnReadMessageCount();
                    if (unreadCount > 0) {
                        // Muted rows with unread messages get a count prefix, e.g. 3 unread gives
                        // "[3条]" before the text, keeping the spans set earlier on the content.
                        holder.content.setText(new SpannableStringBuilder("[" + discussionUIConversation.getUnReadMessageCount() + "条]").append(holder.content.getText()));
                    }
                }
            } else {
                // INVISIBLE keeps the icon's layout space for rows that are not muted, while
                // gathered muted rows use GONE and give that space up.
                holder.notificationBlockImage.setVisibility(View.INVISIBLE);
            }
            // Fonts are applied last, after every text has been set.
            TextFontUtil.setText16Font(holder.title);
            TextFontUtil.setText14Font(holder.time,holder.content,holder.at_tip);
        }
    }

    /**
     * 新建 view。
     *
     * @param context   context
     * @param viewGroup parent view.
     * @return view
     */
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflating with a null parent means the root's layout attributes from the XML are not
        // resolved against viewGroup.
        View result = LayoutInflater.from(context).inflate(R.layout.rc_item_base_discuss_conversation, null);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) result.findViewById(R.id.rc_conversation_title);

        holder.time = (TextView) result.findViewById(R.id.rc_conversation_time);
        holder.content = (TextView) result.findViewById(R.id.rc_conversation_content);
        holder.notificationBlockImage = (ImageView) result.findViewById(R.id.rc_conversation_msg_block);
        holder.at_tip = (TextView) result.findViewById(R.id.rc_conversation_at_tip);

        // bindView depends on this tag, so every row it binds has to come from this method.
        result.setTag(holder);
        return result;
    }
}
