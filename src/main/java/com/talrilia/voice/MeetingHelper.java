/*
 * Holds the shared state of one voice or video meeting in static fields and offers static helpers
 * that build, change and broadcast its member list. totalMemberList is the master roster.
 * setMemberViewList derives the two view lists from it, while the notify, remove and mute helpers
 * change it in place and then refresh a RecyclerView adapter. Invites and status updates go out as
 * hand-built JSON strings through the channel API returned by RongIM.getInstance().getmAgoraAPI(),
 * and reportCallDetail posts a call record to the server in the background. clearState resets the
 * flags, lists and totalNum (centerViewId and HostId keep their values), so it has to run before a
 * new meeting reuses this state.
 */
package com.talrilia.voice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.adapter.VideoMeetingAdapter;
import com.zalmevel.platform.adapter.VoiceMeetingAdapter;
import com.zalmevel.platform.bean.MeetingMember;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.utils.HrmManager;

import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class MeetingHelper {

    public static boolean isHost = false;
    public static boolean isMute = false;
    public static boolean isSpeak = false;
    public static boolean isCameraClose = false;
    public static boolean isCameraChange = false;
    public static boolean isMeeting = false;
    public static boolean isPeerClose = false;
    public static boolean isMeClose = false;
    /**
     * Starts at one less than the configured video count limit, so a limit of 9 gives 8;
     * clearState recomputes it the same way.
     */
    public static int totalNum = WeaverApplication.config.video_count_limit-1;
    public static int centerViewId = 1;


    /**
     * The roster that most helpers here read and write; callers pass it into notifyData and
     * sendInviteMeeting as well.
     */
    public static List<MeetingMember> totalMemberList = new ArrayList<>();
    /**
     * memberViewList and the bottom list below are never edited directly here; setMemberViewList
     * rebuilds both from totalMemberList.
     */
    public static List<MeetingMember> memberViewList = new ArrayList<>();
    public static List<MeetingMember> memberViewBottomList = new ArrayList<>();

    //会议人员信息
    public static final int FWVoIPManageAttendTypeStart = 1;                                // 参加会议（发起）
    public static final int FWVoIPManageAttendTypeJoin = 2;                                    // 参与
    public static final int FWVoIPManageAttendTypeExit = 3;                                    // 退出
    public static final int FWVoIPManageAttendTypeKick = 4;                                    // 踢出
    public static final int FWVoIPManageAttendTypeInvite = 5;                                // 邀请
    public static final int FWVoIPManageAttendTypeInviteEnd = 6;                        // 邀请结束
    public static final int FWVoIPManageAttendTypeRefuse = 7;                                // 拒绝
    public static final int FWVoIPManageAttendTypeInviteFailed = 8;                        // 邀请失败
    public static final int FWVoIPManageAttendTypeTransferHost = 9;                        // 转移主持人
    public static final int FWVoIPManageAttendTypeMeetingEnd = 10;                        // 结束会议
    public static final int FWVoIPManageAttendTypeSwitchMeeting = 11;                        // 转成会议


    /**
     * Also clears VoiceUtils.IS_IN_CALLING and VoiceUtils.refuseAccount, so the call layer and the
     * meeting layer are reset together.
     */
    public static void clearState(){
        VoiceUtils.IS_IN_CALLING = false;
        isInChannel = false;
        isHost = false;
        totalNum = WeaverApplication.config.video_count_limit-1;
        totalMemberList.clear();

        memberViewList.clear();
        memberViewBottomList.clear();

        isHost = false;
        isMute = false;
        isSpeak = false;
        isCameraClose =false;
        isCameraChange =false;
        isMeeting = false;
        isPeerClose =false;
        isMeClose =false;
        VoiceUtils.refuseAccount = "";
    }

    /**
     * Copies into memberViewList, in roster order, only members whose type is 0 or 5.
     * memberViewBottomList gets the same members minus the first. For example, roster types
     * [0,1,5,0] give a view list of 3 and a bottom list of the last 2. Message 1030 is then posted
     * to handler. Any exception is only printed, possibly after both lists were already cleared.
     */
    public static void setMemberViewList(Handler handler){
        try {
            memberViewList.clear();
            memberViewBottomList.clear();
            for (int i=0;i<totalMemberList.size();i++){
                MeetingMember member = totalMemberList.get(i);
                if(member.gettype() == 0){
                    memberViewList.add(member);
                }else if(member.gettype() == 5){
                    memberViewList.add(member);
                }
            }
            memberViewBottomList.addAll(memberViewList);
            // The size check keeps remove(0) from throwing IndexOutOfBoundsException when no
            // member has type 0 or 5.
            if(memberViewList.size() >= 1){
                memberViewBottomList.remove(0);
            }
            handler.sendEmptyMessage(1030);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Replaces totalMemberList with the members of an invite's memberList, on the UI thread, where
     * the meeting adapters read the list.
     */
    public static void setTotalMemberListOnUiThread(Activity activity, final String memberList) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is emptied and refilled inside one Runnable, so adapters reading it on
                // the UI thread see either the old list or the new one.
                totalMemberList.clear();
                totalMemberList.addAll(getMeetingMemberList(memberList));
            }
        });
    }

    /**
     * Parses s as a JSON array of accounts and returns a new list with one type-1 member per
     * element, with "_pc" stripped. For example, ["a","b_pc"] gives members a and b.
     * totalMemberList is not touched.
     */
    public static ArrayList<MeetingMember> getMeetingMemberList(String s){
        ArrayList <MeetingMember> ms = new ArrayList<>();
        JSONArray kickNames = null;
        try {
            kickNames = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for(int i=0;i<kickNames.length();i++){
            String jsonObject = null;
            try {
                // String.valueOf turns any element into text, so a non-string element becomes its
                // JSON text and is used as the account.
                jsonObject = String.valueOf(kickNames.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ms.add(createMeetingMember(jsonObject, 1));
        }
        return ms;
    }

    /**
     * replace removes every "_pc" occurrence, so "u7_pc" becomes "u7". The same string serves as
     * both user id and image url, and status is stored as the member type.
     */
    public static MeetingMember createMeetingMember(String account,int status){
        if(account.contains("_pc")){
            account = account.replace("_pc","");
        }
        MeetingMember member = new MeetingMember();
        member.setuserId(account);
        member.setimageUrl(account);
        member.settype(status);
        return member;
    }

    /**
     * Changes the given member in place and returns that same object, so the entry in the caller's
     * list changes too.
     */
    public static MeetingMember setMeetingMember(MeetingMember member,String uid, int state){
        member.setuserId(uid);
        member.setimageUrl(uid);
        member.settype(state);
        return member;
    }

    /**
     * Clears and refills the shared totalMemberList from objects with "account" and "mode" keys,
     * and returns that same list rather than a copy. For example, {"account":"u1_pc","mode":"0"}
     * adds u1 with type 0. A non-numeric mode throws NumberFormatException out of the method,
     * which is not caught here, after earlier entries were already added.
     */
    public static List<MeetingMember> jsonArraytoList(JSONArray array){

        totalMemberList.clear();
        for (int i=0;i<array.length();i++){
            JSONObject item = null;
            try {
                item = (JSONObject) array.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String account = MessageUtils.getString(item,"account");
            account = account.replace("_pc","");
            int  mode = Integer.parseInt(MessageUtils.getString(item,"mode"));
            MeetingMember member = createMeetingMember(account, mode);
            totalMemberList.add(member);
        }
        return totalMemberList;
    }

    /**
     * Sets the type of every entry whose user id equals uid and asks the adapter to redraw only
     * that position. Duplicate ids are each updated; exceptions are only printed.
     */
    public static void notifyItemState(String uid, List<MeetingMember> list,
                                                VoiceMeetingAdapter gridViewAdapter, int type){
        try {
            for (int i = 0; i < list.size(); i++) {
                if (uid.equals(list.get(i).getuserId())) {
                    gridViewAdapter.notifyOneItem(i,setMeetingMember(list.get(i),uid,type));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same lookup and single-item refresh as the voice version, for the video adapter.
     */
    public static void notifyItemState(String uid, List<MeetingMember> list,
                                                VideoMeetingAdapter gridViewAdapter, int type){
        try {
            for (int i = 0; i < list.size(); i++) {
                if (uid.equals(list.get(i).getuserId())) {
                    gridViewAdapter.notifyOneItem(i,setMeetingMember(list.get(i),uid,type));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Removes from originList every member whose user id appears in inviteList. It then hands
     * inviteList.size() and the remaining originList to adapter.addItem. For example, invite [a,b]
     * and origin [b,c] leave origin [c] and call addItem(2,[c]).
     */
    public static  void notifyData(List<MeetingMember> inviteList, List<MeetingMember> originList, VoiceMeetingAdapter adapter){
        try {
            for (int j = 0; j < inviteList.size(); j++){
                String uid = inviteList.get(j).getuserId();

                // Removal goes through the iterator because removing through the list during
                // iteration would throw ConcurrentModificationException.
                for (Iterator<MeetingMember> iter = originList.iterator(); iter.hasNext();) {
                    MeetingMember  account=iter.next();
                    if (uid.equals(account.getuserId())){
                         iter.remove();
                    }
                }
            }
            adapter.addItem(inviteList.size(),originList);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same filtering and addItem call as the voice version, for the video adapter.
     */
    public static  void notifyData(List<MeetingMember> inviteList, List<MeetingMember> originList, VideoMeetingAdapter adapter){
        try {
            for (int j = 0; j < inviteList.size(); j++){
                String uid = inviteList.get(j).getuserId();
                for (Iterator<MeetingMember> iter = originList.iterator(); iter.hasNext();) {
                    MeetingMember  account=iter.next();
                    if (uid.equals(account.getuserId())){
                        iter.remove();
                    }
                }
            }
            adapter.addItem(inviteList.size(),originList);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * list supplies the memberList field of the invite extra, and name holds the invitees and is
     * changed in place. Anyone already in totalMemberList with type 0 is dropped from name. Each
     * remaining name is invited both as the plain account and with "_pc", and the final names are
     * broadcast on the channel with msg "invite". For example, roster [me(0), a(1)] and name [a,b]
     * invite both a and b.
     */
    public static void sendInviteMeeting(String channelName, List<MeetingMember> list, List<String> name, String mode){
        List<String> nameList = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            nameList.add(list.get(i).getuserId());
        }
        for (int i=0;i<totalMemberList.size();i++){
            MeetingMember c = totalMemberList.get(i);
            for (Iterator<String> iter = name.iterator(); iter.hasNext();) {
                String  task=iter.next();
                if (task.equals(c.getuserId())){
                    // Only type 0 excludes a member, so a roster entry of any other type is
                    // invited again.
                    if(c.gettype() == 0){
                        iter.remove();
                    }
                }
            }
        }
        JSONArray jsonNameArray = new JSONArray(nameList);
        JSONArray jsonNewArray = new JSONArray(name);
        String  jsonNewname = jsonNewArray.toString();
        String jsonname = jsonNameArray.toString();
        // callType is mode, hostId is this user, memberList is the id array built from list, and
        // sourceType is always "0".
        String extra = "{\"callType\":\""+mode+"\",\"hostId\":\""+VoiceUtils.getMyUserId()+"\",\"memberList\":"+jsonname+",\"sourceType\":\""+0+"\"}";
        for (int i = 0;i<name.size();i++){

            // Only a mode equal to "VOICEMEETING" selects the voice-meeting notice; any other mode
            // sends the video-call notice.
            VoiceUtils.sendOutlineVoice(mode.equals("VOICEMEETING") ? "发起音频会议" : "发起视频通话",name.get(i));
            RongIM.getInstance().getmAgoraAPI().channelInviteUser2(channelName,""+name.get(i), extra);
            // The "_pc" invite is wrapped so that a failure there does not stop the loop; the
            // plain-account invite above is not wrapped.
            try {
                RongIM.getInstance().getmAgoraAPI().channelInviteUser2(channelName,name.get(i)+"_pc",extra);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        String channelMsg = "{\"account\":"+jsonNewname+",\"msg\":\""+"invite"+"\"}";
        RongIM.getInstance().getmAgoraAPI().messageChannelSend(channelName, channelMsg, null);

    }


    /**
     * Rebuilds the roster for a new meeting. It inserts this user at the front of the caller's
     * nameList if absent, and invites every other account both plain and with "_pc", adding each
     * to totalMemberList with type 1. For example, nameList [a,b] sends memberList [me,a,b] and
     * ends with roster [me(0), a(1), b(1)].
     */
    public static void inviteNewMeeting(String channelName, List<String> nameList,String mode){
        totalMemberList.clear();
        if(!nameList.contains(VoiceUtils.getMyUserId())){
            nameList.add(0,VoiceUtils.getMyUserId());
        }

        JSONArray jsonNameArray = new JSONArray(nameList);
        String jsonname = jsonNameArray.toString();
        String extra = "{\"callType\":\""+mode+"\",\"hostId\":\""+VoiceUtils.getMyUserId()+"\",\"memberList\":"+jsonname+",\"sourceType\":\""+0+"\"}";
        for (int i = 0;i<nameList.size();i++){
            String account = nameList.get(i);
            if(!account.equals(VoiceUtils.getMyUserId())){
                totalMemberList.add(createMeetingMember(nameList.get(i),1));

                RongIM.getInstance().getmAgoraAPI().channelInviteUser2(channelName,account, extra);
                try {
                    RongIM.getInstance().getmAgoraAPI().channelInviteUser2(channelName,account+"_pc",extra);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        // Inserting this user at index 0 after the loop puts them first with type 0, wherever they
        // appeared in nameList.
        totalMemberList.add(0,createMeetingMember(VoiceUtils.getMyUserId(),0));
    }


    public static void sendChannelMessage(String channelID, final String peerUid, final String content) {

        // Broadcasts {"account": peerUid, "msg": content} to everyone in the channel; the values
        // are inserted as raw text.
        String channelMsg = "{\"account\":\"" + peerUid + "\",\"msg\":\"" + content + "\"}";
        RongIM.getInstance().getmAgoraAPI().messageChannelSend(channelID, channelMsg, null);
    }

    // 发送会议成员列表
    public static void sendChannelMessageupdateMembersStatus(String channelID, final String peerUid) {
        // Sets peerUid's type to 0, then serializes every member as {"account","mode"}, the same
        // shape jsonArraytoList parses. m is the same object as the entry just changed, so the new
        // type is what gets sent.
        JSONArray jsonArray = new JSONArray();
        for (int i=0;i<totalMemberList.size();i++){
            MeetingMember m = totalMemberList.get(i);
            if(m.getuserId().equals(peerUid)){
                totalMemberList.get(i).settype(0);
            }
            String js = "{\"account\":\""+m.getuserId()+"\",\"mode\":"+m.gettype()+"}";
            try {
                jsonArray.put(i,new JSONObject(js));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String channelMsg = "{\"account\":\""+peerUid+"\",\"msg\":\"updateMembersStatus\",\"extra\":"+jsonArray.toString()+"}";
        RongIM.getInstance().getmAgoraAPI().messageChannelSend(channelID, channelMsg, null);
    }


    public static void sendInstanceMessage(final String peerUid, int pri, String content) {
        // Uses the same account/msg shape as the channel message but sends it only to peerUid; 0
        // is passed to messageInstantSend whatever pri holds.
        String instanceMsg = "{\"account\":\""+peerUid+"\",\"msg\":\""+content+"\"}";
        RongIM.getInstance().getmAgoraAPI().messageInstantSend(peerUid, 0, instanceMsg, "");

    }

    /**
     * With isVideo, the ids from list go out as the account array under content to the whole
     * channel. Otherwise only peerUid receives content through sendInstanceMessage.
     */
    public static void sendChangeMeetingMessage(String channelID,String peerUid,List<MeetingMember> list,String content,boolean isVideo){
        List<String> nameList = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            nameList.add(list.get(i).getuserId());
        }
        JSONArray jsonNameArray = new JSONArray(nameList);
        String jsonname = jsonNameArray.toString();
        final String instanceMsg = "{\"account\":"+jsonname+",\"msg\":\""+content+"\"}";
        if(isVideo){
            RongIM.getInstance().getmAgoraAPI().messageChannelSend(channelID, instanceMsg, null);
        }else {
            sendInstanceMessage(peerUid,0,content);
        }
    }


    /**
     * Counts members whose type is 0, 1 or 5. For example, types [0,1,5,3] give 3.
     */
    public static int countCurrentMember(List<MeetingMember> list){
        int currentNum = 0;
        for (MeetingMember e : list) {
            if (e.gettype() == 0 || e.gettype() == 1 || e.gettype() == 5){
                    currentNum++;
            }
        }
        return currentNum;
    }


    /**
     * Removes every roster entry with uid and refreshes the whole adapter after each removal.
     */
    public static void removePeer(String uid, VoiceMeetingAdapter adapter){
        for(Iterator<MeetingMember> it = totalMemberList.iterator();it.hasNext();){
            String user = it.next().getuserId();
            if(user.equals(uid)){
                it.remove();
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Does not remove from totalMemberList itself; it hands each matching position and member to
     * adapter.removeOneItem.
     */
    public static void removePeerInVideo(String uid, VideoMeetingAdapter adapter){

        for (int i=0;i<totalMemberList.size();i++){
            if(totalMemberList.get(i).userId.equals(uid)){
                adapter.removeOneItem(i,totalMemberList.get(i));
            }
        }
    }

    /**
     * Swaps each matching member into index 0. For example, [me,a,b] with b becomes [b,a,me].
     */
    public static void notifyItemChangePosition(String memberName,RecyclerView.Adapter adapter){

        for (int i=0;i<totalMemberList.size();i++){
            if(totalMemberList.get(i).getuserId().equals(memberName)){
                Collections.swap(totalMemberList,0,i);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Changes every type 0 to type 5 and refreshes the adapter once; notifyItemUnmuteAll below
     * reverses exactly this mapping.
     */
    public static void notifyItemmuteAll(RecyclerView.Adapter adapter){

        for (int i=0;i<totalMemberList.size();i++){
            MeetingMember member = totalMemberList.get(i);
            if(member.gettype() == 0){
                member.settype(5);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public static void notifyItemUnmuteAll(RecyclerView.Adapter adapter){

        for (int i=0;i<totalMemberList.size();i++){
            MeetingMember member = totalMemberList.get(i);
            if(member.gettype() == 5){
                member.settype(0);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Each key of the HrmManager selection becomes a type-1 member and an invite name. The adapter
     * is cast by mode: "VOICEMEETING" expects a VoiceMeetingAdapter and anything else a
     * VideoMeetingAdapter, and a mismatch throws ClassCastException. notifyData first drops
     * selected people already in the roster from the adapter list. sendInviteMeeting then skips
     * those already present with type 0.
     */
    public static void selectAndSendInvite(Activity context,String channelName, RecyclerView.Adapter adapter,String mode){
        ArrayList<MeetingMember> list = new ArrayList<>();
        Map<String, Node> data = HrmManager.getManager().getData();
        if (data!=null&&data.size()!=0) {
            Iterator iter = data.entrySet().iterator();
            List<String> name = new ArrayList<>();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                Node val = (Node) entry.getValue();
                list.add(createMeetingMember(key,1));
                name.add(key);
            }

            if (mode.equals("VOICEMEETING")){
                notifyData(totalMemberList, list, (VoiceMeetingAdapter) adapter);
            }else {
                notifyData(totalMemberList, list, (VideoMeetingAdapter) adapter);
            }
            sendInviteMeeting(channelName, totalMemberList, name, mode);
        } else {
            Toast.makeText(context, context.getString(R.string.no_selected_people), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same selection map as selectAndSendInvite, but starts a fresh roster through
     * inviteNewMeeting instead of adding to the current one.
     */
    public static void selectAndSendMeeting(Activity context,String channelName,String mode){
        ArrayList<MeetingMember> list = new ArrayList<>();
        Map<String, Node> data = HrmManager.getManager().getData();
        if (data!=null&&data.size()!=0) {
            Iterator iter = data.entrySet().iterator();
            List<String> name = new ArrayList<>();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                Node val = (Node) entry.getValue();
                list.add(createMeetingMember(key,1));
                name.add(key);
            }
            inviteNewMeeting(channelName,name,mode);
        } else {
            Toast.makeText(context, context.getString(R.string.no_selected_people), Toast.LENGTH_SHORT).show();
        }
    }


    public static void chooseMember(Activity that,int totalmemberSize,int requestCode) {
        // A negative size is clamped to 0 before it is passed as text to the selection screen, so
        // -2 becomes "0".
        if (totalmemberSize < 0) {
            totalmemberSize = 0;
        }
        MessageUtils.openSelectPeople(that, RongContext.getInstance().getCurrentServiceUrl(), totalmemberSize + "", requestCode);
    }

    /**
     * Builds a single attend record stamped with the current time, then posts the call record in
     * the background through EMobileTask.doAsync. The result is true only when the reply's errcode
     * is "0"; it is only logged. The exception callback does nothing.
     */
    public static void reportCallDetail(final Activity activity, final String call_id, final int chat_type, final int call_type,
                                 final int call_status, final String call_sender_id, final long receive_time,
                                 final int duration, final List<String> memberList, String attendmemberId, int attendType, final List<String> attendTargets) {
        final JSONArray chatMemberArray = new JSONArray(memberList);
        String jsonNametarget = new JSONArray(attendTargets).toString();
        String json = "[{\"attend_member_id\":\"" + attendmemberId + "\",\"attend_type\":"+attendType+
                ",\"attend_time\":"+System.currentTimeMillis()+",\"attend_target_ids\":"+jsonNametarget+"}]";
        JSONArray attendJsonArray = null;
        try {
            attendJsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JSONArray finalJsonArray = attendJsonArray;
        EMobileTask.doAsync(activity, null, "正在处理,请稍候....", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A service url ending in /client.do loses that suffix before the save api path is
                // appended.
                String url = RongContext.getInstance().getCurrentServiceUrl().replace("/client.do", "") + "/api/video/chat/call/save?";

                JSONObject obj = new JSONObject();
                obj.put("call_id", call_id);
                obj.put("chat_type", chat_type);
                obj.put("call_type", call_type);
                obj.put("call_status", call_status);
                obj.put("call_sender_id", call_sender_id);
                // A receive_time of 0 means no call_time key is sent at all.
                if(0!=receive_time){
                    obj.put("call_time", receive_time);
                }
                obj.put("call_duration", duration);
                obj.putOpt("chat_member_list", chatMemberArray);
                obj.putOpt("attendlist", finalJsonArray);
                JSONObject json = OkHttpHelper.getInstance(activity).postJsonObjectAndGetJson(url, obj);
                String errcode = MessageUtils.getDataFromJson(json, "errcode");
                if ("0".equals(errcode)) {
                    return true;
                }
                return false;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                if (result) {
                    Log.e("sw", "上报成功");
                } else {
                    Log.e("sw", "上报失败");
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception result) {

            }
        }, false, false);
    }


    /**
     * Reset by clearState, unlike HostId below, which nothing here resets.
     */
    public static boolean isInChannel = false;

    public static String HostId = "";

    /**
     * Returns the localized "me" text for this user's own account, and otherwise the name
     * VoiceUtils.getUserName gives.
     */
    public static String showUserName(String account, Context context) {
        if(account.equals(VoiceUtils.getMyUserId())){
            return LanguageUtil.getText(context,"me");
        }
        return VoiceUtils.getUserName(account);
    }

}
