/*
 * Binds each UIMessage in a chat list to a recycled row. The message body is handed to the
 * provider registered for its content class, and the adapter lays out avatars, sender name, send
 * status, time stamp and a selection checkbox around it. newView inflates a row once and caches
 * its child views in a ViewHolder tag. bindView reads that tag, has the provider render the
 * content, applies the ProviderTag and an optional show_sender flag from the content's extra JSON,
 * then calls bindViewClickEvent to attach fresh listeners. The shared isShowCheckbox flag switches
 * rows between normal clicks and a selection mode whose choices live on each UIMessage and are
 * collected by getCheckedMessage.
 */
package com.talrilia.imkit.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.RLog;
import de.greenrobot.event.EventBus;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongMentionManager;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.RongDateUtils;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.ProviderContainerView;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;
import com.talrilia.imkit.widget.provider.TextMessageItemProvider;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.DiscussionNotificationMessage;
import com.talrilia.message.ESearchMessage;
import com.talrilia.message.ExtensionMessage;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.ShakeMessage;
import com.talrilia.message.TextMessage;
import com.talrilia.message.VoIpMessage;
import com.talrilia.message.VoteInfomationNotifyMessage;

import io.rong.imlib.location.message.RealTimeLocationJoinMessage;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Keeps only adapter-wide state in its fields; per-message state such as the checked flag lives on
 * each UIMessage, so it survives row recycling.
 */
public class MessageListAdapter extends BaseAdapter<UIMessage> {

    /**
     * Caches a LayoutInflater from the given context. The same context is cast to Activity when a
     * portrait click opens a person card, so it must be an Activity there.
     */
    public MessageListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Read at bind time and again inside the listeners when they fire, so the listeners always see
     * the current mode even on rows bound under the old one.
     */
    public boolean isShowCheckbox() {
        return isShowCheckbox;
    }

    /**
     * Does not refresh rows by itself; a row picks up the checkbox and its listener set only when
     * bindView runs for it again.
     */
    public void setShowCheckbox(boolean showCheckbox) {
        this.isShowCheckbox = showCheckbox;
    }


    /**
     * Receives taps on the failed-send warning icon; may be null, in which case those taps do
     * nothing.
     */
    OnItemHandlerListener mOnItemHandlerListener;

    /**
     * Selection mode switch: when true, allowed rows show a checkbox and taps toggle
     * UIMessage.isChecked instead of opening the message.
     */
    boolean isShowCheckbox;

    /**
     * Content view from the most recent bindView call, whichever row that was; playNextAudioIfNeed
     * passes it to the provider.
     */
    View subView;

    /**
     * Uses the message id as the row id, so rows are identified by message rather than by
     * position; a null item maps to -1.
     */
    @Override
    public long getItemId(int position) {
        Message data = getItem(position);
        if (data == null) {
            return -1;
        } else {
            return data.getMessageId();
        }
    }

    /**
     * Created once in the constructor and reused by every newView call.
     */
    LayoutInflater mInflater;
    Context mContext;

    /**
     * Shared by all rows. newView records whether the inflated layout starts with the time view
     * GONE; if so, bindView skips the time stamp logic entirely and only hides the time for hidden
     * tags.
     */
    private boolean timeGone = false;

    /**
     * Caches the child views of one inflated row so bindView and the listeners avoid repeated
     * lookups; it is stored as the row's tag, so every row passed to bindView must come from
     * newView.
     */
    class ViewHolder {
        AsyncImageView leftIconView;
        AsyncImageView rightIconView;
        TextView nameView;
        ProviderContainerView contentView;
        ViewGroup layout;
        ProgressBar progressBar;
        ImageView warning;
        TextView time;
        RoundText head_text_left;
        RoundText head_text_right;
        CheckBox message_check;
        LinearLayout checkboxLayout;
        RelativeLayout includ_head_left;
        RelativeLayout includ_head_right;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        // Inflated without a parent, so layout attributes on the XML root are not applied by this
        // call.
        View result = mInflater.inflate(R.layout.rc_item_message, null);

        MessageListAdapter.ViewHolder holder = new MessageListAdapter.ViewHolder();
        holder.leftIconView = (AsyncImageView) findViewById(result, R.id.rc_left);
        holder.rightIconView = (AsyncImageView) findViewById(result, R.id.rc_right);
        holder.nameView = (TextView) findViewById(result, R.id.rc_title);
        holder.contentView = (ProviderContainerView) findViewById(result, R.id.rc_content);
        holder.layout = (ViewGroup) findViewById(result, R.id.rc_layout);
        holder.progressBar = (ProgressBar) findViewById(result, R.id.rc_progress);
        holder.warning = (ImageView) findViewById(result, R.id.rc_warning);
        holder.time = (TextView) findViewById(result, R.id.rc_time);
        holder.head_text_left = (RoundText) findViewById(result, R.id.head_text_left);
        holder.head_text_right = (RoundText) findViewById(result, R.id.head_text_right);
        holder.message_check = (CheckBox) findViewById(result, R.id.message_check);
        holder.checkboxLayout = (LinearLayout) findViewById(result, R.id.ll_message_check);
        holder.includ_head_left = (RelativeLayout) findViewById(result, R.id.includ_head_left);
        holder.includ_head_right = (RelativeLayout) findViewById(result, R.id.includ_head_right);

        // A fresh row always has the XML's default visibility here, so timeGone has the same value
        // for every row inflated from this layout.
        timeGone = holder.time.getVisibility() == View.GONE;

        result.setTag(holder);
        return result;
    }

    /**
     * Replaces any earlier listener; passing null turns warning taps into no-ops.
     */
    public void setOnItemHandlerListener(OnItemHandlerListener listener) {
        mOnItemHandlerListener = listener;
    }

    /**
     * Replays a click on the given message through its provider, using subView as the target view.
     * Nothing happens if the content class has no provider or no row has been bound yet. The view
     * passed is the last one bound, not necessarily the row showing curUIMessage.
     */
    public void playNextAudioIfNeed(UIMessage curUIMessage, int position) {
        MessageContent content = curUIMessage.getContent();
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(content.getClass());
        if (provider != null && subView != null) {
            provider.onItemClick(subView, position, content, curUIMessage);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void bindView(View viewum, int position, UIMessage data) {
        final ViewHolder holder = (ViewHolder) viewum.getTag();
        // Each early return below skips everything after it, including the checkbox block, so the
        // row keeps the visibility, checkbox and listeners of its previous binding.
        if (RongContext.getInstance() == null) {
            RLog.e("MessageListAdapter", "Message is null !");
            return;
        }

        if (data == null) {
            RLog.e("MessageListAdapter", "Message is null !");
            return;
        }

        if (data.getContent() == null) {
            RLog.e("MessageListAdapter", "Message is null !");
            return;
        }

        // Looked up by the content's concrete class; a content type with no registered provider
        // leaves the row unbound.
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());

        if (provider == null) {
            RLog.e("MessageListAdapter", data.getObjectName() + " message provider not found !");
            return;
        }
        if (holder.contentView == null) {
            return;
        }
        // The container inflates the provider's layout into the content area and provider.bindView
        // fills it. The view it returns (v) is the one that gets the click, long-click and touch
        // listeners, while view is what the provider's onItemClick receives.
        View view = holder.contentView.inflate(provider);

        View v = provider.bindView(view, position, data.getContent(), data);
        // Remembered for playNextAudioIfNeed.
        subView = view;
        // A missing ProviderTag skips all layout, avatar, time and listener work for this row;
        // only the checkbox block at the end still runs.
        final ProviderTag tag = RongContext.getInstance().getMessageProviderTag(data.getContent().getClass());

        if (tag == null) {
            RLog.e("MessageListAdapter", "Can not find ProviderTag for " + data.getObjectName());
        } else {

            // 解析ShowSenderFlag
            Method method;
            Object obj;
            String extra = null;
            // Stays 1 (show the sender) when the content has no getExtra method, the extra is
            // empty or not valid JSON, or it lacks show_sender.
            int showFlag = 1;
            try {
                MessageContent content = data.getContent();
                Class<? extends MessageContent> clazz = content.getClass();
                // Looked up by reflection because getExtra is not declared on MessageContent. A
                // class without it throws NoSuchMethodException, and a non-String result throws
                // ClassCastException; both are caught and leave extra null.
                method = clazz.getMethod("getExtra");
                obj = method.invoke(content);
                extra = (String) obj;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                if (StringUtil.isNotEmpty(extra)) {
                    JSONObject json = new JSONObject(extra);
                    // Example: extra {"show_sender":0} gives showFlag 0, which hides both avatars,
                    // centers the content and, at the end of the method, hides the sender name.
                    // Any value other than 1 centers the content, but only 0 forces the name off.
                    if (json.has("show_sender")) {
                        showFlag = ActivityUtil.getIntegerDataFromJson(json, "show_sender");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the hidden content area is final here. The direction branches below reassign
            // icon, name and include-layout visibility from showPortrait, and the time view is set
            // GONE again after the listeners are bound.
            if (tag.hide()) {
                holder.contentView.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.GONE);
                holder.leftIconView.setVisibility(View.GONE);
                holder.rightIconView.setVisibility(View.GONE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
            }
            // Sent messages are placed on the right with send-status indicators; received messages
            // on the left with an optional sender name.
            if (data.getMessageDirection() == Message.MessageDirection.SEND) {

                // Both text avatars start hidden here; the avatar block further down may swap the
                // image icon for a text avatar.
                if (tag.showPortrait() && showFlag == 1) {
                    //显示右边头像
                    holder.rightIconView.setVisibility(View.VISIBLE);
                    holder.leftIconView.setVisibility(View.GONE);
                    holder.head_text_right.setVisibility(View.GONE);
                    holder.head_text_left.setVisibility(View.GONE);
                } else {
                    holder.leftIconView.setVisibility(View.GONE);
                    holder.rightIconView.setVisibility(View.GONE);
                    holder.head_text_right.setVisibility(View.GONE);
                    holder.head_text_left.setVisibility(View.GONE);
                }

                // centerInHorizontal, or any showFlag other than 1, centers the row and clears the
                // content container's background.
                if (!tag.centerInHorizontal() && showFlag == 1) {
                    setGravity(holder.layout, Gravity.RIGHT);
                    holder.contentView.containerViewRight();
                    holder.nameView.setGravity(Gravity.RIGHT);
                } else {
                    setGravity(holder.layout, Gravity.CENTER);
                    holder.contentView.containerViewCenter();
                    holder.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
                    holder.contentView.setBackgroundColor(Color.TRANSPARENT);
                }
                // Example: a SENDING message whose tag has showProgress false shows neither
                // spinner nor warning. A FAILED one shows the warning unless the tag's showWarning
                // is false, which the check after this chain applies.
                if (data.getSentStatus() == Message.SentStatus.SENDING) {
                    if (tag.showProgress()) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    holder.warning.setVisibility(View.GONE);
                } else if (data.getSentStatus() == Message.SentStatus.FAILED) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.warning.setVisibility(View.VISIBLE);
                } else if (data.getSentStatus() == Message.SentStatus.SENT) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.warning.setVisibility(View.GONE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.warning.setVisibility(View.GONE);
                }

                // A sent message never shows the sender name, whatever the tag or flag says.
                holder.nameView.setVisibility(View.GONE);
                if (!tag.showWarning()) {
                    holder.warning.setVisibility(View.GONE);
                }
                // includ_head_right follows the right icon so its surrounding layout disappears
                // with the portrait; the left include is always hidden for sent messages.
                holder.includ_head_left.setVisibility(View.GONE);
                if (holder.rightIconView.getVisibility() == View.VISIBLE) {
                    holder.includ_head_right.setVisibility(View.VISIBLE);
                } else {
                    holder.includ_head_right.setVisibility(View.GONE);
                }
                holder.includ_head_left.setVisibility(View.GONE);
            } else {
                if (tag.showPortrait() && showFlag == 1) {
                    holder.rightIconView.setVisibility(View.GONE);
                    holder.leftIconView.setVisibility(View.VISIBLE);
                    holder.head_text_right.setVisibility(View.GONE);
                    holder.head_text_left.setVisibility(View.GONE);
                } else {
                    holder.leftIconView.setVisibility(View.GONE);
                    holder.rightIconView.setVisibility(View.GONE);
                    holder.head_text_right.setVisibility(View.GONE);
                    holder.head_text_left.setVisibility(View.GONE);
                }
                if (!tag.centerInHorizontal() && showFlag == 1) {
                    setGravity(holder.layout, Gravity.LEFT);
                    holder.contentView.containerViewLeft();
                    holder.nameView.setGravity(Gravity.LEFT);
                } else {
                    setGravity(holder.layout, Gravity.CENTER);
                    holder.contentView.containerViewCenter();
                    holder.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
                    holder.contentView.setBackgroundColor(Color.TRANSPARENT);
                }
                // Received messages never show a spinner or warning.
                holder.progressBar.setVisibility(View.GONE);
                holder.warning.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.VISIBLE);
                // The name appears only in non-private conversations with portraits enabled. If
                // the sender's user info is not cached, the raw sender id is shown in its place.
                if (data.getConversationType() != Conversation.ConversationType.PRIVATE && tag.showPortrait()) {
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());

                    if (userInfo == null) {
                        holder.nameView.setText(data.getSenderUserId());
                    } else {
                        holder.nameView.setText(userInfo.getName());
                    }
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }

                // Mirrors the left icon visibility just set by the portrait branch above.
                if (holder.leftIconView.getVisibility() == View.VISIBLE) {
                    holder.includ_head_left.setVisibility(View.VISIBLE);
                } else {
                    holder.includ_head_left.setVisibility(View.GONE);
                }

                holder.includ_head_right.setVisibility(View.GONE);
            }

            // Avatar rules: a target id starting with "private_" gets a fixed drawable. Otherwise
            // the cached user info decides. A non-empty portrait URI that is not the literal
            // "default_show_name" is loaded as an image. Anything else shows the text avatar. When
            // the sender id is empty, or the user info of a sent message is not cached, nothing
            // here changes the icon. A received message with uncached user info clears the left
            // icon.
            if (holder.rightIconView.getVisibility() == View.VISIBLE) {
                // Only the side whose image icon the direction branch made visible is processed,
                // so a row never gets both avatars. When showPortrait is off or showFlag is not 1,
                // neither side runs and both avatars stay hidden.
                if (data.getTargetId().startsWith("private_")) {
                    holder.head_text_right.setVisibility(View.GONE);
                    holder.rightIconView.setVisibility(View.VISIBLE);
                    holder.rightIconView.setAvatar(null, R.drawable.mi_liao_right);
                } else if (!TextUtils.isEmpty(data.getSenderUserId())) {
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
                    if (userInfo != null) {
                        if (userInfo.getPortraitUri() != null) {
                            // Both are hidden first; the check below then makes exactly one of
                            // them visible.
                            holder.head_text_right.setVisibility(View.GONE);
                            holder.rightIconView.setVisibility(View.GONE);
                            Uri portraitUri = userInfo.getPortraitUri();
                            String name = userInfo.getName();
                            if (portraitUri == null || !StringUtil.isNotEmpty(portraitUri.toString()) || "default_show_name".equals(portraitUri.toString())) {
                                holder.head_text_right.setVisibility(View.VISIBLE);
                                holder.rightIconView.setVisibility(View.GONE);
                                // Text avatar: default_show_name on a default_show_color
                                // background if that name is set. Otherwise the last two
                                // characters of the name, e.g. "abcde" shows "de"; names of one or
                                // two characters, or empty or null names, are shown as they are.
                                if (StringUtil.isNotEmpty(userInfo.default_show_name)) {
                                    holder.head_text_right.setText(userInfo.default_show_name);
                                    holder.head_text_right.setBackgroundColor(userInfo.default_show_color);
                                } else {
                                    if (StringUtil.isNotEmpty(name) && name.length() > 2) {
                                        String name_sub = name.substring(name.length() - 2, name.length());
                                        holder.head_text_right.setText(name_sub);
                                    } else {
                                        holder.head_text_right.setText(name);
                                    }
                                }
                            } else {
                                //获取到头像优先显示图片
                                holder.head_text_right.setVisibility(View.GONE);
                                holder.rightIconView.setVisibility(View.VISIBLE);
                                holder.rightIconView.setAvatar(userInfo.getPortraitUri().toString(), 0);
                            }

                        } else {
                            holder.head_text_right.setVisibility(View.VISIBLE);
                            holder.rightIconView.setVisibility(View.GONE);
                            String name = userInfo.getName();
                            if (StringUtil.isNotEmpty(userInfo.default_show_name)) {
                                holder.head_text_right.setText(userInfo.default_show_name);
                                holder.head_text_right.setBackgroundColor(userInfo.default_show_color);
                            } else {
                                if (StringUtil.isNotEmpty(name) && name.length() > 2) {
                                    String name_sub = name.substring(name.length() - 2, name.length());
                                    holder.head_text_right.setText(name_sub);
                                } else {
                                    holder.head_text_right.setText(name);
                                }
                            }
                        }
                    }
                }
            } else if (holder.leftIconView.getVisibility() == View.VISIBLE) {
                if (data.getTargetId().startsWith("private_")) {
                    holder.head_text_left.setVisibility(View.GONE);
                    holder.leftIconView.setVisibility(View.VISIBLE);
                    holder.leftIconView.setAvatar(null, R.drawable.mi_liao_left);
                } else if (data.getContent() instanceof ESearchMessage) { // 电子搜索
                    holder.head_text_left.setVisibility(View.GONE);
                    holder.leftIconView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(data.getAutomaticImage())) {
                        GlideUtil.getInstance().load(mContext, holder.leftIconView, data.getAutomaticImage(), R.drawable.e_search);
                    } else {
                        holder.leftIconView.setAvatar(null, R.drawable.e_search);
                    }
                    holder.nameView.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(data.getSenderUserId())) {
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
                    if (userInfo != null) {
                        // Same rules as the right side, applied to leftIconView and
                        // head_text_left.
                        if (userInfo.getPortraitUri() != null) {
                            holder.head_text_left.setVisibility(View.GONE);
                            holder.leftIconView.setVisibility(View.GONE);
                            Uri portraitUri = userInfo.getPortraitUri();
                            String name = userInfo.getName();
                            if (portraitUri == null || !StringUtil.isNotEmpty(portraitUri.toString()) || "default_show_name".equals(portraitUri.toString())) {
                                holder.head_text_left.setVisibility(View.VISIBLE);
                                holder.leftIconView.setVisibility(View.GONE);
                                if (StringUtil.isNotEmpty(userInfo.default_show_name)) {
                                    holder.head_text_left.setText(userInfo.default_show_name);
                                    holder.head_text_left.setBackgroundColor(userInfo.default_show_color);
                                } else {
                                    if (StringUtil.isNotEmpty(name) && name.length() > 2) {
                                        String name_sub = name.substring(name.length() - 2, name.length());
                                        holder.head_text_left.setText(name_sub);
                                    } else {
                                        holder.head_text_left.setText(name);
                                    }
                                }
                            } else {
                                //获取到头像优先显示图片
                                holder.head_text_left.setVisibility(View.GONE);
                                holder.leftIconView.setVisibility(View.VISIBLE);
                                holder.leftIconView.setAvatar(userInfo.getPortraitUri().toString(), 0);
                            }
                        } else {
                            holder.head_text_left.setVisibility(View.VISIBLE);
                            holder.leftIconView.setVisibility(View.GONE);
                            String name = userInfo.getName();
                            if (StringUtil.isNotEmpty(userInfo.default_show_name)) {
                                holder.head_text_left.setText(userInfo.default_show_name);
                                holder.head_text_left.setBackgroundColor(userInfo.default_show_color);
                            } else {
                                if (StringUtil.isNotEmpty(name) && name.length() > 2) {
                                    String name_sub = name.substring(name.length() - 2, name.length());
                                    holder.head_text_left.setText(name_sub);
                                } else {
                                    holder.head_text_left.setText(name);
                                }
                            }
                        }
                    } else {
                        // head_text_left stays hidden from the portrait branch, so only the image
                        // view shows, with no URI and resource 0.
                        holder.leftIconView.setAvatar(null, 0);
                    }
                }
            }

            // Listeners are replaced on every bind because each captures this row's position and
            // UIMessage; a recycled row would otherwise act on the message it showed before.
            bindViewClickEvent(viewum, view, v, position, data);

            if (tag.hide()) {
                holder.time.setVisibility(View.GONE);
            } else {
                if (!timeGone) {
                    //时间显示逻辑
                    long msgSenTime = data.getSentTime();
                    // A sent time of 0 removes the time view rather than formatting the epoch.
                    if (msgSenTime != 0) {
                        String timeText = RongDateUtils.getConversationFormatDate(new Date(msgSenTime));
                        holder.time.setText(timeText);
                        //展示时间  first:判断是否為第一条消息，是的话直接展示
                        //          second:是否与上一条消息相差1分钟，是的话直接展示
                        if (position == 0) {
                            holder.time.setVisibility(View.VISIBLE);
                        } else {
                            long localSenTime = getItem(position - 1).getSentTime();
                            // Strictly more than 60000 ms. With the previous message at 10:00:00,
                            // one at 10:00:59 (59000 ms) or 10:01:00 (60000 ms) gets INVISIBLE,
                            // which keeps the row height, while 10:01:01 (61000 ms) shows its
                            // time. getItem(position - 1) is dereferenced directly, so it must not
                            // be null.
                            if ((msgSenTime - localSenTime) > (1 * 60 * 1000)) {
                                holder.time.setVisibility(View.VISIBLE);
                            } else {
                                holder.time.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        holder.time.setVisibility(View.GONE);
                    }
                }
            }

            // Runs last so it overrides the name visibility set by the received branch; only a
            // show_sender of exactly 0 triggers it.
            if (showFlag == 0 && holder.nameView.getVisibility() == View.VISIBLE) {
                holder.nameView.setVisibility(View.GONE);
            }
        }

        // Runs even when the ProviderTag was missing. The checkbox is non-focusable and
        // non-clickable so taps reach the row and content listeners, which do the toggling. A row
        // outside selection mode, or one whose message may not be selected, has its checked flag
        // cleared.
        if (isShowCheckbox() && allowShowCheckButton(data.getMessage())) {
            holder.checkboxLayout.setVisibility(View.VISIBLE);
            holder.message_check.setFocusable(false);
            holder.message_check.setClickable(false);
            holder.message_check.setChecked(data.isChecked());
        } else {
            holder.checkboxLayout.setVisibility(View.GONE);
            data.setChecked(false);
        }
    }

    /**
     * Changes the existing layout params in place, so the view's parent must be a FrameLayout or
     * the cast throws ClassCastException. No setLayoutParams call is made; the new gravity is used
     * when the row is next laid out.
     */
    private final void setGravity(View v, int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        lp.gravity = gravity;
    }


    /**
     * Walks every item in adapter order, including rows never bound, and collects the underlying
     * Message of each checked UIMessage. An empty list means nothing is selected.
     */
    public List<Message> getCheckedMessage() {
        List<Message> list = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            UIMessage uiMessage = getItem(i);
            boolean checked = uiMessage.isChecked();
            if (checked) {
                list.add(uiMessage.getMessage());
            }
        }
        return list;
    }

    /**
     * 设置是否要显示Message的CheckButton，比如以下类型的Message不可以显示CheckButton:
     * <p>1.没有发送成功的
     * <p>2.通知类等特殊消息
     *
     * @param message : 要查看的Message
     * @return : 是否要显示CheckButton
     */
    protected boolean allowShowCheckButton(Message message) {

        // A null message or null content counts as selectable. Only a FAILED send status or one of
        // the listed notification, shake, real-time location, extension, VoIP and vote content
        // types is excluded.
        if (message != null) {
            MessageContent content = message.getContent();
            if (content != null) {
                if (message.getSentStatus() == Message.SentStatus.FAILED
                        || content instanceof InformationNotificationMessage
                        || content instanceof ShakeMessage
                        || content instanceof RealTimeLocationStartMessage
                        || content instanceof ExtensionMessage
                        || content instanceof RealTimeLocationJoinMessage
                        || content instanceof DiscussionNotificationMessage
                        || content instanceof VoIpMessage
                        || content instanceof VoteInfomationNotifyMessage
                        || content instanceof CommonNotifyMsg)
                    return false;
            }
        }
        return true;
    }

    /**
     * 为item的view设置点击事件
     *
     * @param viewum    相当于是整个Item的View
     * @param view      内容区域的View
     * @param v         provider绑定后返回的View
     * @param position  座标
     * @param data      对应的UIMessage
     */
    private void bindViewClickEvent(View viewum, final View view, final View v, final int position, final UIMessage data) {

        // Lets the listeners update the visible checkbox together with UIMessage.isChecked.
        final ViewHolder holder = (ViewHolder) viewum.getTag();
        // Toggles the message's checked flag and mirrors it on the checkbox. The mode is checked
        // at click time because this listener stays on the whole row view after selection mode
        // ends: the normal branch below does not replace it.
        View.OnClickListener checkboxOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isShowCheckbox()) {
                    boolean checked = !data.isChecked();
                    data.setChecked(checked);
                    holder.message_check.setChecked(checked);
                }
            }
        };
        // The conversation behavior listener gets the click first. Only when it is absent or
        // returns false does the provider's onItemClick run, and it receives the content container
        // view rather than the clicked view.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RongContext.getInstance().getConversationBehaviorListener() != null) {
                    boolean result = RongContext.getInstance().getConversationBehaviorListener().onMessageClick(mContext, v, data);
                    if (!result) {
                        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
                        if (provider != null) {
                            provider.onItemClick(view, position, data.getContent(), data);
                        }
                    }
                } else {
                    IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
                    if (provider != null) {
                        provider.onItemClick(view, position, data.getContent(), data);
                    }
                }
            }
        };

        // Always consumes the long press. Failed messages and rows in selection mode get no
        // action.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean onLongClick(View v) {
                if (data.getMessage().getSentStatus() == Message.SentStatus.FAILED) {
                    return true;
                }

                if (isShowCheckbox()) {
                    return true;
                }

                // Unite-style messages bypass the behavior listener. Only TextMessage content is
                // passed on, to the unite long-click handler, so the provider registered for
                // TextMessage must be a TextMessageItemProvider or the cast throws.
                if (data.isUniteStyle()) {
                    if (data.getContent() instanceof TextMessage) {
                        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate
                                (data.getContent().getClass());
                        if (provider != null) {
                            ((TextMessageItemProvider) provider).uniteMessageItemLongClickListener
                                    (view, position, data.getContent(), data);
                        }
                    }
                    return true;
                }

                // Otherwise the behavior listener goes first, and the provider's onItemLongClick
                // runs only when it returns false.
                if (RongContext.getInstance().getConversationBehaviorListener() != null) {
                    boolean result = RongContext.getInstance().getConversationBehaviorListener().onMessageLongClick(mContext, v, data);
                    if (result) {
                        return true;
                    } else {
                        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
                        if (provider != null) {
                            provider.onItemLongClick(view, position, data.getContent(), data);
                        }
                        return true;

                    }
                } else {
                    IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
                    if (provider != null) {
                        provider.onItemLongClick(view, position, data.getContent(), data);
                    }
                    return true;
                }

            }
        };

        // Portrait taps on ESearchMessage rows do nothing. For other rows, an uncached sender
        // becomes a UserInfo holding only the id, and an empty sender id gives null. If the
        // behavior listener is absent or returns false, the sender's person card opens, which
        // needs mContext to be an Activity.
        View.OnClickListener portraitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.getContent() instanceof ESearchMessage) {
                    return;
                }

                UserInfo userInfo = null;

                if (!TextUtils.isEmpty(data.getSenderUserId())) {
                    userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
                    if (userInfo == null) {
                        userInfo = new UserInfo(data.getSenderUserId(), null, null);
                    }
                }
                if (RongContext.getInstance().getConversationBehaviorListener() != null) {
                    if (!RongContext.getInstance().getConversationBehaviorListener().onUserPortraitClick(mContext, data.getConversationType(), userInfo)) {
                        WeaverUtil.openPersonCard((Activity) mContext, RongContext.getInstance().getCurrentServiceUrl(), data.getSenderUserId(), null);
                    }
                } else {
                    WeaverUtil.openPersonCard((Activity) mContext, RongContext.getInstance().getCurrentServiceUrl(), data.getSenderUserId(), null);
                }

                // Posted after either path, including when the behavior listener handled the tap.
                EventBus.getDefault().post(Event.InputViewEvent.obtain(false));
            }
        };

        // Unite-style rows consume the long press with no action. Without a behavior listener,
        // only a received message in a DISCUSSION conversation mentions the sender. With one, a
        // DISCUSSION message in either direction mentions the sender only when the listener
        // returns false.
        View.OnLongClickListener portraitLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (data.isUniteStyle()) {
                    return true;
                }
                if (RongContext.getInstance().getConversationBehaviorListener() == null) {
                    boolean isGroup = data.getMessageDirection() == Message.MessageDirection.RECEIVE && data.getConversationType().equals(Conversation.ConversationType.DISCUSSION);
                    if (isGroup) {
                        RongMentionManager.getInstance().mentionMember(data.getConversationType(), data.getTargetId(), data.getSenderUserId());
                        return true;
                    }
                    return false;
                }

                UserInfo userInfo = null;
                if (!TextUtils.isEmpty(data.getSenderUserId())) {
                    userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
                    if (userInfo == null) {
                        userInfo = new UserInfo(data.getSenderUserId(), null, null);
                    }
                }
                if (!RongContext.getInstance().getConversationBehaviorListener().onUserPortraitLongClick(mContext, data.getConversationType(), userInfo)) {
                    if (data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                        RongMentionManager.getInstance().mentionMember(data.getConversationType(), data.getTargetId(), data.getSenderUserId());
                        return true;
                    }
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        };

        // In selection mode, consumes ACTION_UP after toggling, so the view's own click handling
        // does not run as well and the state flips once per tap. Other actions, and all touches
        // outside selection mode, fall through to the view's default handling. The listener stays
        // attached to v after selection mode ends, hence the mode check.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowCheckbox() && event.getAction() == MotionEvent.ACTION_UP) {
                    boolean checked = !data.isChecked();
                    data.setChecked(checked);
                    holder.message_check.setChecked(checked);
                    return true;
                }
                return false;
            }
        };

        // Selection handling applies only to messages allowed by allowShowCheckButton; excluded
        // messages keep the normal listeners. This branch does not remove a long-click listener
        // left from an earlier normal binding, which is why longClickListener checks the mode
        // itself.
        if (isShowCheckbox() && allowShowCheckButton(data.getMessage())) {
            v.setOnClickListener(checkboxOnclick);
            viewum.setOnClickListener(checkboxOnclick);
            v.setOnTouchListener(touchListener);
            holder.rightIconView.setOnClickListener(checkboxOnclick);
            holder.leftIconView.setOnClickListener(checkboxOnclick);
            holder.head_text_left.setOnClickListener(checkboxOnclick);
            holder.head_text_right.setOnClickListener(checkboxOnclick);
        } else {
            v.setOnLongClickListener(longClickListener);
            v.setOnClickListener(listener);
            holder.rightIconView.setOnClickListener(portraitListener);
            holder.leftIconView.setOnClickListener(portraitListener);

            holder.rightIconView.setOnLongClickListener(portraitLongClickListener);
            holder.leftIconView.setOnLongClickListener(portraitLongClickListener);

            holder.head_text_left.setOnClickListener(portraitListener);
            holder.head_text_right.setOnClickListener(portraitListener);
            holder.head_text_left.setOnLongClickListener(portraitLongClickListener);
            holder.head_text_right.setOnLongClickListener(portraitLongClickListener);
        }

        // Attached in both modes; forwards the row position and message to mOnItemHandlerListener
        // when one is set.
        holder.warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemHandlerListener != null) {
                    mOnItemHandlerListener.onWarningViewClick(position, data, v);
                }
            }
        });
    }

    /**
     * Callback for taps on the warning icon shown on sent messages whose status is FAILED;
     * register it with setOnItemHandlerListener.
     */
    public interface OnItemHandlerListener {
        void onWarningViewClick(int position, Message data, View v);
    }
}
