package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.chinamobile.ysx.YSXSdk;
import com.google.gson.JsonObject;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;
import com.talrilia.voice.MeetingHelper;
import com.talrilia.voice.VideoChatViewActivity;
import com.talrilia.voice.VoiceChatViewActivity;
import com.talrilia.voice.VoiceUtils;

import io.agora.NativeAgoraAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import us.zoom.sdk.ZoomSDK;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.MeetingUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * Calls and meetings: zhangsan (1001) logged in through the stand-in calls and meets colleagues from his chats. The
 * colleagues' phones are signaling clients the test drives ({@link Phone}): they log in to the signaling service under
 * their user id, answer invitations and join channels, as the other side's app would.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Calling out: from the chat with lisi, a voice call by the chat's phone button while
     * lisi's phone is offline ends by itself with a "not connected" record; a video call from the "+" panel once his
     * phone is on is refused by him (the busy notice); his call back then still rings, and his video call
     * is answered and hung up.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPrivateChatCallsAColleagueByVoiceAndVideo() throws Exception {
        device();
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            Activity chat = openChat(main, "1002|demo");

            // The phone button: the sheet offers a phone call, a voice call and a video call.
            chat.findViewById(R.id.iv_phone).performClick();
            Steps.tapInDialog(text("voice_call"));
            final VoiceChatViewActivity voice = (VoiceChatViewActivity) LoggedIn.followTo(chat, VoiceChatViewActivity.class);
            assertTrue(AppStartTest.texts(voice).contains(text("wait_people_answer")));
            assertFalse("the caller has no answer button", voice.findViewById(R.id.ll_user_receive).isShown());
            AppStartTest.print(voice, new java.io.File("target/voice-call-waiting.png"));
            // lisi's phone is not on: both his phone and his desktop fail the invitation, so the call ends itself.
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return voice.isFinishing();
                }
            });
            assertTrue(voice.isFinishing());
            waitForMessage(server, "1001 1002 ", text("Not_connected_click_redial"));
            String start = record(server, 0);
            assertTrue(start, start.contains("\"chat_type\":1") && start.contains("\"call_type\":1") && start.contains("\"call_status\":1"));

            // lisi's phone on, he calls back: it rings (the failed call is over), and zhangsan refuses.
            Phone lisi = new Phone("1002");
            lisi.invite("1001", "VOICE");
            VoiceChatViewActivity ringing = (VoiceChatViewActivity) opened(VoiceChatViewActivity.class);
            assertTrue(AppStartTest.texts(ringing).toString(), AppStartTest.texts(ringing).contains("李四" + text("Invite_you_to_a_voice_call")));
            ringing.findViewById(R.id.voice_receive_refuse).performClick();
            lisi.next("refused");
            assertTrue(ringing.isFinishing());

            // The video call from the "+" panel reaches his phone, and he refuses: the busy notice ends it.
            chat.findViewById(R.id.new_input_add).performClick();
            plugin(chat, text("video_call"));
            Steps.tapInDialog(text("video_call"));
            final VideoChatViewActivity video = (VideoChatViewActivity) LoggedIn.followTo(chat, VideoChatViewActivity.class);
            String invite = lisi.next("invite");
            assertTrue(invite, invite.contains("1001") && invite.contains("\"callType\":\"VIDEO\""));
            assertNull("the caller has no answer button", Steps.withText(video.getWindow().getDecorView(), text("call_accept")));
            AppStartTest.print(video, new java.io.File("target/video-call-waiting.png"));
            View title = video.findViewById(R.id.rl_video_incall_title);
            assertTrue("the name and 等待对方接听... show whole", title.getBottom() <= video.findViewById(R.id.video_top).getHeight());
            lisi.api.channelInviteRefuse(lisi.channel, "1001", 0, "");
            PlatformJobsTest.toastShown(text("The_other_side_is_busy"));
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return video.isFinishing();
                }
            });
            assertTrue(video.isFinishing());
            assertFalse("the call is over", VoiceUtils.IS_IN_CALLING);

            // He calls back by video; the call rings with his name, zhangsan answers it and hangs up.
            lisi.invite("1001", "VIDEO");
            VideoChatViewActivity incoming = (VideoChatViewActivity) opened(VideoChatViewActivity.class);
            View screen = incoming.getWindow().getDecorView();
            assertTrue(AppStartTest.texts(incoming).toString(), AppStartTest.texts(incoming).contains("李四 邀请你视频通话"));
            AppStartTest.print(incoming, new java.io.File("target/incoming-video-call.png"));
            Steps.touch(screen, text("call_accept"));
            assertEquals("accepted 1001", lisi.next("accepted"));
            Steps.touch(screen, text("over"));
            assertTrue(incoming.isFinishing());
            assertFalse(VoiceUtils.IS_IN_CALLING);

            // A voice call without the microphone asks for it; once it is allowed, the call rings his phone.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
            chat.findViewById(R.id.iv_phone).performClick();
            Steps.tapInDialog(text("voice_call"));
            final VoiceChatViewActivity asking = (VoiceChatViewActivity) LoggedIn.followTo(chat, VoiceChatViewActivity.class);
            ContactsJobsTest.answerPermission(asking, android.content.pm.PackageManager.PERMISSION_GRANTED);
            invite = lisi.next("invite");
            assertTrue(invite, invite.contains("\"callType\":\"VOICE\""));
            assertTrue(AppStartTest.texts(asking).contains(text("wait_people_answer")));
            asking.findViewById(R.id.voice_send_cancel).performClick();
            assertTrue(asking.isFinishing());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * Being called: lisi calls zhangsan; the call rings, zhangsan answers, a second caller meanwhile is
     * refused as busy, the call goes to the floating bubble and back, and hanging up posts the call's duration.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIncomingCallIsAnsweredMovedToTheBubbleAndHungUp() throws Exception {
        device();
        ShadowSettings.setCanDrawOverlays(true);
        StandInServer server = LoggedIn.server();
        try {
            LoggedIn.main(server, "zhangsan", "zs123456");
            Phone lisi = new Phone("1002");
            Phone wangwu = new Phone("1003");
            // The app has lisi's name from the conversation list (his chat is in it).
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return RongUserInfoManager.getInstance().getUserInfo("1002|demo") != null;
                }
            });

            lisi.invite("1001", "VOICE");
            VoiceChatViewActivity call = (VoiceChatViewActivity) opened(VoiceChatViewActivity.class);
            assertTrue(AppStartTest.texts(call).contains("李四" + text("Invite_you_to_a_voice_call")));
            call.findViewById(R.id.voice_receive_accept).performClick();
            assertEquals("accepted 1001", lisi.next("accepted"));
            lisi.next("joined");
            assertTrue(call.findViewById(R.id.ll_user_call).isShown());
            // Muted, the mute button shows it; hanging up is red.
            call.findViewById(R.id.iv_user_call_mute).performClick();
            assertTrue(colour(call, R.id.iv_user_call_mute) != colour(call, R.id.iv_user_call_speaker));
            assertEquals(0xFFFF3B30, colour(call, R.id.voice_call_end));
            AppStartTest.print(call, new java.io.File("target/voice-call-muted.png"));

            // A second caller while in the call is refused.
            wangwu.invite("1001", "VIDEO");
            assertEquals("refused 1001", wangwu.next("refused"));

            // To the bubble and back: the call goes on.
            call.findViewById(R.id.iv_narrow).performClick();
            assertTrue(call.isFinishing());
            bubble().performClick();
            VoiceChatViewActivity back = (VoiceChatViewActivity) opened(VoiceChatViewActivity.class);
            assertTrue(back.findViewById(R.id.ll_user_call).isShown());
            // The call's clock runs while its window shows (as the system reports it to the window's views).
            back.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
            for (int i = 0; i < 15; i++) {
                LoggedIn.idle();
            }

            back.findViewById(R.id.voice_call_end).performClick();
            lisi.next("left");
            waitForMessage(server, "1001 1002 ", "");
            String record = message(server, "1001 1002 ", "");
            assertTrue(record, record.contains(text("call_time") + "00:0"));
            assertFalse(VoiceUtils.IS_IN_CALLING);
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * From the group g20001 zhangsan starts a video meeting with lisi and wangwu (after first
     * confirming nobody, which the picker refuses); lisi joins, wangwu refuses; as host zhangsan removes wangwu, mutes
     * lisi and ends the meeting, which lisi is told and the server records.
     */
    @Test
    public void aGroupStartsAVideoMeetingThatTheHostRuns() throws Exception {
        device();
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            Phone lisi = new Phone("1002");
            Phone wangwu = new Phone("1003");
            Activity chat = openChat(main, "g20001");
            // The group chat's phone button offers the two kinds of meeting.
            chat.findViewById(R.id.iv_phone).performClick();
            assertNotNull(Steps.dialogText(text("audio_conference")));
            Steps.tapInDialog(text("cancel"));
            // The "+" panel's meeting plugin, for a video meeting.
            chat.findViewById(R.id.new_input_add).performClick();
            plugin(chat, text("video_conference"));
            Steps.tapInDialog(text("video_conference"));
            final Activity picker = LoggedIn.followTo(chat, ConversationMemberSelectActivity.class);
            final android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.wv_plain_list);
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return list.getAdapter() != null && list.getAdapter().getCount() == 2;
                }
            });
            picker.findViewById(R.id.wv_plain_right).performClick();
            PlatformJobsTest.toastShown(RuntimeEnvironment.getApplication().getString(R.string.no_selected_people));
            list.setItemChecked(0, true);
            list.setItemChecked(1, true);
            picker.findViewById(R.id.wv_plain_right).performClick();
            final VideoChatViewActivity meeting = (VideoChatViewActivity) LoggedIn.followTo(picker, VideoChatViewActivity.class);
            assertTrue(lisi.next("invite").contains("VIDEOMEETING"));
            assertTrue(wangwu.next("invite").contains("VIDEOMEETING"));
            assertEquals(3, MeetingHelper.totalMemberList.size());

            lisi.api.channelJoin(lisi.channel);
            lisi.api.channelInviteAccept(lisi.channel, "1001", 0, "");
            wangwu.api.channelInviteRefuse(wangwu.channel, "1001", 0, "");
            waitForType("1002", 0);
            waitForType("1003", 3);

            // wangwu refused: the host removes him from the roster.
            member(meeting, "1003").performClick();
            Steps.tapInDialog(text("remove"));
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return position("1003") < 0;
                }
            });
            assertTrue(position("1003") < 0);
            // lisi joined: the host mutes him.
            member(meeting, "1002").performClick();
            Steps.tapInDialog(text("mute"));
            lisi.next("\"msg\":\"removePeer\"");
            assertTrue(lisi.next("\"msg\":\"mutePeer\"").contains("1002"));

            // Close-all turns off every camera, the host's too, and leaves the host's microphone as it was;
            // touched again, it invites the members back and turns the host's camera on.
            final MediaEngine engine = new MediaEngine();
            ReflectionHelpers.setField(meeting, "mRtcEngine", engine);
            final View camera = meeting.findViewById(R.id.iv_user_call_closecamera);
            Steps.touch(meeting.findViewById(R.id.rl_video_meeting_closeAll));
            lisi.next("\"msg\":\"closeAll\"");
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return camera.isSelected();
                }
            });
            assertTrue(camera.isSelected());
            assertEquals(Boolean.TRUE, engine.videoMuted);
            assertNull(engine.audioMuted);
            assertFalse(meeting.findViewById(R.id.iv_user_call_mute).isSelected());
            Steps.touch(meeting.findViewById(R.id.rl_video_meeting_closeAll));
            lisi.next("\"msg\":\"unCloseAll\"");
            assertEquals(Boolean.FALSE, engine.videoMuted);
            assertNull(engine.audioMuted);
            assertFalse(camera.isSelected());

            meeting.findViewById(R.id.tv_call_send_cancel).performClick();
            Steps.tapInDialog(text("sure"));
            lisi.next("\"msg\":\"meetingEnd\"");
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return meeting.isFinishing();
                }
            });
            String end = record(server, 1);
            assertTrue(end, end.contains("\"chat_type\":2") && end.contains("\"call_type\":2") && end.contains("\"attend_type\":10"));
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * With a company that has meeting SDK keys (video_meeting), the main window fetches the meeting
     * token and initialises the meeting SDK, whose app verification refuses the keys, so it is never logged in: starting
     * or joining a meeting asks to retry. The meeting-invitation page opens the server's link in the browser.
     */
    @Test
    public void theMeetingSdkRefusesTheKeysAndTheInvitationPageOpens() throws Exception {
        device();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        StandInServer server = Steps.server(new Steps.Change() {
            @Override
            public void apply(JsonObject data) {
                JsonObject keys = new JsonObject();
                keys.addProperty("appkey", "ysx-app-key");
                keys.addProperty("appsecret", "ysx-app-secret");
                data.add("video_meeting", keys);
                data.getAsJsonObject("agent_links").addProperty("meeting_invite", "meeting");
            }
        });
        try {
            final MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            // The SDK's initialisation ends, and then the login with the meeting token.
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return !ShadowLog.getLogsForTag("video-onLoginResult").isEmpty();
                }
            });
            assertFalse(WeaverApplication.mPref.getString("yunshixuntoken", "").isEmpty());
            assertEquals("the app verification refused the keys (2)", "云视讯初始化成功:2", ShadowLog.getLogsForTag("video").get(ShadowLog.getLogsForTag("video").size() - 1).msg);
            assertFalse(ZoomSDK.getInstance().isInitialized());
            assertFalse(YSXSdk.getInstance().isLoggedIn());
            assertEquals(null, ZoomSDK.getInstance().getMeetingService());
            assertEquals(1, ZoomSDK.getInstance().loginWithZoom("zhangsan@example.com", "zs123456"));

            MeetingUtils.startMeeting("1001", "123456789", WeaverApplication.mPref.getString("yunshixuntoken", ""), "0", main);
            PlatformJobsTest.toastShown("YsxSDK 初始化中，请重试");
            MeetingUtils.joinMeeting2("987654321", 0, "1001", main);
            PlatformJobsTest.toastShown("YsxSDK 初始化中，请重试");

            Activity invitation = AppStartTest.open(new android.content.Intent(main, OpenMeetingChooseActivity.class));
            Activity page = LoggedIn.followTo(invitation, com.zalmevel.platform.WebViewActivity.class);
            assertEquals("邀请入会", page.getIntent().getStringExtra("title"));
            assertTrue(page.getIntent().getStringExtra("url"), page.getIntent().getStringExtra("url").startsWith("http://127.0.0.1/agent/meeting?em_auth_code=1001_"));
            assertTrue(invitation.isFinishing());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** How call durations read, how the roster counts places, and what ending a call resets. */
    @Test
    public void durationsAndTheRoster() throws Exception {
        assertEquals("00:59", VoiceUtils.change(59));
        assertEquals("01:00", VoiceUtils.change(60));
        assertEquals("59:59", VoiceUtils.change(3599));
        assertEquals("01:00:00", VoiceUtils.change(3600));
        assertEquals("01:01:00", VoiceUtils.change(3660));
        assertEquals("02:00:01", VoiceUtils.change(7201));
        android.widget.Chronometer clock = new android.widget.Chronometer(RuntimeEnvironment.getApplication());
        clock.setText("01:05");
        assertEquals("65", VoiceUtils.getChronometerSeconds(clock));
        clock.setText("1:00:05");
        assertEquals("3605", VoiceUtils.getChronometerSeconds(clock));

        List<com.zalmevel.platform.bean.MeetingMember> roster = MeetingHelper.getMeetingMemberList("[\"1001\",\"1002\",\"1003\",\"1004\"]");
        assertEquals(4, roster.size());
        roster.get(1).settype(5);
        roster.get(2).settype(1);
        roster.get(3).settype(3);
        assertEquals("in, muted and invited members hold places; one who refused does not", 3, MeetingHelper.countCurrentMember(roster));

        MeetingHelper.totalMemberList.addAll(roster);
        MeetingHelper.isHost = true;
        VoiceUtils.IS_IN_CALLING = true;
        VoiceUtils.refuseAccount = "1002";
        MeetingHelper.clearState();
        assertTrue(MeetingHelper.totalMemberList.isEmpty());
        assertFalse(MeetingHelper.isHost || VoiceUtils.IS_IN_CALLING);
        assertEquals("", VoiceUtils.refuseAccount);
        assertEquals(WeaverApplication.config.video_count_limit - 1, MeetingHelper.totalNum);
    }

    /**
     * The app never logs out of signaling: logins of earlier tests in this process would still be online there, and
     * people picked earlier still picked.
     */
    @Before
    public void nobodyOnlineNobodyPicked() throws Exception {
        for (String map : new String[]{"ONLINE", "CHANNELS"}) {
            java.lang.reflect.Field field = NativeAgoraAPI.class.getDeclaredField(map);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(null)).clear();
        }
        com.talrilia.imkit.utils.HrmManager.getManager().clear();
    }

    @After
    public void phonesOff() {
        for (Phone phone : Phone.ON) {
            phone.off();
        }
        Phone.ON.clear();
    }

    // ------------------------------------------------------------------------------------------------ helpers

    /** What the phone does as a device: it plays its sounds. */
    static void device() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** The colour an image button of a call shows. */
    static int colour(Activity call, int id) {
        return ((android.graphics.drawable.ColorDrawable) ((android.widget.ImageView) call.findViewById(id)).getDrawable().getCurrent()).getColor();
    }

    /** The floating bubble of a call, shown over the app. */
    static View bubble() throws Exception {
        LoggedIn.idle();
        android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof android.widget.Chronometer) {
                return view;
            }
        }
        throw new AssertionError("no bubble");
    }

    private static int position(String userId) {
        for (int i = 0; i < MeetingHelper.totalMemberList.size(); i++) {
            if (userId.equals(MeetingHelper.totalMemberList.get(i).getuserId())) {
                return i;
            }
        }
        return -1;
    }

    private static void waitForType(final String userId, final int type) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                int i = position(userId);
                return i >= 0 && MeetingHelper.totalMemberList.get(i).gettype() == type;
            }
        });
        assertEquals(type, MeetingHelper.totalMemberList.get(position(userId)).gettype());
    }

    /** The member's place in the meeting's roster. */
    private static View member(Activity meeting, String userId) throws Exception {
        RecyclerView roster = (RecyclerView) meeting.findViewById(R.id.recycler_video_member_list);
        roster.scrollToPosition(position(userId));
        LoggedIn.idle();
        RecyclerView.ViewHolder holder = roster.findViewHolderForAdapterPosition(position(userId));
        assertNotNull("the roster shows " + userId, holder);
        return holder.itemView;
    }

    /** A colleague's phone: a signaling client logged in as the user, recording what reaches it. */
    static final class Phone {
        static final List<Phone> ON = new java.util.ArrayList<Phone>();
        final NativeAgoraAPI api = new NativeAgoraAPI();
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        volatile String channel;

        Phone(String userId) {
            api.callbackSet(new NativeAgoraAPI.CallBack() {
                @Override
                public void onInviteReceived(String channelID, String account, int uid, String extra) {
                    channel = channelID;
                    events.add("invite " + account + " " + extra);
                }

                @Override
                public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
                    events.add("accepted " + account);
                }

                @Override
                public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
                    events.add("refused " + account);
                }

                @Override
                public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
                    events.add("ended " + account);
                }

                @Override
                public void onChannelUserJoined(String account, int uid) {
                    events.add("joined " + account);
                }

                @Override
                public void onChannelUserLeaved(String account, int uid) {
                    events.add("left " + account);
                }

                @Override
                public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
                    events.add("message " + msg);
                }
            });
            api.login2("", userId, "_no_need_token", 0, "", 30, 3);
            ON.add(this);
        }

        /** Invites the user to a new channel, as the other side's call screen does. */
        void invite(String userId, String callType) {
            channel = java.util.UUID.randomUUID().toString();
            api.channelJoin(channel);
            api.channelInviteUser2(channel, userId, "{\"callType\":\"" + callType + "\",\"hostId\":\"" + userId + "\",\"memberList\":\"\",\"sourceType\":\"0\"}");
        }

        /** The next event that starts with or holds the text (running the main looper while waiting), skipping others. */
        String next(String text) throws Exception {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                String event = events.poll(100, TimeUnit.MILLISECONDS);
                if (event != null && (event.startsWith(text + " ") || event.contains(text))) {
                    return event;
                }
                LoggedIn.idle();
            }
            throw new AssertionError("no " + text + " event");
        }

        /** The phone goes off. */
        void off() {
            api.logout();
        }
    }

    /** The host's media engine, keeping what the meeting last muted or unmuted (null: never touched). */
    static class MediaEngine extends io.agora.rtc.RtcEngine {
        Boolean audioMuted;
        Boolean videoMuted;

        @Override
        public int muteLocalAudioStream(boolean muted) {
            audioMuted = muted;
            return 0;
        }

        @Override
        public int muteLocalVideoStream(boolean muted) {
            videoMuted = muted;
            return 0;
        }
    }

    /** Runs the looper until the app starts a screen of the type, and opens it. */
    static Activity opened(Class<? extends Activity> type) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            LoggedIn.idle();
            android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return AppStartTest.open(next);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " opened");
    }

    static String text(String key) {
        return LanguageUtil.getText(RuntimeEnvironment.getApplication(), key);
    }

    /** Opens the chat from the conversation list, as a tap on its row does. */
    static Activity openChat(MainActivity main, final String targetId) throws Exception {
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rc_conversation_list);
        final View[] shown = new View[1];
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                int row = row(targetId);
                if (row < 0) {
                    return false;
                }
                list.scrollToPosition(row);
                list.requestLayout();
                ConversationListAdapter adapter = RongContext.getInstance().getConversationListAdapter();
                for (int i = 0; i < list.getChildCount(); i++) {
                    int position = list.getChildLayoutPosition(list.getChildAt(i));
                    if (position >= 0 && position < adapter.getItemCount() && targetId.equals(adapter.getItem(position).getConversationTargetId())) {
                        shown[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        ConversationListAdapter rows = RongContext.getInstance().getConversationListAdapter();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; rows != null && i < rows.getItemCount(); i++) {
            ids.append(rows.getItem(i).getConversationTargetId()).append(' ');
        }
        assertNotNull("the row of " + targetId + " shows in " + ids, shown[0]);
        shown[0].performClick();
        return LoggedIn.followTo(main, ConversationActivity.class);
    }

    private static int row(String targetId) {
        ConversationListAdapter adapter = RongContext.getInstance().getConversationListAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (targetId.equals(adapter.getItem(i).getConversationTargetId())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the plugin of the "+" panel that has the title. */
    static void plugin(Activity chat, String title) throws Exception {
        LoggedIn.idle();
        View label = Steps.withText(chat.getWindow().getDecorView(), title);
        assertNotNull("the panel shows " + title, label);
        View item = (View) label.getParent();
        GridView grid = (GridView) item.getParent();
        int position = grid.getPositionForView(item);
        grid.performItemClick(item, position, position);
        LoggedIn.idle();
    }

    /** Runs the looper until the server holds a message starting with the prefix and ending with the text. */
    static void waitForMessage(final StandInServer server, final String prefix, final String text) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return message(server, prefix, text) != null;
            }
        });
        assertNotNull(server.messages().toString(), message(server, prefix, text));
    }

    static String message(StandInServer server, String prefix, String text) {
        for (String m : server.messages()) {
            if (m.startsWith(prefix) && m.endsWith(text)) {
                return m;
            }
        }
        return null;
    }

    /** The call record the server saved at the index, once there is one. */
    static String record(final StandInServer server, final int index) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return server.callRecords().size() > index;
            }
        });
        List<String> records = server.callRecords();
        assertTrue(records.toString(), records.size() > index);
        return records.get(index);
    }
}
