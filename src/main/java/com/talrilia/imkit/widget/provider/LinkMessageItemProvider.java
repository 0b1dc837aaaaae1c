/*
 * Shows link messages as a card whose title, description and thumbnail come from the JSON in the
 * message's extra field. A tap opens the "url" from that JSON in a web-view activity. A long press
 * offers a single delete item, which removes the message by the "udid" that MessageUtils derives
 * from its content. newView builds a ViewHolder and stores it as the view's tag, and bindView
 * reads that tag back, so bindView needs views made by newView.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.ArraysDialogFragment;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.message.LinkMessage;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * The annotation ties this provider to LinkMessage content, so the kit uses it for every item of
 * that type.
 */
@ProviderTag(messageContent = LinkMessage.class)
public class LinkMessageItemProvider extends IContainerItemProvider.MessageProvider<LinkMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // The layout is inflated with a null parent, so the XML root's layout params are not
        // resolved against group.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_rich_content_message, null);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.title = (TextView) view.findViewById(R.id.rc_title);
        viewHolder.content = (TextView) view.findViewById(R.id.rc_content);
        viewHolder.img = (AsyncImageView) view.findViewById(R.id.rc_img);
        viewHolder.mLayout = (RelativeLayout) view.findViewById(R.id.rc_layout);
        // bindView casts getTag() straight to ViewHolder, so a view not built here would fail with
        // ClassCastException.
        view.setTag(viewHolder);

        return view;
    }


    @Override
    public void onItemClick(View view, int position, final LinkMessage content, UIMessage message) {
        String extraData = content.getExtra();

        try {
            // A null or non-JSON extra makes the constructor throw; the catch below then swallows
            // it and no activity starts.
            JSONObject data = new JSONObject(extraData);
            String url = ActivityUtil.getDataFromJson(data, "url");

            // This is an implicit intent matched by action string, and the url travels under the
            // "url" extra. If no activity handles the action, startActivity throws and the catch
            // absorbs it.
            Intent intent = new Intent("io.rong.imkit.intent.action.webview");
            intent.putExtra("url", url);
            view.getContext().startActivity(intent);
        } catch (Exception co) {
            co.printStackTrace();
        }

    }


    @Override
    public void onItemLongClick(View view, int position, final LinkMessage content, final UIMessage message) {
        // When no user info is found in either place, the dialog is shown with a null title.
        String title = null;
        UserInfo userInfo = message.getUserInfo();
        if (userInfo == null) { // 先去拿存在message里面的userinfo，再去 RongUserInfoManager 里面拿
            userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        }

        if (userInfo != null) {
            title = userInfo.getName();
        }

        // The dialog has exactly one item, so index 0 is delete. The cast in show() needs the
        // view's context to be a FragmentActivity, or it throws ClassCastException.
        ArraysDialogFragment.newInstance(title,
                new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)})
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(@SuppressWarnings("unused") DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Deletion is keyed by this content-derived udid, not the local
                            // message id, and nothing is deleted when it is empty.
                            String msgUdid = MessageUtils.getMessageUdid(message.getContent());
                            if (StringUtil.isNotEmpty(msgUdid)) {
                                // The message is removed from the local store first. Then a
                                // "delmsg" operation with the same udid is sent to the
                                // conversation's target.
                                RongIM.getInstance().deleteMessages(message.getTargetId(),new String[]{msgUdid}, null);
                                MessageUtils.sendConversationOperation(message.getTargetId(), "delmsg", msgUdid);
                            }


                        }
                    }
                }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
    }

    @Override
    public View bindView(View view, int position, LinkMessage content, UIMessage message) {

        ViewHolder holder = (ViewHolder) view.getTag();
        String title = null;
        String desc = null;
        String imgurl = null;
        String url = null;

        // If parsing fails, all four fields stay null, and setText(null) shows empty text.
        try {
            JSONObject data = new JSONObject(content.getExtra());
            title = ActivityUtil.getDataFromJson(data, "title");
            url = ActivityUtil.getDataFromJson(data, "url");
            desc = ActivityUtil.getDataFromJson(data, "description");
            imgurl = ActivityUtil.getDataFromJson(data, "imageurl");

        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.title.setText(title);
        holder.content.setText(desc);
        int placeHolder = R.drawable.share_link_img;
        holder.img.setAvatar(imgurl, placeHolder);
        // Sent messages get rc_ic_bubble_no_right; every other direction gets
        // rc_ic_bubble_no_left.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
        } else {
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
        }

        return view;
    }

    @Override
    public Spannable getContentSummary(LinkMessage data) {
        // The conversation-list summary is always the fixed text [链接], whatever the message holds.
        return new SpannableString("[链接]");
    }

    /**
     * Caches the four child views so that binding does not repeat findViewById on each scroll.
     */
    class ViewHolder {
        TextView title;
        TextView content;
        AsyncImageView img;
        RelativeLayout mLayout;

    }
}
