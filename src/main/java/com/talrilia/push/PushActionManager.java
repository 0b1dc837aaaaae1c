package com.talrilia.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.DingActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;

/**
 * Process-wide holder of at most one pending push action. The action stays until it is opened or
 * clearAction runs.
 */
public class PushActionManager {
    public static final String PUSH_ACTION = "action";

    public final static int PUSH_LINK=0;
    public final static int NO_PUSH_LINK=PUSH_LINK + 1;

    private PushAction pushAction;
    private boolean isFront;
    private boolean isStarted;

    /**
     * volatile is needed so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile PushActionManager instance = null;

    private String udid;

    private PushActionManager() {
        pushAction = null;
        isFront = false;
        isStarted = false;
    }

    public void init(PushAction pushAction) {
        // Clearing first means an earlier started flag cannot block the new action. It also sets
        // isFront to false, so nothing opens until setFront(true).
        clearAction();
        this.pushAction = pushAction;
        udid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
    }


    public static PushActionManager getInstance() {
        if (instance == null) {
            synchronized (PushActionManager.class) {
                if (instance == null) {
                    instance = new PushActionManager();
                }
            }
        }
        return instance;
    }

    public void startPushAction(final Context context) {
        LogUtils.showErrorLog("ryt", "startPushAction isStarted = " + isStarted);

        // Runs at most once per action. isStarted is set before any work, and only clearAction
        // resets it.
        if (!isFront) {
            return;
        }

        if (pushAction == null || isStarted) {
            return;
        }

        isStarted = true;

        String targetId = pushAction.getTargetId();
        // A target equal to the own udid (ignoring case) becomes "<id>|ding". That routes it to
        // DingActivity below.
        if (!TextUtils.isEmpty(targetId) && targetId.equalsIgnoreCase(udid)) {
            targetId = targetId + "|" + "ding";

        }
        final Conversation.ConversationType type;
        // Only targetType "1" is private; any other value, or none, is a discussion. A private id
        // without "|" gets the udid appended, for example "u1" becomes "u1|me".
        if ("1".equals(pushAction.getTargetType())) {
            if (!TextUtils.isEmpty(targetId) && !targetId.contains("|")) {
                targetId = targetId + "|" + udid;
            }
            type = Conversation.ConversationType.PRIVATE;
        } else {
            type = Conversation.ConversationType.DISCUSSION;
        }
        try {
            // For "a_" private targets, unread is cleared unless count_type is "2" and
            // count_clear_type is "0". A failed lookup lands in the catch below.
            if (type == Conversation.ConversationType.PRIVATE && !TextUtils.isEmpty(targetId) && targetId.startsWith("a_")) {

                ConversationListAdapter mmm = RongContext.getInstance().getConversationListAdapter();
                int position = mmm.findPosition(type, targetId);
                UIConversation tmpConv = mmm.getItem(position);
                if (tmpConv.currUserInfo != null) {
                    if (!("2".equals(tmpConv.currUserInfo.count_type) && "0".equals(tmpConv.currUserInfo.count_clear_type))) {
                        tmpConv.setUnReadMessageCount(0);
                        MessageUtils.sendClearUnreadMessage(targetId);
                        RongIM.getInstance().clearMessagesUnreadStatus(type, targetId, null);
                    }
                }
            } else {
                MessageUtils.sendClearUnreadMessage(targetId);
                RongIM.getInstance().clearMessagesUnreadStatus(type, targetId, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order is ding first, then a link with a non-empty linkurl, then the conversation. With
        // an empty targetId and no link nothing opens, and the action stays started until cleared.
        if (!TextUtils.isEmpty(targetId) && targetId.contains("|ding")) {
            Intent intent = new Intent(context, DingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Nothing async follows, so the action is cleared at once.
            clearAction();
        } else if (pushAction.getPush_link() != null && !TextUtils.isEmpty(pushAction.getPush_link().getLinkurl())) {
            startWebViewActivity(context, targetId, PUSH_LINK);
        } else if (!TextUtils.isEmpty(targetId)) {
            LogUtils.showErrorLog("ryt", "打开会话");
            if (targetId.startsWith("a_")) {
                startWebViewActivity(context, targetId, NO_PUSH_LINK);
            } else {
                startConversation(context, type, targetId);
            }
        }
    }

    /**
     * PUSH_LINK takes corpid, agentid, linkurl and sysid from the push link. NO_PUSH_LINK takes
     * them from the user's URL data and sends an empty sysid. Missing data leaves nulls in the
     * request.
     */
    private void startWebViewActivity(Context context, final String targetId, int type) {
        EMobileTask.doAsync(context, null, LanguageUtil.getText(context, "opening"),
                new Callable<JSONObject>() {

                    @Override
                    public JSONObject call() throws Exception {
                        String corpid = null;
                        String agentid = null;
                        String linkurl = null;
                        String sysid = "";
                        if (type == PUSH_LINK) {
                            corpid = pushAction.getPush_link().getCorpid();
                            agentid = pushAction.getPush_link().getAgentid();
                            linkurl = pushAction.getPush_link().getLinkurl();
                            sysid = pushAction.getPush_link().getSysid();
                        } else {
                            String data = MessageUtils.getUserType2UrlData(context, targetId);
                            LogUtils.showErrorLog("ryt", TextUtils.isEmpty(data) ? "data = null" : data);
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject dataObj = new JSONObject(data);
                                corpid = MessageUtils.getDataFromJson(dataObj, "tenant_corpid");
                                agentid = MessageUtils.getDataFromJson(dataObj, "agentid");
                                linkurl = MessageUtils.getDataFromJson(dataObj, "dialog_url");
                            }
                        }

                        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/agent/client/link/msg";

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("corpid", corpid);
                        map.put("agentid", agentid);
                        map.put("linkurl", linkurl);
                        map.put("em_client_type", "3");
                        map.put("sysid", sysid);

                        JSONObject result = OkHttpHelper.getInstance(context).postJsonAndGetJson(url, map);
                        // Copied into the result so the callback can put them on the intent.
                        result.put("corpid", corpid);
                        result.put("agentid", agentid);
                        return result;
                    }
                }, new Callback<JSONObject>() {
                    @Override
                    public void onCallback(JSONObject object) {
                        String errCode = ActivityUtil.getDataFromJson(object, "errcode");
                        // Only errcode "0" counts as success. Even then the page opens only while
                        // the app is in front; otherwise it is dropped.
                        if ("0".equals(errCode)) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("corpid", ActivityUtil.getDataFromJson(object, "corpid"));
                            intent.putExtra("agentid", ActivityUtil.getDataFromJson(object, "agentid"));
                            intent.putExtra("url", ActivityUtil.getDataFromJson(object, "tourl"));
                            if (object.has("toheaders")) {
                                try {
                                    JSONArray jsonArray = ActivityUtil.getArrDataFromJson(object, "toheaders");
                                    // toheaders travels as a JSON string, and only when the array
                                    // is non-empty.
                                    if (jsonArray != null && jsonArray.length() > 0)
                                        intent.putExtra("toheaders", jsonArray.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if(PushManager.getInstance().isRunningInFront){
                                context.startActivity(intent);
                            }
                        } else {
                            String errMsg = ActivityUtil.getDataFromJson(object, "errmsg");
                            errMsg += ":" + errCode;
                            ServerMessageException ex = new ServerMessageException(errMsg);
                            ExceptionWorkAndToast.ExceptionToast(context, ex);
                        }
                        // Cleared on both the success and the error branch, so a new push can
                        // start.
                        clearAction();
                    }
                },
                new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception params) {
                        ExceptionWorkAndToast.ExceptionToast(context, params);
                        params.printStackTrace();
                        clearAction();
                    }
                });
    }

    private void startConversation(final Context context, final Conversation.ConversationType conversationType, final String targetId) {
        // If this target is already the open conversation, the action is cleared without reopening
        // it.
        if(targetId.equals(RongContext.getInstance().getCurrentTargetId())){
            clearAction();
            LogUtils.showErrorLog("ryt", "当前会话已打开");
            return;
        }
        EMobileTask.doAsync(context, null, null, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        String title = null;
                        // Discussions take their title from the local database and private chats
                        // from the user info. The title may stay null.
                        if (conversationType == Conversation.ConversationType.DISCUSSION) {
                            title = MessageDatabaseManager.getInstance().getConversationTitle(targetId, conversationType);
                        } else {
                            UserInfo userInfo = ActivityUtil.setUserInfo(targetId);
                            if (userInfo != null) {
                                title = userInfo.getName();
                            }
                        }
                        RongIM.getInstance().startConversation(context, conversationType, targetId, title);
                        return null;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean b) {
                        clearAction();
                    }
                },
                new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception params) {
                        params.printStackTrace();
                        clearAction();
                    }

                });
    }

    public PushAction getPushAction() {
        return pushAction;
    }

    public boolean isFront() {
        return isFront;
    }

    public void setFront(boolean isFront) {
        this.isFront = isFront;
    }

    /**
     * Also resets isFront and the relogin symbol. After this, a later startPushAction needs a
     * fresh init and setFront(true).
     */
    public void clearAction() {
        pushAction = null;
        isStarted = false;
        isFront = false;
        PatternLockUtils.setReLoginSymb(false);
    }

    /**
     * True only when pattern lock is off, face unlock is off and an action is pending. The face
     * flag is keyed per server and user.
     */
    public boolean isCommon() {
        String serverAndUserString = ActivityUtil.getServerAndUserString();
        boolean isOpenFace = WeaverApplication.mPref.getBoolean(serverAndUserString + "isOpenFace", false);
        if (!PatternLockUtils.isOpenPattern() && !isOpenFace && pushAction != null) {
            return true;
        }
        return false;
    }
}
