// Stand-in for the Zoom SDK's PTApp (the vendor library, its native engine and the Zoom web service are
// not served): the app key/secret verification always refuses, and no Zoom sign-in ever succeeds. Results
// come back through PTUI on the main looper, as the engine's callbacks would. Nothing goes over the network.
package com.zipow.videobox.ptapp;

import android.os.Handler;
import android.os.Looper;

public class PTApp {
    /** Events raised to PTUI's IPTUIListener. */
    private static final int EVENT_LOGIN_RESULT = 0;
    private static final int EVENT_LOGOUT_RESULT = 1;

    /** getSdkAuthResult before any verification has finished: anything but 0 means "not verified". */
    private static final int SDK_AUTH_RESULT_NONE = -1;
    /** The result every verification ends with: the app key and secret are rejected. */
    private static final int SDK_AUTH_RESULT_KEY_REJECTED = 3023;

    /** Result of a login that cannot be done: there is no Zoom sign-in service here. */
    private static final int LOGIN_RESULT_NO_SERVICE = 1;
    /** getPTLoginType when no login has ever succeeded, so no local token is stored. */
    private static final int LOGIN_TYPE_NONE = -1;

    private static PTApp instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mSdkAuthResult = SDK_AUTH_RESULT_NONE;
    private String mZoomDomain;

    public static synchronized PTApp getInstance() {
        if (instance == null) {
            instance = new PTApp();
        }
        return instance;
    }

    /**
     * Points the SDK at the web server of the given url.
     */
    public void configZoomDomain(String url) {
        mZoomDomain = url;
    }

    /**
     * Starts the verification of the app key and secret. The stand-in has no verification service, so
     * the answer is always a rejection of the key, delivered later to PTUI's auth listeners.
     */
    public void sdk_Auth(String appKey, String appSecret) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSdkAuthResult = SDK_AUTH_RESULT_KEY_REJECTED;
                PTUI.getInstance().dispatchSDKAuth(SDK_AUTH_RESULT_KEY_REJECTED);
            }
        });
    }

    /**
     * The result of the last verification; never 0 here.
     */
    public int getSdkAuthResult() {
        return mSdkAuthResult;
    }

    /**
     * The request is taken (0) and its result event reports a failure.
     */
    public int loginZoom(String userName, String password, boolean rememberMe) {
        postLoginFailure();
        return 0;
    }

    /**
     * The request is taken (0) and its result event reports a failure.
     */
    public int loginWithSSOToken(String ssoToken) {
        postLoginFailure();
        return 0;
    }

    /**
     * No login ever succeeded, so there is no local token to log in with.
     */
    public int loginZoomWithLocalToken() {
        return LOGIN_RESULT_NO_SERVICE;
    }

    /**
     * No login ever succeeded, so there is no local token to log in with.
     */
    public int loginSSOWithLocalToken() {
        return LOGIN_RESULT_NO_SERVICE;
    }

    public int getPTLoginType() {
        return LOGIN_TYPE_NONE;
    }

    /**
     * Nobody is signed in; the logout finished event still follows, with result 0.
     */
    public void logout(int reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PTUI.getInstance().dispatchPTAppEvent(EVENT_LOGOUT_RESULT, 0);
            }
        });
    }

    /**
     * Always false: no sign-in succeeds here.
     */
    public boolean isWebSignedOn() {
        return false;
    }

    private void postLoginFailure() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PTUI.getInstance().dispatchPTAppEvent(EVENT_LOGIN_RESULT, LOGIN_RESULT_NO_SERVICE);
            }
        });
    }
}
