/*
 * Renders information-notification messages as centred text rows in a chat list. newView inflates
 * a row, caches its TextView in a ViewHolder set as the view tag, and stores the inflating
 * context. bindView reads the current user ids from shared preferences and parses the message's
 * extra JSON to choose the shown text. A red-packet-opened notice is rewritten from the viewer's
 * side. A withdraw notice shows a clickable re-edit link while the shared withdrawCache still
 * holds its text. Anything else shows the raw message. bindView depends on the tag and context set
 * by newView, so rows must come from newView.
 */
package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.InformationNotificationMessage;

import java.util.Map;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = InformationNotificationMessage.class, showPortrait = false,
        centerInHorizontal = true, showSummaryWithName = false, showProgress = false, showWarning = false)
public class InfoNotificationMsgItemProvider extends IContainerItemProvider.MessageProvider<InformationNotificationMessage> {
    /**
     * Set in newView and read by the LanguageUtil lookups in bindView; holds whichever context
     * inflated a row last.
     */
    private Context context;

    /**
     * Stored as the row's tag so bindView can reach the TextView without calling findViewById.
     */
    class ViewHolder {
        TextView contentTextView;
    }

    @Override
    public View bindView(final View v, int position, InformationNotificationMessage content, final UIMessage message) {

        // Cast of the tag set in newView; a view not created there has no holder.
        ViewHolder holder = (ViewHolder) v.getTag();
        SharedPreferences sharedPreferences = RongContext.getInstance().sharedPreferences;
        // The stored user id may carry a "|" suffix, so the sender and opener checks below compare
        // it both bare and with the ryudid appended.
        String userid = sharedPreferences.getString("current_msg_userId", "");
        String ryudid = sharedPreferences.getString("ryudid", "");
        // With a null content or an empty message the row's text is left as it was.
        if (content != null && !TextUtils.isEmpty(content.getMessage())) {

            try {
                // A malformed extra string throws, and the catch below falls back to the raw
                // message.
                JSONObject jsonObject = new JSONObject(content.getExtra());
                String notiType = ActivityUtil.getDataFromJson(jsonObject, "notiType");
                if (StringUtil.isNotEmpty(notiType) && notiType.equals("noti_openredpacket")) {
                    String opener = ActivityUtil.getDataFromJson(jsonObject, "opener");
                    String sender = ActivityUtil.getDataFromJson(jsonObject, "sender");
                    // The current user counts as sender if the sender field equals the stored user
                    // id, bare or with a "|" suffix on either side.
                    if (!TextUtils.isEmpty(userid) && (sender.equalsIgnoreCase(userid)
                            || (sender + "|" + ryudid).equalsIgnoreCase(userid)
                            || sender.startsWith(userid + "|"))) {
                        // Example: with userid "u1|d9" and ryudid "d9", an opener of "u1" gives
                        // "u1|d9", which matches, so the text reads "you claimed X's red packet";
                        // otherwise it reads "X claimed your red packet".
                        if ((opener + "|" + ryudid).equalsIgnoreCase(userid)
                                || opener.equalsIgnoreCase(userid)) {
                            holder.contentTextView.setText("你领取了" + MessageUtils.getUserNameFromRongUserInfoCache(opener) + "的红包");
                        } else {
                            holder.contentTextView.setText(MessageUtils.getUserNameFromRongUserInfoCache(opener) + "领取了你的红包");
                        }
                    } else {
                        // Viewers who did not send the packet see the message unchanged.
                        holder.contentTextView.setText(content.getMessage());
                    }
                } else if (jsonObject.has("withdrawId")) {
                    final String withdrawId = ActivityUtil.getDataFromJson(jsonObject, "withdrawId");
                    // withdrawCache maps a withdraw id to entries of caching time in milliseconds
                    // and withdrawn text.
                    if (RongContext.getInstance().withdrawCache.containsKey(withdrawId)) {
                        // Each entry sets the text again, so with several entries the last one
                        // iterated decides what is shown.
                        for (Map.Entry<Long, String> entry : RongContext.getInstance().withdrawCache.get(withdrawId).entrySet()) {
                            long currentTime = entry.getKey();
                            final String cacheContent = entry.getValue();
                            long interval = System.currentTimeMillis() - currentTime;
                            // A withdrawn message can be re-edited for two minutes
                            if (interval < 120000) {
                                String txt = content.getMessage() + "  ";
                                String txtRecall = LanguageUtil.getText(context, "re_edit");
                                txt += txtRecall;
                                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                                // The span starts after the message and its two spaces, so only
                                // the re-edit label is clickable; for message "abc" it runs from 5
                                // to the end.
                                int start = content.getMessage().length() + 2;
                                int end = txt.length();
                                spannableString.append(txt);
                                spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        // The cast assumes the primary input provider is a
                                        // TextInputProvider; the click puts the withdrawn text
                                        // back into its edit box.
                                        TextInputProvider provider = (TextInputProvider) RongContext.getInstance().getPrimaryInputProvider();
                                        provider.setEditTextContent(cacheContent);

                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        // Keeps the link text free of underline; the colour comes
                                        // from the span added below.
                                        ds.setUnderlineText(false);
                                    }
                                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                holder.contentTextView.setText(spannableString);
                                // The text is set again after this colour span is added, so the
                                // shown text carries both spans.
                                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4385bf")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // ClickableSpan receives clicks only through a LinkMovementMethod.
                                holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                holder.contentTextView.setText(spannableString);
                                // Fires when the two-minute window ends; for example, an interval
                                // of 30000 gives a delay of 90000.
                                holder.contentTextView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dropping the cache entry makes the next bind take the
                                        // no-cache branch, with no link.
                                        RongContext.getInstance().withdrawCache.remove(withdrawId);
                                        // The refresh event is posted only while the row's
                                        // activity is still alive.
                                        if (v.getContext() != null && v.getContext() instanceof Activity && !ActivityUtil.isActivityDestory((Activity) v.getContext())) {
                                            RongContext.getInstance().getEventBus().post(new Event.refreshWithDrawInfomationEvent(withdrawId));
                                        }
                                    }
                                }, 120000 - interval);
                            } else {
                                // Once the window has passed, the plain message is shown with no
                                // link.
                                holder.contentTextView.setText(content.getMessage());
                            }
                        }

                    } else {
                        String contentMessage = content.getMessage();
                        if (StringUtil.isNotEmpty(contentMessage)) {
                            // A withdraw notice that starts with the localised "someone withdrew"
                            // text, with or without a leading space, gets the sender's cached name
                            // put in front of it.
                            if (contentMessage.startsWith(" " + LanguageUtil.getText(context, "someone_withdrew_message")) || contentMessage.startsWith(LanguageUtil.getText(context, "someone_withdrew_message"))) {
                                holder.contentTextView.setText(MessageUtils.getUserNameFromRongUserInfoCache(message.getSenderUserId()) + content.getMessage());
                            } else {
                                holder.contentTextView.setText(contentMessage);
                            }
                        } else {
                            holder.contentTextView.setText(contentMessage);
                        }
                    }
                } else {
                    holder.contentTextView.setText(content.getMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
                holder.contentTextView.setText(content.getMessage());
            }
        }

        return v;
    }

    @Override
    public Spannable getContentSummary(InformationNotificationMessage data) {

        // Returns null for an absent or empty message, so no preview text is produced.
        if (data != null && !TextUtils.isEmpty(data.getMessage())) {
            return new SpannableString(data.getMessage());
        }

        return null;
    }

    /**
     * Row clicks do nothing; clicks on the re-edit link are handled by its span.
     */
    @Override
    public void onItemClick(View view, int position, InformationNotificationMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, InformationNotificationMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        // Inflated with no parent.
        View result = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);

        ViewHolder holder = new ViewHolder();
        holder.contentTextView = (TextView) result.findViewById(R.id.rc_msg);
        // Set on every new row so that clickable spans added in bindView respond to touches.
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        result.setTag(holder);
        return result;
    }
}
