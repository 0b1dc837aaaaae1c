/*
 * Runs one screen for both one-to-one video calls and multi-party video meetings, pairing the
 * RtcEngine for audio and video with the signaling API that RongIM exposes for invites, presence
 * and channel messages. onCreate takes the engine, reads the call's intent extras, builds the
 * views and then either restores a call that is already running or asks for permissions before
 * joining. Call state lives in static fields of MeetingHelper and VoiceUtils, so it survives the
 * Activity finishing while the call shows as a floating window and being reopened later. Signaling
 * callbacks, the broadcast receiver, buttons and list taps turn events into numbered Messages on
 * handler, which changes views on the main thread. Message 1021 is the common exit: it leaves both
 * channels and finishes.
 */
package com.talrilia.voice;

import android.Manifest;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.platform.adapter.VideoMeetingAdapter;
import com.zalmevel.platform.adapter.VideoMeetingViewAdapter;
import com.zalmevel.platform.bean.MeetingMember;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.PopupWindowUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.SpaceItemDecoration;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AsyncImageView;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.MoveType;
import com.yhao.floatwindow.Screen;

import io.agora.NativeAgoraAPI;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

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
 * One instance serves one call, whether it was placed here, received here, or reopened with isBack
 * set. Switching between one-to-one and meeting mode happens in place: isMeeting can turn true at
 * runtime through onVideoMeetingChange and handler cases 1014 and 1015.
 */
public class VideoChatViewActivity extends AppCompatBaseActivity {
    TextView tv_video_meeting_change;
    RelativeLayout rl_video_meeting_operation, rl_video_meeting_muteAll, rl_video_meeting_closeAll, rl_video_meeting_add, rl_video_meeting_num;
    TextView tv_call_send_cancel, iv_user_call_end, tv_user_title_name, tv_user_name, tv_video_meeting_add, tv_video_meeting_num, tv_video_meeting_num2, tv_video_meeting_num3;
    Chronometer tv_user_title_time, tv_user_time;
    ImageView iv_user_call_mute, iv_user_call_speaker, iv_user_call_closecamera, iv_user_call_changecamera, iv_narrow;
    RelativeLayout container;
    FrameLayout containerLocal;
    LinearLayout ll_user_call, ll_user_receive, ll_center;
    AsyncImageView iv_user_head;
    /**
     * isSend is true on the side that placed the call, and isBack is true when the screen is
     * reopened from the floating window. isMeeting starts from the intent but can change later, so
     * it is checked each time it matters rather than cached.
     */
    boolean isSend, isBack, isMeeting;
    String headImageUri, channelName, userId, userName, channelKey;
    /**
     * Registered in initBroadcastReceiver and unregistered in onDestroy; the null check there
     * covers a destroy that happens before registration.
     */
    ReceiveSignlingCallbackBroadcast2 receiveSignlingCallbackBroadcast2;
    public int count = 0;
    /**
     * Holds the account from the most recent broadcast, and that account is passed on as the peer
     * for the call record or the member state update.
     */
    String receiveBroadcastAccount;
    /**
     * Obtained from RongIM in initializeAgoraEngine and set to null in leaveChannel. Most uses
     * check for null, so after leaving they skip the engine instead of calling it.
     */
    private RtcEngine mRtcEngine;
    /**
     * The Chronometer base handed back when the call is reopened, so the on-screen timer keeps
     * counting from where it was rather than restarting.
     */
    long backTime;
    RecyclerView recycler_video_meeting, recycler_video_meeting_view;
    VideoMeetingAdapter videoMeetingAdapter;
    VideoMeetingViewAdapter videoMeetingViewAdapter;
    RelativeLayout rl_video_incall_title, rl_video_member_list;
    /**
     * Passed only to VoiceUtils.checkSelfPermission in onReceiveAccept; it is separate from the
     * two codes that onRequestPermissionsResult handles.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;

    /**
     * Audio and camera are always requested together. If either is missing, initPermission asks
     * for this whole array, not only the missing entries.
     */
    String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };
    /**
     * Refilled on every initPermission call. Only its size is used, to decide whether any
     * permission still needs to be requested.
     */
    List<String> mPermissionList = new ArrayList<>();
    private static final String LOG_TAG = "VideoChatViewActivity";
    /**
     * Code for the first permission check in onCreate. When granted, it continues into
     * initChannel.
     */
    private final int startRequestCode = 100;
    /**
     * Code for the check after a one-to-one peer accepts (handler case 1020). When granted, it
     * joins the media channel and sets up both video views.
     */
    private final int inRequestCode = 101;
    ArrayList<MeetingMember> meetingMembers;

    /**
     * Read once, when the Activity is constructed. The remaining invite slots are always worked
     * out as mostNum minus the size of MeetingHelper.totalMemberList.
     */
    int mostNum = WeaverApplication.config.video_count_limit;

    /**
     * The order of calls matters here. The engine must exist before initView, because initView
     * ends in setupVideoProfile, which calls the engine without a null check. initParams must run
     * before initView, because the views read userName, headImageUri and isMeeting. The signaling
     * callbacks are installed last, once every view field they touch has been assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_view);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings, but only when the
        // app configuration asks for it. The outer check skips this when no configuration is
        // loaded.
        if (WeaverApplication.config != null) {
            if (WeaverApplication.config.and_no_screenshot) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        initializeAgoraEngine();
        initParams();
        // Passes the call's identity to VoiceUtils before any view or callback uses it.
        VoiceUtils.recordImformation(userName, channelName, userId, headImageUri, channelKey);
        initView();
        initBroadcastReceiver();
        // A reopened call is already joined to both channels. It therefore skips the permission
        // request and channel joins, and only rebuilds the in-call layout.
        if (isBack) {
            initBackCall(backTime);
        } else {
            initPermission(startRequestCode);
        }
        inviteCallBack();
    }

    /**
     * IS_IN_CALLING is set first. onInviteReceived reads it to refuse any further invite while
     * this screen holds a call. Missing boolean extras default to false, and a missing backTime
     * defaults to 0.
     */
    public void initParams() {
        VoiceUtils.IS_IN_CALLING = true;
        isBack = getIntent().getBooleanExtra("isBack", false);
        headImageUri = getIntent().getStringExtra("headImageUri");
        channelName = getIntent().getStringExtra("channelName");
        userId = getIntent().getStringExtra("userId");
        isSend = getIntent().getBooleanExtra("send", false);
        userName = getIntent().getStringExtra("userName");
        channelKey = getIntent().getStringExtra("channelKey");
        backTime = getIntent().getLongExtra("backTime", 0);
        isMeeting = getIntent().getBooleanExtra("isMeeting", false);
    }

    /**
     * The receiver listens only for the "Receive_signling_callback_Tag" action, and onDestroy
     * unregisters it.
     */
    public void initBroadcastReceiver() {
        IntentFilter mainFilter = new IntentFilter("Receive_signling_callback_Tag");
        receiveSignlingCallbackBroadcast2 = new ReceiveSignlingCallbackBroadcast2();
        registerReceiver(receiveSignlingCallbackBroadcast2, mainFilter);
    }

    /**
     * Treats a broadcast as a participant leaving. In a meeting, if fewer than two members still
     * count as present, the call ends through 1021; otherwise the account is marked with state 4
     * through 1022. In a one-to-one call, it first sends a call record with the elapsed seconds of
     * the title timer, and then ends.
     */
    public class ReceiveSignlingCallbackBroadcast2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent1) {
            receiveBroadcastAccount = intent1.getStringExtra("account");
            if (isMeeting) {
                if (MeetingHelper.countCurrentMember(MeetingHelper.totalMemberList) < 2) {
                    handler.sendEmptyMessage(1021);
                } else {
                    Message message = Message.obtain();
                    message.what = 1022;
                    message.obj = receiveBroadcastAccount;
                    message.arg1 = 4;
                    handler.sendMessage(message);
                }
            } else {
                String time = VoiceUtils.getChronometerSeconds(tv_user_title_time);
                VoiceUtils.sendVoiceMessage(VideoChatViewActivity.this, receiveBroadcastAccount, "2", time);
                handler.sendEmptyMessage(1021);
            }
        }
    }

    /**
     * Without a signaling API object no invite or channel message can flow, so the screen shows a
     * toast and closes instead of joining.
     */
    public void joinSignChannel(String channelId) {
        if (RongIM.getInstance().getmAgoraAPI() != null) {
            RongIM.getInstance().getmAgoraAPI().channelJoin(channelId);
        } else {
            Toast.makeText(this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Binds every view, sets localized labels, and hides the meeting-only panels until a meeting
     * layout turns them on. setupVideoProfile runs last and enables video on the engine obtained
     * in onCreate.
     */
    @SuppressLint("WrongViewCast")
    public void initView() {
        tv_video_meeting_change = findViewById(R.id.tv_video_meeting_change);
        tv_video_meeting_change.setText(LanguageUtil.getText(this, "video_conference"));
        TextView tv_all_silent = findViewById(R.id.tv_all_silent);
        tv_all_silent.setText(LanguageUtil.getText(this, "all_silent"));
        TextView tv_all_close = findViewById(R.id.tv_all_close);
        tv_all_close.setText(LanguageUtil.getText(this, "all_close"));
        rl_video_member_list = findViewById(R.id.rl_video_member_list);
        rl_video_member_list.setVisibility(View.GONE);
        ll_center = findViewById(R.id.ll_center);
        rl_video_incall_title = findViewById(R.id.rl_video_incall_title);
        rl_video_meeting_operation = findViewById(R.id.rl_video_meeting_operation);
        rl_video_meeting_add = findViewById(R.id.rl_video_meeting_add);
        rl_video_meeting_muteAll = findViewById(R.id.rl_video_meeting_muteAll);
        rl_video_meeting_closeAll = findViewById(R.id.rl_video_meeting_closeAll);
        rl_video_meeting_num = findViewById(R.id.rl_video_meeting_num);
        tv_video_meeting_num = findViewById(R.id.tv_video_meeting_num);
        tv_video_meeting_num2 = findViewById(R.id.tv_video_meeting_num2);
        tv_video_meeting_num2.setText(LanguageUtil.getText(this, "people_are_in_the_meeting"));
        tv_video_meeting_num3 = findViewById(R.id.tv_video_meeting_num3);
        tv_video_meeting_add = findViewById(R.id.tv_video_meeting_add);
        rl_video_meeting_operation.setVisibility(View.GONE);
        tv_user_title_name = findViewById(R.id.tv_user_title_name);
        tv_user_title_time = findViewById(R.id.tv_user_title_time);
        tv_call_send_cancel = findViewById(R.id.tv_call_send_cancel);
        tv_call_send_cancel.setText(LanguageUtil.getText(this, "over"));
        TextView tv_video_mute = findViewById(R.id.tv_video_mute);
        tv_video_mute.setText(LanguageUtil.getText(this, "silent"));
        TextView tv_video_speaker = findViewById(R.id.tv_video_speaker);
        tv_video_speaker.setText(LanguageUtil.getText(this, "mianti"));
        TextView tv_video_camera_close = findViewById(R.id.tv_video_camera_close);
        tv_video_camera_close.setText(LanguageUtil.getText(this, "close_camera"));
        TextView tv_video_camera_change = findViewById(R.id.tv_video_camera_change);
        tv_video_camera_change.setText(LanguageUtil.getText(this, "change_camera"));
        containerLocal = (FrameLayout) findViewById(R.id.local_video_view_container);
        // Tapping the small window swaps who is shown large. The code tells which side is large by
        // comparing the title with the localized "me" text. If the title is the peer's name, the
        // title becomes "me" and setupVideoView puts the user's own id in the large container and
        // the peer in the small one. Otherwise the peer moves back to the large container and the
        // title shows the peer's name again.
        containerLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LanguageUtil.getText(VideoChatViewActivity.this, "me").equals(tv_user_title_name.getText())) {
                    tv_user_title_name.setText(LanguageUtil.getText(VideoChatViewActivity.this, "me"));
                    setupVideoView(userId, MeetingHelper.isPeerClose, VoiceUtils.getMyUserId(), MeetingHelper.isMeClose);
                } else {
                    tv_user_title_name.setText(MeetingHelper.showUserName("" + userId, VideoChatViewActivity.this));
                    setupVideoView(VoiceUtils.getMyUserId(), MeetingHelper.isMeClose, userId, MeetingHelper.isPeerClose);
                }
            }
        });
        iv_user_call_end = (TextView) findViewById(R.id.iv_user_call_end);
        // In a meeting the end button starts out as the exit label. initCall, setItemClick and the
        // host paths relabel it later once the host role is known.
        iv_user_call_end.setText(LanguageUtil.getText(this, isMeeting ? "is_exit" : "over"));
        container = (RelativeLayout) findViewById(R.id.remote_video_view_container);
        //呼叫方
        ll_user_call = (LinearLayout) findViewById(R.id.ll_user_call);
        ll_user_receive = (LinearLayout) findViewById(R.id.ll_user_receive);
        iv_user_head = (AsyncImageView) findViewById(R.id.iv_user_head);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_time = (Chronometer) findViewById(R.id.tv_user_time);
        iv_narrow = (ImageView) findViewById(R.id.iv_narrow);
        iv_narrow.setVisibility(View.GONE);
        tv_user_time.setVisibility(View.INVISIBLE);
        // Fallback portrait that iv_user_head shows when headImageUri is null or fails to load.
        int defaultId = R.drawable.rc_default_discussion_portrait;
        iv_user_call_mute = (ImageView) findViewById(R.id.iv_user_call_mute);
        iv_user_call_speaker = (ImageView) findViewById(R.id.iv_user_call_speaker);
        iv_user_call_closecamera = (ImageView) findViewById(R.id.iv_user_call_closecamera);
        iv_user_call_changecamera = (ImageView) findViewById(R.id.iv_user_call_changecamera);
        iv_user_head.setAvatar(headImageUri, defaultId);
        tv_user_name.setText(userName);
        // The small window stays hidden until a call is actually connected. It is shown by
        // initCall or initBackCall, or filled by case 1040.
        containerLocal.setVisibility(View.GONE);
        recycler_video_meeting = findViewById(R.id.recycler_video_member_list);
        recycler_video_meeting_view = findViewById(R.id.recycler_video_meeting_view);
        // Both member strips get the same 20-pixel horizontal spacing between items.
        recycler_video_meeting.addItemDecoration(new SpaceItemDecoration(20, 0));
        recycler_video_meeting_view.addItemDecoration(new SpaceItemDecoration(20, 0));
        setupVideoProfile();
    }

    /**
     * Checks every permission, but asks for the whole array as soon as one is missing. The answer
     * then arrives in onRequestPermissionsResult with the same requestCode. If everything is
     * already granted, it continues at once: 100 leads to initChannel and 101 leads to
     * initAgoraEngineAndJoinChannel. For example, with audio granted and camera denied,
     * mPermissionList holds one entry, so both permissions are requested again.
     */
    private void initPermission(int requestCode) {
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(VideoChatViewActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(VideoChatViewActivity.this, permissions, requestCode);
        } else {
            if (requestCode == startRequestCode) {
                initChannel();
            } else if (requestCode == inRequestCode) {
                initAgoraEngineAndJoinChannel(channelName, userId);
            }
        }
    }

    /**
     * A meeting caller joins the signaling and media channels at once and shows the host layout. A
     * one-to-one caller shows the waiting layout first and joins only signaling; the invite goes
     * out from onChannelJoined, and the media channel is joined after the peer accepts. A callee
     * only shows the incoming-call layout and waits for onReceiveAccept or onReceiveRefuse.
     */
    private void initChannel() {
        if (isSend) {
            if (isMeeting) {
                joinSignChannel(channelName);
                joinChannel(channelName, Integer.parseInt(VoiceUtils.getMyUserId()));
                initMeetingCallPeer();
            } else {
                initCallPeer();
                joinSignChannel(channelName);
            }
        } else {
            initReceive();
        }
    }

    /**
     * Starts the ringing notice, which stopNotice ends on accept, refuse, or when the peer ends
     * the call or leaves. Until the call is answered, tv_user_time is used as a plain label
     * showing "name + invite text", not as a running timer.
     */
    public void initReceive() {
        VoiceUtils.startNotice(this);
        tv_call_send_cancel.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.GONE);
        ll_user_receive.setVisibility(View.VISIBLE);
        rl_video_incall_title.setVisibility(View.GONE);
        tv_video_meeting_change.setVisibility(View.GONE);
        String appearUi = LanguageUtil.getText(this, isMeeting ? "Invite_you_to_a_video_conference" : "Invite_you_to_a_video_call");
        tv_user_time.setVisibility(View.VISIBLE);
        tv_user_time.setText(userName + " " + appearUi);
    }

    /**
     * Sends the offline call notice to the peer, then shows the caller's own camera in the large
     * container. setupRemoteVideo sees that the uid is the user's own and attaches it as local
     * video. startPreview then makes it render before any channel is joined. The title timer shows
     * a waiting text until timeAppear starts it.
     */
    public void initCallPeer() {
        VoiceUtils.sendOutlineVoice(LanguageUtil.getText(this, "start_video_call"), "" + userId);
        ll_center.setVisibility(View.GONE);
        rl_video_incall_title.setVisibility(View.VISIBLE);
        if (isMeeting) {
            rl_video_member_list.setVisibility(View.VISIBLE);
        }
        tv_user_title_name.setText(MeetingHelper.showUserName("" + userId, this));
        tv_user_title_time.setText(LanguageUtil.getText(this, "wait_people_answer"));
        tv_video_meeting_change.setVisibility(View.VISIBLE);
        ll_user_call.setVisibility(View.GONE);
        tv_call_send_cancel.setVisibility(View.VISIBLE);
        iv_user_call_end.setVisibility(View.GONE);
        tv_video_meeting_change.setVisibility(View.VISIBLE);
        setupRemoteVideo(VoiceUtils.getMyUserId(), false);
        mRtcEngine.startPreview();
    }

    /**
     * Sets this side up as meeting host. It notifies every listed member, starts the timer at once
     * and builds both member strips. The adapters are created before setItemClickBottom and
     * setItemClick, because both of those call into the adapters. setItemClick with the user's own
     * id confirms the host role and installs the host tap actions.
     */
    public void initMeetingCallPeer() {
        VoiceUtils.sendOutlineVoice(LanguageUtil.getText(this, "start_video_meet"), MeetingHelper.totalMemberList);
        MeetingHelper.isHost = true;
        ll_user_call.setVisibility(View.VISIBLE);
        ll_center.setVisibility(View.GONE);
        rl_video_incall_title.setVisibility(View.VISIBLE);
        rl_video_member_list.setVisibility(View.VISIBLE);
        tv_user_title_name.setText(LanguageUtil.getText(this, "me"));
        tv_user_title_time.setText(LanguageUtil.getText(this, "wait_people_answer"));
        tv_call_send_cancel.setVisibility(View.VISIBLE);
        iv_user_call_end.setVisibility(View.GONE);
        tv_video_meeting_change.setVisibility(View.GONE);
        timeAppear();
        initTopAdapter();
        initBottomAdapter();
        setItemClickBottom();
        rl_video_meeting_operation.setVisibility(View.VISIBLE);
        rl_video_meeting_closeAll.setVisibility(View.VISIBLE);
        rl_video_meeting_muteAll.setVisibility(View.VISIBLE);
        setupRemoteVideo(VoiceUtils.getMyUserId(), false);
        mRtcEngine.startPreview();
        setItemClick(VoiceUtils.getMyUserId());
        // Remaining invite slots. For example, a limit of 9 with 3 listed members leaves 6. The
        // value is not clamped here; onVideoMeetingAdd and case 1030 raise a negative result to 0.
        try {
            MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the connected layout. It runs after this side accepts (onReceiveAccept) or after
     * the peer accepts (cases 1020 and 1024). In a meeting, changeVideoMeeting is given the
     * current time as its base, so the timer starts from zero, and the end button text depends on
     * the host role. In a one-to-one call, both video containers are shown instead.
     */
    public void initCall() {
        tv_video_meeting_change.setVisibility(View.VISIBLE);
        rl_video_incall_title.setVisibility(View.VISIBLE);
        iv_user_head.setVisibility(View.GONE);
        tv_user_name.setVisibility(View.GONE);
        tv_user_time.setVisibility(View.GONE);
        tv_call_send_cancel.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.VISIBLE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(true);
        iv_user_call_speaker.setEnabled(true);
        iv_narrow.setVisibility(View.VISIBLE);
        iv_user_call_end.setVisibility(View.VISIBLE);
        tv_user_title_name.setText(userName);
        if (isMeeting) {
            try {
                MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            changeVideoMeeting(SystemClock.elapsedRealtime(), false);
            rl_video_member_list.setVisibility(View.VISIBLE);
            tv_video_meeting_change.setVisibility(View.GONE);
            rl_video_meeting_operation.setVisibility(View.VISIBLE);
            if (MeetingHelper.isHost) {
                rl_video_meeting_muteAll.setVisibility(View.VISIBLE);
                rl_video_meeting_closeAll.setVisibility(View.VISIBLE);
                iv_user_call_end.setText(LanguageUtil.getText(VideoChatViewActivity.this, "finish_the_meeting"));
            } else {
                iv_user_call_end.setText(LanguageUtil.getText(VideoChatViewActivity.this, "action_exit"));
            }
        } else {
            container.setVisibility(View.VISIBLE);
            containerLocal.setVisibility(View.VISIBLE);
            rl_video_meeting_operation.setVisibility(View.GONE);
            tv_video_meeting_change.setVisibility(View.VISIBLE);
            rl_video_member_list.setVisibility(View.GONE);
        }
        timeAppear();
    }

    /**
     * Rebuilds a running call after the Activity was finished for the floating window. Button
     * states come back from the MeetingHelper flags saved when they were toggled. The timer
     * continues from the base passed in. In a meeting, the centered member comes back from
     * MeetingHelper.centerViewId. In a one-to-one call, case 1040 redraws both windows from
     * isMeClose and isPeerClose.
     */
    public void initBackCall(long time) {
        rl_video_incall_title.setVisibility(View.VISIBLE);
        iv_user_head.setVisibility(View.GONE);
        tv_user_name.setVisibility(View.GONE);
        tv_user_time.setVisibility(View.GONE);
        tv_call_send_cancel.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        iv_user_call_end.setVisibility(View.VISIBLE);
        containerLocal.setVisibility(View.VISIBLE);
        ll_user_call.setVisibility(View.VISIBLE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(true);
        iv_user_call_speaker.setEnabled(true);
        iv_user_call_mute.setSelected(MeetingHelper.isMute);
        iv_user_call_speaker.setSelected(MeetingHelper.isSpeak);
        iv_user_call_closecamera.setSelected(MeetingHelper.isCameraClose);
        iv_user_call_changecamera.setSelected(MeetingHelper.isCameraChange);
        iv_narrow.setVisibility(View.VISIBLE);
        tv_user_title_time.setVisibility(View.VISIBLE);
        tv_user_title_time.setBase(time);
        tv_user_title_time.setFormat("%s");
        tv_user_title_time.start();
        if (isMeeting) {
            tv_user_title_name.setText(MeetingHelper.showUserName("" + MeetingHelper.centerViewId, this));
            try {
                // Assumes the first memberViewList entry is the centered member, so its camera
                // flag decides between live video and the placeholder. If the list is empty, the
                // exception is caught and the large container stays as it is.
                setupRemoteVideo("" + MeetingHelper.centerViewId, MeetingHelper.memberViewList.get(0).getCloseCamera());
            } catch (Exception e) {
                e.printStackTrace();
            }
            rl_video_member_list.setVisibility(View.VISIBLE);
            tv_user_title_time.setVisibility(View.VISIBLE);
            tv_user_title_time.setBase(time);
            tv_user_title_time.setFormat("%s");
            tv_user_title_time.start();
            ll_center.setVisibility(View.GONE);
            tv_video_meeting_change.setVisibility(View.GONE);
            initTopAdapter();
            initBottomAdapter();
            if (MeetingHelper.isHost) {
                iv_user_call_end.setText(LanguageUtil.getText(VideoChatViewActivity.this, "finish_the_meeting"));
                rl_video_meeting_closeAll.setVisibility(View.VISIBLE);
                rl_video_meeting_muteAll.setVisibility(View.VISIBLE);
                // The host keeps its own id as host. A participant passes the inviter's id, which
                // makes setItemClick install the participant tap actions.
                setItemClick(VoiceUtils.getMyUserId());
            } else {
                iv_user_call_end.setText(LanguageUtil.getText(VideoChatViewActivity.this, "action_exit"));
                setItemClick("" + userId);
            }
            rl_video_meeting_operation.setVisibility(View.VISIBLE);
            containerLocal.removeAllViews();
            containerLocal.setVisibility(View.GONE);
            setItemClickBottom();
            // Same slot calculation as case 1030, done inline because the handler refresh is not
            // posted here. For example, a limit of 9 with 11 invited gives -2, which is raised to
            // 0.
            MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
            if (MeetingHelper.totalNum < 0) {
                MeetingHelper.totalNum = 0;
            }
            tv_video_meeting_add.setText(MeetingHelper.totalNum + " " + LanguageUtil.getText(this, "person"));
            tv_video_meeting_num.setText("" + MeetingHelper.memberViewList.size());
            tv_video_meeting_num3.setText(LanguageUtil.getText(this, "Invited") + " " + MeetingHelper.totalMemberList.size() + " " + LanguageUtil.getText(this, "person"));
        } else {
            handler.sendEmptyMessage(1040);
        }
    }

    /**
     * Joins the media channel under the user's own numeric id, then shows the peer (account) large
     * and the user small. Integer.parseInt throws if the stored user id is not numeric.
     */
    private void initAgoraEngineAndJoinChannel(String channelId, String account) {
        joinChannel(channelId, Integer.parseInt(VoiceUtils.getMyUserId()));
        setupVideoView(VoiceUtils.getMyUserId(), false, account, false);
    }

    /**
     * For either request code, granted is the AND of all results, and each denied entry shows its
     * own toast. For example, results [GRANTED, DENIED] for [RECORD_AUDIO, CAMERA] show the camera
     * toast and leave granted false. If the request was interrupted and grantResults is empty, the
     * loop never runs, granted stays true and the flow continues.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean granted = true;
        if (requestCode == startRequestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                granted = granted && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    switch (permissions[i]) {
                        case Manifest.permission.RECORD_AUDIO:
                            ActivityUtil.DisplayShortToast(this, getResources().getString(R.string.app_name) + LanguageUtil.getText(this, "No_recording_permission"));
                            break;
                        case Manifest.permission.CAMERA:
                            ActivityUtil.DisplayShortToast(this, getResources().getString(R.string.app_name) + LanguageUtil.getText(this, "No_cammer_permission"));
                            break;
                    }
                }
            }
            if (granted) {
                initChannel();
            } else {
                // A callee that cannot get permissions refuses the pending invite, so the caller
                // gets onInviteRefusedByPeer instead of waiting.
                if (!isSend) {
                    VoiceUtils.stopNotice();
                    RongIM.getInstance().getmAgoraAPI().channelInviteRefuse(channelName, "" + userId, 0, "");
                    VoiceUtils.IS_IN_CALLING = false;
                }
                VoiceUtils.IS_IN_CALLING = false;
                finish();
            }
        } else if (requestCode == inRequestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                granted = granted && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    switch (permissions[i]) {
                        case Manifest.permission.RECORD_AUDIO:
                            ActivityUtil.DisplayShortToast(this, getResources().getString(R.string.app_name) + LanguageUtil.getText(this, "No_recording_permission"));
                            break;
                        case Manifest.permission.CAMERA:
                            ActivityUtil.DisplayShortToast(this, getResources().getString(R.string.app_name) + LanguageUtil.getText(this, "No_cammer_permission"));
                            break;
                    }
                }
            }
            // A denial after the peer accepted only closes this screen. The refusal path above is
            // not used, because the invite has already been accepted.
            if (granted) {
                initAgoraEngineAndJoinChannel(channelName, userId);
            } else {
                finish();
            }
        }
    }

    /**
     * Toggles the button, then tells the channel with muteLocal or unmuteLocal so other members
     * mark this user as muted or unmuted (cases 1008 and 1009). The engine's mute follows the
     * button's new selected state. MeetingHelper.isMute stores it so initBackCall can restore the
     * button.
     */
    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "unmuteLocal");
        } else {
            iv.setSelected(true);
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "muteLocal");
        }
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalAudioStream(view.isSelected());
        }
        MeetingHelper.isMute = view.isSelected();
    }

    /**
     * Toggles between speakerphone and the default route and saves the choice in
     * MeetingHelper.isSpeak for restoring the call.
     */
    public void onSwitchSpeakerphoneClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
        } else {
            iv.setSelected(true);
        }
        if (mRtcEngine != null) {
            mRtcEngine.setEnableSpeakerphone(view.isSelected());
        }
        MeetingHelper.isSpeak = view.isSelected();
    }

    /**
     * A one-to-one call ends at once. In a meeting, a confirmation dialog is given the handler,
     * and host and participant see different wording.
     */
    public void onEncCallClicked(View view) {
        if (!isMeeting) {
            endCall();
        } else {
            if (MeetingHelper.isHost) {
                List<MeetingMember> list = new ArrayList<>();
                PopupWindowUtils.createCloseDialog(VideoChatViewActivity.this, LanguageUtil.getText(this, "determine_to_end_the_video_conference"), handler);
            } else {
                PopupWindowUtils.createCloseDialog(VideoChatViewActivity.this, LanguageUtil.getText(VideoChatViewActivity.this, "exit_audio_conference"), handler);
            }
        }
    }

    /**
     * Handler for the caller's cancel button. It does nothing on the receiving side, and otherwise
     * acts like onEncCallClicked.
     */
    public void onEncCallClickedSend(View view) {
        if (isSend) {
            if (!isMeeting) {
                endCall();
            } else {
                if (MeetingHelper.isHost) {
                    List<MeetingMember> list = new ArrayList<>();
                    PopupWindowUtils.createCloseDialog(VideoChatViewActivity.this, LanguageUtil.getText(this, "determine_to_end_the_video_conference"), handler);
                } else {
                    PopupWindowUtils.createCloseDialog(VideoChatViewActivity.this, LanguageUtil.getText(VideoChatViewActivity.this, "exit_audio_conference"), handler);
                }
            }
        }
    }

    /**
     * Any exception is logged and leaves mRtcEngine null, so the null-checked calls later skip the
     * engine.
     */
    private void initializeAgoraEngine() {
        try {
            mRtcEngine = RongIM.getInstance().getmRtcEngine();
        } catch (Exception e) {
            Log.e("sw", Log.getStackTraceString(e));
        }
    }

    /**
     * Joins with channelKey as the token and the given numeric uid, then sets the default audio
     * route to not use the speakerphone. Both return codes are only logged, and an exception is
     * printed and swallowed, so a failed join does not stop the caller's flow.
     */
    private void joinChannel(String channelName, int uid) {
        try {
            if (mRtcEngine != null) {
                int result = mRtcEngine.joinChannel(channelKey, channelName, null, uid);
                int speakerResult = mRtcEngine.setDefaultAudioRoutetoSpeakerphone(false);
                Log.e("sw", "加入音频返回码：" + result + "频道名" + channelName + "---userId:" + uid + "是否默认听筒，0为是：" + speakerResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the signaling channel and clears the "haveBall" flag, so a later narrow creates a new
     * floating window. It then leaves the media channel, drops the engine reference, removes the
     * floating window and resets the shared MeetingHelper state. The steps that can throw are
     * inside the try, so clearState still runs.
     */
    private void leaveChannel() {
        RongIM.getInstance().getmAgoraAPI().channelLeave(channelName);
        Log.e("sw", "离开频道");
        RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall", false).commit();
        try {
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel(); // without this call the user stays in the channel and can still be heard
                mRtcEngine = null;
            }
            FloatWindow.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MeetingHelper.clearState();
    }

    /**
     * Invites both the bare account and the account with "_pc" appended, so either of the peer's
     * clients can answer. When one answers, onInviteAcceptedByPeer ends the invite to the other. A
     * failure on the second invite is only printed.
     */
    private void inviteUserToChannel(String channelID, String account, String notify) {
        RongIM.getInstance().getmAgoraAPI().channelInviteUser2(channelID, account, notify);
        try {
            RongIM.getInstance().getmAgoraAPI().channelInviteUser2(channelID, account + "_pc", notify);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("sw", "信令邀请对方，channelID：" + channelID + "account:" + account);
    }

    /**
     * Enables video before applying the profile. It calls the engine directly, so mRtcEngine must
     * already be set.
     */
    private void setupVideoProfile() {
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoProfile(50, false);
    }

    /**
     * Fills the small window. When the camera is closed, it shows a placeholder with the user's
     * name instead of video. Otherwise it adds a renderer plus a name label. setZOrderMediaOverlay
     * keeps this surface drawn above the large video surface. The canvas is attached as local
     * video for the user's own uid, and as remote video for anyone else, because the two windows
     * can be swapped.
     */
    private void setupLocalVideo(int uid, boolean isClose) {
        if (isClose) {
            View layout = LayoutInflater.from(this).inflate(R.layout.video_meeting_in_mute, containerLocal, false);
            TextView tv = layout.findViewById(R.id.tv_video_meeting_user_name);
            TextView tv_avater = layout.findViewById(R.id.tv_meeting_user_avater);
            tv_avater.setText(LanguageUtil.getText(VideoChatViewActivity.this, "In_speech"));
            tv.setTextColor(Color.WHITE);
            tv.setText(VoiceUtils.getUserName("" + uid));
            containerLocal.removeAllViews();
            containerLocal.addView(layout);
        } else {
            FrameLayout container = (FrameLayout) findViewById(R.id.local_video_view_container);
            SurfaceView localView = RtcEngine.CreateRendererView(getBaseContext());
            localView.setZOrderMediaOverlay(true);
            containerLocal.removeAllViews();
            containerLocal.addView(localView);
            TextView textView = new TextView(getApplicationContext());
            textView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(0, 0, 0, 10);
            containerLocal.addView(textView);
            VideoCanvas localVideoCanvas = new VideoCanvas(localView, VideoCanvas.RENDER_MODE_ADAPTIVE, uid);
            if (mRtcEngine != null) {
                if (uid == Integer.parseInt(VoiceUtils.getMyUserId())) {
                    mRtcEngine.setupLocalVideo(localVideoCanvas);
                    textView.setText(LanguageUtil.getText(this, "me"));
                } else {
                    mRtcEngine.setupRemoteVideo(localVideoCanvas);
                    textView.setText(VoiceUtils.getUserName("" + uid));
                }
            }
        }
    }

    /**
     * Fills the large container with a participant. The "_pc" suffix is stripped first, so
     * "1234_pc" and "1234" both render uid 1234. centerViewId is set before either branch, because
     * cases 1030, 1040 and 1041 and initBackCall use it to tell who is centered. The user's own
     * uid is attached as local video and any other uid as remote video.
     */
    private void setupRemoteVideo(String uid, boolean isClose) {
        int uid2 = uid.contains("_pc") ? Integer.parseInt(uid.replace("_pc", "")) : Integer.parseInt(uid);
        MeetingHelper.centerViewId = uid2;
        if (isClose) {
            View layout = LayoutInflater.from(this).inflate(R.layout.video_meeting_in_mute, container, false);
            TextView tv = layout.findViewById(R.id.tv_video_meeting_user_name);
            TextView tv_avater = layout.findViewById(R.id.tv_meeting_user_avater);
            tv_avater.setText(LanguageUtil.getText(VideoChatViewActivity.this, "In_speech"));
            tv.setTextColor(Color.WHITE);
            tv.setText(VoiceUtils.getUserName("" + uid2));
            container.removeAllViews();
            container.addView(layout);
        } else {
            SurfaceView surfaceView = RtcEngine.CreateRendererView(this);
            container.removeAllViews();
            container.addView(surfaceView);
            VideoCanvas videoCanvas = new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_ADAPTIVE, uid2);
            if (mRtcEngine != null) {
                if (uid2 == Integer.parseInt(VoiceUtils.getMyUserId())) {
                    mRtcEngine.setupLocalVideo(videoCanvas);
                } else {
                    mRtcEngine.setupRemoteVideo(videoCanvas);
                }
            }
            surfaceView.setTag(uid2);
        }
    }

    /**
     * uid1 goes to the small window and uid2 to the large one, each with its own closed-camera
     * flag. Both ids have "_pc" removed first, so a desktop account and a phone account map to the
     * same numeric uid.
     */
    private void setupVideoView(String uid1, boolean isLocalClose, String uid2, boolean isRemoteClose) {
        int uid3 = uid1.contains("_pc") ? Integer.parseInt(uid1.replace("_pc", "")) : Integer.parseInt(uid1);
        setupRemoteVideo(uid2.contains("_pc") ? uid2.replace("_pc", "") : uid2, isRemoteClose);
        setupLocalVideo(uid3, isLocalClose);
    }

    /**
     * Stops ringing, accepts the invite and joins the signaling channel. It joins media only when
     * VoiceUtils.checkSelfPermission returns true. A meeting callee only joins media, and the
     * member views come later from the channel's status updates. A one-to-one callee also sets up
     * both windows. isInChannel tells onVideoMeetingChange not to join a second time.
     */
    public void onReceiveAccept(View view) {
        VoiceUtils.stopNotice();
        RongIM.getInstance().getmAgoraAPI().channelInviteAccept(channelName, userId + "", 0, "");
        Log.e("sw", "信令点击接收按钮接受邀请，channelID：" + channelName + "account:" + userId);
        joinSignChannel(channelName);
        if (VoiceUtils.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
            if (isMeeting) {
                joinChannel(channelName, Integer.parseInt(VoiceUtils.getMyUserId()));
            } else {
                initAgoraEngineAndJoinChannel(channelName, userId);
            }
        }
        MeetingHelper.isInChannel = true;
        initCall();
    }

    /**
     * Stores whether this is a meeting so the floating window can reopen the right mode. On
     * Android M and later, drawing over other apps needs the overlay permission. Without it, the
     * settings screen opens with request code 10 and onActivityResult continues from there.
     */
    public void onNarrowChange(View view) {
        MeetingHelper.isMeeting = isMeeting;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 10);
            } else {
                showFloatButton();
            }
        } else {
            showFloatButton();
        }
    }

    /**
     * The first time, it builds a floating Chronometer whose base comes from the title timer's
     * text, so the floating window keeps counting the same call time. Tapping it reopens the call
     * through VoiceUtils.backVideoActivity with isBack true and the floating window's current
     * time. If the flag says a window already exists, it only shows that window, and it resets the
     * flag if that throws. Either way the Activity finishes without leaveChannel, so both channels
     * stay joined while the call floats.
     */
    public void showFloatButton() {
        if (!RongContext.getInstance().sharedPreferences.getBoolean("haveBall", false)) {
            RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall", true).commit();
            final Chronometer textView = new Chronometer(getApplicationContext());
            textView.setText("111111");
            textView.setBase(VoiceUtils.convertStrTimeToLong(tv_user_title_time.getText().toString()));
            textView.setFormat("%s");
            textView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.desktop_call);
            textView.setTextSize(14);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(0, 0, 0, 10);
            textView.start();
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("sw", "2222222222");
                    VoiceUtils.backVideoActivity(getApplicationContext(), RongContext.getInstance().sharedPreferences.getString("swusername", ""), RongContext.getInstance().sharedPreferences.getString("swchannelID", ""), RongContext.getInstance().sharedPreferences.getString("swaccount", ""), RongContext.getInstance().sharedPreferences.getString("swimageurl", ""), true, VoiceUtils.convertStrTimeToLong(textView.getText().toString()), MeetingHelper.isMeeting);
                }
            });
            // The window is square at 18% of the screen width, starts at 70% across and 20% down,
            // and slides when dragged.
            FloatWindow
                    .with(getApplicationContext())
                    .setView(textView)
                    .setWidth(Screen.width, 0.18f)
                    .setHeight(Screen.width, 0.18f)
                    .setX(Screen.width, 0.7f)
                    .setY(Screen.height, 0.2f)
                    .setMoveStyle(300, null)
                    .setMoveType(MoveType.slide)
                    .setFilter(false, VideoChatViewActivity.class)
                    .setDesktopShow(true)
                    .build();
        } else {
            try {
                FloatWindow.get().show();
            } catch (Exception e) {
                e.printStackTrace();
                RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall", false).commit();
            }
        }
        finish();
    }

    /**
     * Stops ringing, refuses the invite so the caller gets onInviteRefusedByPeer, and clears
     * IS_IN_CALLING so later invites are accepted again.
     */
    public void onReceiveRefuse(View view) {
        VoiceUtils.stopNotice();
        RongIM.getInstance().getmAgoraAPI().channelInviteRefuse(channelName, userId + "", 0, "");
        VoiceUtils.IS_IN_CALLING = false;
        finish();
    }

    public void inviteCallBack() {
        // Without the signaling API (the login is no longer valid) there are no invite answers to hear.
        if (RongIM.getInstance().getmAgoraAPI() == null) {
            return;
        }
        // Every callback calls super first and then acts. UI work is always done through
        // runOnUiThread or a handler Message, because the callbacks are not written on the
        // assumption that they run on the main thread.
        RongIM.getInstance().getmAgoraAPI().callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onChannelJoinFailed(String channelID, int ecode) {
                super.onChannelJoinFailed(channelID, ecode);
                Log.e("sw", "信令自己加入频道失败，频道id：" + channelID + ecode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoChatViewActivity.this, "呼叫失败,error code: " + ecode, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onChannelJoined(String channelID) {
                super.onChannelJoined(channelID);
                Log.e("sw", "信令自己加入频道成功，频道id：" + channelID);
                String notify = "{\"callType\":\"" + (isMeeting ? "VIDEOMEETING" : "VIDEO") + "\",\"hostId\":\"" + VoiceUtils.getMyUserId() + "\",\"memberList\":\"\",\"sourceType\":\"0\"}";
                if (isSend && !isMeeting)
                    inviteUserToChannel(channelID, userId + "", notify);
            }

            @Override
            public void onInviteReceived(String channelID, String account, int uid, String extra) {
                super.onInviteReceived(channelID, account, uid, extra);
                Log.e("sw", "信令收到呼叫邀请：channelID：" + channelID + "对方account是：" + account + "extra是" + extra);
                if (!VoiceUtils.IS_IN_CALLING) {
                    MeetingHelper.isHost = false;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String callType = ActivityUtil.getDataFromJson(jsonObject, "callType");
                String memberList = ActivityUtil.getDataFromJson(jsonObject, "memberList");
                boolean meetingCall;
                if (!VoiceUtils.IS_IN_CALLING && callType.contains("MEETING")) {
                    MeetingHelper.setTotalMemberListOnUiThread(VideoChatViewActivity.this, memberList);
                    meetingCall = true;
                } else {
                    meetingCall = false;
                }
                if (!VoiceUtils.IS_IN_CALLING) {
                    final boolean finalIsMeeting = meetingCall;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String userName = VoiceUtils.getUserName(account);
                            if (StringUtil.isNotEmpty(userName)) {
                                if (StringUtils.isNotEmpty(extra) && extra.contains("VOICE")) {
                                    VoiceUtils.intentVoiceActivity(VideoChatViewActivity.this, userName, channelID, account, VoiceUtils.getImageUrl(account), false, finalIsMeeting);
                                } else {
                                    VoiceUtils.intentVideoActivity(VideoChatViewActivity.this, userName, channelID, account, VoiceUtils.getImageUrl(account), false, finalIsMeeting);
                                }
                            }
                        }
                    });
                } else {
                    RongIM.getInstance().getmAgoraAPI().channelInviteRefuse(channelID, account + "", 0, "");
                }
            }

            @Override
            public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
                super.onInviteAcceptedByPeer(channelID, account, uid, extra);
                Log.e("sw", "信令呼叫被对方接受，channelID：" + channelID);
                if (account.contains("_pc")) {
                    account = account.replace("_pc", "");
                    RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelID, account, 0);
                } else {
                    RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelID, account + "_pc", 0);
                }
                if (isMeeting) {
                    Message mMessage = Message.obtain();
                    mMessage.what = 1017;
                    mMessage.obj = account;
                    mMessage.arg1 = 0;
                    handler.sendMessage(mMessage);
                } else {
                    handler.sendEmptyMessage(1020);
                }
                MeetingHelper.isInChannel = true;
            }

            @Override
            public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
                super.onInviteRefusedByPeer(channelID, account, uid, extra);
                Log.e("sw", "信令呼叫被对方拒绝，channelID：" + channelID);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isMeeting) {
                            MeetingHelper.sendChannelMessage(channelID, account, "inviteRefused");
                        } else {
                            String userId = account.replace("_pc", "");
                            if (isSend) {
                                List<String> list = new ArrayList<>();
                                list.add(VoiceUtils.getMyUserId());
                                list.add(userId);
                                MeetingHelper.reportCallDetail(null, channelName, 1, 2, 2, VoiceUtils.getMyUserId(), 0, 0, list, VoiceUtils.getMyUserId(), 6, list);
                            }
                            VoiceUtils.sendVoiceMessage(VideoChatViewActivity.this, userId, "2", "0");
                            handler.sendEmptyMessage(1028);
                        }
                    }
                });
            }

            @Override
            public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
                super.onInviteFailed(channelID, account, uid, ecode, extra);
                Log.e("sw", "信令呼叫失败，channelID：" + channelID + "错误码" + ecode + "----extra：" + extra);
                if (isMeeting) {
                    if (extra.contains("peer not exists")) {
                        String tip = VoiceUtils.getUserName(account) + "当前版本不支持";
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isMeeting) {
                            for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                                String userId = account.replace("_pc", "");
                                if (userId.equals(MeetingHelper.totalMemberList.get(i).getuserId()) && MeetingHelper.totalMemberList.get(i).gettype() != 0 && MeetingHelper.totalMemberList.get(i).gettype() != 5) {
                                    MeetingHelper.notifyItemState(userId, MeetingHelper.totalMemberList, videoMeetingAdapter, 2);
                                    MeetingHelper.sendChannelMessage(channelID, userId, "inviteFailed");
                                }
                            }
                        } else {
                            String time = VoiceUtils.getChronometerSeconds(tv_user_time);
                            VoiceUtils.ifAllFailedAndFinish(account, VideoChatViewActivity.this, channelID, "2", time);
                        }
                    }
                });
            }

            @Override
            public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
                super.onChannelQueryUserNumResult(channelID, ecode, num);
                if (num < 2) {
                    boolean type = isSend;
                    if (type) {
                        VideoChatViewActivity.this.finish();
                    } else {
                        VideoChatViewActivity.this.finish();
                    }
                }
            }

            @Override
            public void onInviteEndByMyself(String channelID, String account, int uid) {
                super.onInviteEndByMyself(channelID, account, uid);
                Log.e("sw", "信令当呼叫被自己结束，channelID：" + channelID + "account" + account);
            }

            @Override
            public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
                super.onInviteEndByPeer(channelID, account, uid, extra);
                Log.e("sw", "信令当呼叫被对方结束时，channelID：" + channelID + "account" + account);
                VoiceUtils.stopNotice();
                if (isMeeting)
                    handler.sendEmptyMessage(1021);
                else
                    handler.sendEmptyMessage(1021);
            }

            @Override
            public void onChannelUserJoined(String account, int uid) {
                super.onChannelUserJoined(account, uid);
                Log.e("sw", "信令其他用户加入频道account" + account);
                if (account.contains("_pc")) {
                    account = account.replace("_pc", "");
                }
                if (isMeeting) {
                    Message msg = Message.obtain();
                    msg.what = 1022;
                    msg.obj = account;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onChannelUserLeaved(String account, int uid) {
                super.onChannelUserLeaved(account, uid);
                Log.e("sw", "信令其他用户离开频道account" + account);
                VoiceUtils.stopNotice();
                if (account.contains("_pc")) {
                    account = account.replace("_pc", "");
                }
                if (isMeeting) {
                    int totalNum = MeetingHelper.countCurrentMember(MeetingHelper.totalMemberList);
                    if (totalNum < 2) {
                        handler.sendEmptyMessage(1021);
                    } else {
                        Message message = Message.obtain();
                        message.what = 1022;
                        message.obj = account;
                        message.arg1 = 4;
                        handler.sendMessage(message);
                    }
                } else {
                    String reportId = isSend ? VoiceUtils.getMyUserId() : userId;
                    List<String> list = new ArrayList<>();
                    list.add(VoiceUtils.getMyUserId());
                    list.add(userId);
                    if (isSend) {
                        String time = VoiceUtils.getChronometerSeconds(tv_user_title_time);
                        MeetingHelper.reportCallDetail(null, channelName, 1, 2, 2, reportId, 0, Integer.parseInt(time), list, VoiceUtils.getMyUserId(), 10, null);
                        VoiceUtils.sendVoiceMessage(VideoChatViewActivity.this, account, "2", time);
                    }
                    handler.sendEmptyMessage(1021);
                }
            }

            @Override
            public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
                super.onMessageChannelReceive(channelID, account, uid, msg);
                Log.e("sw", "信令接收到频道消息，频道msg：" + msg);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String message = ActivityUtil.getDataFromJson(jsonObject, "msg");
                String newAccount = ActivityUtil.getDataFromJson(jsonObject, "account");
                if (StringUtil.isNotEmpty(message)) {
                    if (newAccount.contains("_pc")) {
                        newAccount = newAccount.replace("_pc", "");
                    }
                    // A user's own mute and a host-forced mute both become 1008. That case also
                    // mutes the local stream when the target is this user.
                    if (message.equals("muteLocal")) {
                        Message msgToHandler = Message.obtain();
                        msgToHandler.obj = newAccount;
                        msgToHandler.what = 1008;
                        handler.sendMessage(msgToHandler);
                    } else if (message.equals("unmuteLocal")) {
                        Message msgToHandler = Message.obtain();
                        msgToHandler.obj = newAccount;
                        msgToHandler.what = 1009;
                        handler.sendMessage(msgToHandler);
                    } else if (message.equals("mutePeer")) {
                        Log.e("sw", "静音某人：" + newAccount);
                        Message msgToHandler = Message.obtain();
                        msgToHandler.obj = newAccount;
                        msgToHandler.what = 1008;
                        handler.sendMessage(msgToHandler);
                    } else if (message.equals("unmutePeer")) {
                        Message msgToHandler = Message.obtain();
                        msgToHandler.obj = newAccount;
                        msgToHandler.what = 1009;
                        handler.sendMessage(msgToHandler);
                    } else if (message.contains("loseLocal")) {
                        if (!account.equals(VoiceUtils.getMyUserId())) {
                            if (isMeeting) {
                                openOrCloseVideoInMeeting(account, message);
                            } else {
                                openOrCloseRemoteView(message, false);
                            }
                        }
                    } else if (message.contains("videoMeeting")) {
                        handler.sendEmptyMessage(1014);
                    } else if (message.equals("invite")) {
                        Message msgToHandler = Message.obtain();
                        msgToHandler.obj = newAccount;
                        msgToHandler.what = 1016;
                        handler.sendMessage(msgToHandler);
                    } else if (message.equals("inviteFailed")) {
                        Log.e("sw", "会议邀请人失败：" + newAccount);
                        Message msgToHandler = Message.obtain();
                        msgToHandler.what = 1022;
                        msgToHandler.obj = newAccount;
                        msgToHandler.arg1 = 2;
                        handler.sendMessage(msgToHandler);
                    } else if (message.equals("inviteRefused")) {
                        Log.e("sw", "会议邀请人失败：" + newAccount);
                        Message msgToHandler = Message.obtain();
                        msgToHandler.what = 1022;
                        msgToHandler.obj = newAccount;
                        msgToHandler.arg1 = 3;
                        handler.sendMessage(msgToHandler);
                    } else if (message.equals("meetingEnd")) {
                        VideoChatViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endCall();
                            }
                        });
                    } else if (message.equals("muteAll")) {
                        handler.sendEmptyMessage(1011);
                    } else if (message.equals("unmuteAll")) {
                        handler.sendEmptyMessage(1012);
                    } else if (message.equals("removePeer")) {
                        Log.e("sw", "移除某人" + newAccount);
                        if (newAccount.equals(VoiceUtils.getMyUserId())) {
                            handler.sendEmptyMessage(1023);
                        } else {
                            Message msgToHandler = Message.obtain();
                            msgToHandler.what = 1007;
                            msgToHandler.obj = newAccount;
                            handler.sendMessage(msgToHandler);
                        }
                    } else if (message.equals("transfer")) {
                        Message msgToHandler = Message.obtain();
                        msgToHandler.what = 1010;
                        msgToHandler.obj = newAccount;
                        handler.sendMessage(msgToHandler);
                    } else if (message.equals("focus")) {
                        Message msgToHandler = Message.obtain();
                        msgToHandler.what = 1013;
                        msgToHandler.obj = newAccount;
                        handler.sendMessage(msgToHandler);
                    } else if (message.equals("updateMembersStatus")) {
                        MeetingHelper.jsonArraytoList(MessageUtils.getArrDataFromJson(jsonObject, "extra"));
                        handler.sendEmptyMessage(1027);
                    } else if (message.equals("closeAll")) {
                        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                            MeetingMember member = MeetingHelper.totalMemberList.get(i);
                            if (member.gettype() == 0 || member.gettype() == 5)
                                member.setcloseCamera(true);
                        }
                        MeetingHelper.setMemberViewList(handler);
                        handler.sendEmptyMessage(1042);
                    } else if (message.equals("unCloseAll")) {
                        // Every member except the sender is asked through a dialog whether to turn
                        // the camera back on.
                        if (!newAccount.equals(VoiceUtils.getMyUserId())) {
                            handler.sendEmptyMessage(1043);
                        }
                    }
                }
            }

            @Override
            public void onMessageInstantReceive(String account, int uid, String msg) {
                super.onMessageInstantReceive(account, uid, msg);
                Log.e("sw", "信令接收到点对点消息，频道msg：" + msg);
                handler.sendEmptyMessage(1015);
            }

            @Override
            public void onChannelUserList(String[] accounts, int[] uids) {
                super.onChannelUserList(accounts, uids);
                Log.e("sw", "频道内account是" + accounts.toString() + "频道内uid是" + uids.toString());
            }
        });
    }

    /**
     * The passed-in flag is kept unless the message is exactly closeLocal (true) or unCloseLocal
     * (false). The result becomes isPeerClose, and case 1040 redraws both windows with it.
     */
    public void openOrCloseRemoteView(String message, boolean isLocal) {
        if ("closeLocal".equals(message)) {
            isLocal = true;
        } else if ("unCloseLocal".equals(message)) {
            isLocal = false;
        }
        MeetingHelper.isPeerClose = isLocal;
        handler.sendEmptyMessage(1040);
    }

    /**
     * Marks every member entry with this account as camera-closed or camera-open. Case 1041 then
     * rebuilds the view list, and it redraws the center only if that member is centered.
     */
    public void openOrCloseVideoInMeeting(String account, String message) {
        boolean isLocal = false;
        if ("closeLocal".equals(message)) {
            isLocal = true;
        } else if ("unCloseLocal".equals(message)) {
            isLocal = false;
        }
        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
            MeetingMember member = MeetingHelper.totalMemberList.get(i);
            if (account.equals(member.getuserId())) {
                member.setcloseCamera(isLocal);
            }
        }
        Message msg = Message.obtain();
        msg.obj = account;
        msg.what = 1041;
        handler.sendMessage(msg);
    }

    /**
     * Used when another member's channel message targets this user. It keeps the button, the saved
     * flag and the engine in step.
     */
    public void openOrCloseMute(boolean isClose) {
        iv_user_call_mute.setSelected(isClose);
        MeetingHelper.isMute = isClose;
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalAudioStream(isClose);
        }
    }

    /**
     * Setting the base to the current elapsedRealtime makes the title timer count from 00:00.
     */
    public void timeAppear() {
        tv_user_title_time.setVisibility(View.VISIBLE);
        tv_user_title_time.setBase(SystemClock.elapsedRealtime());
        tv_user_title_time.setFormat("%s");
        tv_user_title_time.start();
    }

    /**
     * The engine switches cameras before the button toggles. The selected state only records the
     * current facing so initBackCall can restore it, and the engine is called without a null
     * check.
     */
    public void onSwitchCameraClicked(View view) {
        ImageView iv = (ImageView) view;
        mRtcEngine.switchCamera();
        if (iv.isSelected()) {
            iv.setSelected(false);
        } else {
            iv.setSelected(true);
        }
        MeetingHelper.isCameraChange = view.isSelected();
    }

    public void onLocalVideoMuteClicked(View view) {
        closeOrOpenCamera(view);
    }

    /**
     * A selected button means the camera is off. A toggle broadcasts closeLocal or unCloseLocal,
     * saves both flags, sends or stops the local video stream, and updates this user's own member
     * entry. A meeting redraws through 1041 for this user's id, and a one-to-one call redraws both
     * windows through 1040.
     */
    private void closeOrOpenCamera(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "unCloseLocal");
            MeetingHelper.isMeClose = false;
            MeetingHelper.isCameraClose = false;
        } else {
            iv.setSelected(true);
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "closeLocal");
            MeetingHelper.isMeClose = true;
            MeetingHelper.isCameraClose = true;
        }
        mRtcEngine.muteLocalVideoStream(iv.isSelected());
        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
            MeetingMember member = MeetingHelper.totalMemberList.get(i);
            if (VoiceUtils.getMyUserId().equals(member.getuserId())) {
                member.setcloseCamera(MeetingHelper.isCameraClose);
            }
        }
        if (isMeeting) {
            Message msg = Message.obtain();
            msg.what = 1041;
            msg.obj = VoiceUtils.getMyUserId();
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(1040);
        }
    }

    /**
     * Turns a one-to-one call into a meeting with this user as host. The member list is reset to
     * the host with type 0 and the peer with type 1, and the change is sent to the peer. If the
     * peer has not yet joined, this side joins the media channel itself and takes the host layout.
     * The conversion is then reported with every member's id.
     */
    public void onVideoMeetingChange(View view) {//发起时邀请
        isMeeting = true;
        MeetingHelper.isMeeting = true;
        MeetingHelper.isHost = true;
        MeetingHelper.totalMemberList.clear();
        tv_user_title_name.setText(LanguageUtil.getText(VideoChatViewActivity.this, "me"));
        iv_user_call_end.setText(LanguageUtil.getText(VideoChatViewActivity.this, "finish_the_meeting"));
        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(), 0));
        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember("" + userId, 1));
        MeetingHelper.sendChangeMeetingMessage(channelName, "" + userId, MeetingHelper.totalMemberList, "videoMeeting", MeetingHelper.isInChannel);
        if (!MeetingHelper.isInChannel) {
            joinChannel(channelName, Integer.parseInt(VoiceUtils.getMyUserId()));
            initMeetingCallPeer();
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
            list.add(MeetingHelper.totalMemberList.get(i).getuserId());
        }
        MeetingHelper.reportCallDetail(null, channelName, 2, 2, 1, VoiceUtils.getMyUserId(), 0, 0, list, VoiceUtils.getMyUserId(), 11, list);
    }

    /**
     * time becomes the timer base, so case 1014 keeps the existing call time and initCall starts
     * from now. isSpead only controls whether the member strip is shown here. The host centers
     * itself, and a participant centers the inviter. Both adapters must exist before the click
     * setup, so initTopAdapter and initBottomAdapter come first.
     */
    public void changeVideoMeeting(long time, boolean isSpead) {
        tv_user_title_time.setVisibility(View.VISIBLE);
        tv_user_title_time.setBase(time);
        tv_user_title_time.setFormat("%s");
        tv_user_title_time.start();
        ll_center.setVisibility(View.GONE);
        tv_video_meeting_change.setVisibility(View.GONE);
        initTopAdapter();
        if (isSpead)
            rl_video_member_list.setVisibility(View.VISIBLE);
        if (MeetingHelper.isHost) {
            setupRemoteVideo(VoiceUtils.getMyUserId(), false);
            iv_user_call_end.setText(LanguageUtil.getText(VideoChatViewActivity.this, "finish_the_meeting"));
            rl_video_meeting_closeAll.setVisibility(View.VISIBLE);
            rl_video_meeting_muteAll.setVisibility(View.VISIBLE);
            setItemClick(VoiceUtils.getMyUserId());
        } else {
            setupRemoteVideo(userId, false);
            iv_user_call_end.setText(LanguageUtil.getText(VideoChatViewActivity.this, "action_exit"));
            setItemClick("" + userId);
        }
        rl_video_meeting_operation.setVisibility(View.VISIBLE);
        containerLocal.removeAllViews();
        containerLocal.setVisibility(View.GONE);
        initBottomAdapter();//添加adapter
        setItemClickBottom();
    }

    /**
     * The adapter holds the shared MeetingHelper.totalMemberList. Every change to that list needs
     * notifyDataSetChanged or a MeetingHelper notify call to show on screen.
     */
    public void initTopAdapter() {
        videoMeetingAdapter = new VideoMeetingAdapter(this, MeetingHelper.totalMemberList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_video_meeting.setLayoutManager(linearLayoutManager);
        recycler_video_meeting.setAdapter(videoMeetingAdapter);
    }

    /**
     * The adapter holds the shared MeetingHelper.memberViewBottomList, which setMemberViewList
     * rebuilds before each refresh.
     */
    private void initBottomAdapter() {
        videoMeetingViewAdapter = new VideoMeetingViewAdapter(this, MeetingHelper.memberViewBottomList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_video_meeting_view.setLayoutManager(linearLayoutManager);
        recycler_video_meeting_view.setAdapter(videoMeetingViewAdapter);
    }

    /**
     * Clears the floating-window flag and removes the window. A host ends every member's phone and
     * desktop invites, reports the meeting with its seconds and broadcasts meetingEnd. A
     * participant only clears the list. In a one-to-one call, only the caller ends the invites and
     * reports, and both sides send the call record. All of this is inside one try, so if anything
     * throws, 1021 is never sent and the screen stays open.
     */
    public void endCall() {
        try {
            RongContext.getInstance().sharedPreferences.edit().putBoolean("haveBall", false).commit();
            FloatWindow.destroy();
            List<String> list = new ArrayList<>();
            int time;
            if (isMeeting) {
                if (MeetingHelper.isHost) {
                    for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
                        try {
                            RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelName, MeetingHelper.totalMemberList.get(i).getuserId(), 0);
                            RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelName, MeetingHelper.totalMemberList.get(i).getuserId() + "_pc", 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        list.add(MeetingHelper.totalMemberList.get(i).getuserId());
                    }
                    time = Integer.parseInt(VoiceUtils.getChronometerSeconds(tv_user_title_time));
                    MeetingHelper.reportCallDetail(null, channelName, 2, 2, 2, VoiceUtils.getMyUserId(), 0, time, list, VoiceUtils.getMyUserId(), 10, list);
                    MeetingHelper.isHost = false;
                    MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "meetingEnd");
                }
                MeetingHelper.totalMemberList.clear();
            } else {
                String time1 = VoiceUtils.getChronometerSeconds(tv_user_title_time);
                if (isSend) {
                    RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelName, userId, 0);
                    RongIM.getInstance().getmAgoraAPI().channelInviteEnd(channelName, userId + "_pc", 0);
                    list.add(VoiceUtils.getMyUserId());
                    list.add("" + userId);
                    MeetingHelper.reportCallDetail(null, channelName, 1, 2, 2, VoiceUtils.getMyUserId(), 0, Integer.parseInt(time1), list, VoiceUtils.getMyUserId(), 3, null);
                }
                VoiceUtils.sendVoiceMessage(VideoChatViewActivity.this, "" + userId, "2", "" + time1);
            }
            handler.sendEmptyMessage(1021);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative slot count is raised to 0 before the member picker opens. Its result comes back
     * in onActivityResult with request code 102.
     */
    public void onVideoMeetingAdd(View view) {//会议中邀请
        if (MeetingHelper.totalNum < 0) {
            MeetingHelper.totalNum = 0;
        }
        MeetingHelper.chooseMember(this, MeetingHelper.totalNum, 102);
    }

    /**
     * Toggles the two lines under the participant count together, so both are either shown or
     * hidden.
     */
    public void onMeetingNumShow(View view) {//显示或隐藏参会人数
        if (tv_video_meeting_num2.getVisibility() == View.VISIBLE) {
            tv_video_meeting_num2.setVisibility(View.GONE);
            tv_video_meeting_num3.setVisibility(View.GONE);
        } else {
            tv_video_meeting_num2.setVisibility(View.VISIBLE);
            tv_video_meeting_num3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Code 10 returns from the overlay-permission screen and retries the floating window only if
     * the permission is now granted. Code 102 returns from the member picker. After a confirmed
     * pick, invites go out and case 1030 refreshes the counts.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (Settings.canDrawOverlays(this)) {
                showFloatButton();
            } else {
                Toast.makeText(this, LanguageUtil.getText(this, "open_float_perssion"), Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                MeetingHelper.selectAndSendInvite(VideoChatViewActivity.this, channelName, videoMeetingAdapter, "VIDEOMEETING");
                handler.sendEmptyMessage(1030);
            }
        }
    }

    /**
     * Every UI change from callbacks, the receiver, adapters and dialogs goes through this
     * handler. Because it is built while the Activity is constructed, on the main thread, its
     * cases run on that thread. Cases 1001 and 1003–1006 expect a MeetingMember in obj. Cases
     * 1007, 1008, 1009, 1010, 1013, 1016, 1017, 1022, 1025, 1026 and 1041 expect an account
     * String.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1041://远端画面
                    // Needs memberViewList to have the centered member first, because that entry's
                    // camera flag decides the center's live video or placeholder.
                    String userListRemote = (String) msg.obj;
                    MeetingHelper.setMemberViewList(handler);
                    if (userListRemote.equals("" + MeetingHelper.centerViewId)) {
                        setupRemoteVideo("" + MeetingHelper.centerViewId, MeetingHelper.memberViewList.get(0).getCloseCamera());
                    }
                    videoMeetingViewAdapter.notifyDataSetChanged();
                    break;
                case 1040://远端画面
                    // If this user is centered, the own view stays large and the peer goes small;
                    // otherwise the peer is large. Both windows read the saved isMeClose and
                    // isPeerClose flags.
                    if (("" + MeetingHelper.centerViewId).equals(VoiceUtils.getMyUserId())) {
                        setupVideoView(userId, MeetingHelper.isPeerClose, "" + MeetingHelper.centerViewId, MeetingHelper.isMeClose);
                    } else {
                        setupVideoView(VoiceUtils.getMyUserId(), MeetingHelper.isMeClose, userId, MeetingHelper.isPeerClose);
                    }
                    tv_user_title_name.setText(MeetingHelper.showUserName("" + MeetingHelper.centerViewId, VideoChatViewActivity.this));
                    break;
                case 1021://离开频道
                    // Every exit path ends here: the Activity always leaves both channels and
                    // clears shared state before finishing.
                    leaveChannel();
                    finish();
                    break;
                case 1007:
                    // Removes the member from the top strip, rebuilds the video views and
                    // refreshes the counts through 1030.
                    String userId_1007 = (String) msg.obj;
                    MeetingHelper.removePeerInVideo(userId_1007, videoMeetingAdapter);
                    MeetingHelper.setMemberViewList(handler);
                    videoMeetingViewAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(1030);
                    break;
                case 1017:
                    // The bottom adapter is created lazily, because this can arrive before any
                    // meeting layout was built. Broadcasting updateMembersStatus lets every member
                    // pick up the newly joined person.
                    MeetingHelper.setMemberViewList(handler);
                    if (videoMeetingViewAdapter == null) {
                        initBottomAdapter();
                    } else {
                        videoMeetingViewAdapter.notifyDataSetChanged();
                    }
                    MeetingHelper.sendChannelMessageupdateMembersStatus(channelName, (String) msg.obj);
                    break;
                case 1027:
                    // Centers the first entry of memberViewList. When isMeeting is false, the loop
                    // checks the first two totalMemberList entries and puts whichever one is not
                    // centered in the small window.
                    try {
                        MeetingHelper.setMemberViewList(handler);
                        if (videoMeetingAdapter == null) {
                            initTopAdapter();
                        }
                        videoMeetingAdapter.notifyDataSetChanged();
                        try {
                            if (videoMeetingViewAdapter != null) {
                                videoMeetingViewAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setupRemoteVideo(MeetingHelper.memberViewList.get(0).getuserId(), false);
                        if (!isMeeting) {
                            for (int i = 0; i < 2; i++) {
                                if (!MeetingHelper.totalMemberList.get(i).getuserId().equals(MeetingHelper.memberViewList.get(0).getuserId()))
                                    try {
                                        setupLocalVideo(Integer.parseInt(MeetingHelper.totalMemberList.get(i).getuserId()), false);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1030:
                    // Refreshes the title and counts. For example, with a limit of 9 and 4
                    // invited, 5 slots show, and a negative result shows as 0.
                    // tv_video_meeting_num shows members with a video view, while
                    // tv_video_meeting_num3 shows everyone invited.
                    try {
                        tv_user_title_name.setText(MeetingHelper.showUserName(MeetingHelper.centerViewId + "",VideoChatViewActivity.this));
                        MeetingHelper.totalNum = mostNum - MeetingHelper.totalMemberList.size();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (MeetingHelper.totalNum < 0) {
                        MeetingHelper.totalNum = 0;
                    }
                    tv_video_meeting_add.setText(MeetingHelper.totalNum + " " + LanguageUtil.getText(VideoChatViewActivity.this, "person"));
                    tv_video_meeting_num.setText("" + MeetingHelper.memberViewList.size());
                    tv_video_meeting_num3.setText(LanguageUtil.getText(VideoChatViewActivity.this, "Invited") + " " + MeetingHelper.totalMemberList.size() + " " + LanguageUtil.getText(VideoChatViewActivity.this, "person"));
                    break;

                case 1008:
                    // State 5 marks the member as muted in the top strip, and the local stream is
                    // muted only when the target is this user.
                    String userId_1008 = (String) msg.obj;
                    MeetingHelper.notifyItemState(userId_1008, MeetingHelper.totalMemberList, videoMeetingAdapter, 5);
                    if (userId_1008.equals(VoiceUtils.getMyUserId())) {
                        openOrCloseMute(true);
                    }
                    break;
                case 1009:
                    // State 0 marks the member as unmuted in the top strip.
                    String userId_1009 = (String) msg.obj;
                    MeetingHelper.notifyItemState(userId_1009, MeetingHelper.totalMemberList, videoMeetingAdapter, 0);
                    if (userId_1009.equals(VoiceUtils.getMyUserId())) {
                        openOrCloseMute(false);
                    }
                    break;
                case 1011:
                    // Host-wide mute: this user is muted locally and every entry is marked muted.
                    // Case 1012 below reverses both.
                    iv_user_call_mute.setSelected(true);
                    MeetingHelper.isMute = true;
                    if (mRtcEngine != null) {
                        mRtcEngine.muteLocalAudioStream(true);
                    }
                    MeetingHelper.notifyItemmuteAll(videoMeetingAdapter);
                    break;
                case 1012:
                    iv_user_call_mute.setSelected(false);
                    MeetingHelper.isMute = false;
                    if (mRtcEngine != null) {
                        mRtcEngine.muteLocalAudioStream(false);
                    }
                    MeetingHelper.notifyItemUnmuteAll(videoMeetingAdapter);
                    break;
                case 1010:
                    // Centers the new host, and setItemClick then grants host controls only if the
                    // new host is this user.
                    String accountTran = (String) msg.obj;
                    String userIdTran = accountTran.contains("_pc") ? accountTran.replace("_pc", "") : accountTran;
                    changeShowView(userIdTran);
                    setItemClick(userIdTran);
                    break;
                case 1013:
                    // Centers the focused member, so every member who gets the same focus message
                    // shows the same person.
                    String accountId = (String) msg.obj;
                    changeShowView(accountId);
                    break;
                case 1015:
                    // Runs on the receiving side while the call is still ringing. It becomes a
                    // meeting listing the inviter first and marks this user as not host. The
                    // incoming text switches to the meeting-invite wording.
                    isMeeting = true;
                    MeetingHelper.totalMemberList.clear();
                    MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember("" + userId, 0));
                    MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(), 0));
                    MeetingHelper.isHost = false;
                    tv_user_time.setText(userName + " " + LanguageUtil.getText(VideoChatViewActivity.this, "Invite_you_to_a_video_conference"));
                    break;
                case 1016:
                    String newUserId = (String) msg.obj;
                    MeetingHelper.notifyData(MeetingHelper.totalMemberList, MeetingHelper.getMeetingMemberList(newUserId), videoMeetingAdapter);
                    break;
                case 1020:
                    // The one-to-one peer accepted, so this side shows the connected layout and
                    // checks permissions under code 101, which joins media once they are granted.
                    initCall();
                    initPermission(inRequestCode);
                    break;
                case 1022:
                    // arg1 is the member state code: senders use 0 on join, 2 on invite failure, 3
                    // on refusal and 4 on leave. The bottom adapter is created lazily.
                    int type = msg.arg1;
                    MeetingHelper.notifyItemState((String) msg.obj, MeetingHelper.totalMemberList, videoMeetingAdapter, type);
                    MeetingHelper.setMemberViewList(handler);
                    if (videoMeetingViewAdapter == null) {
                        initBottomAdapter();
                    } else {
                        videoMeetingViewAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1023:
                    // This user was removed from the meeting. If it was the host, the meeting ends
                    // for everyone first, and then endCall leaves.
                    if (MeetingHelper.isHost) {
                        MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "meetingEnd");
                    }
                    endCall();
                    break;
                case 1024:
                    initCall();
                    break;
                case 1025:
                    // Like 1022, but it also switches to the host's in-call buttons, stops the
                    // camera preview, centers the first view entry and broadcasts the member
                    // update.
                    iv_user_call_end.setVisibility(View.VISIBLE);
                    tv_call_send_cancel.setVisibility(View.GONE);
                    iv_user_call_end.setText(LanguageUtil.getText(VideoChatViewActivity.this, "finish_the_meeting"));
                    iv_narrow.setVisibility(View.VISIBLE);
                    type = msg.arg1;
                    MeetingHelper.notifyItemState((String) msg.obj, MeetingHelper.totalMemberList, videoMeetingAdapter, type);
                    MeetingHelper.setMemberViewList(handler);
                    initBottomAdapter();
                    if (mRtcEngine != null) {
                        mRtcEngine.stopPreview();
                    }
                    try {
                        setupRemoteVideo(MeetingHelper.memberViewList.get(0).getuserId(), false);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    setItemClickBottom();
                    MeetingHelper.sendChannelMessageupdateMembersStatus(channelName, (String) msg.obj);
                    break;
                case 1026:
                    // Like 1025 without the button changes or broadcast. It calls the engine
                    // without a null check.
                    type = msg.arg1;
                    MeetingHelper.notifyItemState((String) msg.obj, MeetingHelper.totalMemberList, videoMeetingAdapter, type);
                    MeetingHelper.setMemberViewList(handler);
                    initBottomAdapter();
                    mRtcEngine.stopPreview();
                    setupRemoteVideo(MeetingHelper.memberViewList.get(0).getuserId(), false);
                    setItemClickBottom();
                    break;
                case 1028:
                    Toast toast = Toast.makeText(VideoChatViewActivity.this, LanguageUtil.getText(VideoChatViewActivity.this, "The_other_side_is_busy"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The one-second delay keeps the busy toast on screen before the Activity
                    // leaves and finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            leaveChannel();
                            finish();
                        }
                    }, 1000);
                    break;
                case 1014:
                    // The peer converted the call. Both sides rebuild the same two-member list
                    // with the host first, and the timer keeps its current base, so the call time
                    // carries on.
                    isMeeting = true;
                    MeetingHelper.totalMemberList.clear();
                    if (MeetingHelper.isHost) {
                        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(), 0));
                        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember("" + userId, 0));
                    } else {
                        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember("" + userId, 0));
                        MeetingHelper.totalMemberList.add(MeetingHelper.createMeetingMember(VoiceUtils.getMyUserId(), 0));
                    }
                    MeetingHelper.setMemberViewList(handler);
                    changeVideoMeeting(tv_user_title_time.getBase(), true);
                    break;
                case 1001:
                    MeetingMember meetingMemberMe = (MeetingMember) msg.obj;
                    // Type 0 means the member is currently unmuted, so this sends mutePeer; any
                    // other type sends unmutePeer, which makes the action a toggle.
                    if (meetingMemberMe.gettype() == 0) {//静音
                        MeetingHelper.sendChannelMessage(channelName, meetingMemberMe.getuserId(), "mutePeer");
                    } else {//取消静音
                        MeetingHelper.sendChannelMessage(channelName, meetingMemberMe.getuserId(), "unmutePeer");
                    }
                    break;
                case 1002:
                    MeetingMember meetingMember = (MeetingMember) msg.obj;
                    String userId2 = meetingMember.getuserId();
                    changeShowView(userId2);
                    break;
                case 1003:
                    MeetingMember meetingMemberFocus = (MeetingMember) msg.obj;
                    String userIdFocus = meetingMemberFocus.getuserId();
                    // Broadcasting focus makes every member, this one included if it receives its
                    // own message, center the same person through case 1013.
                    MeetingHelper.sendChannelMessage(channelName, userIdFocus, "focus");
                    break;
                case 1004:
                    MeetingMember meetingMemberAdd = (MeetingMember) msg.obj;
                    String userIdAdd = meetingMemberAdd.getuserId();
                    ArrayList<String> listAdd = new ArrayList<>();
                    listAdd.add(userIdAdd);
                    // Re-invites one member through the same invite path as the member picker,
                    // tagged as a video meeting.
                    MeetingHelper.sendInviteMeeting(channelName, MeetingHelper.totalMemberList, listAdd,"VIDEOMEETING");
                    break;
                case 1005:
                    MeetingMember meetingMemberDelete = (MeetingMember) msg.obj;
                    MeetingHelper.sendChannelMessage(channelName, meetingMemberDelete.getuserId(), "removePeer");
                    break;
                case 1006:
                    MeetingMember meetingMemberTans = (MeetingMember) msg.obj;
                    String userIdTrans = meetingMemberTans.getuserId();
                    MeetingHelper.sendChannelMessage(channelName, userIdTrans, "transfer");
                    Toast toast1 = Toast.makeText(VideoChatViewActivity.this, LanguageUtil.getText(VideoChatViewActivity.this, "Successful_Transfer_of_Host"), Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER, 0, 0);
                    toast1.show();
                    break;
                case 1042:
                    // Follows closeAll: the center shows its placeholder and this user's camera
                    // button is shown as closed.
                    setupRemoteVideo("" + MeetingHelper.centerViewId, true);
                    iv_user_call_closecamera.setSelected(true);
                    MeetingHelper.isCameraClose = true;
                    videoMeetingViewAdapter.notifyDataSetChanged();
                    break;
                case 1043:
                    PopupWindowUtils.openVideoViewDialog(VideoChatViewActivity.this, LanguageUtil.getText(VideoChatViewActivity.this, "The_host_invites_you_to_turn_on_the_camera_Do_you_agree"), handler);
                    break;
                case 1044:
                    // Setting the button to selected first makes closeOrOpenCamera toggle it off.
                    // The trace is: selected, then unselected, then unCloseLocal is broadcast, and
                    // the local video stream is sent again. So this case always turns the camera
                    // on.
                    iv_user_call_closecamera.setSelected(true);
                    closeOrOpenCamera(iv_user_call_closecamera);
                    break;
            }
        }
    };

    /**
     * Chooses the tap actions for the top strip from who holds the host role; the "_pc" suffix is
     * stripped before comparing. The host gets a popup per member, whose first action reads
     * "unmute" for a muted member (type 5) and "mute" otherwise. A participant can only center
     * members whose type is 0 or 5. videoMeetingAdapter must already exist.
     */
    private void setItemClick(String account) {
        String hostId = account.contains("_pc") ? account.replace("_pc", "") : account;
        if (hostId.equals(VoiceUtils.getMyUserId())) {
            MeetingHelper.isHost = true;
            iv_user_call_end.setText(LanguageUtil.getText(VideoChatViewActivity.this, "finish_the_meeting"));
            rl_video_meeting_muteAll.setVisibility(View.VISIBLE);
            rl_video_meeting_closeAll.setVisibility(View.VISIBLE);
            videoMeetingAdapter.setItemClickListener(new VideoMeetingAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final int position) {
                    final MeetingMember meetingMember = MeetingHelper.totalMemberList.get(position);
                    String stringToSend = LanguageUtil.getText(VideoChatViewActivity.this, "mute");
                    final String sendString = meetingMember.gettype() == 5 ? LanguageUtil.getText(VideoChatViewActivity.this, "unmute") : stringToSend;
                    PopupWindowUtils.itemClickInVideoMeeting(sendString, VideoChatViewActivity.this, meetingMember, handler);
                }
            });
        } else {
            MeetingHelper.isHost = false;
            iv_user_call_end.setText(LanguageUtil.getText(VideoChatViewActivity.this, "is_exit"));
            rl_video_meeting_muteAll.setVisibility(View.GONE);
            rl_video_meeting_closeAll.setVisibility(View.GONE);
            videoMeetingAdapter.setItemClickListener(new VideoMeetingAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    MeetingMember meetingMember = MeetingHelper.totalMemberList.get(position);
                    if (meetingMember.gettype() == 0 || meetingMember.gettype() == 5) {
                        Message msg = Message.obtain();
                        msg.what = 1002;
                        msg.obj = meetingMember;
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * Tapping a bottom tile centers that member through case 1002. The position indexes
     * memberViewBottomList, the same list the adapter shows.
     */
    public void setItemClickBottom() {
        videoMeetingViewAdapter.setItemClickListener(new VideoMeetingViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Message msg = Message.obtain();
                msg.what = 1002;
                msg.obj = MeetingHelper.memberViewBottomList.get(position);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The host's own stream follows the button too. The channel then gets muteAll or unmuteAll,
     * which other members handle as cases 1011 and 1012.
     */
    public void onVideoMeetingMuteAll(View view) {
        Log.e("sw", "点击了全员静音按钮");
        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
        if (mRtcEngine != null)
            mRtcEngine.muteLocalAudioStream(view.isSelected());
        if (view.isSelected())
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "muteAll");
        else
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "unmuteAll");
    }

    /**
     * Moves the member to the top strip's chosen position, rebuilds the view list, and records the
     * new center id. It then draws the center using the first view entry's camera flag. The title
     * becomes "me" for this user's own id and the member's name otherwise. Integer.parseInt
     * requires a plain numeric id, without "_pc".
     */
    public void changeShowView(String accountId) {
        MeetingHelper.notifyItemChangePosition(accountId, videoMeetingAdapter);
        MeetingHelper.setMemberViewList(handler);
        MeetingHelper.centerViewId = Integer.parseInt(accountId);
        setupRemoteVideo("" + MeetingHelper.centerViewId, MeetingHelper.memberViewList.get(0).getCloseCamera());
        videoMeetingViewAdapter.notifyDataSetChanged();
        if (accountId.equals(VoiceUtils.getMyUserId())) {
            tv_user_title_name.setText(LanguageUtil.getText(VideoChatViewActivity.this, "me"));
        } else {
            tv_user_title_name.setText(MeetingHelper.showUserName("" + accountId, VideoChatViewActivity.this));
        }
    }

    /**
     * Selecting the button stops the host's own video and tells everyone to close their cameras.
     * Deselecting it shows a tip, asks the others to reopen theirs, and toggles the host's own
     * camera through closeOrOpenCamera.
     */
    public void onVideoMeetingCloseAll(View view) {
        Log.e("sw", "点击了全员关闭按钮");
        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
        if (mRtcEngine != null)
            mRtcEngine.muteLocalVideoStream(view.isSelected());
        if (view.isSelected()) {
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "closeAll");
        } else {
            PopupWindowUtils.tipVideoViewDialog(VideoChatViewActivity.this, LanguageUtil.getText(VideoChatViewActivity.this, "All_members_have_been_invited_to_turn_on_the_camera"), handler);
            MeetingHelper.sendChannelMessage(channelName, VoiceUtils.getMyUserId(), "unCloseAll");
            closeOrOpenCamera(iv_user_call_closecamera);
        }
    }

    /**
     * Only the receiver is released here. Leaving the channels happens in leaveChannel, so
     * finishing for the floating window keeps the call running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiveSignlingCallbackBroadcast2 != null) {
            unregisterReceiver(receiveSignlingCallbackBroadcast2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key is consumed, so the call screen can only be left through the end, cancel or
        // narrow buttons, which clean up first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
