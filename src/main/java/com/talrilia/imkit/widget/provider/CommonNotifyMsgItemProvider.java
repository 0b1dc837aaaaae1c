/*
 * Renders a "ding" notification message in a chat list and handles the taps on it. Its text and
 * receiver list come from the content JSON under para.ding, and the message id comes from the
 * extra JSON's msg_id. A received message looks up the current user's receiver entry and offers a
 * confirm tap; a success from MessageUtils.setDingSureMethod rewrites the message JSON and hands
 * the database update to a background task. A sent message shows how many receivers have not
 * confirmed, and a tap opens a confirmation detail screen. The context captured in newView is
 * reused by every later callback, so newView must run before the others.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.activity.ShowLargeContentActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.ReciverItem;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.CommonNotifyMsg;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.DingSureDetailActivity;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = CommonNotifyMsg.class, showSummaryWithName = false)
public class CommonNotifyMsgItemProvider extends IContainerItemProvider.MessageProvider<CommonNotifyMsg> {
    /**
     * Set only in newView and then used by bindView, the click handlers and the getContentSummary
     * fallback; it stays null until a view has been created.
     */
    private Context context;
    /**
     * Caches the child views found in newView; it is stored as the row's tag so bindView can reuse
     * recycled rows without new lookups.
     */
    class ViewHolder {
        View parent;
        TextView message;
        TextView unsave;
        TextView tv_readstatus;
        ImageView line;

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context=context;
        // Inflated with a null parent, so layout parameters declared on the layout's root element
        // are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.commonnotifymsg_layout, null);
        ViewHolder holder = new ViewHolder();
        holder.parent = view.findViewById(R.id.parent);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        holder.line = (ImageView) view.findViewById(R.id.line);
        holder.message = (TextView) view.findViewById(R.id.tv_ding_txt);
        holder.unsave = (TextView) view.findViewById(R.id.tv_unsave);
        view.setTag(holder);
        return view;
    }

    @Override
    public View bindView(final View view, final int position, final CommonNotifyMsg content, final UIMessage uiMessage) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // These stay null if parsing fails. The text view then shows empty text, and the receiver
        // helpers get a null array and return empty lists.
        String contentString = null;
        String uuid = null;
        final List<ReciverItem> unSaveRecivers;
        final List<ReciverItem> reciverItems;
        JSONArray reciversArray=null;
        // Content and extra are parsed in separate try blocks, so a bad extra does not stop the
        // ding text and receivers from loading, and the reverse.
        try {
            String result = content.getContent();
            JSONObject contentObj = new JSONObject(result);
            JSONObject para = ActivityUtil.getJSONFromJson(contentObj, "para");
            JSONObject ding = ActivityUtil.getJSONFromJson(para, "ding");
            contentString = ActivityUtil.getDataFromJson(ding, "content");
            String sendid = ActivityUtil.getDataFromJson(ding, "sendid");
            reciversArray = ActivityUtil.getArrDataFromJson(ding, "dingRecivers");
            String scopeid = ActivityUtil.getDataFromJson(ding, "scopeid");
            String confirmUpdate = ActivityUtil.getDataFromJson(ding, "confirmUpdate");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String result = content.getExtra();
            JSONObject contentObj = new JSONObject(result);
            uuid = ActivityUtil.getDataFromJson(contentObj, "msg_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two lists from the same array: the first keeps only entries whose confirm is "false",
        // the second keeps every entry with its confirm value as given.
        unSaveRecivers = getUnSaveRecivers(reciversArray);
        reciverItems = getRecivers(reciversArray);

            holder.message.setText(contentString);
        // Anything that is not SEND is styled as incoming, with a confirm action for the current
        // user; sent messages get the unconfirmed count instead.
        if (uiMessage.getMessageDirection() != io.rong.imlib.model.Message.MessageDirection.SEND) {
            holder.tv_readstatus.setVisibility(View.GONE);
            holder.line.setImageResource(R.color.line_gre);
            holder.unsave.setTextColor(context.getResources().getColor(R.color.line_gre));
            holder.parent.setBackgroundResource(R.drawable.ding_work_left_bg);
            // The stored id is matched by prefix "userid|". For example, "42|abc" matches receiver
            // userid "42" but not "4", because "42|abc" does not start with "4|".
            final String current_msg_userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
            // Set to 1 once a receiver entry for the current user is found; it then decides
            // whether the divider and the confirm label are visible.
            int is=0;
            for (final ReciverItem item : reciverItems) {
                if(!current_msg_userId.startsWith(item.userid+"|")){
                    continue;
                }
                is=1;
                // Only a confirm value equal to "false", in any letter case, is treated as
                // unconfirmed; any other value shows the already-confirmed label.
                if (item.confirm.equalsIgnoreCase("false")){
                    holder.unsave.setText(context.getString(R.string.is_confirmed));
                    holder.unsave.setTextColor(Color.parseColor("#2faaff"));
                    // A new listener is set on every bind because rows are recycled, and it must
                    // point at this row's receiver item and message.
                    holder.unsave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessageUtils.setDingSureMethod(item.id, new RongIMClient.ResultCallback<Object>() {
                                @Override
                                public void onSuccess(Object o) {
                                    JSONObject result = (JSONObject) o;
                                    String success = MessageUtils.getDataFromJson(result, "success");
                                    // Only a success value of "1" changes anything. onError is
                                    // empty, so a failed call leaves the row showing the confirm
                                    // action.
                                    if ("1".equals(success)) {
                                        // Stores the confirmation in the message JSON and the
                                        // database before the label changes, so later binds of
                                        // this message read confirm "true".
                                        updateDingMessageSureData(content, current_msg_userId);
                                        holder.unsave.setText(context.getString(R.string.has_confirmed));
                                        holder.unsave.setTextColor(context.getResources().getColor(R.color.gray0));
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }

                    });
                }else {
                    holder.unsave.setText(context.getString(R.string.has_confirmed));
                    holder.unsave.setTextColor(context.getResources().getColor(R.color.gray0));
                    // Clears any listener left from a previous bind of this recycled row, so a
                    // confirmed row does nothing when tapped.
                    holder.unsave.setOnClickListener(null);
                    holder.unsave.setClickable(false);
                }
                // Stops at the first matching entry; later entries for the same user are not
                // looked at.
                break;
            }
            if(is==0){
                holder.line.setVisibility(View.GONE);
                holder.unsave.setVisibility(View.GONE);
            }else {
                holder.line.setVisibility(View.VISIBLE);
                holder.unsave.setVisibility(View.VISIBLE);
            }
            // The received-message read status is checked only when the message is not in unite
            // style.
            if (!uiMessage.isUniteStyle()) {
                MessageUtils.checkReciveMsgReadStatus(uuid, uiMessage,content);
            }
        } else {
            holder.tv_readstatus.setVisibility(View.VISIBLE);
            holder.line.setImageResource(R.color.ding_down_line);
            holder.line.setVisibility(View.VISIBLE);
            holder.unsave.setVisibility(View.VISIBLE);
            holder.parent.setBackgroundResource(R.drawable.ding_work_right_bg);
            // With no unconfirmed receivers the label shows the all-confirmed text. Otherwise the
            // count is put before the unconfirmed text, for example 3 followed by that string.
            if (unSaveRecivers.size() == 0) {
                holder.unsave.setText(context.getResources().getString(R.string.confirmed_all));
            } else {
                holder.unsave.setText(unSaveRecivers.size() + context.getResources().getString(R.string.unconfirmed));
            }
            holder.unsave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent in = new Intent();
                        // Uses the first receiver's dingid as the key for the detail screen. With
                        // an empty receiver list, get(0) throws an exception that the catch
                        // absorbs, so nothing opens.
                        in.putExtra("Service_ding_msg_id", reciverItems.get(0).id);
                        in.setClass(context, DingSureDetailActivity.class);
                        context.startActivity(in);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // The read-status view is shown and filled only once the message is SENT and not in
            // unite style; otherwise it is hidden.
            if ((uiMessage.getSentStatus() == io.rong.imlib.model.Message.SentStatus.SENT)&&!uiMessage.isUniteStyle()) {
                holder.tv_readstatus.setVisibility(View.VISIBLE);
                MessageUtils.setSendMsgReadStatus(context, holder.tv_readstatus, uuid, uiMessage, content.getExtra(),content);
            }else {
                holder.tv_readstatus.setVisibility(View.GONE);
            }
        }
        // Copied into an effectively final local so the anonymous listener below can capture it.
        String finalUuid = uuid;
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadStatusClick(finalUuid,uiMessage);
            }
        });

        return view;
    }

    /**
     * Opens the read-detail screen only for DISCUSSION conversations; every other conversation
     * type returns at once, so the tap does nothing.
     */
    public void onReadStatusClick(String uuid,UIMessage uiMessage){
        if(uiMessage.getConversationType()!= Conversation.ConversationType.DISCUSSION){
            return;
        }
        Intent intent = new Intent();
        try {
            intent.putExtra("Msg_Only_UUID", uuid);
            intent.putExtra("targetId", uiMessage.getTargetId());
            intent.setClass(context, MsgReadDetailActivity.class);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the content again, sets confirm to "true" on the first receiver whose userid prefixes
     * userId as "userid|", and writes the whole JSON back into the message. The database write
     * then runs through EMobileTask.doAsync. Its callback is empty, so its outcome does not reach
     * the UI. A parse failure skips every step.
     */
    private void updateDingMessageSureData(final CommonNotifyMsg commonMessage, final String userId) {
        try {
            String result = commonMessage.getContent();
            JSONObject contentObj = new JSONObject(result);
            final JSONObject para = ActivityUtil.getJSONFromJson(contentObj, "para");
            JSONObject ding = ActivityUtil.getJSONFromJson(para, "ding");
            JSONArray reciversArray = ActivityUtil.getArrDataFromJson(ding, "dingRecivers");
            for(int i=0;i<reciversArray.length();i++){
                JSONObject reciver = reciversArray.getJSONObject(i);
                String uuserId = MessageUtils.getDataFromJson(reciver,"userid");
                if(userId.startsWith(uuserId+"|")){
                    reciver.put("confirm","true");
                    ding.put("dingRecivers", reciversArray);
                    para.put("ding", ding);
                    contentObj.put("para", para);
                    commonMessage.setContent(contentObj.toString());
                    EMobileTask.doAsync(context, null, null, new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            // Reads messageid back from the content that was just rewritten; it is
                            // the key passed with the message to updateDingSureData.
                            String content = commonMessage.getContent();
                            JSONObject contentObj = new JSONObject(content);
                            JSONObject para = MessageUtils.getJSONFromJson(contentObj, "para");
                            JSONObject ding = MessageUtils.getJSONFromJson(para, "ding");
                            String messageid = MessageUtils.getDataFromJson(ding, "messageid");
                            MessageDatabaseManager.getInstance().updateDingSureData(commonMessage,messageid);
                            return null;
                        }
                    }, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean aBoolean) {

                        }
                    });
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the list used for the sender's unconfirmed count. A malformed entry is skipped by the
     * catch inside the loop, and a null array gives an empty list.
     */
    private List<ReciverItem> getUnSaveRecivers(JSONArray reciverArray) {


        List<ReciverItem> recivers = new CopyOnWriteArrayList<>();
        if (reciverArray == null) {
            return recivers;
        }
        for (int i = 0; i < reciverArray.length(); i++) {
            try {
                JSONObject recive = (JSONObject) reciverArray.get(i);

                ReciverItem item = new ReciverItem();
                String userid = ActivityUtil.getDataFromJson(recive, "userid");
                String id = ActivityUtil.getDataFromJson(recive, "dingid");
                item.userid = userid;
                item.id = id;
                String confirm = ActivityUtil.getDataFromJson(recive, "confirm");
                // The comparison ignores letter case, and the stored confirm value is set to
                // lowercase "false".
                if ("false".equalsIgnoreCase(confirm)) {
                    item.confirm = "false";
                    recivers.add(item);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        return recivers;
    }
    /**
     * Builds the full receiver list used both to find the current user and to get the
     * detail-screen key. Entries keep their raw confirm value, and a malformed entry is skipped.
     */
    private List<ReciverItem> getRecivers(JSONArray reciverArray) {


        // A CopyOnWriteArrayList, the same list type getUnSaveRecivers uses.
        List<ReciverItem> recivers = new CopyOnWriteArrayList<>();
        if (reciverArray == null) {
            return recivers;
        }
        for (int i = 0; i < reciverArray.length(); i++) {
            try {
                JSONObject recive = (JSONObject) reciverArray.get(i);
                String confirm = ActivityUtil.getDataFromJson(recive, "confirm");
                ReciverItem item = new ReciverItem();
                item.confirm = confirm;
                String userid = ActivityUtil.getDataFromJson(recive, "userid");
                String id = ActivityUtil.getDataFromJson(recive, "dingid");
                item.userid = userid;
                item.id = id;
                recivers.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return recivers;
    }

    @Override
    public Spannable getContentSummary(CommonNotifyMsg data) {
        String result = null;
        String contentString = null;
        try {
            result = data.getContent();
            JSONObject contentObj = new JSONObject(result);
            JSONObject para = ActivityUtil.getJSONFromJson(contentObj, "para");
            JSONObject ding = ActivityUtil.getJSONFromJson(para, "ding");
            contentString = ActivityUtil.getDataFromJson(ding, "content");
            SpannableString spannable = new SpannableString(contentString);
            return spannable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableString(context.getString(R.string.ding));
    }

    /**
     * Double-tap state is held per provider instance, so it is shared by every row this provider
     * renders.
     */
    int firClick = 0;
    int secClick = 0;
    int count = 0;
    UIMessage firMessage = null;

    @Override
    public void onItemClick(View view, int position, CommonNotifyMsg content, UIMessage uiMessage) {
        // A second tap that lands on a different message than the first is counted as a new first
        // tap on that message.
        count++;
        if (count == 2 && uiMessage != firMessage) {
            count = 1;
        }
        if (count == 1) {
            // The cast keeps only the low 32 bits. Subtracting two such values still gives the
            // real gap for short gaps, so a 600 ms gap reads as 600.
            firClick = (int) System.currentTimeMillis();
            firMessage = uiMessage;
        } else if (count == 2) {
            secClick = (int) System.currentTimeMillis();
            // A second tap within 1000 ms opens the full-text screen. A slower second tap resets
            // the count to zero, so the next tap starts a new pair.
            if (secClick - firClick < 1000) {
                count=0;
                firClick=0;
                secClick=0;
                Intent intent = new Intent(context, ShowLargeContentActivity.class);
                String result = content.getContent();
                try {
                    JSONObject contentObj = new JSONObject(result);
                    JSONObject para = ActivityUtil.getJSONFromJson(contentObj, "para");
                    JSONObject ding = ActivityUtil.getJSONFromJson(para, "ding");
                    String contentString = ActivityUtil.getDataFromJson(ding, "content");
                    // If parsing fails, the screen still opens, but without a "content" extra.
                    intent.putExtra("content", contentString);
                }catch (Exception e){
                    e.printStackTrace();
                }
                context.startActivity(intent);
            } else {
                count=0;
                firClick=0;
                secClick=0;
            }
        }
    }

    @Override
    public void onItemLongClick(final View view, int position, CommonNotifyMsg content, final UIMessage uiMessage) {
        try {
            // Actions are sorted in descending priority, so the highest priority appears first.
            // For example, priorities 5 and 1 are listed as 5 then 1.
            final List<MessageItemLongClickAction>messageItemLongClickActions=MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(uiMessage);

            Collections.sort(messageItemLongClickActions, new Comparator<MessageItemLongClickAction>() {
                @Override
                public int compare(MessageItemLongClickAction lhs, MessageItemLongClickAction rhs) {
                    return rhs.priority-lhs.priority;
                }
            });

            List<String>items=new ArrayList<String>();
            for(MessageItemLongClickAction action:messageItemLongClickActions){
                items.add(action.getTitle(context));
            }
            OptionsPopupDialog.newInstance(context, items.toArray(new String[items.size()])).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    // The dialog's index matches the sorted list because the titles were added in
                    // that same order.
                    messageItemLongClickActions.get(which).listener.onMessageItemLongClick(context,view,uiMessage);
                }
            }).show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
