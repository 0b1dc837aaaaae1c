/*
 * Wraps the YSXSdk meeting SDK for the app: fetching a meeting token from the server, initialising
 * the SDK, logging in, and starting or joining meetings. getYsxToken fetches the token in the
 * background, then initialises the SDK, whose init callback calls loginbytoken, so the SDK is set
 * up and logged in only after that chain finishes. joinMeeting2 and startMeeting check isLoggedIn
 * first; if it is false they start that chain, show a retry toast and return without joining or
 * starting. The static code field carries the server errcode from the background step to the
 * success callback.
 */
package weaver.fw.com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.chinamobile.ysx.YSXJoinMeetingOptions;
import com.chinamobile.ysx.YSXJoinMeetingParams;
import com.chinamobile.ysx.YSXMeetingService;
import com.chinamobile.ysx.YSXMeetingServiceListener;
import com.chinamobile.ysx.YSXMeetingSettingsHelper;
import com.chinamobile.ysx.YSXMeetingStatus;
import com.chinamobile.ysx.YSXMessageListener;
import com.chinamobile.ysx.YSXSdk;
import com.chinamobile.ysx.YSXSdkInitializeListener;
import com.chinamobile.ysx.YSXStartMeetingOptions;
import com.chinamobile.ysx.YSXStartMeetingParams4NormalUser;
import com.chinamobile.ysx.auther.LoginResult;
import com.chinamobile.ysx.auther.YSXLoginResultListener;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;

public class MeetingUtils {
    public static String linkUrl = "";
    public static String sysId = "";

    /**
     * Holds the errcode from the most recent token response; it is written on the background step
     * and read in the success callback, and set to 0 once a usable token arrives.
     */
    public static int code;

    /**
     * Remembers which meeting service already has the status listener, so repeated
     * startInstanceMeeting calls on the same service add the listener only once.
     */
    private static YSXMeetingService sListenedService;

    public static void loginbytoken(Activity act, String userToke, String appkey, String appsecret) {
        try {
            // Logging in is skipped when the SDK reports a session already exists, so calling this
            // again is harmless; the result is only logged, and nothing is reported back to the
            // caller.
            if (!YSXSdk.getInstance().isLoggedIn()) {
                YSXSdk.getInstance().loginByToken(userToke, appkey, appsecret, new YSXLoginResultListener() {
                    @Override
                    public void onLoginResult(LoginResult loginResult) {
                        String statusCode = loginResult.getMessage();
                        "0".equals("" + loginResult.getCode());
                        Log.e("video-onLoginResult", statusCode);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-element arrays let the anonymous Callable and Callback write and read the same values,
     * because captured locals must be effectively final.
     */
    public static String getYsxToken(final Activity activity) {
        final String[] token = {null};
        final String[] cloud_userid = {null};
        final String[] appkey = {""};
        final String[] appsecret = {""};
        final String[] errmsg = {""};
        EMobileTask.doAsync(
                activity,
                null,
                null,
                new Callable<String>() {
                    @Override
                    public String call() {
                        // Any failure in the request or JSON parsing is swallowed here, leaving
                        // token[0] null, so the success callback then skips SDK setup.
                        try {
                            String url = WeaverApplication.application.getServerAddressNoEmp()
                                    + "/emp/api/video/chat/integration/getmeetingtoken";
                            JSONObject json = OkHttpHelper.getInstance(activity).getAndGetJsonWithSingleHttpClient(url);
                            Log.e("video", "getYsxToken");
                            token[0] = ActivityUtil.getDataFromJson(json, "token");
                            appkey[0] = ActivityUtil.getDataFromJson(json, "appkey");
                            appsecret[0] = ActivityUtil.getDataFromJson(json, "appsecret");
                            // A missing errcode is read by ActivityUtil's integer helper; whatever
                            // it yields is compared with 104 in the callback.
                            code = ActivityUtil.getIntegerDataFromJson(json, "errcode");
                            errmsg[0] = ActivityUtil.getDataFromJson(json, "msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return token[0];
                    }
                },
                new Callback<String>() {
                    @Override
                    public void onCallback(String param) {
                        // Both conditions must hold: an errcode of 104 blocks setup even with a
                        // token, and an empty token blocks it whatever the code is.
                        if (104 != code && StringUtil.isNotEmpty(token[0])) {
                            code = 0;
                            // The token is saved to preferences under yunshixuntoken along with
                            // cloud_userid, before the SDK is initialised with the returned appkey
                            // and appsecret.
                            WeaverApplication.mPref.edit().putString("yunshixuntoken", token[0]).commit();
                            WeaverApplication.mPref.edit().putString("cloud_userid", cloud_userid[0]).commit();
                            YSXSdk ysxSdk = YSXSdk.getInstance();
                            ysxSdk.initSDK(
                                    activity.getApplication(),
                                    activity,
                                    appkey[0],
                                    appsecret[0],
                                    new YSXSdkInitializeListener() {
                                        @Override
                                        public void onYSXSdkInitializeResult(int i, int i1) {
                                            Log.e("video", "云视讯初始化成功:" + i);
                                            // Login runs from the init callback, so it always
                                            // follows initSDK; the two int result codes are only
                                            // logged and do not gate the login.
                                            loginbytoken(activity, token[0], appkey[0], appsecret[0]);
                                        }
                                    }
                            );
                        }
                    }
                },
                new Callback<Exception>() {
                    // Errors from the async task are dropped, so a failed fetch ends with no toast
                    // and no SDK setup.
                    @Override
                    public void onCallback(Exception e) {

                    }
                },
                false, false);
        // Returns whatever token[0] holds when doAsync returns, which depends on when the
        // background step completes.
        return token[0];
    }

    /**
     * 发起即时会议
     *
     * @param context   上下文
     * @param meetingNo 会议ID
     * @param type      为 1 时隐藏邀请入口
     */
    public static void startInstanceMeeting(String account, Context context, String password, String userId, String meetingNo, int type) {
        // A null or empty account stops the method with an "error" toast before any SDK call.
        if (null == account || 0 >= account.length()) {
            Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
            return;
        }
        YSXStartMeetingOptions ysxStartMeetingOptions = new YSXStartMeetingOptions();
        ysxStartMeetingOptions.no_titlebar = false;
        ysxStartMeetingOptions.no_bottom_toolbar = false;
        ysxStartMeetingOptions.no_share = false;
        ysxStartMeetingOptions.no_video = false;
        ysxStartMeetingOptions.no_disconnect_audio = false;
        // Only type 1 hides the invite entry; any other value, such as 0 or 2, leaves it visible.
        if (type == 1) {
            ysxStartMeetingOptions.no_invite = true;
        } else {
            ysxStartMeetingOptions.no_invite = false;
        }
        YSXSdk sdk = YSXSdk.getInstance();
        YSXMeetingService meetingService = sdk.getMeetingService();

        // If getMeetingService returns null, this method does nothing further and shows no
        // message.
        YSXMeetingStatus status = meetingService != null ? meetingService.getMeetingStatus() : null;

        final boolean start[] = {true};
        if (meetingService != null) {
            // The listener has an empty body, so meeting status changes are received but not acted
            // on.
            YSXMeetingServiceListener listener = new YSXMeetingServiceListener() {
                @Override
                public void onMeetingStatusChanged(YSXMeetingStatus ysxMeetingStatus, int i, int i1) {

                }
            };
            if (sListenedService != meetingService) {
                meetingService.addListener(listener);
                sListenedService = meetingService;
            }
            YSXMeetingSettingsHelper settingsHelper = sdk.getMeetingSettingsHelper();
            // These settings are applied before the start call: VoIP audio connects automatically,
            // and the microphone and camera stay on when the meeting opens.
            settingsHelper.setAutoConnectVoIPWhenJoinMeeting(true);
            settingsHelper.setMuteMyMicrophoneWhenJoinMeeting(false);
            settingsHelper.setTurnOffMyVideoWhenJoinMeeting(false);
            YSXStartMeetingParams4NormalUser ysxStartMeetingParams = new YSXStartMeetingParams4NormalUser();
            ysxStartMeetingParams.meetingNo = meetingNo;

            // type is passed to the SDK as well as driving no_invite, so the same value selects
            // the meeting type and the invite visibility.
            meetingService.startMeetingWithParams(context,
                    userId,
                    type,
                    meetingNo,
                    ysxStartMeetingParams,
                    ysxStartMeetingOptions,
                    new YSXMessageListener() {
                        @Override
                        public void onCallBack(int i, String s) {
                            Log.e("video", i + s);
                        }
                    });
        }
    }

    /**
     * Unlike joinMeeting2, this does not check login or initialisation; a null meeting service or
     * any SDK exception is caught, and the user sees the video meeting initialisation failure
     * toast.
     */
    public static void joinMeeting(String meetingNo, int type, String userId, Activity activity) {
        try {
            YSXSdk sdk = null;
            sdk = YSXSdk.getInstance();
            YSXMeetingService meetingService = sdk.getMeetingService();

            YSXJoinMeetingOptions ysxJoinMeetingOptions = new YSXJoinMeetingOptions();
            // Driving mode is turned off, audio and video are on, and type 1 again hides the
            // invite entry.
            ysxJoinMeetingOptions.no_driving_mode = true;
            ysxJoinMeetingOptions.no_audio = false;
            ysxJoinMeetingOptions.no_video = false;
            if (type == 1) {
                ysxJoinMeetingOptions.no_invite = true;
            } else {
                ysxJoinMeetingOptions.no_invite = false;
            }
            YSXMeetingSettingsHelper settingsHelper = sdk.getMeetingSettingsHelper();


            YSXJoinMeetingParams params = new YSXJoinMeetingParams();
            params.meetingNo = meetingNo;
            // The display name and password are sent empty here, while joinMeeting2 fills the name
            // from the contact config.
            params.displayName = "";
            params.password = "";

            meetingService.joinMeetingWithParams(activity,
                    userId,
                    meetingNo + "",
                    type,
                    params,
                    ysxJoinMeetingOptions,
                    new YSXMessageListener() {
                        @Override
                        public void onCallBack(int i, String s) {
                            Log.e("videojoin", i + s);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "视频会议初始化失败", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Guards in order: login state, then SDK initialisation; each failure shows a toast and
     * returns.
     */
    public static void joinMeeting2(String meetingNo, int type, String userId, final Activity activity) {
        try {
            // If isLoggedIn itself throws, the exception is only printed and the method continues
            // to the initialisation check.
            if (!YSXSdk.getInstance().isLoggedIn()) {
                // Starts the token, init and login chain in the background; the user must tap
                // again once it has finished.
                getYsxToken(activity);
                Toast.makeText(activity, "YsxSDK 初始化中，请重试", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        YSXSdk sdk = YSXSdk.getInstance();
        boolean init = sdk.isInitialized();

        if (!init) {
            Toast.makeText(activity, "ysxSDK has not been initialized successfully", Toast.LENGTH_LONG).show();
            return;
        }
        YSXMeetingService meetingService = sdk.getMeetingService();
        YSXJoinMeetingOptions ysxJoinMeetingOptions = new YSXJoinMeetingOptions();
        YSXJoinMeetingParams ysxJoinMeetingParams = new YSXJoinMeetingParams();
        ysxJoinMeetingParams.meetingNo = meetingNo;

        // The display name comes from the logged-in contact's userName in the app config.
        ysxJoinMeetingParams.displayName = WeaverApplication.config.contacts.userName;

        ysxJoinMeetingParams.password = "";
        YSXMeetingSettingsHelper settingsHelper = sdk.getMeetingSettingsHelper();
        settingsHelper.setAutoConnectVoIPWhenJoinMeeting(true);
        settingsHelper.setMuteMyMicrophoneWhenJoinMeeting(false);
        settingsHelper.setTurnOffMyVideoWhenJoinMeeting(false);

        // The result listener is empty, so join failures reported by the SDK are not shown.
        meetingService.joinMeetingWithParams(activity,
                userId,
                meetingNo,
                type,
                ysxJoinMeetingParams,
                ysxJoinMeetingOptions,
                new YSXMessageListener() {
                    @Override
                    public void onCallBack(int i, String s) {
                    }
                });
    }

    /**
     * Guards in order: login, initialisation, a non-empty meeting number, and a meetingType that
     * parses as an int; each failure shows a toast and returns.
     */
    public static void startMeeting(String userid, String meetingNo, String token, String meetingType, final Activity activity) {

        YSXSdk sdk = null;

        try {

            if (!YSXSdk.getInstance().isLoggedIn()) {
                getYsxToken(activity);
                Toast.makeText(activity, "YsxSDK 初始化中，请重试", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sdk = YSXSdk.getInstance();

        if (!sdk.isInitialized()) {
            Toast.makeText(activity, "YsxSDK has not been initialized successfully", Toast.LENGTH_LONG).show();
            return;
        }
        // This check is a length test, so a blank string like " " passes, while "" is rejected.
        if (meetingNo.length() == 0) {
            Toast.makeText(activity, "You need to enter a scheduled meeting number.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // This parse only validates meetingType; the value is parsed again when the meeting is
            // started.
            int type = Integer.parseInt(meetingType);
        } catch (Exception e) {
            Toast.makeText(activity, "请输入正确的会议类型0或1", Toast.LENGTH_SHORT).show();
            return;
        }
        final YSXMeetingService meetingService = sdk.getMeetingService();

        // When a meeting is already active, no new meeting is started on this call.
        if (meetingService.getMeetingStatus() != YSXMeetingStatus.MEETING_STATUS_IDLE) {
            long lastMeetingNumber = 0;
            try {
                // The meeting number must parse as a long only on this busy path; an idle call
                // passes it to the SDK as text.
                lastMeetingNumber = Long.parseLong(meetingNo);
            } catch (NumberFormatException ex) {
                Toast.makeText(activity, "Invalid meeting number: " + meetingNo, Toast.LENGTH_LONG).show();
                return;
            }
            // Example: if meetingNo is "12345" and the current meeting number is 12345, the user
            // is returned to it; any other number shows the leave dialog.
            if (meetingService.getCurrentMeetingNumber() == lastMeetingNumber) {
                meetingService.returnToMeeting(activity);
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage("Do you want to leave current meeting and start another?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes only leaves the current meeting; the requested meeting is
                                // not started until this method is called again.
                                meetingService.leaveCurrentMeeting(false);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
            return;
        }


        YSXStartMeetingOptions ysxStartMeetingOptions = new YSXStartMeetingOptions();
        YSXStartMeetingParams4NormalUser ysxStartMeetingParams = new YSXStartMeetingParams4NormalUser();
        ysxStartMeetingParams.meetingNo = meetingNo;

        YSXMeetingSettingsHelper settingsHelper = sdk.getMeetingSettingsHelper();
        settingsHelper.setAutoConnectVoIPWhenJoinMeeting(true);
        settingsHelper.setMuteMyMicrophoneWhenJoinMeeting(false);
        settingsHelper.setTurnOffMyVideoWhenJoinMeeting(false);
        // Passing false keeps the in-meeting notification shown, in addition to the same audio and
        // video settings used by the other start and join paths.
        settingsHelper.disableShowMeetingNotification(false);

        meetingService.startMeetingWithParams(activity,
                userid,
                Integer.parseInt(meetingType),
                meetingNo,
                ysxStartMeetingParams,
                ysxStartMeetingOptions,
                new YSXMessageListener() {
                    @Override
                    public void onCallBack(int i, String s) {
                        Log.e("videostart", i + s);
                    }
                });
    }

}
