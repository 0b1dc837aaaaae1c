/*
 * Displays ExtensionMessage items as red packet cards and handles opening them. bindView fills the
 * card only when the message's pushType is weaver_redPacketMsg, choosing a right or left
 * background and label by message direction, and blanks it otherwise. A tap checks
 * Constants.enableRedPacket. If no Constants.redPacketToken is cached, getRedPacketInfo fetches
 * one, initializes the JRMF SDK and then calls openRedPacket. openRedPacket opens the packet
 * through JrmfRpClient and, once it is grabbed, sends an InformationNotificationMessage to the
 * same conversation. A long press shows the registered long-click actions sorted by priority.
 */
package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.jrmf360.rplib.JrmfRpClient;
import com.jrmf360.rplib.bean.GrabRpBean;
import com.jrmf360.rplib.utils.callback.GrabRpCallBack;
import com.jrmf360.tools.interfaces.IEntranceListener;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.ExtensionMessage;
import com.talrilia.message.InformationNotificationMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = ExtensionMessage.class)
public class ExtensionMessageProvider extends IContainerItemProvider.MessageProvider<ExtensionMessage> {

    /**
     * Set in newView and then used for summaries, toasts, the token request and openRedPacket,
     * which casts it to Activity for JrmfRpClient.
     */
    private Context context;
    /**
     * Cache of the card's child views, stored as the view tag in newView and read back in
     * bindView.
     */
    class RedPackentViewHolder {
        TextView hongbao_content;
        TextView hongbao_action;
        TextView hongbao_name;
        ImageView rp_bg;
        RelativeLayout ll_parent;
    }
    @Override
    public View bindView(View view, int position, ExtensionMessage extensionMessage, UIMessage message) {
        RedPackentViewHolder holder = (RedPackentViewHolder)view.getTag();
        // pushType, message and name are each read from the message through
        // MessageUtils.getExtraDataBykey.
        String  pushType=MessageUtils.getExtraDataBykey(extensionMessage, "pushType");
        // Only the exact pushType weaver_redPacketMsg fills the card.
        if (StringUtil.isNotEmpty(pushType)&&pushType.equals("weaver_redPacketMsg")) {
            String hbcontent=MessageUtils.getExtraDataBykey(extensionMessage, "message");
            String hbname=MessageUtils.getExtraDataBykey(extensionMessage, "name");
            holder.hongbao_content.setText(hbcontent);
            holder.hongbao_name.setText(hbname);
            // A sent packet gets the right-hand background and one fixed label. A received packet
            // gets the left-hand background and a different fixed label.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.rp_bg.setBackgroundResource(R.drawable.hongbao_right_bg);
                holder.hongbao_action.setText("查看红包");
            }else {
                holder.rp_bg.setBackgroundResource(R.drawable.hongbao_left_bg);
                holder.hongbao_action.setText("领取红包");
            }
        } else {
            // Any other pushType clears every field and removes the background, so a recycled view
            // keeps nothing from an earlier red packet.
            holder.hongbao_content.setText("");
            holder.hongbao_name.setText("");
            holder.hongbao_action.setText("");
            holder.rp_bg.setBackgroundResource(0);
        }
        return view;
    }

    @Override
    public Spannable getContentSummary(ExtensionMessage textMessage) {
        // Wraps the localized red_packet text in brackets, so a text T becomes "[T]".
        return new SpannableString("["+ LanguageUtil.getText(context,"red_packet")+"]");
    }

    @Override
    public void onItemClick(View view, int position, ExtensionMessage content, UIMessage message) {
        //领取红包
        if("true".equals(Constants.enableRedPacket)){
            // With no cached token, the asynchronous fetch runs and opens the packet itself once
            // it succeeds. With a cached token, the packet opens directly.
            if(StringUtil.isEmpty(Constants.redPacketToken)){
                getRedPacketInfo(view,position,content,message);
            }else{
                openRedPacket(view,position,content,message);
            }
        }else{
            Toast.makeText(context,"红包功能未开启",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemLongClick(final View view, int position, ExtensionMessage content, final UIMessage uiMessage) {
        // The actions come from MessageItemLongClickActionManager for this particular message, and
        // the list is sorted in place below.
        final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(uiMessage);

        Collections.sort(messageItemLongClickActions, new Comparator<MessageItemLongClickAction>() {
            @Override
            public int compare(MessageItemLongClickAction lhs, MessageItemLongClickAction rhs) {
                // Sorts by descending priority, so an action with priority 10 is listed before one
                // with priority 5.
                return rhs.priority - lhs.priority;
            }
        });
        // Titles are added in the sorted order, so the index that the dialog reports maps back to
        // the same entry of the sorted list.
        List<String> items = new ArrayList<>();
        for (MessageItemLongClickAction action : messageItemLongClickActions) {
            items.add(action.getTitle(context));
        }

        OptionsPopupDialog.newInstance(context, items.toArray(new String[items.size()]))
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        // Runs the listener of the chosen action with the provider's context, the
                        // long-pressed view and the message.
                        messageItemLongClickActions.get(which).listener.onMessageItemLongClick(context, view, uiMessage);
                    }
                }).show();
    }


    @Override
    public View newView(Context context, ViewGroup group) {
        this.context=context;
        // This view is the one bindView later receives. bindView reads the holder from its tag, so
        // the two layouts' ids must match the holder fields.
        View view = LayoutInflater.from(context).inflate(R.layout.redpakcet_msg_layout,null);
        RedPackentViewHolder holder = new RedPackentViewHolder();
        holder.hongbao_content = (TextView) view.findViewById(R.id.hongbao_content);
        // Initial text for the content field, which bindView overwrites on every bind.
        holder.hongbao_content.setText("恭喜发财,大吉大利");

        holder.hongbao_action = (TextView)view.findViewById(R.id.hongbao_action);
        holder.hongbao_name = (TextView)view.findViewById(R.id.hongbao_name);
        holder.rp_bg = (ImageView)view.findViewById(R.id.rp_bg);
        holder.ll_parent = (RelativeLayout)view.findViewById(R.id.ll_parent);
        view.setTag(holder);
        return view;
    }


    /**
     * Written by the token request on the background task and read by its success callback to
     * initialize the JRMF SDK.
     */
    private String parentId;
    private String parentName;

    /**
     * Fetches a red packet token through EMobileTask.doAsync. The Callable performs the GET and
     * returns true only when errcode is "0", after it has cached redpacket_token in
     * Constants.redPacketToken and stored custom_id and custom_name. The success callback then
     * initializes the SDK with those values and opens the packet.
     */
    public void getRedPacketInfo(final View view, final int position,
                                 final ExtensionMessage content,
                                 final UIMessage message) {
        EMobileTask.doAsync(context, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/redpacket/gettoken";
                try {
                    OkHttpHelper okHttpHelper=OkHttpHelper.getInstance(context);
                    JSONObject jsonObject = okHttpHelper.getAndGetJson(url);
                    // Any other errcode, a failed request or a parse error returns false. The
                    // token then stays empty, so the next tap asks for it again.
                    if ("0".equals(ActivityUtil.getDataFromJson(jsonObject, "errcode"))) {
                        // The token is kept in a static Constants field, so later taps on any red
                        // packet skip this request and open directly.
                        Constants.redPacketToken = ActivityUtil.getDataFromJson(jsonObject, "redpacket_token");
                        parentId=ActivityUtil.getDataFromJson(jsonObject, "custom_id");
                        parentName=ActivityUtil.getDataFromJson(jsonObject, "custom_name");
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                try {
                    // SDK initialization must come before openRedPacket, which passes the token
                    // that was just cached.
                    if (result) {
                        ActivityUtil.initJRMFSDK(context.getApplicationContext(), parentId, parentName);
                        openRedPacket(view,position,content,message);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception ex) {

            }
        }, false,true);
    }

    /**
     * 打开红包
     */
    private void openRedPacket(final View view, final int position,
                               final ExtensionMessage content,
                               final UIMessage message) {
        String  pushType=MessageUtils.getExtraDataBykey(content, "pushType");
        // The stored current_msg_userId is passed whole to JrmfRpClient as the user id. The part
        // before its first "|" becomes the opener recorded in the notification, so "u7|x" gives
        // opener "u7".
        final String  openerMainId = RongContext.getInstance().sharedPreferences.getString(
                "current_msg_userId", "");
        final String opener = openerMainId.substring(0,openerMainId.indexOf("|"));
        RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        // Nothing opens unless pushType is weaver_redPacketMsg, the same check that bindView uses
        // to fill the card.
        if (StringUtil.isNotEmpty(pushType)&&pushType.equals("weaver_redPacketMsg")) {
            final String currentUserId = openerMainId;
            final String rp_id = MessageUtils.getExtraDataBykey(content, "rp_id");
            //领取红包打开
            final Conversation.ConversationType conversationType = message.getConversationType();
            // PRIVATE conversations use openSingleRp. Every other conversation type uses
            // openGroupRp with the same arguments.
            if (conversationType == Conversation.ConversationType.PRIVATE) {//单聊
                JrmfRpClient.openSingleRp((Activity)context, currentUserId, Constants.redPacketToken, WeaverApplication.config.contacts.userName, "",
                        rp_id, new GrabRpCallBack() {
                            @Override
                            public void grabRpResult(GrabRpBean grabRpBean) {//领取 或 查看红包详情回调
                                // A notification is sent only when isHadGrabRp is true; otherwise
                                // the callback does nothing.
                                if (grabRpBean.isHadGrabRp()) {//领取了红包
                                    String msg = "你领取了红包";
                                    String senderUserId = message.getSenderUserId();
                                    try {
                                        // Replaces the default text with one that names the
                                        // sender, using RongUserInfoManager. If that lookup
                                        // throws, the default text is kept.
                                        msg = "你领取了"+ RongUserInfoManager.getInstance().getUserInfo(senderUserId).getName()+"的红包";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    InformationNotificationMessage msg1 =
                                            new InformationNotificationMessage(msg);
                                    // The extra records notiType noti_openredpacket together with
                                    // opener, rp_id and sender, so the notification names the
                                    // packet, who opened it and who sent it.
                                    JSONObject jo = new JSONObject();
                                    try {
                                        jo.put("notiType", "noti_openredpacket");
                                        jo.put("opener", opener);
                                        jo.put("rp_id", rp_id);
                                        jo.put("sender", senderUserId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    msg1.setExtra(jo.toString());
                                            // Sent to the same conversation type and target as the
                                            // red packet message, with the text also passed as the
                                            // next argument. The send callbacks ignore both
                                            // success and error.
                                            RongIM.getInstance().sendMessage(
                                            conversationType,message.getTargetId(),
                                                    msg1,
                                            msg,
                                            null,

                                            new RongIMClient.SendMessageCallback() {
                                                @Override
                                                public void onSuccess(Integer integer) {

                                                }

                                                @Override
                                                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                                                }
                                            });
                                }
                            }
                        }, new IEntranceListener() {
                            @Override
                            public void onEnterResult(String resultCode, String description) {
                                switch (resultCode) {
                                    case "U_0001":
                                        break;
                                    case "S_0099":
                                        break;
                                    case "S_0001":
                                        break;
                                    case "S_0002":
                                        break;
                                    case "S_0003":
                                        break;
                                    case "S_0004":
                                        break;
                                }
                            }

                        });
            } else { //群聊
                // Group branch. The grab handling matches the private branch and sends the same
                // notification to the group's target id.
                JrmfRpClient.openGroupRp((Activity)context, currentUserId, Constants.redPacketToken, WeaverApplication.config.contacts.userName, "",
                        rp_id, new GrabRpCallBack() {
                            @Override
                            public void grabRpResult(GrabRpBean grabRpBean) {
                                //领取成功
                                if (grabRpBean.isHadGrabRp()) {//领取红包成功
                                    // Uses the same default text and sender-name lookup as the
                                    // private branch.
                                    String msg = "你领取了红包";
                                    String senderUserId = message.getSenderUserId();
                                    try {
                                        msg = "你领取了"+ RongUserInfoManager.getInstance().getUserInfo(senderUserId).getName()+"的红包";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    InformationNotificationMessage msg1 =
                                            new InformationNotificationMessage(msg);
                                    JSONObject jo = new JSONObject();
                                    try {
                                        // The extra uses the same keys as the private branch, so
                                        // both conversation types produce identical notification
                                        // payloads.
                                        jo.put("notiType", "noti_openredpacket");
                                        jo.put("opener", opener);
                                        jo.put("rp_id", rp_id);
                                        jo.put("sender", senderUserId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    msg1.setExtra(jo.toString());
                                    RongIM.getInstance().sendMessage(
                                            conversationType, message.getTargetId(),
                                            msg1,
                                            msg,
                                            null,

                                            new RongIMClient.SendMessageCallback() {
                                                @Override
                                                public void onSuccess(Integer integer) {

                                                }

                                                @Override
                                                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                                                }
                                            });
                                }
                            }
                        }, new IEntranceListener() {
                            @Override
                            public void onEnterResult(String resultCode, String description) {
                                switch (resultCode) {
                                    case "U_0001":
                                        break;
                                    case "S_0099":
                                        break;
                                    case "S_0001":
                                        break;
                                    case "S_0002":
                                        break;
                                    case "S_0003":
                                        break;
                                    case "S_0004":
                                        break;
                                }
                            }

                        });
            }
        }

    }
}
