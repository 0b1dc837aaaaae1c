/*
 * Runs the screen for a voice call, either one-to-one or as a multi-member audio meeting, and
 * covers placing a call, answering an invite and reopening a call from the floating window.
 * onCreate reads the intent extras, takes the RtcEngine and signaling API from RongIM, and then
 * takes one of three paths: resume, outgoing or incoming. After that, signaling callbacks and a
 * broadcast receiver turn peer events into numbered messages for the main-thread handler, which
 * changes views, member states and the audio engine. Meeting members, the host role and the mute
 * and speaker flags live in static MeetingHelper fields, shared with the grid adapter and with
 * later instances of this screen. Audio joins the RTC channel only once the record-audio
 * permission check passes, and most ending paths go through leaveChannel followed by finish.
 */
package com.talrilia.voice;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.platform.adapter.VoiceMeetingAdapter;
import com.zalmevel.platform.bean.MeetingMember;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.PopupWindowUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.SpaceItemDecoration;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AsyncImageView;
import com.yhao.floatwindow.FloatWindow;

import io.agora.NativeAgoraAPI;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.AppCompatBaseActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The public methods that take a View are not called from this class; their signature matches the
 * layout's onClick attribute. Back-key presses are swallowed, so the call can only be left through
 * those buttons or by shrinking to the floating window.
 */
public class VoiceChatViewActivity extends AppCompatBaseActivity {

    private final static String LOG_TAG = VoiceChatViewActivity.class.getSimpleName();
    /**
     * isSend is true on the device that placed the call (extra "send"). isBack is true when the
     * screen is reopened from the floating window. The two flags decide which start path onCreate
     * takes.
     */
    boolean isSend,isBack;
    /**
     * These hold intent extras, except receiveBroadcastAccount, which the broadcast receiver fills
     * with the account named in each broadcast it gets.
     */
    String headImageUri,channelName,userId,userName,channelKey,receiveBroadcastAccount;
    /**
     * This can become true in the middle of a call through handler cases 1014 and 1015 or
     * onVoiceMeetingChange, which turn a one-to-one call into a meeting.
     */
    public boolean isMeeting;
    /**
     * backTime is a Chronometer base on the SystemClock.elapsedRealtime scale, handed back by the
     * floating window so the timer goes on counting. It defaults to 0 when the extra is absent.
     */
    long backTime;

    LinearLayout ll_user_send,ll_user_call,ll_user_receive,ll_center;
    AsyncImageView iv_user_head;
    TextView tv_user_name,tv_meeting_title,tv_voice_meeting_change;
    Chronometer tv_user_time,tv_meeting_time;
    RelativeLayout rl_voice_meeting,rl_voice_meeting_mute;
    RecyclerView recycler_voice_meeting;
    VoiceMeetingAdapter voiceMeetingAdapter;
    ReceiveSignlingCallbackBroadcast receiveSignlingCallbackBroadcast;
    ArrayList<MeetingMember> meetingMembers;
    /**
     * mostNum is the invite capacity used for MeetingHelper.totalNum, computed as capacity minus
     * current list size. Example: with video_count_limit 9, mostNum is 8, and with 3 members
     * listed, 5 more can be chosen.
     */
    int mostNum = WeaverApplication.config.video_count_limit-1;
    private RtcEngine mRtcEngine;
    /**
     * This request code is matched in onRequestPermissionsResult to resume whichever start was
     * waiting for the microphone.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    /**
     * The selected states of the mute and speaker buttons mirror MeetingHelper.isMute and isSpeak,
     * so a reopened screen can restore them.
     */
    ImageView iv_narrow,iv_user_call_mute,iv_user_call_speaker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_chat_view);

        // FLAG_SECURE keeps the call window out of screenshots and screen recordings when the
        // config asks for it. The null check stops a missing config from crashing the screen.
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot){
             getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The engine must be fetched before any start path calls joinChannel, which skips its work
        // while mRtcEngine is null.
        initializeAgoraEngine();
        initParams();
        // This runs after initParams because it reads the fields that initParams fills from the
        // intent.
        VoiceUtils.recordImformation(userName,channelName,userId,headImageUri,channelKey);
        // Views must exist before the receiver and the start paths below, which change their
        // visibility and text.
        initView();
        initBroadcastReceiver();
        // The resume path only rebuilds the views and timers. showFloatButton finishes the earlier
        // instance without leaving the channels, so the call is still connected.
        if (isBack){
            initBackCall(backTime);
            if (isMeeting){
                changeVoiceMeeting(backTime,false);
            }
        }else {
            // Outgoing call. If the permission is not yet held, the start waits for
            // onRequestPermissionsResult with the same request code, which then calls
            // initSendChannel.
            if (isSend){
                boolean permissionGranted = VoiceUtils.checkSelfPermission( this,android.Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO);
                if (permissionGranted){
                    initSendChannel();
                }
            }else {
                // Incoming call: show the answer and refuse panel and start the ring notice. The
                // notice is stopped in onReceiveAccept, onReceiveRefuse and the peer-ended and
                // peer-left callbacks.
                initReceive();
                VoiceUtils.startNotice(this);
            }
        }

        // The callback is installed on every path, including resume, so signaling events reach
        // this instance rather than a finished one.
        inviteCallBack();
    }


    /**
     * Starts a call being made: the meeting's host joins both channels and shows the meeting; a call
     * to one person invites and waits for the answer.
     */
    private void initSendChannel() {
        if (isMeeting){
            // The host flag is set before the joins. setItemClick inside initMeetingCallPeer sets
            // it again and also shows the host-only mute-all bar.
            MeetingHelper.isHost = true;
            joinSignChannel(channelName);
            // The RTC uid is the own user id parsed as an int, so that id must be numeric.
            joinChannel(channelName, Integer.parseInt(VoiceUtils.getMyUserId()));
            initMeetingCallPeer();
        }else {
            // The waiting UI comes first. After joinSignChannel succeeds, onChannelJoined sends
            // the actual invite to the peer, so the invite always follows the channel join.
            initCallPeer();
            joinSignChannel(channelName);
        }
    }

    public void initParams(){
        // IS_IN_CALLING is set as soon as the screen starts, so onInviteReceived refuses other
        // invites while it is open. It is cleared on refuse, on cancel and when the permission is
        // denied.
        VoiceUtils.IS_IN_CALLING = true;
        isBack = getIntent().getBooleanExtra("isBack",false);
        headImageUri = getIntent().getStringExtra("headImageUri");
        channelName = getIntent().getStringExtra("channelName");
        userId = getIntent().getStringExtra("userId");
        isSend = getIntent().getBooleanExtra("send",false);
        userName = getIntent().getStringExtra("userName");
        channelKey = getIntent().getStringExtra("channelKey");

        // A backTime of 0 is only meaningful on the resume path, where the floating window
        // supplies a real base.
        backTime = getIntent().getLongExtra("backTime",0);
        isMeeting = getIntent().getBooleanExtra("isMeeting",false);

    }

    public void initBroadcastReceiver(){
        // The receiver listens for the "Receive_signling_callback_Tag" action. It is unregistered
        // in onDestroy.
        final IntentFilter filter = new IntentFilter("Receive_signling_callback_Tag");
        receiveSignlingCallbackBroadcast = new ReceiveSignlingCallbackBroadcast();
        registerReceiver(receiveSignlingCallbackBroadcast,filter);
    }

    public void joinSignChannel(String channelId){
        // Without the signaling API the login is treated as invalid and the screen closes. Callers
        // still run the code that follows their call, because finish only schedules the close.
        if (RongIM.getInstance().getmAgoraAPI()!=null){
            RongIM.getInstance().getmAgoraAPI().channelJoin(channelId);
        }else {
            Toast. makeText(VoiceChatViewActivity.this,LanguageUtil.getText(VoiceChatViewActivity.this,"The_login_information_is_invalid_Please_login_again_"), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * The method finds the views, sets localized labels and hides the send panel, the shrink
     * button, the meeting grid and the mute-all bar. Each start path then shows only the panel it
     * needs.
     */
    @SuppressLint("WrongViewCast")
    public void initView(){

        ll_user_send = findViewById(R.id.ll_user_send);
        ll_user_send.setVisibility(View.GONE);
        ll_user_call = findViewById(R.id.ll_user_call);
        ll_user_receive = findViewById(R.id.ll_user_receive);
        iv_user_head = findViewById(R.id.iv_user_head);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_time = findViewById(R.id.tv_user_time);
        iv_narrow = findViewById(R.id.iv_narrow);
        iv_narrow.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the timer's layout space, so the header does not shift
        // when the timer appears.
        tv_user_time.setVisibility(View.INVISIBLE);
        int defaultId = R.drawable.rc_default_discussion_portrait;
        iv_user_call_mute = findViewById(R.id.iv_user_call_mute);
        iv_user_call_speaker = findViewById(R.id.iv_user_call_speaker);
        // The discussion portrait drawable is passed as the default for when headImageUri gives no
        // image.
        iv_user_head.setAvatar(headImageUri,defaultId);
        tv_user_name.setText(userName);

        ll_center = findViewById(R.id.ll_center);
        tv_voice_meeting_change = findViewById(R.id.tv_voice_meeting_change);
        tv_voice_meeting_change.setText(LanguageUtil.getText(VoiceChatViewActivity.this,"audio_conference"));
        rl_voice_meeting = findViewById(R.id.rl_voice_meeting);
        tv_meeting_title = findViewById(R.id.tv_meeting_title);
        tv_meeting_title.setText(LanguageUtil.getText(VoiceChatViewActivity.this,"audio_conference"));
        ((TextView)findViewById(R.id.tv_quite)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"silent"));
        ((TextView)findViewById(R.id.tv_guaduan)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"guaduan"));
        ((TextView)findViewById(R.id.tv_mianti)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"mianti"));
        ((TextView)findViewById(R.id.tv_voice_meeting_mute)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"all_silent"));
        ((TextView)findViewById(R.id.tv_silent)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"silent"));
        ((TextView)findViewById(R.id.tv_guaduan1)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"guaduan"));
        ((TextView)findViewById(R.id.tv_mianti1)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"mianti"));
        ((TextView)findViewById(R.id.tv_guaduan2)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"guaduan"));
        ((TextView)findViewById(R.id.tv_answer)).setText(LanguageUtil.getText(VoiceChatViewActivity.this,"call_accept"));
        tv_meeting_time = findViewById(R.id.tv_meeting_time);
        recycler_voice_meeting = findViewById(R.id.recycler_voice_meeting);
        rl_voice_meeting.setVisibility(View.GONE);
        rl_voice_meeting_mute = findViewById(R.id.rl_voice_meeting_mute);
        rl_voice_meeting_mute.setVisibility(View.GONE);
    }    
   

    public void initReceive(){
        // A callee cannot turn the call into a meeting before answering, so the change button is
        // hidden.
        tv_voice_meeting_change.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.GONE);
        ll_user_send.setVisibility(View.GONE);
        ll_user_receive.setVisibility(View.VISIBLE);
        String appearText = LanguageUtil.getText(VoiceChatViewActivity.this,"Invite_you_to_a_voice_call");
        if (isMeeting){
            appearText = LanguageUtil.getText(VoiceChatViewActivity.this,"Invite_you_to_a_voice_conference");
        }
        // tv_user_time is a Chronometer, but until timeAppear starts it, setText just shows a
        // status line, here the caller's name plus the invite phrase.
        tv_user_time.setVisibility(View.VISIBLE);
        tv_user_time.setText(userName+appearText);
    }


    public void initCallPeer(){
        // A fixed text is sent through VoiceUtils.sendOutlineVoice to the callee id before the UI
        // switches to the waiting state.
        VoiceUtils.sendOutlineVoice("发起音频通话",userId+"");

        ll_user_send.setVisibility(View.VISIBLE);
        ll_user_call.setVisibility(View.GONE);
        ll_user_receive.setVisibility(View.GONE);
        // Mute and speaker stay disabled while ringing. initCall enables them once the call is
        // answered.
        iv_user_call_mute.setEnabled(false);
        iv_user_call_speaker.setEnabled(false);
        tv_user_time.setVisibility(View.VISIBLE);
        final String text = LanguageUtil.getText(VoiceChatViewActivity.this,"wait_people_answer");
        tv_user_time.setText(text);
        if (isMeeting){
            tv_voice_meeting_change.setVisibility(View.GONE);
            try {
                // This gives the remaining invite slots. Example: mostNum 8 with 2 listed members
                // gives totalNum 6. The try guards reads of the shared static list.
                int remain = mostNum - MeetingHelper.totalMemberList.size();
               MeetingHelper.totalNum = remain;
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            // A one-to-one caller may turn the call into a meeting while waiting, through
            // onVoiceMeetingChange.
            tv_voice_meeting_change.setVisibility(View.VISIBLE);
        }
    }

    public void initMeetingCallPeer(){
        // The host skips the waiting state: the invite notice goes to the whole member list, and
        // the in-call meeting view opens at once.
        String text = LanguageUtil.getText(VoiceChatViewActivity.this,"Initiate_audio_conference");
        VoiceUtils.sendOutlineVoice(text, MeetingHelper.totalMemberList);

        ll_user_send.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.VISIBLE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(true);
        iv_user_call_speaker.setEnabled(true);
        iv_narrow.setVisibility(View.VISIBLE);

        tv_meeting_time.setVisibility(View.VISIBLE);
        // The meeting timer starts from now, because the host is counted as in the meeting from
        // the moment it is created.
        tv_meeting_time.setBase(SystemClock.elapsedRealtime());
        tv_meeting_time.setFormat("%s");
        tv_meeting_time.start();

        ll_center.setVisibility(View.GONE);
        rl_voice_meeting.setVisibility(View.VISIBLE);
       tv_voice_meeting_change.setVisibility(View.GONE);
        initAdapter();
        // Passing the own id makes this device the host, enables the member popups on the grid and
        // shows the mute-all bar.
        setItemClick(VoiceUtils.getMyUserId());
        try {
            // Free slots are recomputed after the adapter exists, so later adds through
            // onVoiceMeetingAdd respect the capacity. Example: 8 minus 4 members gives 4.
            int remain = mostNum - MeetingHelper.totalMemberList.size();
           MeetingHelper.totalNum = remain;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called when the callee answers (onReceiveAccept) or when the caller learns of the answer
     * (handler case 1020). In both cases it switches to the in-call panel.
     */
    public void initCall(){
        ll_user_send.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.VISIBLE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(true);
        iv_user_call_speaker.setEnabled(true);
        iv_narrow.setVisibility(View.VISIBLE);
        if (isMeeting){
            // For meetings the grid timer starts from now. Only the host gets the mute-all bar.
            changeVoiceMeeting(SystemClock.elapsedRealtime(),false);
            tv_voice_meeting_change.setVisibility(View.GONE);

            if (MeetingHelper.isHost){
                rl_voice_meeting_mute.setVisibility(View.VISIBLE);
            }
        }else {
            tv_voice_meeting_change.setVisibility(View.VISIBLE);
        }

        // This replaces the waiting or invite text with a running timer starting at zero.
        timeAppear();
    }


    /**
     * Rebuilds the in-call panel for a screen reopened from the floating window. The timer base is
     * the saved one, so elapsed time carries on rather than restarting.
     */
    public void initBackCall(long backtime){
        ll_user_send.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.VISIBLE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(true);
        iv_user_call_speaker.setEnabled(true);
        iv_narrow.setVisibility(View.VISIBLE);

        if (MeetingHelper.isHost){
            rl_voice_meeting_mute.setVisibility(View.VISIBLE);
        }
        // Unlike initCall, the change-to-meeting button is shown even for meetings. onCreate then
        // calls changeVoiceMeeting for meetings, which hides it again.
        tv_voice_meeting_change.setVisibility(View.VISIBLE);
        tv_user_time.setVisibility(View.VISIBLE);
        tv_user_time.setBase(backtime);
        tv_user_time.setFormat("%s");
        tv_user_time.start();
        // A new instance has no saved view state, so the static flags are the only record of the
        // mute and speaker choices made before shrinking.
        iv_user_call_mute.setSelected(MeetingHelper.isMute);
        iv_user_call_speaker.setSelected(MeetingHelper.isSpeak);
    }


    public void initAdapter(){
        // The adapter is given MeetingHelper.totalMemberList, and the MeetingHelper helpers
        // receive that same list and this adapter. This ties the grid to the shared member list.
        voiceMeetingAdapter = new VoiceMeetingAdapter(VoiceChatViewActivity.this,MeetingHelper.totalMemberList);
        // A three-column grid. Example: 7 members fill rows of 3, 3 and 1.
        LinearLayoutManager layoutManager = new GridLayoutManager( this, 3 );
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recycler_voice_meeting.setLayoutManager(layoutManager);
        recycler_voice_meeting.addItemDecoration( new SpaceItemDecoration(20,0));
        recycler_voice_meeting.setHasFixedSize(true);
        recycler_voice_meeting.setAdapter(voiceMeetingAdapter);
    }


    /**
     * Joins audio with the own user id parsed as the RTC uid. This is the path used after a
     * permission grant and after an answer.
     */
    private void initAgoraEngineAndJoinChannel(String channelName) {
        joinChannel(channelName, Integer.parseInt(VoiceUtils.getMyUserId()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When grantResults is empty, for example when the request was interrupted, -1 is logged
        // instead of a result.
        Log.i(LOG_TAG, "onRequestPermissionsResult " + (grantResults.length > 0 ? grantResults[0] : -1) + " " + requestCode);

        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // An answered call only joins the channel; a call being made starts as it does
                    // in onCreate when the permission is already held.
                    if (isSend) {
                        initSendChannel();
                    } else {
                        initAgoraEngineAndJoinChannel(channelName);
                    }
                } else {
                    // Denial ends the attempt: the app name plus a message is shown, IS_IN_CALLING
                    // is cleared so later invites are not auto-refused, and the screen closes.
                    showLongToast(LanguageUtil.getText(VoiceChatViewActivity.this,"app_name") + LanguageUtil.getText(VoiceChatViewActivity.this,"No_recording_permission"));
                    VoiceUtils.IS_IN_CALLING = false;
                    finish();
                }
                break;
            }
        }
    }

    public final void showLongToast(final String msg) {
        // Posting to the UI thread lets this be called from signaling callbacks, which may run off
        // the main thread. The application context keeps the toast from depending on this
        // activity.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Toggles local mute and announces it with the own id, so other members receive "muteLocal" or
     * "unmuteLocal" and mark this member through handler cases 1008 and 1009.
     */
    public void onLocalAudioMuteClicked(View view) {
        Log.e("sw","点击了静音按钮");
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            MeetingHelper.sendChannelMessage(channelName,VoiceUtils.getMyUserId(),"unmuteLocal");
        } else {
            iv.setSelected(true);
            MeetingHelper.sendChannelMessage(channelName,VoiceUtils.getMyUserId(),"muteLocal");
        }
        if (mRtcEngine!=null){
            // The engine is muted according to the button's new selected state. After leaveChannel
            // nulls the engine, only the button and the static flag change.
            mRtcEngine.muteLocalAudioStream(view.isSelected());
        }
        // The static flag is what initBackCall restores when the screen is reopened from the
        // floating window.
        MeetingHelper.isMute = view.isSelected();
    }

    /**
     * Toggles speaker output. The engine follows the selected state, and isSpeak keeps the choice
     * for a reopened screen.
     */
    public void onSwitchSpeakerphoneClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
        } else {
            iv.setSelected(true);
        }
        if (mRtcEngine!=null){
            mRtcEngine.setEnableSpeakerphone(view.isSelected());
        }
        MeetingHelper.isSpeak = view.isSelected();
    }

    public void onEncCallClicked(View view) {
        // A one-to-one call ends right away. A meeting first shows a confirm dialog that is handed
        // this activity's handler.
        if (!isMeeting){
            endCall();
        }else {
            if (MeetingHelper.isHost){
                String content = LanguageUtil.getText(VoiceChatViewActivity.this,"exit_audio_conference");
                PopupWindowUtils.createCloseDialog(VoiceChatViewActivity.this,content,handler);
            }else {
                String content = LanguageUtil.getText(VoiceChatViewActivity.this,"exit_audio_conference");
                PopupWindowUtils.createCloseDialog(VoiceChatViewActivity.this,content,handler);
            }
        }
    }

    /**
     * Ends a connected call. It clears the floating-window flag and removes the bubble, reports
     * the call, notifies peers and then posts 1021, which leaves both channels and finishes.
     */
    public void endCall() {
        try {
            // commit is used here, not apply. It writes the flag synchronously before the bubble
            // is destroyed, so showFloatButton will build a new bubble next time instead of
            // reusing a dead one.
            RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall", false).commit();
            FloatWindow.destroy();
            List<String> memberId = new ArrayList<>();

            if (isMeeting){
                if (MeetingHelper.isHost){
                    // The host cancels any still-pending invite for each member under both
                    // accounts, the plain id and the "_pc" one. The inner try keeps one failed
                    // cancel from skipping the remaining members.
                    for(int i=0;i<MeetingHelper.totalMemberList.size();i++){
                        try {
                            RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelName,MeetingHelper.totalMemberList.get(i).getuserId(),0);
                            RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelName,MeetingHelper.totalMemberList.get(i).getuserId()+"_pc",0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        memberId.add(MeetingHelper.totalMemberList.get(i).getuserId());
                    }
                    // Duration is the meeting timer's seconds from
                    // VoiceUtils.getChronometerSeconds, parsed to int. The id list holds every
                    // member collected in the loop.
                    MeetingHelper.reportCallDetail(null,channelName,2,1,2,
                            VoiceUtils.getMyUserId(),0L,Integer.parseInt(VoiceUtils.getChronometerSeconds(tv_meeting_time)),memberId,VoiceUtils.getMyUserId(),
                            10,memberId);
                }
                // The shared list is cleared only after the report has taken its ids. A host drops
                // the role before telling the channel "meetingEnd", which makes the other members
                // run endCall.
                MeetingHelper.totalMemberList.clear();
                if (MeetingHelper.isHost){
                    MeetingHelper.isHost = false;
                    MeetingHelper.sendChannelMessage(channelName,VoiceUtils.getMyUserId(),"meetingEnd");
                }
            }else {
                // In a one-to-one call only the caller reports. Both sides then send a call
                // message to the peer with the seconds shown on tv_user_time.
                if (isSend){
                    memberId.add(VoiceUtils.getMyUserId());
                    memberId.add(userId+"");
                    MeetingHelper.reportCallDetail(null,channelName,1,1,2,
                            VoiceUtils.getMyUserId(),0L,Integer.parseInt(VoiceUtils.getChronometerSeconds(tv_user_time)),memberId,VoiceUtils.getMyUserId(),
                            3,null);
                }

                String duration = VoiceUtils.getChronometerSeconds(tv_user_time);
                VoiceUtils.sendVoiceMessage(this,userId+ "","1",duration+"");

            }
                handler.sendEmptyMessage(1021);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Cancels a call that is still ringing. Only the caller acts; on the callee side the button
     * does nothing.
     */
    public void onEncCallClickedSend(View view) {
        if (isSend){
            if (isMeeting){
                List<String> memberId = new ArrayList<>();
                // One try wraps the whole loop. If an exception occurs, the loop stops, and the
                // report still runs with the ids gathered up to that point.
                try {
                    for (int i = 0; i < MeetingHelper.totalMemberList.size();i++){
                        memberId.add(MeetingHelper.totalMemberList.get(i).getuserId());
                        RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelName,MeetingHelper.totalMemberList.get(i).getuserId(),0);
                        RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelName,MeetingHelper.totalMemberList.get(i).getuserId()+"_pc",0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A cancelled meeting reports a duration of 0 before the shared list is cleared.
                MeetingHelper.reportCallDetail(null,channelName,2,1,2,
                        VoiceUtils.getMyUserId(),0L,0,memberId,VoiceUtils.getMyUserId(),3,memberId);
                VoiceUtils.sendOutlineVoice("对方已取消呼叫",MeetingHelper.totalMemberList);
                MeetingHelper.totalMemberList.clear();
            }else {
                // A one-to-one cancel ends the invite to both of the peer's accounts, because
                // inviteUserToChannel2 rang both of them.
                RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelName, userId+"",0);
                RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelName, userId+"_pc",0);
                VoiceUtils.sendOutlineVoice("对方已取消呼叫",userId+"");
                // The call message carries "0" as the duration, since the call never connected.
                VoiceUtils.sendVoiceMessage(this, userId+"", "1", "0");
                List<String> memberId = new ArrayList<>();
                memberId.add(VoiceUtils.getMyUserId());
                memberId.add(userId+"");
                MeetingHelper.reportCallDetail(null, channelName, 1, 1, 2,
                        VoiceUtils.getMyUserId(), 0L, 0, memberId, VoiceUtils.getMyUserId(), 3, memberId);
            }
            // IS_IN_CALLING is cleared so later invites are not refused, and the screen closes
            // without calling leaveChannel.
            VoiceUtils.IS_IN_CALLING = false;
            finish();
        }




    }

    private void initializeAgoraEngine() {
        try {
            // The engine is shared through RongIM rather than created here. Any exception crashes
            // onCreate with the stack trace attached, while a null engine is allowed, because
            // later uses check for null.
            mRtcEngine = RongIM.getInstance().getmRtcEngine();
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel(String channelName, int agoraUid) {
        try {
            if (mRtcEngine!=null){
                // Video is disabled before joining so the channel carries audio only.
                mRtcEngine.disableVideo();
                // channelKey from the intent is the join token, and the optional info argument is
                // null. The return codes are only logged: a failed join leaves no retry, and
                // exceptions are swallowed.
                int i = mRtcEngine.joinChannel(channelKey, channelName, null, agoraUid);
                // Passing false routes default audio to the earpiece. onSwitchSpeakerphoneClicked
                // can change it later.
                int j = mRtcEngine.setDefaultAudioRoutetoSpeakerphone(false); //默认使用听筒
                Log.e("sw","加入音频返回码：" + i+"频道名"+channelName+ "---userId:"+ agoraUid + "是否默认听筒，0为是："+j);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Leaves the signaling channel, resets the floating-window flag, leaves the RTC channel and
     * then clears the MeetingHelper state.
     */
    private void leaveChannel() {
        RongIM.getInstance().getmAgoraAPI().channelLeave(channelName);
        Log.e("sw","离开频道");
        RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall", false).commit();
        try {
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel();
                // Nulling the engine makes the later mute and speaker handlers skip the engine
                // calls instead of acting on a channel that was left.
                mRtcEngine = null;
            }
            FloatWindow.destroy();
        }catch (Exception e){
            e.printStackTrace();
        }
        MeetingHelper.clearState();

    }


    /**
     * The same account is invited twice, plain and with the "_pc" suffix, so both of the peer's
     * endpoints ring. onInviteAcceptedByPeer then cancels whichever one did not answer.
     */
    public void inviteUserToChannel2(String channelID,String account,String extra){
        RongIM.getInstance().getmAgoraAPI().channelInviteUser2(channelID,account,extra);
        try {
            // The second invite is in its own try, so if it fails, the first invite stays in
            // place.
            RongIM.getInstance().getmAgoraAPI().channelInviteUser2(channelID,account+"_pc",extra);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e("sw","信令邀请对方，channelID："+channelID+"account:"+account);
    }

    /**
     * Answer flow: stop the ring, show the in-call panel, accept the invite, then join the
     * signaling channel and, if the permission is held, the RTC channel.
     */
    public void onReceiveAccept(View view) {
        VoiceUtils.stopNotice();
        initCall();
        RongIM.getInstance().getmAgoraAPI().channelInviteAccept(channelName,userId+"",0,"");
        Log.e("sw","信令自己接受邀请，channelID："+channelName+"account:"+userId);
        joinSignChannel(channelName);

        // If the permission is missing, onRequestPermissionsResult later joins audio through the
        // !isSend branch.
        boolean permissionGranted = VoiceUtils.checkSelfPermission(this,android.Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO);
        if (permissionGranted){
            initAgoraEngineAndJoinChannel(channelName);
        }
        // isInChannel tells onVoiceMeetingChange that audio is already connected, so converting to
        // a meeting does not join again from its own branch.
        MeetingHelper.isInChannel = true;
    }

    public void onNarrowChange(View view) {
        // The static copy survives finish(). The bubble's click handler reads it to reopen the
        // screen in the right mode.
        MeetingHelper.isMeeting = isMeeting;
        // From API 23 on, drawing over other apps needs the overlay grant. The request uses code
        // 10, and onActivityResult then shows the bubble if it was granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10);
            }else {
                showFloatButton();
            }
        }else {
            showFloatButton();
        }
    }

    /**
     * Shrinks the call to a floating timer bubble and closes this screen without leaving either
     * channel, so the call keeps running in the background.
     */
    public void showFloatButton(){
        // The "haveBall" preference marks whether a bubble already exists. It is reset in endCall,
        // in leaveChannel and when reusing the bubble fails.
        if (!RongContext.getInstance().sharedPreferences.getBoolean("haveBall", false)) {
            RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall", true).commit();
            final Chronometer textView = new Chronometer(getApplicationContext());
            textView.setText("111111");
            // The bubble's base comes from the text on tv_user_time through
            // VoiceUtils.convertStrTimeToLong, so the bubble continues the elapsed time shown on
            // screen.
            textView.setBase(VoiceUtils.convertStrTimeToLong(tv_user_time.getText().toString()));
            textView.setFormat("%s");
            textView.setGravity(Gravity.BOTTOM|Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.desktop_call);
            textView.setTextSize(14.0f);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(0,0,0,10);
            textView.start();

            FloatWindow
                    .with(getApplicationContext())
                    .setView(textView)
                    .setWidth(0,0.15f)   //设置悬浮控件宽高
                    .setHeight(0,0.15f)
                    .setX(0,0.7f)   //设置控件初始位置
                    .setY(1,0.2f)
                    .setMoveType(3)   // 设置拖动样式，如粘住边缘、未粘住边缘、拖动时隐藏、固定不动、拖动时以旋转方式消失
                    .setFilter(false,VoiceChatViewActivity.class)   //设置过滤，指定哪些Activity不需要浮窗，使用参数时，后面参数可传多个Activity
                    .setMoveStyle(300,null)
                    .setDesktopShow(true)   // 是否在桌面显示
                    .build();

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("sw","2222222222");

                    // Clicking the bubble reopens the call as a resume. The name, channel, account
                    // and image come from shared preferences, backTime comes from the bubble's own
                    // text, and isMeeting from the static flag.
                    VoiceUtils.backVoiceActivity(getApplicationContext(),
                            RongContext.getInstance().sharedPreferences.getString("swusername", ""),
                            RongContext.getInstance().sharedPreferences.getString("swchannelID", ""),
                            RongContext.getInstance().sharedPreferences.getString("swaccount", ""),
                            RongContext.getInstance().sharedPreferences.getString("swimageurl", ""),
                            true,
                            VoiceUtils.convertStrTimeToLong(textView.getText().toString()),
                            MeetingHelper.isMeeting);

                }
            });

        }else {
            try {
                // When a bubble already exists, it is shown again. If that fails, the flag is
                // cleared so the next shrink builds a new one.
                FloatWindow.get().show();
            }catch (Exception e){
                e.printStackTrace();
                RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall", false).commit();
            }
        }
        finish();
    }

    /**
     * Declines the invite. The callee joins the signaling channel only on accept, so closing needs
     * no leave.
     */
    public void onReceiveRefuse(View view) {
        VoiceUtils.stopNotice();
        RongIM.getInstance().getmAgoraAPI().channelInviteRefuse(channelName, userId+"",0,"");
        VoiceUtils.IS_IN_CALLING = false;
        finish();
    }

    public void inviteCallBack(){
        // Without the signaling API (the login is no longer valid) there are no invite answers to hear.
        if (RongIM.getInstance().getmAgoraAPI() == null) {
            return;
        }
        RongIM.getInstance().getmAgoraAPI().callbackSet(new NativeAgoraAPI.CallBack(){
            @Override
            public void onChannelJoinFailed(final String channelID, final int ecode) {
                super.onChannelJoinFailed(channelID, ecode);
                Log.e("sw","信令自己加入频道失败，频道id："+channelID+ecode);
                if (isMeeting){
                    MeetingHelper.totalMemberList.clear();
                }else {
                    VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VoiceChatViewActivity.this,"呼叫失败,error code: "+ecode,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onChannelJoined(String channelID) {
                super.onChannelJoined(channelID);
                Log.e("sw","信令自己加入频道成功，频道id："+channelID);
                String extra = "{\"callType\":\""+(isMeeting?"VOICEMEETING":"VOICE")+"\",\"hostId\":\""+VoiceUtils.getMyUserId()+"\",\"memberList\":\"\",\"sourceType\":\"0\"}";
                if (isSend && !isMeeting){
                    inviteUserToChannel2(channelID,userId+"",extra);
                }
            }

            @Override
            public void onInviteReceived(final String channelID, final String account, int uid, final String extra) {
                super.onInviteReceived(channelID, account, uid, extra);
                Log.e("sw","VoicechatviewActivity信令收到呼叫邀请：channelID："+channelID+"对方account是："+account+"extra是"+extra);
                if (!VoiceUtils.IS_IN_CALLING) {
                    // A fresh invite makes this device a non-host. The reset is skipped while a
                    // call runs, so the running call keeps its role.
                    MeetingHelper.isHost = false;
                }
                JSONObject jsonObject = null;
                try {
                     jsonObject = new JSONObject(extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String type = ActivityUtil.getDataFromJson(jsonObject,"callType");//音频，视频，会议
                String memberList = ActivityUtil.getDataFromJson(jsonObject,"memberList");
                final boolean finalIsMeeting;
                // A callType containing "MEETING" loads the sender's member list onto the UI
                // thread and marks the new screen as a meeting.
                if (!VoiceUtils.IS_IN_CALLING && type.contains("MEETING")){//是会议的话
                    MeetingHelper.setTotalMemberListOnUiThread(VoiceChatViewActivity.this, memberList);
                     finalIsMeeting = true;
                }else {
                    finalIsMeeting = false;
                }

                if (!VoiceUtils.IS_IN_CALLING){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An account without a known name is ignored, and no screen opens.
                            String accountname = VoiceUtils.getUserName(account);
                            if (StringUtil.isNotEmpty(accountname)){
                                // The whole extra is checked for "VOICE", so both "VOICE" and
                                // "VOICEMEETING" open the voice screen. Anything else opens the
                                // video screen.
                                if (StringUtils.isNotEmpty(extra) && extra.contains("VOICE")){
                                    VoiceUtils.intentVoiceActivity(VoiceChatViewActivity.this,accountname,channelID,account,VoiceUtils.getImageUrl(account),false, finalIsMeeting);
                                }else {
                                    VoiceUtils.intentVideoActivity(VoiceChatViewActivity.this,accountname,channelID,account,VoiceUtils.getImageUrl(account),false, finalIsMeeting);
                                }
                            }

                        }
                    });

                }else {
                    RongIM.getInstance().getmAgoraAPI().channelInviteRefuse(channelID, account+"",0,"");
                }
            }

            @Override
            //A邀请B ， A收到该信息
            public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
                super.onInviteAcceptedByPeer(channelID, account, uid, extra);
                Log.e("sw","信令呼叫被对方接受，channelID："+channelID);

                if (account.contains("_pc")){
                    account = account.replace("_pc","");
                    RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelID, account,0);
                }else {
                    RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelID, account+"_pc",0);
                }
                // A meeting marks the member with state 0 through case 1017, which also broadcasts
                // the member statuses. One-to-one uses case 1020, which switches to the in-call
                // panel and joins audio.
                if (isMeeting){
                    Message meeting = Message.obtain();
                    meeting.what = 1017;
                    meeting.obj = account;
                    meeting.arg1 = 0;
                    handler.sendMessage(meeting);
                }else {
                    handler.sendEmptyMessage(1020);
                }
                MeetingHelper.isInChannel = true;
            }

            @Override
            //A邀请B，A收到该信息
            public void onInviteRefusedByPeer(final String channelID, final String account, int uid, String extra) {
                super.onInviteRefusedByPeer(channelID, account, uid, extra);
                Log.e("sw","信令呼叫被对方拒绝，channelID："+channelID);

                VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isMeeting){
                            MeetingHelper.sendChannelMessage(channelID,account,"inviteRefused");
                        }else {
                            String acc = account.replace("_pc","");

                            if (isSend){
                                List<String> memberId = new ArrayList<>();
                                memberId.add(VoiceUtils.getMyUserId());
                                memberId.add(acc);
                                MeetingHelper.reportCallDetail(null,channelName,1,1,2,
                                        VoiceUtils.getMyUserId(),0L,0,memberId,VoiceUtils.getMyUserId(),6,null);
                            }
                            VoiceUtils.sendVoiceMessage(VoiceChatViewActivity.this, acc, "1", "0");
                            handler.sendEmptyMessage(1028);

                        }
                    }
                });
            }

            @Override
            //A邀请B，邀请失败后收到该信息
            public void onInviteFailed(final String channelID,final String account, int uid, int errorCode, final String extra) {
                super.onInviteFailed(channelID, account, uid, errorCode, extra);
                Log.e("sw","信令呼叫失败，channelID："+channelID+"uid:"+account+"错误码"+errorCode+"----extra："+extra);
                if (isMeeting){
                    if (extra.contains("peer not exists")){
                        String s = VoiceUtils. getUserName(account)
                                + LanguageUtil.getText(VoiceChatViewActivity.this,"rc_message_unknown");
                    }
                }else {
                    if (extra.contains("peer not exists")){
                        String unknown = LanguageUtil.getText(VoiceChatViewActivity.this,"rc_message_unknown");
                    }
                }
                VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isMeeting){
                            // Members whose type is 0 or 5 are skipped, because cases 1009 and
                            // 1017 set 0 and case 1008 sets 5 for members already in the meeting.
                            // Other matching members are set to state 2, and the channel is told
                            // "inviteFailed".
                            for(int i =0 ;i<MeetingHelper.totalMemberList.size();i++){
                                String acc = account.replace("_pc","");
                                if (acc.equals(MeetingHelper.totalMemberList.get(i).getuserId()) && MeetingHelper.totalMemberList.get(i).gettype()!=0 && MeetingHelper.totalMemberList.get(i).gettype()!= 5){
                                    MeetingHelper.notifyItemState(acc,MeetingHelper.totalMemberList,voiceMeetingAdapter,2);
                                    MeetingHelper.sendChannelMessage(channelID,acc,"inviteFailed");
                                }
                            }
                        }else {
                            // For one-to-one the account, channel and timer seconds go to
                            // VoiceUtils.ifAllFailedAndFinish.
                            String duration = VoiceUtils.getChronometerSeconds(tv_user_time);
                            VoiceUtils.ifAllFailedAndFinish(account,VoiceChatViewActivity.this,channelID,"1",duration+"");
                        }
                    }
                });
            }

            @Override
            public void onInviteEndByMyself(String channelID, String account, int uid) {
                super.onInviteEndByMyself(channelID, account, uid);
                Log.e("sw","信令当呼叫被自己结束，channelID："+channelID+"account"+account);
            }

            @Override
            public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
                super.onInviteEndByPeer(channelID, account, uid, extra);
                Log.e("sw","信令当呼叫被对方结束时，channelID："+channelID+"account"+account);
                VoiceUtils.stopNotice();
                if (isMeeting){
                    handler.sendEmptyMessage(1021);
                }else {
                    handler.sendEmptyMessage(1021);
                }

            }

            @Override
            public void onChannelUserJoined(String account, int uid) {
                super.onChannelUserJoined(account, uid);
                Log.e("sw","信令其他用户加入频道account"+account);
                // Both endpoint accounts of one person map to the same plain id, so the grid has
                // one entry per person.
                if (account.contains("_pc")){
                    account = account.replace("_pc","");
                }
                if (isMeeting){
                    Message meeting = Message.obtain();
                    meeting.what = 1022;
                    meeting.obj = account;
                    // State 0 marks the joined member in the grid.
                    meeting.arg1 = 0;
                    handler.sendMessage(meeting);
                }
            }

            @Override
            public void onChannelUserLeaved(String account, int uid) {
                super.onChannelUserLeaved(account, uid);
                Log.e("sw","信令其他用户离开频道account"+account);
                VoiceUtils.stopNotice();
                if (account.contains("_pc")){
                    account = account.replace("_pc","");
                }
                if (isMeeting){
                    // A meeting ends locally once fewer than two current members remain. Otherwise
                    // the leaver is marked with state 4.
                    int remain = MeetingHelper.countCurrentMember(MeetingHelper.totalMemberList);
                    if (remain < 2){
                        handler.sendEmptyMessage(1021);
                    }else {
                        Message meeting = Message.obtain();
                        meeting.what = 1022;
                        meeting.obj = account;
                        meeting.arg1 = 4;
                        handler.sendMessage(meeting);
                    }
                }else {
                    // The caller reports the call with its duration and sends a call message to
                    // the account that left. Either side then leaves through 1021.
                    String callerId = isSend ? VoiceUtils.getMyUserId():userId;
                    List<String> members = new ArrayList<>();
                    members.add(VoiceUtils.getMyUserId());
                    members.add(userId);
                    if (isSend){
                        MeetingHelper.reportCallDetail(null,channelName,1,1,2,
                                callerId, 0L, Integer.parseInt(VoiceUtils.getChronometerSeconds(tv_user_time)),members,VoiceUtils.getMyUserId(),
                                10,members);
                        String duration = VoiceUtils.getChronometerSeconds(tv_user_time);
                        VoiceUtils.sendVoiceMessage(VoiceChatViewActivity.this,account+"","1",duration+"");

                    }
                    handler.sendEmptyMessage(1021);
                }

            }

            @Override
            public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
                super.onMessageChannelReceive(channelID, account, uid, msg);
                Log.e("sw","信令接收到频道消息，频道msg："+msg);
                JSONObject jsonObject  = null;
                try {
                    jsonObject = new JSONObject(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Channel messages are JSON with "msg", "account" and, for status updates,
                // "extra". An empty msg is ignored.
                String message = ActivityUtil.getDataFromJson(jsonObject,"msg");
                String  member = ActivityUtil.getDataFromJson(jsonObject,"account");

                if (StringUtil.isNotEmpty(message)){
                    if (member.contains("_pc")){
                        member = (member.replace("_pc", ""));
                    }
                    // "muteLocal" and "mutePeer" both go to 1008, and "unmuteLocal" and
                    // "unmutePeer" both go to 1009. Case 1008 marks the member as 5, case 1009 as
                    // 0, and each also changes this device's own mute when the account is its own.
                    if (message.equals("muteLocal")){
                        Message  newMessage = Message.obtain();
                        newMessage.obj = member;
                        newMessage.what = 1008;
                        handler.sendMessage(newMessage);
                    }else if (message.equals("unmuteLocal")){
                        Message newMessage = Message.obtain();
                        newMessage.obj = member;
                        newMessage.what = 1009;
                        handler.sendMessage(newMessage);
                    }else if (message.equals("mutePeer")){
                        Log.e("sw","静音某人："+member);
                        Message  newMessage = Message.obtain();
                        newMessage.obj = member;
                        newMessage.what = 1008;
                        handler.sendMessage(newMessage);
                    }else if (message.equals("unmutePeer")){
                        Message newMessage = Message.obtain();
                        newMessage.obj = member;
                        newMessage.what = 1009;
                        handler.sendMessage(newMessage);
                    }else if (message.contains("voiceMeeting")){
                        handler.sendEmptyMessage(1014);
                    }else if (message.equals("invite")){
                        Message  newMessage = Message.obtain();
                        newMessage.obj = member;
                        newMessage.what = 1016;
                        handler.sendMessage(newMessage);
                    }else if (message.equals("inviteFailed")){
                        Log.e("sw","会议邀请人失败："+member);
                        // The state is changed here directly and is also sent through 1022 with
                        // arg1 2.
                        MeetingHelper.notifyItemState(member,MeetingHelper.totalMemberList,voiceMeetingAdapter,2);
                        Message  newMessage = Message.obtain();
                        newMessage.what = 1022;
                        newMessage.obj = member;
                        newMessage.arg1 = 2;
                        handler.sendMessage(newMessage);
                    }else if (message.equals("inviteRefused")){
                        Log.e("sw","会议邀请人失败："+member);
                        Message  newMessage = Message.obtain();
                        newMessage.what = 1022;
                        newMessage.obj = member;
                        newMessage.arg1 = 3;
                        handler.sendMessage(newMessage);
                    }else if (message.equals("meetingEnd")){
                        VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            endCall();
                            }
                        });

                    }else if (message.equals("muteAll")){
                        handler.sendEmptyMessage(1011);
                    }else if (message.equals("unmuteAll")){
                        handler.sendEmptyMessage(1012);
                    }else if (message.equals("removePeer")){
                        Log.e("sw","移除某人"+member);
                        // If the removed account is this device, case 1023 ends the call. Any
                        // other account is removed from the grid through 1007.
                        if (member.equals(VoiceUtils.getMyUserId())){
                            handler.sendEmptyMessage(1023);
                        }else {
                            Message  newMessage = Message.obtain();
                            newMessage.what = 1007;
                            newMessage.obj = member;
                            handler.sendMessage(newMessage);
                        }
                    }else if (message.equals("transfer")){
                        Message newMessage = Message.obtain();
                        newMessage.what = 1010;
                        newMessage.obj = member;
                        handler.sendMessage(newMessage);

                    }else if (message.equals("focus")){
                        Message newMessage = Message.obtain();
                        newMessage.what = 1013;
                        newMessage.obj = member;
                        handler.sendMessage(newMessage);

                    }else if (message.equals("updateMembersStatus")){
                        // The member list is rebuilt from the "extra" array, and 1027 then
                        // refreshes the grid on the main thread.
                        MeetingHelper.jsonArraytoList(MessageUtils.getArrDataFromJson(jsonObject,"extra"));
                        handler.sendEmptyMessage(1027);
                    }
                }
            }

            @Override
            public void onMessageInstantReceive(String account, int uid, String msg) {
                super.onMessageInstantReceive(account, uid, msg);
                Log.e("sw","信令接收到点对点消息，频道msg："+msg);
                // Any point-to-point message, whatever its text, triggers case 1015, which
                // prepares this device as a non-host meeting member.
                handler.sendEmptyMessage(1015);
            }

            @Override
            public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
                super.onChannelQueryUserNumResult(channelID, ecode, num);
                // A channel with fewer than two users closes the screen.
                if (num<2){
                    finish();
                }
            }

            @Override
            public void onChannelUserList(String[] accounts, int[] uids) {
                super.onChannelUserList(accounts, uids);
                Log.e("sw","频道内account是"+accounts.toString()+ "频道内uid是"+uids.toString());
            }
        });
    }


    /**
     * Keeps the button, the static flag and the engine in step when the host mutes or unmutes this
     * device remotely.
     */
    public void openOrCloseMute(boolean isMute){
        iv_user_call_mute.setSelected(isMute);
        MeetingHelper.isMute = isMute;
        if (mRtcEngine!=null){
            mRtcEngine.muteLocalAudioStream(isMute);
        }
    }



    /**
     * Starts tv_user_time from zero. It replaces any status text it was showing.
     */
    public void timeAppear(){
        tv_user_time.setVisibility(View.VISIBLE);
        tv_user_time.setBase(SystemClock.elapsedRealtime());
        tv_user_time.setFormat("%s");
        tv_user_time.start();
    }

    /**
     * Created during construction on the main thread, so messages are handled on the main looper.
     * This lets callback threads update views by posting here.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001://禁言或解除禁言某人
                    MeetingMember muteMember = (MeetingMember) msg.obj;
                    // The action depends on the member's current type: type 0 is muted with
                    // "mutePeer", and anything else, such as the 5 set by case 1008, is unmuted
                    // with "unmutePeer".
                    if (muteMember.gettype() == 0){
                        MeetingHelper.sendChannelMessage(channelName,muteMember.getuserId(),"mutePeer");
                    }else {
                        MeetingHelper.sendChannelMessage(channelName,muteMember.getuserId(),"unmutePeer");
                    }
                    break;
                case 1002://转移主持人给某人
                    MeetingMember newHost = (MeetingMember) msg.obj;
                    MeetingHelper.sendChannelMessage(channelName,newHost.getuserId(),"transfer");
                    Toast transferToast = Toast.makeText(VoiceChatViewActivity.this,LanguageUtil.getText(VoiceChatViewActivity.this,"Successful_Transfer_of_Host"),Toast.LENGTH_SHORT);
                    transferToast.setGravity(Gravity.CENTER,0,0);
                    transferToast.show();
                    break;
                case 1003://移除某人
                    MeetingMember removeMember = (MeetingMember) msg.obj;
                    MeetingHelper.sendChannelMessage(channelName,removeMember.getuserId(),"removePeer");
                    break;
                case 1004://重新邀请某人
                    String inviteAccount = ((MeetingMember) msg.obj).getuserId();
                    ArrayList<String> inviteList = new ArrayList<>();
                    inviteList.add(inviteAccount);
                    // Re-inviting sends a one-entry list together with the full member list.
                    MeetingHelper.sendInviteMeeting(channelName,MeetingHelper.totalMemberList,inviteList,"VOICEMEETING");
                    break;
                case 1020:
                    initCall();
                    // The caller enters the in-call panel and joins audio once the peer has
                    // accepted. If the permission is missing, onRequestPermissionsResult with
                    // isSend calls initSendChannel instead.
                    boolean permissionGranted = VoiceUtils.checkSelfPermission(VoiceChatViewActivity.this,android.Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO);
                    if (permissionGranted){
                        initAgoraEngineAndJoinChannel(channelName);
                    }
                    break;
                case 1021:
                    // The common end: leave the signaling and RTC channels, clear the meeting
                    // state and close.
                    leaveChannel();
                    finish();
                    break;

                case 1014:
                    // The peer turned the call into a meeting. The two existing parties fill two
                    // places, so totalNum is mostNum minus 2; with mostNum 8 that is 6. The host
                    // is listed first.
                    isMeeting =true;
                    MeetingHelper.totalNum = mostNum-2;
                    MeetingHelper.totalMemberList.clear();
                   if (MeetingHelper.isHost){
                       MeetingHelper.totalMemberList. add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(),0));
                       MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "",0));
                   }else {
                       MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId+"",0));
                       MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(),0));
                   }
                    // The meeting timer takes its base from the text of the call timer, so elapsed
                    // time continues across the switch.
                    changeVoiceMeeting(VoiceUtils.convertStrTimeToLong(tv_user_time.getText().toString()),true);
                    break;
                case 1015://收到会议点对点消息，被动开始会议
                    // Prepares meeting state as a non-host and changes only the invite text. The
                    // grid appears when the call is answered and initCall sees isMeeting.
                    isMeeting = true;
                    MeetingHelper.totalNum = mostNum-2;
                    MeetingHelper.totalMemberList.clear();
                    MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "",0));
                    MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(),0));
                    MeetingHelper.isHost =false;
                    tv_user_time.setText( userName+LanguageUtil.getText(VoiceChatViewActivity.this,"Invite_you_to_a_voice_conference"));
                    break;
                case 1016:
                    String memberInvited = (String) msg.obj;
                    // The invited ids in obj become members, which are merged into the shared
                    // list, and the adapter is notified.
                    List<MeetingMember> newBies = MeetingHelper.getMeetingMemberList(memberInvited);
                    MeetingHelper.notifyData(MeetingHelper.totalMemberList,newBies,voiceMeetingAdapter);
                    break;
                case 1017:
                    MeetingHelper.notifyItemState((String) msg.obj,MeetingHelper.totalMemberList,voiceMeetingAdapter,msg.arg1);//0是成功
                    // After marking the member, the full status goes to the channel, so other
                    // members rebuild their lists through "updateMembersStatus".
                    MeetingHelper.sendChannelMessageupdateMembersStatus(channelName, (String) msg.obj);
                    break;
                case 1022:
                    MeetingHelper.notifyItemState((String) msg.obj,MeetingHelper.totalMemberList,voiceMeetingAdapter,msg.arg1);//0是成功
                    break;
                case 1011://对方全员静音
                    // Mute-all from the host is applied to this device's button, static flag and
                    // engine, then to every grid item.
                    iv_user_call_mute.setSelected(true);
                    MeetingHelper.isMute = true;
                    if (mRtcEngine!=null){
                        mRtcEngine.muteLocalAudioStream(true);
                    }
                    MeetingHelper.notifyItemmuteAll(voiceMeetingAdapter);
                    break;
                case 1012://对方全员解除静音
                    iv_user_call_mute.setSelected(false);
                    MeetingHelper.isMute = false;
                    if (mRtcEngine!=null){
                        mRtcEngine.muteLocalAudioStream(false);
                    }
                    MeetingHelper.notifyItemUnmuteAll(voiceMeetingAdapter);
                    break;
                case 1008: //成员被禁言
                    // State 5 is the muted mark. setItemClick reads it to offer "unmute" instead
                    // of "mute".
                    MeetingHelper.notifyItemState((String) msg.obj,MeetingHelper.totalMemberList,voiceMeetingAdapter,5);
                    String muteAccount = (String) msg.obj;
                    if (muteAccount.equals(VoiceUtils.getMyUserId())){
                        openOrCloseMute(true);
                    }
                    break;
                case 1009: //成员被解除禁言
                    MeetingHelper.notifyItemState((String) msg.obj,MeetingHelper.totalMemberList,voiceMeetingAdapter,0);
                    String nomuteAccount = (String) msg.obj;
                    if (nomuteAccount.equals(VoiceUtils.getMyUserId())){
                        openOrCloseMute(false);
                    }
                    break;
                case 1010://转移主持人
                    String changeMan = (String) msg.obj;
                    // Every device moves the new host in the grid. setItemClick then gives the
                    // host role and popups only to the device whose id matches.
                    MeetingHelper.notifyItemChangePosition(changeMan,voiceMeetingAdapter);
                    setItemClick(changeMan);
                    break;
                case 1007://成员被移除
                    MeetingHelper.removePeer((String) msg.obj,voiceMeetingAdapter);
                    break;
                case 1023://本人被移除
                    // A removed host first tells the channel "meetingEnd" so the meeting does not
                    // go on without one.
                    if (MeetingHelper.isHost){
                        MeetingHelper.sendChannelMessage(channelName,VoiceUtils.getMyUserId(),"meetingEnd");
                    }
                    endCall();
                    break;
                case 1027:
                    try {
                        if (voiceMeetingAdapter!=null){
                            voiceMeetingAdapter.notifyDataSetChanged();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 1028://忙线中，1秒后退出通话
                    Toast busyToast = Toast.makeText(VoiceChatViewActivity.this,LanguageUtil.getText(VoiceChatViewActivity.this,"The_other_side_is_busy"),Toast.LENGTH_SHORT);
                    busyToast.setGravity(Gravity.CENTER,0,0);
                    busyToast.show();
                    // The one-second delay leaves time for the busy toast to show before leaving
                    // and closing.
                    VoiceChatViewActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            leaveChannel();
                            finish();
                        }
                    },1000);
                    break;
            }
        }
    };


    /**
     * Turns a one-to-one call into a meeting with this device as host. The host is type 0 and the
     * peer type 1, and the peer is sent the change.
     */
    public void onVoiceMeetingChange(View view) {
        isMeeting = true;
        MeetingHelper.isMeeting = true;
        // With the two parties already listed, free slots are mostNum minus 2.
        MeetingHelper.totalNum = mostNum-2;
        MeetingHelper.isHost = true;
        MeetingHelper.totalMemberList.clear();
        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(),0));
        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(userId + "",1));
        MeetingHelper.sendChangeMeetingMessage(channelName,userId + "",MeetingHelper.totalMemberList,"voiceMeeting",MeetingHelper.isInChannel);
        // Before the peer has answered, audio is joined and the meeting view is shown here. Both
        // paths then post 1020 below.
        if (!MeetingHelper.isInChannel){
            joinChannel(channelName, Integer.parseInt(VoiceUtils.getMyUserId()));
            initMeetingCallPeer();
        }
        List<String> memberId = new ArrayList<>();
        for (int i = 0 ;i < MeetingHelper.totalMemberList.size();i++){
            memberId.add(MeetingHelper.totalMemberList.get(i).getuserId());
        }
        MeetingHelper.reportCallDetail(null,channelName,2,1,1,
                VoiceUtils.getMyUserId(),0L,0,memberId,VoiceUtils.getMyUserId(),11,memberId);
        handler.sendEmptyMessage(1020);
    }


    /**
     * Shows the meeting grid with its timer based on backtime, hides the one-to-one centre and
     * builds a new adapter. Only the host gets popups.
     */
    public void changeVoiceMeeting(long backtime,boolean isNewMeeting){
        tv_meeting_time.setVisibility(View.VISIBLE);
        tv_meeting_time.setBase(backtime);
        tv_meeting_time.setFormat("%s");
        tv_meeting_time.start();
        ll_center.setVisibility(View.GONE);
        rl_voice_meeting.setVisibility(View.VISIBLE);
        initAdapter();
        tv_voice_meeting_change.setVisibility(View.GONE);

        if (MeetingHelper.isHost){
            setItemClick(VoiceUtils.getMyUserId());
        }


    }


    private void setItemClick(String userId){
        // A matching own id makes this device host, shows mute-all and opens the member popup on
        // click. Any other id clears the host flag and installs a listener that does nothing.
        if (userId.equals(VoiceUtils.getMyUserId())){
            MeetingHelper.isHost = true;
            rl_voice_meeting_mute.setVisibility(View.VISIBLE);
            voiceMeetingAdapter.setItemClickListener(new VoiceMeetingAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The clicked position indexes the shared list directly, so the adapter must
                    // show that list in the same order.
                    MeetingMember meetingMember = MeetingHelper.totalMemberList.get(position);
                    String showText = LanguageUtil.getText(VoiceChatViewActivity.this,"mute");
                    if (meetingMember.gettype() == 5){
                        showText = LanguageUtil.getText(VoiceChatViewActivity.this,"unmute");
                    }
                    PopupWindowUtils.itemClickInVoiceMeeting(showText,VoiceChatViewActivity.this,meetingMember,handler);
                }
            });
        }else {
            MeetingHelper.isHost = false;
            rl_voice_meeting_mute.setVisibility(View.GONE);
            voiceMeetingAdapter.setItemClickListener(new VoiceMeetingAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                }
            });
        }
    }

    /**
     * Host mute-all: the host's own stream is muted too, and the channel gets "muteAll" or
     * "unmuteAll", which other members apply through 1011 and 1012.
     */
    public void onVoiceMeetingMuteAll(View view) {
        Log.e("sw","点击了全员静音按钮");
        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
        if (mRtcEngine!=null){
            mRtcEngine.muteLocalAudioStream(view.isSelected());

        }
        if (view.isSelected()){
            MeetingHelper.sendChannelMessage(channelName,VoiceUtils.getMyUserId(),"muteAll");
        }else {
            MeetingHelper.sendChannelMessage(channelName,VoiceUtils.getMyUserId(),"unmuteAll");
        }
    }

    public void onVoiceMeetingAdd(View view) {
        // The count is clamped at zero before opening the chooser. Example: 9 members against
        // mostNum 8 gives -1, which becomes 0. The chooser result returns with request code 102.
        if (MeetingHelper.totalNum<0){
            MeetingHelper.totalNum = 0;
        }
        MeetingHelper.chooseMember(VoiceChatViewActivity.this,MeetingHelper.totalNum,102);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (Settings.canDrawOverlays(this)) {
                    showFloatButton();
                } else {
                    Toast.makeText(this,LanguageUtil.getText(this,"open_float_perssion"),Toast.LENGTH_SHORT).show();
                }
                break;
            case 102://选人回调
                if (resultCode == RESULT_OK){
                    // After invites go out, the free slots are recomputed. Example: mostNum 8 with
                    // 5 members gives 3.
                    MeetingHelper.selectAndSendInvite(VoiceChatViewActivity.this,channelName,voiceMeetingAdapter,"VOICEMEETING");
                    MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
                }
                break;
        }
    }

    /**
     * Handles a broadcast naming an account that left, in the same way as onChannelUserLeaved. A
     * meeting ends below two members or marks state 4, and one-to-one sends a call message with
     * the timer seconds and leaves.
     */
    public class ReceiveSignlingCallbackBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            receiveBroadcastAccount = intent.getStringExtra("account");
            if (isMeeting){
                int remain = MeetingHelper.countCurrentMember(MeetingHelper.totalMemberList);
                if (remain < 2){
                    handler.sendEmptyMessage(1021);
                }else {
                    Message meeting = Message.obtain();
                    meeting.what = 1022;
                    meeting.obj = receiveBroadcastAccount;
                    meeting.arg1 = 4;
                    handler.sendMessage(meeting);
                }
            }else {
                String duration = VoiceUtils.getChronometerSeconds(tv_user_time);
                VoiceUtils.sendVoiceMessage(VoiceChatViewActivity.this,receiveBroadcastAccount,"1",duration+"");
                handler.sendEmptyMessage(1021);
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that threw before the receiver was registered.
        if (receiveSignlingCallbackBroadcast !=null){
            unregisterReceiver(receiveSignlingCallbackBroadcast);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the screen from closing without hanging up or shrinking to
        // the bubble.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
