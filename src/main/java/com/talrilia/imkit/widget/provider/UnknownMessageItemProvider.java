/*
 * Shows any message of the unknown content type as one fixed localized text, ignoring the content
 * itself, with click and long-press doing nothing. The ProviderTag sets the centering, portrait
 * and warning flags for these rows.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

import weaver.fw.com.weaverlibrary.R;

/**
 * 未知消息的 Provider
 */
@ProviderTag(messageContent= UnknownMessage.class,centerInHorizontal = true,showPortrait = false,showWarning = false)
public class UnknownMessageItemProvider extends IContainerItemProvider.MessageProvider<MessageContent> {

    @Override
    public View bindView(View v, int position, MessageContent content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The text comes only from the string resource, so every unknown message looks the same.
        holder.contentTextView.setText(R.string.rc_message_unknown);
        return v;
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        // Reads the resource through RongContext instead of a stored Context, because this
        // provider keeps none.
        return new SpannableString(RongContext.getInstance().getResources().getString(R.string.rc_message_unknown));
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message,null);
        ViewHolder holder = new ViewHolder();
        holder.contentTextView = (TextView) view.findViewById(R.id.rc_msg);
        // Lets any links in the shown text react to taps.
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        view.setTag(holder);
        return view;
    }

    class ViewHolder {
        TextView contentTextView;
    }
}
