// Stand-in for China Mobile's YSX video meeting SDK (com.chinamobile.ysx, served by no registry): its entry
// class. That SDK is built on the Zoom meeting SDK, so this stand-in hands the work to the project's
// us.zoom.sdk.ZoomSDK: initialisation verifies the app key and secret there (the Zoom stand-ins always
// refuse), login is an SSO-token login there (no sign-in succeeds), and the meeting service and settings
// helper exist only once the SDK is initialised, as in the SDK. No meeting is ever reached.
package com.chinamobile.ysx;

import android.app.Activity;
import android.app.Application;

import com.chinamobile.ysx.auther.LoginResult;
import com.chinamobile.ysx.auther.YSXLoginResultListener;

import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKAuthenticationListener;
import us.zoom.sdk.ZoomSDKInitializeListener;

public class YSXSdk {
    /** ZoomSDK's result when the SDK is not initialised. */
    private static final int LOGIN_NOT_INITIALIZED = 1;

    private static YSXSdk instance;

    private YSXMeetingService meetingService;
    private YSXMeetingSettingsHelper meetingSettingsHelper;

    public static synchronized YSXSdk getInstance() {
        if (instance == null) {
            instance = new YSXSdk();
        }
        return instance;
    }

    /**
     * Verifies appkey and appsecret; the listener gets ZoomSDK's result (0 verified, 2 key rejected, 3 failed,
     * 99 device not supported) and its internal code.
     */
    public void initSDK(Application application, Activity activity, String appkey, String appsecret,
                        final YSXSdkInitializeListener listener) {
        ZoomSDK.getInstance().initialize(application, appkey, appsecret, new ZoomSDKInitializeListener() {
            @Override
            public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
                listener.onYSXSdkInitializeResult(errorCode, internalErrorCode);
            }
        });
    }

    public boolean isInitialized() {
        return ZoomSDK.getInstance().isInitialized();
    }

    public boolean isLoggedIn() {
        return ZoomSDK.getInstance().isLoggedIn();
    }

    /**
     * Logs in with the meeting token. A request ZoomSDK does not take is answered at once with its code;
     * otherwise the listener gets the login result when it comes.
     */
    public void loginByToken(String token, String appkey, String appsecret, final YSXLoginResultListener listener) {
        final ZoomSDK zoomSDK = ZoomSDK.getInstance();
        ZoomSDKAuthenticationListener authenticationListener = new ZoomSDKAuthenticationListener() {
            @Override
            public void onZoomSDKLoginResult(long result) {
                zoomSDK.removeAuthenticationListener(this);
                listener.onLoginResult(new LoginResult((int) result, result == 0 ? "login success" : "login failed: " + result));
            }

            @Override
            public void onZoomSDKLogoutResult(long result) {
            }

            @Override
            public void onZoomIdentityExpired() {
            }
        };
        zoomSDK.addAuthenticationListener(authenticationListener);
        int ret = zoomSDK.loginWithSSOToken(token);
        if (ret != 0) {
            zoomSDK.removeAuthenticationListener(authenticationListener);
            listener.onLoginResult(new LoginResult(ret, ret == LOGIN_NOT_INITIALIZED ? "sdk not initialized" : "login failed: " + ret));
        }
    }

    /**
     * Null until the SDK is initialised.
     */
    public YSXMeetingService getMeetingService() {
        if (!isInitialized()) {
            return null;
        }
        if (meetingService == null) {
            meetingService = new YSXMeetingService();
        }
        return meetingService;
    }

    /**
     * Null until the SDK is initialised.
     */
    public YSXMeetingSettingsHelper getMeetingSettingsHelper() {
        if (!isInitialized()) {
            return null;
        }
        if (meetingSettingsHelper == null) {
            meetingSettingsHelper = new YSXMeetingSettingsHelper();
        }
        return meetingSettingsHelper;
    }
}
