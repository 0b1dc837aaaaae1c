/*
 * Renders a merged chat-record message as a bubble with a title, up to three summary lines and a
 * read-status label, and handles its taps. newView inflates the layout, caches the child views in
 * a ViewHolder tag and stores the Context that every later method relies on. bindView parses the
 * message's JSON extra each time a row is shown, taking a summary array for the lines and a msg_id
 * for read status. A tap opens the merged conversation through a URI carrying the extra's
 * uniteMsgId, a tap on the read status opens read details for discussions, and a long press lists
 * the registered actions by priority.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.activity.UniteMessageConversationActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.UniteMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = UniteMessage.class)
public class UniteMessageItemProvider extends IContainerItemProvider.MessageProvider<UniteMessage> {

    /**
     * Must run before any other method here, because it is the only place the context field is
     * set; the holder tag lets bindView reach the child views without repeated lookups.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.rc_unite_message,null);
        ViewHolder holder = new ViewHolder();
        holder.unite_parent= (LinearLayout)view.findViewById(R.id.unite_parent);
        holder.tv_title = (TextView)view.findViewById(R.id.tv_title);
        holder.tv_message1 = (TextView)view.findViewById(R.id.tv_message1);
        holder.tv_message2 = (TextView)view.findViewById(R.id.tv_message2);
        holder.tv_message3 = (TextView)view.findViewById(R.id.tv_message3);
        holder.tv_readstatus = (TextView)view.findViewById(R.id.tv_readstatus);
        holder.tv_tip = (TextView)view.findViewById(R.id.tv_tip);
        view.setTag(holder);
        return view;
    }

    /**
     * Shared by bindView, the click handlers and getContentSummary; holds whichever Context last
     * inflated a row.
     */
    private Context context;

    /**
     * The extra is expected to be JSON whose "summary" value is itself a JSON array string of
     * objects with an "item" key, plus a "msg_id" key.
     */
    @Override
    public View bindView(View view, int i, UniteMessage uniteMessage, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String strExtra = uniteMessage.getExtra();
        String strContent = uniteMessage.getContent();
        JSONArray summaryArray = null;
        String strMsgId = null;
        try{
            JSONObject jsonObject = new JSONObject(strExtra);
            String strSummary = MessageUtils.getDataFromJson(jsonObject,"summary");
            // msg_id is read before the summary array is parsed, so a malformed summary still
            // leaves the id available for read status; only a bad outer JSON leaves it null.
            strMsgId=MessageUtils.getDataFromJson(jsonObject,"msg_id");
            summaryArray = new JSONArray(strSummary);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The tip label is set on every bind, whether or not the extra parsed.
        viewHolder.tv_tip.setText(LanguageUtil.getText(context,"chat_record"));
        // Lines are shown only when there is at least one entry. Lengths of 1, 2, and 3 or
        // more show one, two and three lines. Entries past the third are parsed but never
        // displayed.
        if(summaryArray != null && summaryArray.length()>0){
            //只显示3行数据
            if(summaryArray.length() == 1){
                viewHolder.tv_message1.setVisibility(View.VISIBLE);
                viewHolder.tv_message2.setVisibility(View.GONE);
                viewHolder.tv_message3.setVisibility(View.GONE);
            }else if(summaryArray.length() == 2){
                viewHolder.tv_message1.setVisibility(View.VISIBLE);
                viewHolder.tv_message2.setVisibility(View.VISIBLE);
                viewHolder.tv_message3.setVisibility(View.GONE);
            }else{
                viewHolder.tv_message1.setVisibility(View.VISIBLE);
                viewHolder.tv_message2.setVisibility(View.VISIBLE);
                viewHolder.tv_message3.setVisibility(View.VISIBLE);
            }
            // Each entry is parsed in its own try, so one bad entry is logged and skipped without
            // stopping the rest.
            for(int j=0;j<summaryArray.length();j++){
                try{
                    JSONObject data = summaryArray.getJSONObject(j);
                    String item  = MessageUtils.getDataFromJson(data,"item");

                    if(j<3){
                        if(j == 0){
                            viewHolder.tv_message1.setText(item);
                        }else if(j == 1){
                            viewHolder.tv_message2.setText(item);
                        }else if(j == 2){
                            viewHolder.tv_message3.setText(item);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            //设置title
            viewHolder.tv_title.setText(strContent);
        }else{
            // Covers both a failed parse (summaryArray null) and an empty array; only the title
            // remains visible.
            viewHolder.tv_title.setText(strContent);
            viewHolder.tv_message1.setVisibility(View.GONE);
            viewHolder.tv_message2.setVisibility(View.GONE);
            viewHolder.tv_message3.setVisibility(View.GONE);
        }
        // Sent messages use the right bubble and received ones the left, so a recycled view always
        // gets its bubble reset here.
        if (uiMessage.getMessageDirection()== Message.MessageDirection.SEND){
            viewHolder.tv_readstatus.setVisibility(View.VISIBLE);
            viewHolder.unite_parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            // The label stays visible only for a sent, non-unite-style message; any other status
            // hides it again, so the VISIBLE set just above never survives alone.
            if(uiMessage.getSentStatus()== Message.SentStatus.SENT && !uiMessage.getMessage().isUniteStyle()){
                viewHolder.tv_readstatus.setVisibility(View.VISIBLE);
                MessageUtils.setSendMsgReadStatus(context, viewHolder.tv_readstatus, strMsgId, uiMessage, uniteMessage.getExtra(),uniteMessage);
            }else{
                viewHolder.tv_readstatus.setVisibility(View.GONE);
            }
        }else{
            viewHolder.tv_readstatus.setVisibility(View.GONE);
            viewHolder.unite_parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            // Received messages never show the label, but their read state is still checked unless
            // the message is unite-style.
            if(!uiMessage.getMessage().isUniteStyle()){
                MessageUtils.checkReciveMsgReadStatus(strMsgId,uiMessage,uniteMessage);
            }
        }
        // strMsgId is assigned inside a try, so it is not effectively final; this copy lets the
        // anonymous listener capture it.
        final String finalMsgId = strMsgId;
        // Replaced on each bind, so a recycled view's click always refers to the message currently
        // bound.
        viewHolder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReadStatusClick(finalMsgId,uiMessage);
            }
        });
        return viewHolder.unite_parent;
    }

    /**
     * Only discussion conversations open the read-detail screen; any other type makes the tap do
     * nothing.
     */
    public void onReadStatusClick(String strMsgId,UIMessage uiMessage){
        if(uiMessage.getConversationType()== Conversation.ConversationType.DISCUSSION){
            Intent intent = new Intent();
            try{
                intent.putExtra("Msg_Only_UUID",strMsgId);
                intent.putExtra("targetId",uiMessage.getTargetId());
                intent.setClass(context,MsgReadDetailActivity.class);
                context.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public Spannable getContentSummary(UniteMessage uniteMessage) {
        // The localized text falls back to the string resource when the lookup is empty, then is
        // wrapped in brackets; a lookup of "X" gives "[X]".
        String summary = LanguageUtil.getText(context,"chat_record");
        if(StringUtil.isEmpty(summary)){
            summary = context.getString(R.string.chat_record);
        }
        summary = "["+summary+"]";
        return new SpannableString(summary);
    }

    @Override
    public void onItemClick(View view, int i, UniteMessage uniteMessage, UIMessage uiMessage) {
        // Stays null if the extra is not valid JSON, and that null is still passed as the query
        // value.
        String uniteMesageId = null;
        try{
            String strExtra = uniteMessage.getExtra();
            JSONObject jsonObject = new JSONObject(strExtra);
            uniteMesageId = MessageUtils.getDataFromJson(jsonObject,"uniteMsgId");
        }catch (Exception e){
            e.printStackTrace();
        }

        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName)
                .buildUpon();
        builder.appendPath("uniteconversation")
                .appendQueryParameter("title", uniteMessage.getContent())
                .appendQueryParameter("uniteMsgId",uniteMesageId).build();

        Intent intent = new Intent(context, UniteMessageConversationActivity.class);
        intent.setData(builder.build());
        context.startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int i, UniteMessage uniteMessage, UIMessage uiMessage) {
        final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(uiMessage);
        // Sorts in descending priority: priorities 5 and 1 compare as 1 - 5 = -4, so the 5 comes
        // first.
        Collections.sort(messageItemLongClickActions, new Comparator<MessageItemLongClickAction>() {
            @Override
            public int compare(MessageItemLongClickAction o1, MessageItemLongClickAction o2) {
                return o2.priority - o1.priority;
            }
        });
        // Titles are collected in the sorted order, so a dialog index maps straight back to the
        // same position in the action list.
        List<String> titles = new ArrayList<>();
        for (MessageItemLongClickAction action :
                messageItemLongClickActions) {
            titles.add(action.getTitle(context));
        }
        OptionsPopupDialog.newInstance(context, titles.toArray(new String[titles.size()])).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // which is the index of the tapped title and selects the action at that position.
                messageItemLongClickActions.get(which).listener.onMessageItemLongClick(context, view, uiMessage);
            }
        }).show();
    }

    /**
     * Caches the views found in newView; the three message lines map to summary entries 0, 1 and
     * 2.
     */
    private static class ViewHolder{
        LinearLayout unite_parent;
        TextView tv_title;
        TextView tv_message1;
        TextView tv_message2;
        TextView tv_message3;
        TextView tv_readstatus;

        TextView tv_tip;
    }
}
