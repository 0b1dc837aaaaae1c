/*
 * Shows location messages as a bubble with a thumbnail decoded from the message's local image URI,
 * the POI text, and a read-status label on sent messages. A tap opens WeaverLocationActivity at
 * the message's coordinates. A long press lists the registered long-click actions by descending
 * priority, and tapping the read label opens MsgReadDetailActivity for discussion conversations.
 * newView saves its context in a field that every click handler uses, so handlers depend on
 * newView having run. bindView reads "msg_id" from the JSON extra and compares stored preference
 * ids, and from these it decides whether an enclosing item view and the read label are shown.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.activity.WeaverLocationActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.LocationMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = LocationMessage.class)
public class LocationMessageItemProvider extends IContainerItemProvider.MessageProvider<LocationMessage> {


    /**
     * Holds the context from the latest newView call; onItemClick, onItemLongClick and
     * onReadStatusClick all start activities or dialogs with it.
     */
    private Context context;

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.new_location_layout, null);
        ViewHolder holder = new ViewHolder();
        holder.img = (AsyncImageView) view.findViewById(R.id.rc_img);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        holder.title = (TextView) view.findViewById(R.id.rc_content);
        holder.mLayout = (FrameLayout) view.findViewById(R.id.rc_layout);
        view.setTag(holder);
        return view;
    }


    @Override
    public void onItemClick(View v, int position, LocationMessage data, UIMessage message) {

        Intent intent = new  Intent(context, WeaverLocationActivity.class);
        // The location_module flag goes along with lat, lng and poi, so the activity gets this
        // message's coordinates.
        intent.putExtra("location_module",true);
        intent.putExtra("mlat", data.getLat());
        intent.putExtra("mlng", data.getLng());
        intent.putExtra("poi", data.getPoi());
        context.startActivity(intent);

    }



	@Override
    public void onItemLongClick(final View view, int position,LocationMessage content,final UIMessage message) {
        final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);
        // The list is sorted in place in descending priority, so an action with priority 5 comes
        // before one with priority 1.
        Collections.sort(messageItemLongClickActions, new Comparator<MessageItemLongClickAction>() {
            @Override
            public int compare(MessageItemLongClickAction o1, MessageItemLongClickAction o2) {
                return o2.priority - o1.priority;
            }
        });

        // Titles are added in sorted order, so the popup index "which" picks the matching action
        // from the same list.
        List<String> items = new ArrayList<>();
        for (MessageItemLongClickAction action : messageItemLongClickActions) {
            items.add(action.getTitle(context));
        }

        OptionsPopupDialog.newInstance(context, items.toArray(new String[items.size()]))
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        messageItemLongClickActions.get(which).listener.onMessageItemLongClick(context, view, message);
                    }
                })
                .show();

    }

    public void onReadStatusClick(String udid, UIMessage message){

        // Only discussion conversations open the detail screen; for any other type, the tap does
        // nothing.
        if(message.getConversationType() == Conversation.ConversationType.DISCUSSION){
            Intent readstatusIntent = new Intent();
            try {
                //传递消息的uuid和targetId
                readstatusIntent.putExtra("Msg_Only_UUID",udid);
                readstatusIntent.putExtra("targetId", message.getTargetId());
                readstatusIntent.setClass(this.context,MsgReadDetailActivity.class);
                context.startActivity(readstatusIntent);
            } catch(Exception e){
                e.printStackTrace();

            }
        }
    }



    @Override
    public View bindView(View v, int position, final LocationMessage content, final UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        Uri thumUri = content.getImgUri();

        // The thumbnail is set only when the URI is non-null and decoding succeeds; otherwise img
        // keeps what it already showed.
        if (thumUri != null) {
            Bitmap bitmap = getBitmap(thumUri);
            if(bitmap !=null){
                holder.img.setImageBitmap(bitmap);
            }
        }

        String targetId = message.getTargetId();

        // Copies the title's current params so that the gravity can be changed per direction
        // below.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(holder.title.getLayoutParams());
        holder.title.setText(content.getPoi());

        String currentid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        // Both preferences default to "" when absent. The stored current_msg_userId drives the
        // visibility rules below.
        String current_msguserid = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");

        View view = null;
        String udid = null;
        try{
            // The ancestor four levels above v is taken before the JSON parse, so a bad extra
            // still leaves view set but udid null.
            view = (View)v.getParent().getParent().getParent().getParent();
            //这边获取消息的唯一id 并判断是否显示 已读未读 的状态
            JSONObject linkObj = new JSONObject(content.getExtra());
            udid = ActivityUtil.getDataFromJson(linkObj, "msg_id");

        } catch(Exception e){
            e.printStackTrace();
        }

        if (message.getMessageDirection() == Message.MessageDirection.SEND) {

            holder.tv_readstatus.setVisibility(View.VISIBLE);
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);


            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            // Without this gravity, the title would stretch to fill the whole flow layout.
            holder.title.setLayoutParams(params);//防止流布局延展到全部

            view.setVisibility(View.VISIBLE);//自己发出去的消息


            // The case-insensitive match with the stored id hides the read label for this target.
            if (targetId.equalsIgnoreCase(current_msguserid)) {
                holder.tv_readstatus.setVisibility(View.GONE);
            } else {

                // Read status is shown only once the message is SENT and not in unite style;
                // MessageUtils then fills the label from udid and the extra.
                if(message.getSentStatus() == Message.SentStatus.SENT && !message.isUniteStyle()){
                    holder.tv_readstatus.setVisibility(View.VISIBLE);
                    MessageUtils.setSendMsgReadStatus(context,holder.tv_readstatus,udid,message,content.getExtra(),content);
                } else{
                    holder.tv_readstatus.setVisibility(View.GONE);
                }
            }
        } else {


            holder.tv_readstatus.setVisibility(View.GONE);
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);



            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            holder.title.setLayoutParams(params);//防止流布局延展到全部

            // The ancestor is hidden first; the check below decides whether it is shown again.
            view.setVisibility(View.GONE);//接受到的消息

            // A received, non-unite-style message whose sender matches the stored
            // current_msg_userId keeps the ancestor hidden, and null is returned instead of a
            // view.
            if(current_msguserid.equals(message.getSenderUserId()) && !message.isUniteStyle()){
                view.setVisibility(View.GONE);
                return null;
            } else{
                view.setVisibility(View.VISIBLE);
                if(!message.isUniteStyle()){

                    MessageUtils.checkReciveMsgReadStatus(udid,message,content);

                }

            }
        }

        // Copied into a final local so that the listener can capture it; it may still be null.
        final String finalUuid = udid;
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadStatusClick(finalUuid,message);
            }
        });
        // The bubble layout is returned, not v itself.
        return holder.mLayout;
    }



    @Override
    public Spannable getContentSummary(LocationMessage data) {
        return new SpannableString(LanguageUtil.getText(RongContext.getInstance(), "rc_message_content_location"));
    }


    /**
     * Decodes the whole file at the URI's path with a fresh default Options. Any decode failure or
     * exception gives null.
     */
    private Bitmap getBitmap(Uri uri){
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        } catch(Exception e){
            e.printStackTrace();
        }

        return bitmap;
    }


    class ViewHolder {
        TextView title;
        TextView tv_readstatus;
        AsyncImageView img;
        FrameLayout mLayout;
    }

}
