/*
 * Adds a red-packet entry to the chat input's extension panel. obtainPluginDrawable stores the
 * hosting activity, which later steps need, so it must run before a click. A click sends straight
 * away when Constants.redPacketToken is set. Otherwise getRedPacketInfo fetches the token and
 * custom id and name from the current service in the background, initialises the JRMF SDK and then
 * sends. sendRedPacket reads the target and conversation type from the activity's intent data and
 * opens a group envelope for discussions or a single envelope otherwise. onActivityResult reads
 * the finished envelope and passes it to ActivityUtil.onSendMoneyMessage with the current
 * conversation.
 */
package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.jrmf360.rplib.JrmfRpClient;
import com.jrmf360.rplib.bean.EnvelopeBean;
import com.jrmf360.tools.interfaces.IEntranceListener;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class RedPacketMsgInputProvider extends InputProvider.ExtendProvider {
    /**
     * Set only in obtainPluginDrawable. sendRedPacket returns without action while it is null.
     */
    private Activity context;

    /**
     * Filled from a successful token response and passed to ActivityUtil.initJRMFSDK before the
     * first send.
     */
    private String parentId;
    private String parentName;

    public RedPacketMsgInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        this.context = (Activity) context;
        // Returns the drawable resource id as a decimal string, not a path.
        return "" + R.drawable.hongbao_add;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context, "red_packet");
    }

    @Override
    public void onPluginClick(View view) {
        // A non-empty token means an earlier fetch succeeded in this process, so the fetch is
        // skipped.
        if (StringUtil.isEmpty(Constants.redPacketToken))
            getRedPacketInfo();
        else
            sendRedPacket();
    }

    public void getRedPacketInfo() {
        EMobileTask.doAsync(context, null, null, new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/redpacket/gettoken";
                try {
                    JSONObject json = OkHttpHelper.getInstance(context).getAndGetJson(url);
                    String errorcode = ActivityUtil.getDataFromJson(json, "errcode");

                    // Only an errcode of "0" stores the token, id and name. Any other code, or an
                    // exception, returns false, and the callback then does nothing.
                    if ("0".equals(errorcode)) {
                        Constants.redPacketToken = ActivityUtil.getDataFromJson(json, "redpacket_token");


                        parentId = ActivityUtil.getDataFromJson(json, "custom_id");
                        parentName = ActivityUtil.getDataFromJson(json, "custom_name");

                        return true;
                    } else {
                        return false;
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
                    // The SDK is initialised with the values stored by call() before sending, so
                    // this order must be kept.
                    if (result) {

                        ActivityUtil.initJRMFSDK(context, parentId, parentName);
                        sendRedPacket();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception result) {
            }
        }, false, true);
    }

    private void sendRedPacket() {
        if (context == null)
            return;
        // The intent data supplies targetId as a query parameter and the type as the last path
        // segment. Uppercasing with Locale.US makes valueOf match enum names under any default
        // locale. For example, a segment of "discussion" gives DISCUSSION. An unknown segment
        // makes valueOf throw IllegalArgumentException.
        final String targetId = context.getIntent().getData().getQueryParameter("targetId");
        Conversation.ConversationType mConversationType = Conversation.ConversationType.valueOf(context.getIntent().getData().getLastPathSegment().toUpperCase(Locale.US));
        if (mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {
            RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {

                @Override
                public void onSuccess(Discussion discussion) {
                    // The envelope count is the number of members in the discussion's member list,
                    // fetched just before.
                    JrmfRpClient.sendGroupEnvelopeForResult(context,
                            targetId, RongIM.getInstance().getCurrentUserId(), Constants.redPacketToken, discussion.getMemberIdList().size(),
                            WeaverApplication.config.contacts.userName, "", 0, new IEntranceListener() {

                                @Override
                                public void onEnterResult(String resultCode, String msg) {
                                    switch (resultCode) {

                                        case "S_0099":
                                            break;

                                        case "U_0001":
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

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        } else {
            //发红包
            JrmfRpClient.sendSingleEnvelopeForResult(context,
                    targetId, RongIM.getInstance().getCurrentUserId(), Constants.redPacketToken, WeaverApplication.config.contacts.userName, "",
                    1, new IEntranceListener() {

                        @Override
                        public void onEnterResult(String resultCode, String msg) {
                            switch (resultCode) {

                                case "S_0099":
                                    break;

                                case "U_0001":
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes 0 and 1 with resultCode -1 (Activity.RESULT_OK) are handled; a
        // cancelled or other result is ignored.
        if ((requestCode == 1 || requestCode == 0) && resultCode == -1) {
            EnvelopeBean info = new EnvelopeBean();
            info = JrmfRpClient.getEnvelopeInfo(data);

            // The envelope's message, name and id are sent together with the current
            // conversation's type value and target id.
            ActivityUtil.onSendMoneyMessage(info.getEnvelopeMessage(), info.getEnvelopeName(), info.getEnvelopesID(),
                    getCurrentConversation().getConversationType().getValue(), getCurrentConversation().getTargetId());
        }

    }
}
