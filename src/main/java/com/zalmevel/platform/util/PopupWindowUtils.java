/*
 * Builds the action sheets and confirm dialogs for calling a contact, starting voice or video
 * calls and meetings, and acting on meeting participants. Each method creates an IosDialog or
 * AlertDialog, fills it with SheetItems, attaches a click listener and shows it. A click does one
 * of three things: it starts a VoiceUtils or MeetingHelper action, dials a phone number, or posts
 * a Message to a Handler supplied by the caller, whose `what` code the caller must interpret.
 * Phone numbers come from the local SQLite store first; if none is found,
 * getUserPhoneDataFromServer fetches one asynchronously over HTTP. Flags in WeaverApplication's
 * configuration decide which items appear. The class keeps no state of its own.
 */
package com.zalmevel.platform.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.MeetingMember;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.voice.MeetingHelper;
import com.talrilia.voice.VoiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * Holds only static methods and has no fields, so every call builds a fresh dialog and nothing
 * carries over between calls.
 */
public class PopupWindowUtils {
    /**
     * 音视频对所有人发起的子页面
     */
    public static void createVoicePop(final Activity activity, final String title, final String conversationUserId,  final int userId, final String conversationImage) {
        // When video is disabled in the app configuration, a "not_use" toast is shown and the
        // method returns without building a dialog.
        if (!WeaverApplication.application.configInfo.enable_video) {
            ActivityUtil.DisplayToast(activity,LanguageUtil.getText(activity,"not_use"));
            return;
        }

        IosDialog iosDialog = new IosDialog(activity);
        iosDialog.setTitle(LanguageUtil.getText(activity,"call") + " " + title);

        List<SheetItem> list = new ArrayList<>();
        // The last SheetItem argument is the number the switch below matches on, so the cases
        // follow these numbers (1 voice, 2 video) rather than the position in the list.
        SheetItem voice = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(activity,"voice_call"), "#000000", 1);
        SheetItem video = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(activity,"video_call"), "#000000", 2);
        list.add(voice);
        list.add(video);

        iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int index) {
                switch (index) {
                    case 1:
                        // The int userId is turned into a String by concatenation, for example 57
                        // becomes "57", and conversationUserId is passed where the other methods
                        // pass a freshly generated channel name.
                        VoiceUtils.sendVoiceActivity(activity, title, conversationUserId
                                , userId + "", conversationImage, false,false);
                        break;
                    case 2:
                        VoiceUtils.sendVideoActivity(activity, title, conversationUserId
                                , userId + "", conversationImage, false, false);
                        break;
                }
            }
        });
        iosDialog.show();
    }

    /**
     * @param title   名字
     * @param conversationImage  用户的头像地址
     */
    public static void createCallPopwinds(final Activity activity, final String targetId, final String title, final String conversationUserId, final String conversationImage) {
        IosDialog iosDialog = new IosDialog(activity);
        iosDialog.setTitle(LanguageUtil.getText(activity,"call") + " " + title);

        List<SheetItem> list = new ArrayList<>();
        SheetItem voice = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(activity,"voice_call"), "#000000", 1);
        SheetItem video = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(activity,"video_call"), "#000000", 2);
        SheetItem normal = new SheetItem(R.drawable.tel_call_icon, LanguageUtil.getText(activity,"normal_call"), "#000000", 3);
        // When video is disabled, the phone item is only relabelled to "call_phone". It keeps
        // number 3, so the click handling below does not change.
        if (!WeaverApplication.application.configInfo.enable_video) {
            normal = new SheetItem(R.drawable.tel_call_icon, LanguageUtil.getText(activity,"call_phone"), "#000000", 3);
        }
        // The phone item always comes first. The voice and video items are added only when video
        // is enabled, so with video off the sheet has a single entry.
        list.add(normal);
        if (WeaverApplication.application.configInfo.enable_video) {
            list.add(voice);
            list.add(video);
        }
        int userId = 0;
        final String userrr = targetId.substring(0, targetId.indexOf("|"));
        // If the id is not an integer, a toast appears and only the phone item is offered.
        try {
            userId = Integer.parseInt(userrr);
        } catch (NumberFormatException e) {
            Toast.makeText(activity, LanguageUtil.getText(activity,"request_failed"), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            // If video was already disabled, these two items were never added, and remove simply
            // leaves the list unchanged.
            list.remove(voice);
            list.remove(video);
        }
        // The parsed id is copied into a final local because the anonymous listener can only
        // capture effectively final variables. After a failed parse it stays 0, but then the voice
        // and video items that would use it have already been removed.
        final int id = userId;
        iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int index) {
                switch (index) {
                    case 3://普通电话
                        // This runs before the phone lookup, so it happens on both the local and
                        // the server path.
                        PatternLockUtils.setThirdChangeSymb();
                        int end = targetId.indexOf("|");
                        // This recomputes the same prefix that was stored in userrr above; the two
                        // must stay in step if the id format changes.
                        final String realId = targetId.substring(0,end);
                        // A local row with a non-empty "telephone" value is dialled at once. A
                        // null map, an empty map or a blank number falls through to the
                        // asynchronous server lookup.
                        Map<String, String> map = SQLTransaction.getInstance().queryTelephoneById(realId);
                        if (map != null && map.size() > 0 && StringUtil.isNotEmpty(map.get("telephone"))) {
                            ActivityUtil.callTel(activity,map.get("telephone"),LanguageUtil.getText(activity,"no_cellphone"));
                        } else {
                            getUserPhoneDataFromServer(activity,realId);
                        }
                        break;
                    case 1:
                        VoiceUtils.sendVoiceActivity(activity, title, conversationUserId
                                , id + "", conversationImage, false,false);
                        break;
                    case 2:
                        VoiceUtils.sendVideoActivity(activity, title, conversationUserId
                                , id + "", conversationImage, false,false);
                        break;
                }
            }
        });
        iosDialog.show();
    }

    /**
     * 实时数据获取用户电话
     */
    public static void getUserPhoneDataFromServer(final Context activity,  final String realId) {
        // Hands the Callable to EMobileTask.doAsync along with the "loading" text. The string the
        // Callable returns goes to the first Callback, and an exception it throws goes to the
        // second, which shows only a "no_cellphone" toast.
        EMobileTask.doAsync(activity, null,  LanguageUtil.getText(activity,"loading"),
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        String URL = RongContext.getInstance().getCurrentServiceUrl()+"/api/baseuser/get?id="+realId;
                        OkHttpHelper helper = OkHttpHelper.getInstance(RongContext.getInstance());
                        JSONObject object = helper.getAndGetJson(URL);
                        String errcode = ActivityUtil.getDataFromJson(object,"errcode");
                        // Only an errcode of exactly "0" counts as success. Any other value, or a
                        // missing one, skips the scan and returns null.
                        if("0".equals(errcode)){
                            JSONArray userlist = ActivityUtil.getArrDataFromJson(object,"userlist");
                            // The user can appear under several tenants, and the entry whose
                            // tenant_id equals main_tenant_id, ignoring case, supplies the mobile
                            // number. For example, main_tenant_id "T1" with entries "t2" and "t1"
                            // returns the second entry's mobile. If no entry matches, the method
                            // returns null.
                            String uid = ActivityUtil.getDataFromJson(object,"main_tenant_id");
                            for (int i = 0; i < userlist.length(); i++) {
                                // Each userlist element is cast directly to JSONObject, so a
                                // non-object element throws and is routed to the failure callback.
                                JSONObject tobj = (JSONObject) userlist.get(i);
                                String tid = ActivityUtil.getDataFromJson(tobj,"tenant_id");
                                if(uid.equalsIgnoreCase(tid)){
                                    return ActivityUtil.getDataFromJson(tobj,"mobile");
                                }
                            }
                        }
                        return null;
                    }
                }, new Callback<String>() {
                    @Override
                    public void onCallback(String phoneNumber) {
                        // phoneNumber is null when errcode was not "0" or no tenant matched. In
                        // that case callTel receives null together with the "no_cellphone" text.
                        ActivityUtil.callTel(activity,phoneNumber,LanguageUtil.getText(activity,"no_cellphone"));
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception exception) {
                        Toast.makeText(activity, LanguageUtil.getText(activity,"no_cellphone"), Toast.LENGTH_SHORT).show();
                    }
                }, false, true);
    }

    /**
     * Chooses the sheet by who was tapped. For yourself, one caller-titled item posts 1001. For a
     * member of type 0 or 5, the items post 1001 after flipping mute, 1002 to transfer host, or
     * 1003 to remove. For type 2, 3 or 4, they post 1004 to invite again or 1003 to remove. Any
     * other type shows nothing.
     */
    public static void itemClickInVoiceMeeting(String title, final Activity activity, final MeetingMember meetingMember, final Handler handler) {
        // getuserId() is called without a null check, so the member's user id must be non-null
        // here.
        if (meetingMember.getuserId().equals(VoiceUtils.getMyUserId())) {
            IosDialog iosDialog = new IosDialog(activity);
            List<SheetItem> list = new ArrayList<>();
            SheetItem recall = new SheetItem(title, "#000000", 1);
            list.add(recall);
            iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
                @Override
                public void onClickItem(int index) {
                    if (index == 1) {

                        // Message.obtain takes a message from the pool, and obj carries the tapped
                        // member so the handler knows whom the action concerns.
                        Message message1 = Message.obtain();
                        message1.what = 1001;
                        message1.obj = meetingMember;
                        handler.sendMessage(message1);
                    }
                }
            });
            iosDialog.show();

        } else {
            // Only types 0 and 5 get the host actions. Types 2, 3 and 4 get the invite-again sheet
            // in the else-if branch below.
            if (0 == meetingMember.gettype() || 5 == meetingMember.gettype()) {
                IosDialog iosDialog = new IosDialog(activity);
                List<SheetItem> list = new ArrayList<>();
                SheetItem recall = new SheetItem(title, "#000000", 1);
                SheetItem haozhe = new SheetItem(LanguageUtil.getText(activity,"Transfer_Host"), "#0094FF", 2);
                SheetItem remove = new SheetItem(LanguageUtil.getText(activity,"remove"), "#ffff0000", 3);
                list.add(recall);
                list.add(haozhe);
                list.add(remove);
                iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
                    @Override
                    public void onClickItem(int index) {
                        switch (index) {
                            case 1:
                                // Mute is flipped on the shared MeetingMember before posting, so
                                // the handler already sees the new state. The self branch above
                                // posts the same 1001 without flipping.
                                meetingMember.setisMute(!meetingMember.isMute);
                                Message message1 = Message.obtain();
                                message1.what = 1001;
                                message1.obj = meetingMember;
                                handler.sendMessage(message1);
                                break;
                            case 2://转让主持人
                                Message message = Message.obtain();
                                message.what = 1002;
                                message.obj = meetingMember;
                                handler.sendMessage(message);
                                break;
                            case 3://将此用户移除
                                Message message2 = Message.obtain();
                                message2.what = 1003;
                                message2.obj = meetingMember;
                                handler.sendMessage(message2);
                                break;
                        }
                    }
                });
                iosDialog.show();

            } else if (2 == meetingMember.gettype() || 4 == meetingMember.gettype()||3 == meetingMember.gettype()) {

                IosDialog iosDialog = new IosDialog(activity);
                List<SheetItem> list = new ArrayList<>();
                SheetItem recall = new SheetItem(LanguageUtil.getText(activity,"re_call"), "#000000", 1);
                SheetItem remove = new SheetItem(LanguageUtil.getText(activity,"remove"), "#ffff0000", 2);
                list.add(recall);
                list.add(remove);
                iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
                    @Override
                    public void onClickItem(int index) {
                        switch (index) {
                            case 1://再次邀请

                                Message message1 = Message.obtain();
                                message1.what = 1004;
                                message1.obj = meetingMember;
                                handler.sendMessage(message1);

                                break;
                            case 2:

                                Message message = Message.obtain();
                                message.what = 1003;
                                message.obj = meetingMember;
                                handler.sendMessage(message);

                                break;
                        }
                    }
                });
                iosDialog.show();

            }
        }
    }
    /**
     * Has the same structure as itemClickInVoiceMeeting, but the codes differ. Here 1002 shows the
     * member on the large view, 1003 shows them full screen, 1006 transfers host and 1005 removes.
     * A handler shared between the two meeting types must tell them apart.
     */
    public static void itemClickInVideoMeeting(String title, final Activity activity, final MeetingMember meetingMember, final Handler handler) {
        if (meetingMember.getuserId().equals(VoiceUtils.getMyUserId())) {
            IosDialog iosDialog = new IosDialog(activity);
            List<SheetItem> list = new ArrayList<>();
            SheetItem recall = new SheetItem(title, "#000000", 1);
            list.add(recall);
            iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
                @Override
                public void onClickItem(int index) {
                    if (index == 1) {

                        Message message1 = Message.obtain();
                        message1.what = 1001;
                        message1.obj = meetingMember;
                        handler.sendMessage(message1);
                    }
                }
            });
            iosDialog.show();

        } else {
            if (0 == meetingMember.gettype() || 5 == meetingMember.gettype()) {
                IosDialog iosDialog = new IosDialog(activity);
                List<SheetItem> list = new ArrayList<>();
                SheetItem recall = new SheetItem(title, "#000000", 1);
                // The sheet offers five items numbered 1 to 5, and each switch case below posts
                // its own code.
                SheetItem kan = new SheetItem(LanguageUtil.getText(activity,"kan_ta"), "#0094FF", 2);
                SheetItem full = new SheetItem(LanguageUtil.getText(activity,"Look_at_him_in_full"), "#0094FF", 3);
                SheetItem haozhe = new SheetItem(LanguageUtil.getText(activity,"Transfer_Host"), "#0094FF", 4);
                SheetItem remove = new SheetItem(LanguageUtil.getText(activity,"remove"), "#ffff0000", 5);
                list.add(recall);
                list.add(kan);
                list.add(full);
                list.add(haozhe);
                list.add(remove);
                iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
                    @Override
                    public void onClickItem(int index) {
                        switch (index) {
                            case 1:
                                // As in the voice meeting, mute is flipped here before 1001 is
                                // posted. The self branch does not flip it.
                                meetingMember.setisMute(!meetingMember.isMute);
                                Message message1 = Message.obtain();
                                message1.what = 1001;
                                message1.obj = meetingMember;
                                handler.sendMessage(message1);
                                break;
                            case 2://将此UI放到大屏幕上
                                Message message = Message.obtain();
                                message.what = 1002;
                                message.obj = meetingMember;
                                handler.sendMessage(message);
                                break;
                            case 3://全屏看他
                                Message message4 = Message.obtain();
                                message4.what = 1003;
                                message4.obj = meetingMember;
                                handler.sendMessage(message4);
                                break;
                            case 4://转让主持人
                                Message message5 = Message.obtain();
                                // Transfer host is 1006 here but 1002 in the voice meeting, where
                                // 1002 means something else in this method.
                                message5.what = 1006;
                                message5.obj = meetingMember;
                                handler.sendMessage(message5);
                                break;
                            case 5://将此用户移除
                                Message message2 = Message.obtain();
                                // Removal is 1005 in the video meeting, whereas the voice meeting
                                // uses 1003, which here means full screen.
                                message2.what = 1005;
                                message2.obj = meetingMember;
                                handler.sendMessage(message2);
                                break;
                        }
                    }
                });
                iosDialog.show();

            } else if (2 == meetingMember.gettype() || 4 == meetingMember.gettype()||3 == meetingMember.gettype()) {

                IosDialog iosDialog = new IosDialog(activity);
                List<SheetItem> list = new ArrayList<>();
                SheetItem recall = new SheetItem(LanguageUtil.getText(activity,"re_call"), "#000000", 1);
                SheetItem remove = new SheetItem(LanguageUtil.getText(activity,"remove"), "#ffff0000", 2);
                list.add(recall);
                list.add(remove);
                iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
                    @Override
                    public void onClickItem(int index) {
                        switch (index) {
                            case 1://再次邀请

                                Message message1 = Message.obtain();
                                message1.what = 1004;
                                message1.obj = meetingMember;
                                handler.sendMessage(message1);

                                break;
                            case 2:

                                Message message = Message.obtain();
                                // The removal code matches case 5 of the host sheet above, so both
                                // paths to removal reach the same handler branch.
                                message.what = 1005;
                                message.obj = meetingMember;
                                handler.sendMessage(message);

                                break;
                        }
                    }
                });
                iosDialog.show();

            }
        }

    }


    /**
     * With type 1, this shows a single-person sheet titled with the target's name: a phone call,
     * plus voice and video when allowCall is true. Any other type shows the two meeting items.
     * Unlike itemClickInSystemphone, the caller decides through allowCall whether voice and video
     * appear, and there is no PatternLockUtils call before dialling.
     */
    public static void itemClickInSystemphoneForPerosinCard(final Activity activity, int type, final String targetid, final List<String> memberlist,final boolean allowCall) {
        IosDialog iosDialog = new IosDialog(activity);
        List<SheetItem> list = new ArrayList<>();
        final SheetItem call = new SheetItem(R.drawable.tel_call_icon, LanguageUtil.getText(activity,"normal_call"), "#000000", 1);
        final SheetItem voice = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(activity,"voice_call"), "#000000", 2);
        final SheetItem video = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(activity,"video_call"), "#000000", 3);
        final SheetItem voiceMeeting = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(activity,"audio_conference"), "#000000", 4);
        final SheetItem videoMeeting = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(activity,"video_conference"), "#000000", 5);


        if (type == 1) {
            String title = VoiceUtils.getUserName(targetid);
            iosDialog.setTitle(LanguageUtil.getText(activity,"call") + " " + title);
            list.add(call);
            if (allowCall){
                list.add(voice);
                list.add(video);
            }
        } else {
            iosDialog.setTitle(LanguageUtil.getText(activity,"sponsor_conference"));
            list.add(voiceMeeting);
            list.add(videoMeeting);
        }
        // One UUID is generated when the dialog is built and shared by every choice. For meetings,
        // the same name goes to inviteNewMeeting and to the activity, so the invitees and the
        // local session use the same channel.
        final String channelName = StringUtil.getUUID();
        iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int index) {
                switch (index) {
                    case 1:
                        // Same lookup order as the other dialling paths: a local telephone number
                        // if there is one, otherwise the server fetch.
                        Map<String, String> map = SQLTransaction.getInstance().queryTelephoneById(targetid);
                        if (map != null && map.size() > 0 && StringUtil.isNotEmpty(map.get("telephone"))) {
                            ActivityUtil.callTel(activity,map.get("telephone"),LanguageUtil.getText(activity,"no_cellphone"));
                        } else {
                            getUserPhoneDataFromServer(activity,targetid);
                        }
                        break;
                    case 2:
                        VoiceUtils.sendVoiceActivity(activity, VoiceUtils.getUserName(targetid), channelName, targetid, VoiceUtils.getImageUrl(targetid), false,false);
                        break;
                    case 3:
                        VoiceUtils.sendVideoActivity(activity, VoiceUtils.getUserName(targetid), channelName, targetid, VoiceUtils.getImageUrl(targetid), false,false);
                        break;
                    case 4:
                        // The invitation is sent before the activity opens. The final true flag is
                        // passed only on these meeting paths, and the one-to-one calls pass false.
                        MeetingHelper.inviteNewMeeting(channelName, memberlist, "VOICEMEETING");
                        VoiceUtils.sendVoiceActivity(activity, VoiceUtils.getUserName(targetid), channelName, targetid, VoiceUtils.getImageUrl(targetid), false,true);
                        break;
                    case 5:
                        MeetingHelper.inviteNewMeeting(channelName, memberlist, "VIDEOMEETING");
                        VoiceUtils.sendVideoActivity(activity, VoiceUtils.getUserName(targetid), channelName, targetid, VoiceUtils.getImageUrl(targetid), false,true);
                        break;
                }

            }
        });
        iosDialog.show();
    }

    /**
     * Works like itemClickInSystemphoneForPerosinCard, but voice and video depend on the video
     * configuration and on the target not being the current user, and type 1 sets no title.
     */
    public static void itemClickInSystemphone(final Activity activity, int type, final String targetid, final List<String> memberlist) {
        IosDialog iosDialog = new IosDialog(activity);
        List<SheetItem> list = new ArrayList<>();
        final SheetItem call = new SheetItem(R.drawable.tel_call_icon, LanguageUtil.getText(activity,"normal_call"), "#000000", 1);
        final SheetItem voice = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(activity,"voice_call"), "#000000", 2);
        final SheetItem video = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(activity,"video_call"), "#000000", 3);
        final SheetItem voiceMeeting = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(activity,"audio_conference"), "#000000", 4);
        final SheetItem videoMeeting = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(activity,"video_conference"), "#000000", 5);


        if (type == 1) {
            list.add(call);
            // The target is compared with the logged-in contact's userId ignoring case. Calling
            // yourself therefore leaves only the phone item, and so does having video disabled.
            if (WeaverApplication.application.configInfo.enable_video && !targetid.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {
                list.add(voice);
                list.add(video);
            }
        } else {
            // Only the meeting variant gets a title. The single-person sheet is shown without one.
            iosDialog.setTitle(LanguageUtil.getText(activity,"sponsor_conference"));
            list.add(voiceMeeting);
            list.add(videoMeeting);
        }

        // The channel name is created even if the user picks the phone item or dismisses the
        // sheet, in which case it is never used.
        final String channelName = StringUtil.getUUID();
        iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int index) {
                switch (index) {
                    case 1:
                        // As in createCallPopwinds, this runs before the telephone lookup, on both
                        // the local and the server path.
                        PatternLockUtils.setThirdChangeSymb();
                        Map<String, String> map = SQLTransaction.getInstance().queryTelephoneById(targetid);
                        if (map != null && map.size() > 0 && StringUtil.isNotEmpty(map.get("telephone"))) {
                            ActivityUtil.callTel(activity,map.get("telephone"),LanguageUtil.getText(activity,"no_cellphone"));
                        } else {
                            getUserPhoneDataFromServer(activity,targetid);
                        }
                        break;
                    case 2:
                        VoiceUtils.sendVoiceActivity(activity, VoiceUtils.getUserName(targetid), channelName, targetid, VoiceUtils.getImageUrl(targetid), false,false);
                        break;
                    case 3:
                        VoiceUtils.sendVideoActivity(activity, VoiceUtils.getUserName(targetid), channelName, targetid, VoiceUtils.getImageUrl(targetid), false,false);
                        break;
                    case 4:
                        // The meeting type string is the only difference between cases 4 and 5
                        // apart from the activity started.
                        MeetingHelper.inviteNewMeeting(channelName, memberlist, "VOICEMEETING");
                        VoiceUtils.sendVoiceActivity(activity, VoiceUtils.getUserName(targetid), channelName, targetid, VoiceUtils.getImageUrl(targetid), false,true);
                        break;
                    case 5:
                        MeetingHelper.inviteNewMeeting(channelName, memberlist, "VIDEOMEETING");
                        VoiceUtils.sendVideoActivity(activity, VoiceUtils.getUserName(targetid), channelName, targetid, VoiceUtils.getImageUrl(targetid), false,true);
                        break;
                }

            }
        });
        iosDialog.show();
    }

    /**
     * Both choices open member selection capped at video_count_limit minus one. For example, a
     * limit of 9 allows 8 picks. The third argument tells the two apart: 1003 for voice and 1004
     * for video.
     */
    public static void createMeetingPop(final Activity activity) {
        IosDialog iosDialog = new IosDialog(activity);
        iosDialog.setTitle(LanguageUtil.getText(activity,"sponsor_conference"));

        List<SheetItem> list = new ArrayList<>();
        SheetItem voice = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(activity,"audio_conference"), "#000000", 1);
        SheetItem video = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(activity,"video_conference"), "#000000", 2);
        list.add(voice);
        list.add(video);

        iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int index) {
                switch (index) {
                    case 1:
                        MeetingHelper.chooseMember(activity, WeaverApplication.config.video_count_limit - 1, 1003);
                        break;
                    case 2:
                        MeetingHelper.chooseMember(activity, WeaverApplication.config.video_count_limit - 1, 1004);
                        break;
                }
            }
        });
        iosDialog.show();
    }

    /**
     * 会话框创建会议
     */
    public static void createMeetingPopInConversation(final Activity activity, final String targetid) {
        IosDialog iosDialog = new IosDialog(activity);
        iosDialog.setTitle(LanguageUtil.getText(activity,"sponsor_conference"));

        List<SheetItem> list = new ArrayList<>();
        SheetItem voice = new SheetItem(R.drawable.voice_meet_icon, LanguageUtil.getText(activity,"audio_conference"), "#000000", 1);
        SheetItem video = new SheetItem(R.drawable.video_meet_icon, LanguageUtil.getText(activity,"video_conference"), "#000000", 2);
        list.add(voice);
        list.add(video);

        iosDialog.setSheetItems(list, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int index) {
                switch (index) {
                    case 1:
                        // Java evaluates this left to right, so the subtraction happens before the
                        // string concatenation. A limit of 9 gives "8", not "9-1".
                        MessageUtils.openCurrentDiscussionSelectMember(activity,targetid,"1",WeaverApplication.config.video_count_limit - 1+"");
                        break;
                    case 2:
                        MessageUtils.openCurrentDiscussionSelectMember(activity,targetid,"2",WeaverApplication.config.video_count_limit - 1+"");

                        break;
                }
            }
        });
        iosDialog.show();
    }


    /**
     * The dialog cannot be cancelled by back or an outside tap, so only its two buttons close it.
     * "sure" posts an empty 1023 to the handler before dismissing, and "cancle" only dismisses.
     */
    public static void createCloseDialog(Context context, String tip, final Handler handler) {
        final AlertDialog closeMeetingDialog = new AlertDialog(context).builder();
        closeMeetingDialog.setTitle(tip);
        closeMeetingDialog.setCancelable(false);

        closeMeetingDialog.setPositiveButton(LanguageUtil.getText(context,"sure"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is sent before dismiss, so the handler is queued even if dismissing
                // changes the window.
                handler.sendEmptyMessage(1023);
                closeMeetingDialog.dismiss();
            }
        });
        closeMeetingDialog.setNegativeButton(LanguageUtil.getText(context,"cancle"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMeetingDialog.dismiss();
            }
        });
        closeMeetingDialog.show();
    }
    /**
     * Also cannot be cancelled. "accept" clears MeetingHelper.isCameraClose and then posts 1044,
     * and "not_accept" only dismisses, leaving the flag untouched.
     */
    public static void openVideoViewDialog(Context context, String tip, final Handler handler) {
        final AlertDialog closeMeetingDialog = new AlertDialog(context).builder();
        closeMeetingDialog.setTitle(tip);
        closeMeetingDialog.setCancelable(false);

        closeMeetingDialog.setPositiveButton(LanguageUtil.getText(context,"accept"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is cleared before the message is posted, so the handler already
                // sees the camera as not closed when it runs.
                MeetingHelper.isCameraClose = false;
                handler.sendEmptyMessage(1044);
                closeMeetingDialog.dismiss();
            }
        });
        closeMeetingDialog.setNegativeButton(LanguageUtil.getText(context,"not_accept"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMeetingDialog.dismiss();
            }
        });
        closeMeetingDialog.show();
    }
    /**
     * Shows a non-cancellable notice with a single "know" button. That button only dismisses the
     * dialog and sends no message.
     */
    public static void tipVideoViewDialog(Context context, String tip, final Handler handler) {
        final AlertDialog closeMeetingDialog = new AlertDialog(context).builder();
        closeMeetingDialog.setTitle(tip);
        closeMeetingDialog.setCancelable(false);

        closeMeetingDialog.setPositiveButton(LanguageUtil.getText(context,"know"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMeetingDialog.dismiss();
            }
        });
        closeMeetingDialog.show();
    }
}
