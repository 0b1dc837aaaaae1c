package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.imkit.AudioPlayManager;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.VoiceMessage;

import org.json.JSONObject;

import io.rong.imlib.model.Message;
import weaver.fw.com.util.LanguageUtil;

/**
 * 语音消息气泡: 显示时长, 收到而未听过的语音带红点. 点击播放, 再点停止; 播放后标记为已听.
 */
@ProviderTag(messageContent = VoiceMessage.class)
public class VoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<VoiceMessage> {

    public static class ViewHolder {
        public TextView duration;
        public View unread;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ViewHolder holder = new ViewHolder();
        holder.duration = new TextView(context);
        holder.duration.setTextColor(Color.parseColor("#333333"));
        holder.duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        holder.duration.setGravity(Gravity.CENTER_VERTICAL);
        holder.duration.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        bubble.setCornerRadius(dp(context, 6));
        holder.duration.setBackgroundDrawable(bubble);
        layout.addView(holder.duration, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.unread = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#F43530"));
        holder.unread.setBackgroundDrawable(dot);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(context, 8), dp(context, 8));
        dotParams.leftMargin = dp(context, 6);
        layout.addView(holder.unread, dotParams);
        layout.setTag(holder);
        return layout;
    }

    /**
     * 语音时长(秒), 取自消息内容中的 duration.
     */
    private static int getDuration(VoiceMessage content) {
        try {
            return new JSONObject(new String(content.encode(), "UTF-8")).optInt("duration");
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public View bindView(View v, int position, VoiceMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        int duration = getDuration(content);
        // The bubble grows with the length, so longer messages look longer.
        holder.duration.setMinWidth(dp(v.getContext(), 60 + Math.min(duration, 60) * 2));
        boolean playing = content.getUri() != null && content.getUri().equals(AudioPlayManager.getInstance().getPlayingUri());
        holder.duration.setText((playing ? "\u25A0 " : "\u25B6 ") + duration + "\u2033");
        boolean received = message.getMessageDirection() == Message.MessageDirection.RECEIVE;
        holder.unread.setVisibility(received && !message.getReceivedStatus().isListened() ? View.VISIBLE : View.GONE);
        return v;
    }

    /** 长按菜单（转文字、转发等）, 同图片消息. */
    @Override
    public void onItemLongClick(View view, int position, VoiceMessage content, UIMessage message) {
        ImageMessageItemProvider.showLongClickActions(view, message);
    }

    @Override
    public Spannable getContentSummary(VoiceMessage data) {
        return new SpannableString("[" + LanguageUtil.getText(RongContext.getInstance(), "voice") + "]");
    }

    @Override
    public void onItemClick(View view, int position, VoiceMessage content, UIMessage message) {
        Uri uri = content.getUri();
        if (uri == null) {
            return;
        }
        AudioPlayManager manager = AudioPlayManager.getInstance();
        if (uri.equals(manager.getPlayingUri())) {
            manager.stopPlay();
        } else {
            manager.startPlay(view.getContext(), uri);
        }
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && !message.getReceivedStatus().isListened()) {
            message.getReceivedStatus().setListened();
            String msgId = null;
            try {
                msgId = new JSONObject(content.getExtra()).optString("msg_id", null);
            } catch (Exception e) {
                // No extra: the local id alone identifies the message.
            }
            RongIM.getInstance().setMessageReceivedStatus(message.getMessageId(), message.getReceivedStatus(), message.getMessageDirection(), msgId, null);
            RongContext.getInstance().getEventBus().post(new Event.MessageListenedEvent(message.getConversationType(), message.getTargetId(), message.getMessageId()));
        }
        bindView(view, position, content, message);
    }
}
