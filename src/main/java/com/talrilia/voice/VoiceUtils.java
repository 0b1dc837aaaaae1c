/*
 * Drives one-to-one voice and video calls and multi-party meetings through a signaling API, an IM
 * client and an XMPP client, using only static helpers. onSinlingCallback registers a listener
 * whose handlers update the shared meeting state in MeetingHelper: the member list and the mute,
 * camera and host flags. The same listener either opens the incoming-call screen or refuses the
 * invite, depending on IS_IN_CALLING. Each launcher first fetches a channel key from the server on
 * a background task, then starts VoiceChatViewActivity or VideoChatViewActivity with the key and
 * call details as extras. Other helpers look up names and portraits, send call-record and offline
 * messages, convert between seconds and timer text, and start or stop the ringtone and vibration
 * that stopNotice ends.
 */
package com.talrilia.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.util.Log;
import android.widget.Chronometer;
import android.widget.Toast;

import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.MeetingMember;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.message.VoIpMessage;
import com.yhao.floatwindow.FloatWindow;

import io.agora.NativeAgoraAPI;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 语音通话工具类
 */
public class VoiceUtils {
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    //获取频道key的任务
    public static  AsyncTask<Void,Void,String> channelTask = null;
    /**
     * Ringtone player shared by startAlarm and stopAlarm; stopAlarm releases it and sets it back
     * to null.
     */
    static MediaPlayer mMediaPlayer;
    /**
     * Filled lazily by startVibrate and cancelled by stopViberate; it stays null until the first
     * vibration is started.
     */
    static Vibrator vibrator;
    public final static List<String> totalUserIdList = new ArrayList<String>();
    /**
     * Read when an invite arrives: while it is true, a new invitation is refused rather than
     * opening a call screen, and the host flag is left alone. ifAllFailedAndFinish sets it back to
     * false.
     */
    public static boolean IS_IN_CALLING = false;//是否正在通话中
    /**
     * First account reported to ifAllFailedAndFinish; the empty value means nothing has been
     * recorded yet.
     */
    public static String refuseAccount = "";
    public static void ifAllFailedAndFinish(String account, final Activity context, String channelName, String type, String voip_duration) {
        // The first call only records the account and returns. A later call ends the call only
        // when its account matches the recorded one once "_pc" is removed from both. For example,
        // "1001_pc" recorded and then "1001" matches, while "1002" changes nothing.
        if(refuseAccount.equals("")){
            refuseAccount = account;
        }else {
            //如果拨打的对象都取消呼叫,结束通话
           if(refuseAccount.replace("_pc","").equals(account.replace("_pc",""))){
               // Cleared before the follow-up work, so the next call that reaches this method
               // starts again from the recording step.
               refuseAccount = "";
               // 最后失败的可能是电脑端（_pc），通话记录和离线消息发给对方本人
               sendVoiceMessage(context,account.replace("_pc",""), type, voip_duration);
               sendOutlineVoice("对方已取消呼叫", account.replace("_pc","") + "");
               // The invite is ended with the account exactly as passed, "_pc" suffix included,
               // unlike the two messages above.
               RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelName, account + "", 0);
               IS_IN_CALLING = false;
               // The calling screen is closed only after the in-call flag has been cleared.
               context.finish();
           }
        }
    }
    public static void onSinlingCallback(final Activity context) {
        //监听
        final String[] channelName = {null};
        RongIM.getInstance().getmAgoraAPI().callbackSet(new NativeAgoraAPI.CallBack() {

            @Override
            public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
                super.onMessageChannelReceive(channelID, account, uid, msg);
                Log.e("sw", "onMessageChannelReceive：msg是：" + msg);
                JSONObject object = null;
                try {
                    // If msg is not valid JSON, the exception is printed and object stays null;
                    // that null is still passed to ActivityUtil.getDataFromJson below.
                    object = new JSONObject(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String msgString = ActivityUtil.getDataFromJson(object, "msg");
                String accountCallBack = ActivityUtil.getDataFromJson(object, "account");
                // Each message names an action in "msg" and the member it concerns in "account",
                // matched against MeetingHelper.totalMemberList by userId. Mute actions set that
                // member's type to 5 and unmute actions set it to 0. invite, inviteFailed and
                // inviteRefused set 1, 2 and 3.
                if (StringUtil.isNotEmpty(msgString)) {
                    if (msgString.equals("muteLocal")) {
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (accountCallBack.equals(meetingMember.getuserId())) {
                                meetingMember.settype(5);
                            }
                        }
                    } else if (msgString.equals("unmuteLocal")) {
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (accountCallBack.equals(meetingMember.getuserId())) {
                                meetingMember.settype(0);
                            }
                        }
                    } else if (msgString.equals("mutePeer")) {
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (accountCallBack.equals(meetingMember.getuserId())) {
                                meetingMember.settype(5);
                            }
                        }
                        // Unlike muteLocal, mutePeer also sets the local mute flag when the target
                        // is the current user.
                        if (accountCallBack.equals(getMyUserId())) {
                            MeetingHelper.isMute = true;
                        }
                    } else if (msgString.equals("unmutePeer")) {
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (accountCallBack.equals(meetingMember.getuserId())) {
                                meetingMember.settype(0);
                            }
                        }
                        // The local mute flag is cleared only when the current user is the one
                        // unmuted.
                        if (accountCallBack.equals(getMyUserId())) {
                            MeetingHelper.isMute = false;
                        }
                    } else if (msgString.contains("loseLocal")) {
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (accountCallBack.equals(meetingMember.getuserId())) {
                                meetingMember.setcloseCamera(true);
                            }
                        }
                    } else if (msgString.contains("videoMeeting")) {//转视频时
                        MeetingHelper.isMeeting = true;
                    } else if (msgString.equals("invite")) {
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (accountCallBack.equals(meetingMember.getuserId())) {
                                meetingMember.settype(1);
                            }
                        }
                    } else if (msgString.equals("inviteFailed")) {//呼叫失败
                        Log.e("sw", "会议邀请人失败：" + accountCallBack);
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (accountCallBack.equals(meetingMember.getuserId())) {
                                meetingMember.settype(2);
                            }
                        }
                    } else if (msgString.equals("inviteRefused")) {//拒绝
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (accountCallBack.equals(meetingMember.getuserId())) {
                                meetingMember.settype(3);
                            }
                        }
                    } else if (msgString.equals("meetingEnd")) {//会议结束时，吐司告知入会者会议已结束
                        // The toast is built and shown on the UI thread through runOnUiThread,
                        // whatever thread delivered this callback.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, LanguageUtil.getText(context, "The_meeting_is_over"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (msgString.equals("muteAll")) {
                        // Only members whose type is 0 become 5, so members holding 1, 2 or 3 keep
                        // their type. The local mute flag is set whether or not the current user
                        // appears in the list.
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (meetingMember.gettype() == 0) {
                                meetingMember.settype(5);
                            }
                        }
                        MeetingHelper.isMute = true;
                    } else if (msgString.equals("unmuteAll")) {
                        // Mirror of muteAll: only type 5 returns to 0, and the local flag is
                        // cleared unconditionally.
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (meetingMember.gettype() == 5) {
                                meetingMember.settype(0);
                            }
                        }
                        MeetingHelper.isMute = false;
                    } else if (msgString.equals("removePeer")) {//移除某人
                        // Every member whose userId equals the given account is taken out of the
                        // shared list.
                        Log.e("sw", "移除某人" + accountCallBack);
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (accountCallBack.equals(meetingMember.getuserId())) {
                                MeetingHelper.totalMemberList.remove(meetingMember);
                            }
                        }
                    } else if (msgString.equals("transfer")) {//转让主持人
                        // Host status follows the transfer target. The current user becomes host
                        // only when named, and any other target clears the local flag.
                        if (accountCallBack.equals(getMyUserId())) {
                            MeetingHelper.isHost = true;
                        } else {
                            MeetingHelper.isHost = false;
                        }
                    } else if (msgString.equals("focus")) {
                        // Each member whose id matches is swapped with the first entry, so [A, B,
                        // C] with C focused becomes [C, B, A]. MeetingHelper.setMemberViewList
                        // then receives a Handler on the main looper.
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (meetingMember.getuserId().equals(accountCallBack)) {
                                Collections.swap(MeetingHelper.totalMemberList, 0, i);
                            }
                        }
                        MeetingHelper.setMemberViewList(new Handler(Looper.getMainLooper()));
                    } else if (msgString.equals("updateMembersStatus")) {
                        // The member list is replaced from the "extra" array only when the update
                        // names the current user; updates naming anyone else are ignored.
                        if (accountCallBack.equals(getMyUserId())) {
                            MeetingHelper.jsonArraytoList(MessageUtils.getArrDataFromJson(object, "extra"));
                        }
                    } else if (msgString.equals("closeAll")) {
                        // Only members whose type is 0 or 5 get their camera marked closed; others
                        // keep their flag. The local camera flag is set regardless.
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember meetingMember = MeetingHelper.totalMemberList.get(i);
                            if (meetingMember.gettype() == 0 || meetingMember.gettype() == 5) {
                                meetingMember.setcloseCamera(true);
                            }
                        }
                        MeetingHelper.isCameraClose = true;
                    } else if (msgString.equals("unCloseAll")) {
                        // unCloseAll clears only the local flag; the members' closeCamera values
                        // are not reset here.
                        MeetingHelper.isCameraClose = false;
                    }
                }
            }

            @Override
            public void onLogout(int i) {
                super.onLogout(i);
                // Logout is only logged; no call or meeting state is reset.
                Log.e("sw", "信令logOut了：ecode是：" + i);
            }

            @Override
            public void onLog(String s) {
                super.onLog(s);
            }

            @Override
            public void onInviteReceived(final String channelID, final String account, int uid, final String extra) {
                super.onInviteReceived(channelID, account, uid, extra);
                Log.e("sw", "Voiceutils信令收到呼叫邀请：" + "channelID：" + channelID + "对方account是：" + account + "extra是" + extra);
                // A new invite clears host status only when no call is active; during a call the
                // existing host flag is kept.
                if (!IS_IN_CALLING) {
                    MeetingHelper.isHost = false;
                }
                JSONObject object = null;
                try {
                    // Same parse as for channel messages: an invalid extra leaves object null.
                    object = new JSONObject(extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String callType = ActivityUtil.getDataFromJson(object, "callType");
                String memberList = ActivityUtil.getDataFromJson(object, "memberList");
                boolean isMeeting = false;
                // && short-circuits, so callType is inspected only when no call is active. A
                // meeting invite loads its member list into MeetingHelper on the UI thread before
                // any screen opens.
                if (!IS_IN_CALLING && callType.contains("MEETING")) {
                    isMeeting = true;
                    MeetingHelper.setTotalMemberListOnUiThread(context, memberList);
                }
                channelName[0] = channelID;
                if (!IS_IN_CALLING) {
                    // The screen is chosen from the raw extra text, not from callType. An extra
                    // containing "VOICE" opens the voice screen, and anything else, including an
                    // empty or null extra, opens the video screen. The meeting flag is copied into
                    // a final local so the Runnable can capture it.
                    if (StringUtils.isNotEmpty(extra) && extra.contains("VOICE")) {
                        final boolean finalIsMeeting = isMeeting;
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getUserName and getImageUrl return null on failure, so the
                                // screen may receive null name or image extras.
                                intentVoiceActivity(context,getUserName(account), channelID, account, getImageUrl(account), false, finalIsMeeting);
                            }
                        });
                    } else {
                        final boolean finalIsMeeting1 = isMeeting;
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                intentVideoActivity(context,getUserName(account), channelID, account, getImageUrl(account), false, finalIsMeeting1);
                            }
                        });
                    }
                } else {
                    // While a call is active, the incoming invite is refused at once with code 0
                    // and an empty extra, so the ongoing call is not interrupted.
                    RongIM.getInstance().getmAgoraAPI().channelInviteRefuse(channelID, account + "", 0, "");
                }
            }

            @Override
            public void onLoginSuccess(int i, int i1) {
                super.onLoginSuccess(i, i1);
                Log.e("sw", "登录成功uid=" + i + "--fd=" + i1);
                // A successful login stops any ringtone or vibration still running.
                stopNotice();
            }

            @Override
            public void onLoginFailed(int i) {
                // Nothing further happens when video is disabled in config, when the "isLogOut"
                // preference is true, or when reading either value throws. In all three cases
                // super.onLoginFailed is not reached.
                try{
                    if (!WeaverApplication.application.configInfo.enable_video) {
                        return;
                    }
                    boolean isLogout=WeaverApplication.mPref.getBoolean("isLogOut", false);
                    if (isLogout)
                        return;
                }catch (Exception e){
                    e.printStackTrace();
                    return;
                }
                Log.e("sw", "登录失败" + i);
                // For every failure code except 209, RongIM.getSwToken(null) is called; code 209
                // goes straight to the super call.
                if (209 != i) {
                    RongIM.getSwToken(null);
                }
                super.onLoginFailed(i);
            }

            @Override
            public void onChannelLeaved(String channelId, int i1) {
                super.onChannelLeaved(channelId, i1);
                Log.e("sw", "信令退出频道，channelID：" + channelId+"错误码"+i1);
                // The id of the channel just left replaces the one stored by onInviteReceived.
                channelName[0] = channelId;
            }

            @Override
            public void onInviteEndByPeer(String channelID, String s1, int i, String s2) {
                super.onInviteEndByPeer(channelID, s1, i, s2);
                Log.e("sw", "信令对方取消呼叫,MainActivity，channelID：" + channelID+"错误码");
                // When the peer cancels the invite, alerts stop first and the floating window is
                // then destroyed on the UI thread. Any exception from destroy is printed and
                // ignored.
                stopNotice();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FloatWindow.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void onChannelUserLeaved(final String account, int uid) {
                super.onChannelUserLeaved(account, uid);
                Log.e("sw", "信令其他用户离开频道voiceutils:account"+account);
                stopNotice();
                // Every "_pc" occurrence is removed so listeners get the plain id, for example
                // "1001_pc" is broadcast as "1001". Receivers must filter on this exact action
                // string and read the "account" extra.
                String accountNum = account;
                if(account.contains("_pc")){
                    accountNum = account.replace("_pc","");
                }
                Intent intent = new Intent("Receive_signling_callback_Tag");
                intent.putExtra("account",accountNum);
                context.sendBroadcast(intent);
            }
        });

    }
    public static String getMyUserId() {
        // The stored value has the form id|rest, and the part before the first "|" is returned.
        // For example, "1001|x" gives "1001", a value without "|" comes back whole, and a missing
        // entry gives "".
        return StringUtils.substringBefore(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""), "|");
    }
    //    对方呼叫语音进入的view界面
    public static void intentVoiceActivity(final Activity context, final String username, final String channelID,
                                           final String account, final String imageurl, final boolean isBack, final boolean isMeeting) {
         boolean isMyself = account.equals(getMyUserId());
        // The key request runs off the main thread, and onPostExecute then starts the screen on
        // the main thread with send=false; the outgoing launchers set send to true. If the request
        // throws, meetingResult is null and whatever getDataFromJson yields for null becomes
        // channelKey.
        channelTask =   new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/video/getchannelkey?channel_name=" + channelID;
                JSONObject meetingResult;
                try {
                    meetingResult = OkHttpHelper.getInstance(RongContext.getInstance()).getAndGetJson(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    meetingResult = null;
                }
                return ActivityUtil.getDataFromJson(meetingResult, "channel_key");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    Intent intent = new Intent(context, VoiceChatViewActivity.class);
                    intent.putExtra("userName", username);
                    intent.putExtra("headImageUri", imageurl);
                    intent.putExtra("send", false);
                    intent.putExtra("channelName", channelID);
                    intent.putExtra("channelKey", s);
                    intent.putExtra("userId", account);
                    intent.putExtra("isBack", isBack);
                    intent.putExtra("isMeeting", isMeeting);
                    context.startActivity(intent);
                } catch (NumberFormatException e) {
                    ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "request_failed"));
                    e.printStackTrace();
                }
            }
        };
        channelTask.execute();
    }
    public static void intentVideoActivity(final Activity context, final String username, final String channelID,
                                           final String account, final String imageurl, final boolean isBack, final boolean isMeeting) {
        boolean isMyself = account.equals(getMyUserId());
        // Same key flow as intentVoiceActivity, but it opens VideoChatViewActivity and has no
        // catch around startActivity. The caller passes an Activity, so no NEW_TASK flag is set.
        channelTask =   new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/video/getchannelkey?channel_name=" + channelID;
                JSONObject meetingResult;
                try {
                    meetingResult = OkHttpHelper.getInstance(RongContext.getInstance()).getAndGetJson(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    meetingResult = null;
                }
                return ActivityUtil.getDataFromJson(meetingResult, "channel_key");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Intent intent = new Intent(context, VideoChatViewActivity.class);
                intent.putExtra("userName", username);
                intent.putExtra("headImageUri", imageurl);
                intent.putExtra("send", false);
                intent.putExtra("channelName", channelID);
                intent.putExtra("channelKey", s);
                intent.putExtra("userId", account);
                intent.putExtra("isBack", isBack);
                intent.putExtra("isMeeting", isMeeting);
                context.startActivity(intent);


            }
        };
        channelTask.execute();
    }
    //   发起聊天后进入语音通话的View
    public static void sendVoiceActivity(final Context context, final String username, final String channelID,
                                         final String account, final String imageurl, final boolean isBack, final boolean isMeeting) {
        // The call is reported before the key is fetched. For a one-to-one call the list holds the
        // callee account as given, "_pc" suffix included, then the current user; for a meeting it
        // holds every member id in MeetingHelper.totalMemberList. The third argument is 1 for
        // one-to-one and 2 for a meeting, the fourth is 1 here and 2 in sendVideoActivity, and the
        // same list is passed twice.
        List<String> list = new ArrayList<String>();
        String userId = account;
        if (userId.contains("_pc")) {//如果拨打的是pc
            userId = userId.replace("_pc", "");
        }
        if (!isMeeting) {
            list.add(account + "");
            list.add(getMyUserId());
            MeetingHelper.reportCallDetail(null, channelID, 1, 1, 1,
                    getMyUserId(), System.currentTimeMillis(), 0, list, getMyUserId(), 1, list);
        } else {
            for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                list.add(MeetingHelper.totalMemberList.get(i).getuserId());
            }
            MeetingHelper.reportCallDetail(null, channelID, 2, 1, 1,
                    getMyUserId(), System.currentTimeMillis(), 0, list, getMyUserId(), 1, list);
        }
        // The key is fetched exactly as in intentVoiceActivity; a failed request still opens the
        // screen.
        channelTask =   new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/video/getchannelkey?channel_name=" + channelID;
                JSONObject meetingResult;
                try {
                    meetingResult = OkHttpHelper.getInstance(RongContext.getInstance()).getAndGetJson(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    meetingResult = null;
                }
                return ActivityUtil.getDataFromJson(meetingResult, "channel_key");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Intent intent = new Intent(context, VoiceChatViewActivity.class);
                intent.putExtra("userName", username);
                intent.putExtra("headImageUri", imageurl);
                intent.putExtra("send", true);
                intent.putExtra("channelName", channelID);
                intent.putExtra("channelKey", s);
                intent.putExtra("userId", "" + account);
                intent.putExtra("isBack", isBack);
                intent.putExtra("isMeeting",isMeeting);
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // Context that is not an Activity, which this parameter type allows.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        channelTask.execute();

    }
    public static void sendVideoActivity(final Context context, final String username, final String channelID, String account, final String imageurl, final boolean isBack, final boolean isMeeting) {
        // Mirrors sendVoiceActivity: the report carries 2 as the fourth argument, and the target
        // screen is VideoChatViewActivity.
        List<String> list = new ArrayList<String>();
        String userId = account;
        if (userId.contains("_pc")) {//如果拨打的是pc
            userId = userId.replace("_pc", "");
        }
        if (!isMeeting) {
            list.add(account + "");
            list.add(getMyUserId());
            MeetingHelper.reportCallDetail(null, channelID, 1, 2, 1,
                    getMyUserId(), System.currentTimeMillis(), 0, list, getMyUserId(), 1, list);
        } else {
            for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                list.add(MeetingHelper.totalMemberList.get(i).getuserId());
            }
            MeetingHelper.reportCallDetail(null, channelID, 2, 2, 1,
                    getMyUserId(), System.currentTimeMillis(), 0, list, getMyUserId(), 1, list);
        }
        // account is not declared final in the signature, so a final copy is made for the
        // anonymous task to capture.
        final String finalAccount = account;
        channelTask =   new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/video/getchannelkey?channel_name=" + channelID;
                JSONObject meetingResult;
                try {
                    meetingResult = OkHttpHelper.getInstance(RongContext.getInstance()).getAndGetJson(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    meetingResult = null;
                }
                return ActivityUtil.getDataFromJson(meetingResult, "channel_key");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Intent intent = new Intent(context, VideoChatViewActivity.class);
                intent.putExtra("userName", username);
                intent.putExtra("headImageUri", imageurl);
                intent.putExtra("send", true);
                intent.putExtra("channelName", channelID);
                intent.putExtra("channelKey", s);
                intent.putExtra("userId", finalAccount);
                intent.putExtra("isBack", isBack);
                intent.putExtra("isMeeting",isMeeting);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        channelTask.execute();

    }
    //   悬浮窗返回语音通话界面
    public static void backVoiceActivity(final Context context, final String username, final String channelID, String account, final String imageurl, final boolean isBack, final long backTime, final boolean isMeeting) {
        // Reopens the voice screen from the floating window. No call report is sent, send is true,
        // and backTime travels with a key fetched again for channelID.
        final String finalAccount = account;
        channelTask =   new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/video/getchannelkey?channel_name=" + channelID;
                JSONObject meetingResult;
                try {
                    meetingResult = OkHttpHelper.getInstance(RongContext.getInstance()).getAndGetJson(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    meetingResult = null;
                }
                return ActivityUtil.getDataFromJson(meetingResult, "channel_key");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Intent intent = new Intent(context, VoiceChatViewActivity.class);
                intent.putExtra("userName", username);
                intent.putExtra("headImageUri", imageurl);
                intent.putExtra("send", true);
                intent.putExtra("channelName", channelID);
                intent.putExtra("channelKey", s);
                intent.putExtra("userId", finalAccount);
                intent.putExtra("isBack", isBack);
                intent.putExtra("backTime", backTime);
                intent.putExtra("isMeeting",isMeeting);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        channelTask.execute();
    }

    //   悬浮窗返回视频通话界面
    public static void backVideoActivity(final Context context, final String username, final String channelID,
                                         String account, final String imageurl, final boolean isBack, final long backTime, final boolean isMeeting) {
        // Video counterpart of backVoiceActivity, with the same extras, including backTime, and
        // the same NEW_TASK flag.
        final String finalAccount = account;
        channelTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/video/getchannelkey?channel_name=" + channelID;
                JSONObject meetingResult;
                try {
                    meetingResult = OkHttpHelper.getInstance(RongContext.getInstance()).getAndGetJson(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    meetingResult = null;
                }
                return ActivityUtil.getDataFromJson(meetingResult, "channel_key");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Intent intent = new Intent(context, VideoChatViewActivity.class);
                intent.putExtra("userName", username);
                intent.putExtra("headImageUri", imageurl);
                intent.putExtra("send", true);
                intent.putExtra("channelName", channelID);
                intent.putExtra("channelKey", s);
                intent.putExtra("userId", finalAccount);
                intent.putExtra("isBack", isBack);
                intent.putExtra("backTime", backTime);
                intent.putExtra("isMeeting",isMeeting);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        channelTask.execute();
    }

    //    记录通话界面参数
    public static void recordImformation(String username, String channelID, String account, String imageurl, String channelKey) {
        // Each value goes through its own editor and a synchronous commit(), so this performs five
        // separate writes one after another.
        RongContext.getInstance().sharedPreferences.edit().putString("swusername", username).commit();
        RongContext.getInstance().sharedPreferences.edit().putString("swchannelID", channelID).commit();
        RongContext.getInstance().sharedPreferences.edit().putString("swaccount", account).commit();
        RongContext.getInstance().sharedPreferences.edit().putString("swimageurl", imageurl).commit();
        RongContext.getInstance().sharedPreferences.edit().putString("swchannelKey", channelKey).commit();
    }

    //   检查权限，未授予时发起申请
    public static boolean checkSelfPermission(Activity activity, String permission, int requestCode) {
        // Returns true only when the permission is already granted. Otherwise it requests the
        // permission and returns false at once; the user's answer arrives later in the activity's
        // onRequestPermissionsResult with the same requestCode.
        Log.i("sw", "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(activity,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }

    //获取用户头像URL
    public static String getImageUrl(String account) {
        // User info is keyed as plain id, "|" and the stored ryudid, so "1001_pc" is looked up as
        // "1001|" followed by ryudid. Any exception, including one from dereferencing a null user
        // info or portrait, is printed and yields null, which callers must accept.
        String userId = account;
        if (account.contains("_pc")) {
            userId = account.replace("_pc", "");
        }
        try {
            String userInfoId = userId + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", "");
            Uri ImageUri = RongUserInfoManager.getInstance().getUserInfo(userInfoId).getPortraitUri();
            return ImageUri.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    //根据id获取用户姓名
    public static String getUserName(String account) {
        // Builds the same key as getImageUrl and also returns null on any exception; otherwise it
        // returns the cached display name.
        String userId = account;
        if (account.contains("_pc")) {
            userId = account.replace("_pc", "");
        }
        try {
            String userInfoId = userId + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", "");
            return RongUserInfoManager.getInstance().getUserInfo(userInfoId).getName();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //    发送离线语音消息（对方不在线或不在会话界面仍有效）
    public static void sendOutlineVoice(String content, String account) {
        // PC accounts are skipped with no message and no log. Other accounts are addressed as
        // account|ryudid, and the callbacks only log the outcome.
        if (account.contains("_pc")) {
            return;
        }
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        String userId = account + "|" + ryudid;
        List<String> forwardUserIds = new ArrayList<String>();
        forwardUserIds.add(userId);
        XmppClient.getInstance().CreateVoice(content, forwardUserIds, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String s, Object o) {
                Log.e("sw", "发送离线消息成功");
            }

            @Override
            public void onFailed(String s, Object o) {
                Log.e("sw", "发送离线消息失败");
            }
        });
    }

    //        向会议成员（除自己外）发送离线语音消息
    public static void sendOutlineVoice(String content, List<MeetingMember> meetingMemberList) {
        // The current user is left out, so a list holding only the current user still calls
        // CreateVoice, with an empty recipient list. getMyUserId is re-read on each pass of the
        // loop.
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        List<String> forwardUserIds = new ArrayList<String>();
        for (int i = 0; i < meetingMemberList.size(); i++) {
            String userId = meetingMemberList.get(i).getuserId();
            if (!userId.equals(getMyUserId())) {
                userId = userId + "|" + ryudid;
                forwardUserIds.add(userId);
            }
        }
        XmppClient.getInstance().CreateVoice(content, forwardUserIds, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String s, Object o) {
                Log.e("sw", "发送离线消息成功");
            }

            @Override
            public void onFailed(String s, Object o) {
                Log.e("sw", "发送离线消息失败");
            }
        });
    }

    /**
     * 发送语音视频通话时长消息
     * @param account 对方id
     * @param type 通话类型
     * @param voip_duration 通话时长（秒）
     */
    public static void sendVoiceMessage(Context context,String account, String type, String voip_duration){
        // PC accounts get no call record. Other accounts are addressed as account|ryudid, and the
        // extra JSON carries pushType, receiverids, voip_type and voip_duration. A JSONException
        // is only printed, keeping whatever keys were already put.
        if(account.contains("_pc")){
            return;
        }
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        String userId = account + "|" + ryudid;
        VoIpMessage voIpMessage = new VoIpMessage();
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("pushType","weaver_voipMsg");
            jsObj.put("receiverids",userId);
            jsObj.put("voip_type",type);
            jsObj.put("voip_duration",voip_duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SpannableString spannableString=null;
        // Types "1" and "2" produce identical text. A duration of "0" gives the not-connected
        // text; any other value is parsed as seconds and formatted by change, so "125" gives
        // call_time followed by "02:05". A non-numeric duration makes parseInt throw
        // NumberFormatException.
        if("1".equals(type)){
            if("0".equals(voip_duration)){
                spannableString = new SpannableString(LanguageUtil.getText(context, "Not_connected_click_redial"));
            }else {
                String durationTime = change(Integer.parseInt(voip_duration));
                spannableString = new SpannableString(LanguageUtil.getText(context, "call_time")+durationTime);
            }
        }else if("2".equals(type)){
            if("0".equals(voip_duration)){
                spannableString = new SpannableString(LanguageUtil.getText(context, "Not_connected_click_redial"));
            }else {
                String durationTime = change(Integer.parseInt(voip_duration));
                spannableString = new SpannableString(LanguageUtil.getText(context, "call_time")+durationTime);
            }
        }
        voIpMessage.setContent(spannableString.toString());
        voIpMessage.setExtra(jsObj.toString());
        // The record is sent as a private-conversation message to account|ryudid. The send
        // callback only logs, and the result callback ignores both outcomes.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, userId, voIpMessage, null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        Log.e("sw", "发送抖抖消息成功");
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        Log.e("sw", "发送抖抖消息失败");
                    }
                }, new
                        RongIMClient.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                            }
                        });
    }
    //  从标准时间转换成time
    protected static long convertStrTimeToLong(String strTime) {
        // Two-part text is read as minutes and seconds, and three-part text as hours, minutes and
        // seconds, in milliseconds. For example, "02:05" becomes 2*60000 + 5*1000 = 125000, and
        // any other part count becomes 0.
        final char SPLIT = ':';
        long ret = 0;
        String[] strTimes = strTime.split(SPLIT + "");
        if (strTimes.length == 2) {
            ret = Integer.parseInt(strTimes[0]) * 1000 * 60 + Integer.parseInt(strTimes[1]) * 1000;
        } else if (strTimes.length == 3) {
            ret = Integer.parseInt(strTimes[0]) * 1000 * 60 * 60 + Integer.parseInt(strTimes[1]) * 1000 * 60
                    + Integer.parseInt(strTimes[2]) * 1000;
        } else {
            ret = 0;
        }

        // Subtracting from SystemClock.elapsedRealtime gives the moment that lies that long in the
        // past on that clock, the form Chronometer.setBase takes. A chronometer started from it
        // therefore shows the given time.
        ret = SystemClock.elapsedRealtime() - ret;

        return ret;
    }

    //  将计时器的标准时间转换成秒
    public static String getChronometerSeconds(Chronometer chronometer) {
        // The text is decoded by its length. Seven characters, as in "1:02:05", give 3600 + 120 +
        // 5 = 3725; five characters, as in "02:05", give 125; every other length returns "0". The
        // result is a String of seconds, the form sendVoiceMessage parses as voip_duration.
        String time = chronometer.getText().toString();
        if (time.length() == 7) {
            String[] strTimes = time.split(":");
            return String.valueOf(Integer.parseInt(strTimes[0]) * 3600 + Integer.parseInt(strTimes[1]) * 60 + Integer.parseInt(strTimes[2]));
        } else if (time.length() == 5) {
            String[] strTimes = time.split(":");
            return String.valueOf(Integer.parseInt(strTimes[0]) * 60 + Integer.parseInt(strTimes[1]));
        } else {
            return String.valueOf(0);
        }
    }
    //  将秒转换成标准时间
    public static String change(int d) {
        // Seconds are split into hours, minutes and seconds, each padded to two digits, and the
        // hour part is dropped when it is zero. For example, 3725 gives hour 1 with remainder 125,
        // so "01:02:05"; 3600 gives "01:00:00"; 125 gives "02:05"; 0 gives "00:00".
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Remainder within the current hour; it is only used when d is at least 3600, and the
        // shorter branch works from d directly.
        int temp = d % 3600;
        String h1, h2, h3;
        if (d >= 3600) {
            hour = d / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    minute = temp / 60;
                    if (temp % 60 != 0) {
                        second = temp % 60;
                    }
                } else {
                    second = temp;
                }
            }
        } else {
            minute = d / 60;
            if (d % 60 != 0) {
                second = d % 60;
            }
        }
        if (minute < 10) {
            h2 = "0" + minute;
        } else {
            h2 = "" + minute;
        }
        if (hour < 10) {
            h1 = "0" + hour;
        } else {
            h1 = "" + hour;
        }
        if (second < 10) {
            h3 = "0" + second;
        } else {
            h3 = "" + second;
        }
        if ("00".equals(h1)) {
            return h2 + ":" + h3;
        } else {
            return h1 + ":" + h2 + ":" + h3;
        }
    }
    //获取系统铃声地址
    public static Uri getSystemDefultRingtoneUri(Context mContext) {
        // Returns the user's default phone ringtone; startAlarm uses it when the bundled tone
        // cannot be loaded.
        return RingtoneManager.getActualDefaultRingtoneUri(mContext,
                RingtoneManager.TYPE_RINGTONE);
    }

    public static void startAlarm(Context context) {
        // MediaPlayer.create returns null when it cannot load the source, so the bundled tone
        // falls back to the system ringtone. Playback loops until stopAlarm. A failing prepare is
        // printed and start is still attempted, and an IllegalStateException from setLooping or
        // start is printed as well.
        mMediaPlayer = MediaPlayer.create(context, R.raw.call);
        if (mMediaPlayer == null) {
            mMediaPlayer =  MediaPlayer.create(context,
                    getSystemDefultRingtoneUri(context));
        }
        try {
            mMediaPlayer.setLooping(true);
            try {
                mMediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void stopAlarm() {
        // Releasing and nulling the player lets the next startAlarm build a fresh one, and makes a
        // second stopAlarm do nothing.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public static void startVibrate(Vibrator vibrator, Context context) {
        // Works on the static VoiceUtils.vibrator, fetched from the system service on first use
        // and reused afterwards.
        if (VoiceUtils.vibrator == null) {
            VoiceUtils.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Under Vibrator.vibrate(long[], int), the pattern waits 1000 ms and then vibrates for
        // 1400 ms. Repeat index 0 loops the whole pattern, one cycle every 2.4 s, until cancel.
        long pattern[] = {1000, 1400};
        VoiceUtils.vibrator.vibrate(pattern, 0);
    }

    public static void stopViberate() {
        // Stays a no-op until startVibrate has fetched the service.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public static void startNotice(Context mcontext) {
        AudioManager audioManager = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
        // Normal ringer mode plays the ringtone; silent and vibrate modes both vibrate instead.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            startAlarm(mcontext);
        } else {
            startVibrate(vibrator, mcontext);
        }
    }

    public static void stopNotice() {
        // Both alerts are stopped because either may be running, depending on the ringer mode when
        // startNotice ran. Each stop checks for null, so calling this with nothing active has no
        // effect.
        stopAlarm();
        stopViberate();
    }
}
