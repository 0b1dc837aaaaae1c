package us.zoom.sdk;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.zipow.cmmlib.AppContext;
import com.zipow.videobox.VideoBoxApplication;
import com.zipow.videobox.box.BoxMgr;
import com.zipow.videobox.dropbox.ZMDropbox;
import com.zipow.videobox.googledrive.GoogleDriveMgr;
import com.zipow.videobox.onedrive.OneDriveConfig;
import com.zipow.videobox.ptapp.PTApp;
import com.zipow.videobox.ptapp.PTUI;
import com.zipow.videobox.ptapp.VerifyCertEvent;
import com.zipow.videobox.sdk.PromptProxyServerTaskManager;
import com.zipow.videobox.util.PreferenceUtil;

import java.util.Locale;

import us.zoom.androidlib.util.IListener;
import us.zoom.androidlib.util.LanguageUtil;
import us.zoom.androidlib.util.ListenerList;
import us.zoom.androidlib.util.NetworkUtil;
import us.zoom.androidlib.util.StringUtil;
import us.zoom.videomeetings.R;

/**
 * Main application class, the global singleton. It exposes global SDK management methods such as initialization and login.
 * <p/>
 * The primary responsibilities of the SDK include:
 * <ol>
 * <li> Init and verify App key and secret.
 * <li> Handles login (including auto login with a locally stored token). See more {@link ZoomSDKAuthenticationListener}.
 * <li> Provides services. See more {@link MeetingService},
 * {@link InMeetingService}, {@link PreMeetingService}, {@link MeetingSettingsHelper}
 * </ol>
 * Do the following steps before to call SDK.
 * <ol>
 * <li> To call {@link #getInstance()} to get SDK singleton instance.
 * <li> To call {@link #initialize(Context, String, String, ZoomSDKInitializeListener)} to init your app key and secret key.
 * <li> After auth success, you can call SDK service according to instructions.
 * <ol>
 * <li> ZoomSDK helps you login by email id {@link #loginWithZoom(String, String)}
 *  and sso partner account {@link #loginWithSSOToken(String)}.
 * </ol>
 */
public class ZoomSDK {
    /**
     * Tag for log lines from this class.
     */
    private final static String TAG = ZoomSDK.class.getSimpleName();

    /**
     *  The redirect url passed along with the Box app key pair.
     */
    private final static String ZOOM_BOX_APP_REDIRECT_URL = "http://localhost";

    private static ZoomSDK instance;

    private Context mContext;

    /**
     * Holds the host only, without a scheme. The initialize overloads that take no domain pass
     * this value back into setDomain.
     */
    private String mDomain = "zoom.us";

    private ListenerList mAuthenticationListener = new ListenerList();
    private ListenerList mNetworkConnectionListener = new ListenerList();

    private String mAppKey;
    private String mAppSecret;
    /**
     * True from sdk_Auth until onSDKAuth. While set, verifyApp ignores new calls.
     */
    private boolean mbVerifying = false;
    /**
     * True from a login request until the login result event, so only one login runs at a time.
     */
    private boolean mbLogining = false;
    /**
     * Read again on each auth failure, so a retry keeps retrying until success or a key rejection.
     */
    private boolean mbAutoRetryVerifyApp = false;

    private ZoomSDKInitializeListener mInitializeListener;

    private static final String KEY_LAST_VERIFIED_APP_SECRET = ".last_verified_app_secret";
    private static final String KEY_LAST_VERIFIED_APP_KEY = ".last_verified_app_key";
    private static final String KEY_IS_APP_VERIFIED = ".is_app_verified";

    private MeetingService mMeetingService;
    private AccountService mAccountService;
    private PreMeetingService mPreMeetingService;
    private InMeetingService mInMeetingService;
    private MeetingSettingsHelper mMeetingSettingsHelper;

    private BroadcastReceiver mNetworkStateReceiver;
    /**
     * Created with the looper of the thread that first calls getInstance(), so that thread must
     * have a looper; auto-retry verifications are posted back to it.
     */
    private Handler mHandler = new Handler();

    /**
     * Runs once, since getInstance() creates only one instance, so the PTUI listeners are never
     * registered twice.
     */
    private ZoomSDK() {
        PTUI.getInstance().addPTUIListener(mPTUIListener);
        PTUI.getInstance().addINotifyZAKListener(mNotifyZAKListener);
        PTUI.getInstance().setNetworkConnectionListener(mPTNetworkConnectionListener);
    }

    /**
     * Get the instance of {@link ZoomSDK}.
     *
     * @return return a  {@link ZoomSDK} instance.
     */
    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    /**
     * Add an authentication listener.
     *
     * @param listener Listener to add.
     */
    public void addAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        mAuthenticationListener.add(listener);
    }

    /**
     * Remove an authentication listener.
     *
     * @param listener Listener to remove.
     */
    public void removeAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        mAuthenticationListener.remove(listener);
    }

    /**
     * Add a network connection listener.
     *
     * @param listener The listener who listen the proxy info and cert info.
     */
    public void addNetworkConnectionListener(NetworkConnectionListener listener) {
        mNetworkConnectionListener.add(listener);
    }

    /**
     * Remove a network connection listener.
     *
     * @param listener The listener to remove.
     */
    public void removeNetworkConnectionListener(NetworkConnectionListener listener) {
        mNetworkConnectionListener.remove(listener);
    }

    /**
     * Initialize the Zoom SDK with the current Zoom domain (by default "zoom.us").
     *
     * @param context  the application context object, must not be null.
     * @param appKey   the Zoom APP key, not null or empty.
     * @param appSecret  the Zoom APP secret, not null or empty.
     * @param listener the callback to deliver the result.
     * @throws NullPointerException if the context, appKey, appSecret, listener is null.
     */
    public void initialize(Context context, String appKey, String appSecret, ZoomSDKInitializeListener listener) {
        initialize(context, appKey, appSecret, mDomain, false, listener, false);
    }

    /**
     * Initialize the Zoom SDK with the current Zoom domain (by default "zoom.us").
     *
     * @param context  the application context object, must not be null.
     * @param appKey   the Zoom APP key, not null or empty.
     * @param appSecret  the Zoom APP secret, not null or empty.
     * @param autoRetry whether to retry to verify the developer key on network failure.
     *                  The verification will be performed once network is available if retry is true.
     * @param listener the callback to deliver the result.
     * @throws NullPointerException if the context, appKey, appSecret, listener is null.
     */
    public void initialize(Context context, String appKey,
                           String appSecret, boolean autoRetry, ZoomSDKInitializeListener listener) {
        initialize(context, appKey, appSecret, mDomain, autoRetry, listener, false);
    }

    /**
     * Initialize the Zoom SDK.
     *
     * @param context  the application context object, must not be null.
     * @param appKey   the Zoom APP key, not null or empty.
     * @param appSecret  the Zoom APP secret, not null or empty.
     * @param domain   the Zoom host. Specify a Zoom host other than "zoom.us" if needed.
     * @param listener the callback to deliver the result.
     * @throws NullPointerException if the context, appKey, appSecret, listener is null.
     */
    public void initialize(Context context, String appKey,
                           String appSecret, String domain, ZoomSDKInitializeListener listener) {
        initialize(context, appKey, appSecret, domain, false, listener, false);
    }

    /**
     * Initialize the Zoom SDK.
     *
     * @param context  the application context object, must not be null.
     * @param appKey   the Zoom APP key, not null or empty.
     * @param appSecret  the Zoom APP secret, not null or empty.
     * @param domain   the Zoom host. Specify a Zoom host other than "zoom.us" if needed.
     * @param listener the callback to deliver the result.
     * @param disableLogCutting to disable the cutting of log file.
     * @throws NullPointerException if the context, appKey, appSecret, listener is null.
     */
    public void initialize(Context context, String appKey,
                           String appSecret, String domain,
                           ZoomSDKInitializeListener listener, boolean disableLogCutting) {
        initialize(context, appKey, appSecret, domain, false, listener, disableLogCutting);
    }

    /**
     * Initialize the Zoom SDK.
     *
     * @param context  the application context object, must not be null.
     * @param appKey   the Zoom APP key, not null or empty.
     * @param appSecret  the Zoom APP secret, not null or empty.
     * @param domain   the Zoom host. Specify a Zoom host other than "zoom.us" if needed.
     * @param autoRetry whether to retry to verify the developer key on network failure.
     *                  The verification will be performed once network is available if retry is true.
     * @param listener the callback to deliver the result.
     * @throws NullPointerException if the context, appKey, appSecret, listener is null.
     */
    public void initialize(Context context, String appKey,
                           String appSecret, String domain, boolean autoRetry,
                           ZoomSDKInitializeListener listener) {
        initialize(context, appKey, appSecret, domain, autoRetry, listener, false);
    }

    /**
     * Initialize the Zoom SDK.
     *
     * @param context  the application context object, must not be null.
     * @param appKey   the Zoom APP key, not null or empty.
     * @param appSecret  the Zoom APP secret, not null or empty.
     * @param domain   the Zoom host. Specify a Zoom host other than "zoom.us" if needed.
     * @param autoRetry whether to retry to verify the developer key on network failure.
     *                  The verification will be performed once network is available if retry is true.
     * @param listener the callback to deliver the result.
     * @param disableLogCutting to disable the cutting of log file.
     * @throws NullPointerException if the context, appKey, appSecret, listener is null.
     */
    public void initialize(Context context, String appKey,
                           String appSecret, String domain,
                           boolean autoRetry, ZoomSDKInitializeListener listener,
                           boolean disableLogCutting) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }

        if (appKey == null) {
            throw new NullPointerException("appKey cannot be null");
        }

        if (appSecret == null) {
            throw new NullPointerException("appSecret cannot be null");
        }

        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }

        // The auth result is 0 only after a successful verification, so this setup runs on every
        // call until then. The device check comes first so an unsupported device gets 99 before
        // mContext or any native state is touched.
        if(!isInitialized()) {
            if (!isDeviceSupported(context)) {
                // 99: device not supported
                listener.onZoomSDKInitializeResult(99, 0);
                return;
            }

            // Keeps the application context rather than the caller's, so the singleton and the
            // network receiver do not hold an activity.
            mContext = context.getApplicationContext();
            if (mContext == null) {
                throw new NullPointerException("call getApplicationContext() from the input context returns null");
            }

            VideoBoxApplication.setZoomSDKApplicationContext(mContext);
            AppContext.initialize(mContext);
            VideoBoxApplication.initializeForSDK(mContext, disableLogCutting);
        }

        // The preference keys are prefixed with mContext's package name, so these reads must come
        // after the block above sets mContext.
        boolean isVerified = PreferenceUtil.readBooleanValue(getPreferenceKeyIsAppVerified(), false);
        String lastVerifiedKey = PreferenceUtil.readStringValue(getPreferenceKeyLastVerifiedAppKey(), null);
        String lastVerifiedSecret = PreferenceUtil.readStringValue(getPreferenceKeyLastVerifiedAppSecret(), null);

        // it is already verified.
        if (isInitialized() &&
                isVerified &&
                StringUtil.isSameString(appKey, lastVerifiedKey) &&
                StringUtil.isSameString(appSecret, lastVerifiedSecret)
                ) {
            Log.w(TAG, "initialized twice!!!");
            // This listener is not stored, so it gets no later auth callbacks.
            listener.onZoomSDKInitializeResult(0, 0);
            return;
        }
        // Only the listener from the latest call is kept and receives the verification result.
        mInitializeListener = listener;

        // The web server is configured before sdk_Auth so the auth request goes to this domain.
        setDomain(domain);

        verifyApp(appKey, appSecret, autoRetry);
    }

    /**
     * Get the Zoom SDK version.
     *
     * @param context   the context.
     * @throws NullPointerException if the argument context is null.
     */
    public String getVersion(Context context) {
        if (context == null) {
            throw new NullPointerException("argument context is null");
        }

        return context.getString(R.string.zm_version_name);
    }

    /**
     * Check whether current hardware is supported.
     *
     * @param context  the context, must not be null.
     * @return <code>TRUE</code> if the hardware is supported.
     */
    public boolean isDeviceSupported(Context context) {
        if (context == null) {
            throw new NullPointerException("argument context is null");
        }

        // check gles version
        ActivityManager activityMgr = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configInfo = activityMgr.getDeviceConfigurationInfo();

        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 is GLES 2.0; 0x10001 (1.1) fails.
        boolean mbSupportedGles20 = (configInfo.reqGlEsVersion >= 0x20000);
        if (!mbSupportedGles20) {
            Log.w(TAG, "isDeviceSupported, GLES version is too low: " + String.format(Locale.US, "0x%05x", configInfo.reqGlEsVersion));
            return false;
        }

        // check cpu abi
        String sCpuABI = android.os.Build.CPU_ABI;
        // Rejects "armeabi" and any "armeabi-v6..." ABI. "armeabi-v7a", "arm64-v8a" and x86 pass.
        if (sCpuABI.equals("armeabi") || sCpuABI.startsWith("armeabi-v6")) {
            Log.w(TAG, "isDeviceSupported, CPU ABI is not supported: " + android.os.Build.CPU_ABI);
            return false;
        }

        return true;
    }

    /**
     * Verify the application with app key and secret.
     *
     * @param appKey   the app key, not null or empty.
     * @param appSecret  the app secret, not null or empty.
     * @param autoRetry set to true to auto retry to verify the developer key on network failure.
     *                  The verification will be performed once network is available.
     */
    public void verifyApp(String appKey, String appSecret, boolean autoRetry) {
        // A null or empty key or secret is reported to the stored init listener as result 2.
        if (appKey == null || appKey.length() == 0 || appSecret == null || appSecret.length() == 0) {
            Log.e(TAG, "illegal app key or secret. Key: " + appKey);
            if (mInitializeListener != null) {
                // 2: key or secret is empty or wrong
                mInitializeListener.onZoomSDKInitializeResult(2, 0);
            }
        }

        // While an auth is in flight, a second call returns here without storing its key, secret
        // or retry flag.
        if (mbVerifying)
            return;

        PTUI.getInstance().addSDKAuthListener(mSDKAuthListener);

        // Stored so that retries and onSDKAuth use the same pair as this request.
        mAppKey = appKey;
        mAppSecret = appSecret;
        mbAutoRetryVerifyApp = autoRetry;

        // Set before sdk_Auth, so any verifyApp call made before onSDKAuth returns early.
        mbVerifying = true;
        PTApp.getInstance().sdk_Auth(appKey, appSecret);
    }

    /**
     * Check whether the Zoom SDK is initialized or not.
     *
     * @return <code>TRUE</code> if the SDK is initialized.
     */
    public boolean isInitialized() {
        // "Initialized" means the native auth result is 0. It stays false after initialize()
        // returns until verification succeeds.
        int ret = PTApp.getInstance().getSdkAuthResult();
        if (ret == 0) {
            return true;
        }

        return false;
    }

    /**
     * Login with Zoom account.
     *
     * @param username  the Zoom account user name, not null or empty.
     * @param password the Zoom account password, not null or empty.
     * @return the result of the login request, or an error code.
     * @see ZoomAuthenticationError
     */
    public int loginWithZoom(String username, String password) {
        if (!isInitialized()) {
            return 1;
        }

        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            Log.e(TAG, "illegal email or password. email: " + username);
            return 6;
        }

        // 101 is returned while an earlier login has not yet reported a result.
        if (mbLogining) {
            return 101;
        }

        // Cleared again in onSDKLoginReturn when login event 0 arrives.
        mbLogining = true;

        int ret = PTApp.getInstance().loginZoom(username, password, true);
        if (ret != 0) {
            mbLogining = false;
        }
        return ret;
    }

    /**
     * Login with sso partner account.
     *
     * @param ssoToken  the sso token for the partner account, not null or empty.
     * @return the result of the login request, or an error code.
     * @see ZoomAuthenticationError
     */
    public int loginWithSSOToken(String ssoToken) {
        if (!isInitialized()) {
            return 1;
        }

        if (ssoToken == null || ssoToken.length() == 0) {
            Log.e(TAG, "illegal sso Token. ssoToken: " + ssoToken );
            return 6;
        }

        if (mbLogining) {
            return 101;
        }

        mbLogining = true;

        int ret = PTApp.getInstance().loginWithSSOToken(ssoToken);
        if (ret != 0) {
            mbLogining = false;
        }
        return ret;
    }

    /**
     * Logout the Zoom account.
     *
     * @return <code>true</code> if the SDK is initialized and the logout was requested.
     */
    public boolean logoutZoom() {
        if (!isInitialized())
            return false;

        PTApp.getInstance().logout(0);
        return true;
    }

    /**
     * Check whether a Zoom user is login.
     *
     * @return <code>true</code> if the user has logged in.
     */
    public boolean isLoggedIn() {
        if (!isInitialized())
            return false;

        return PTApp.getInstance().isWebSignedOn();
    }

    /**
     * Auto login Zoom with the locally stored token.
     *
     * @return {@code 0} on action being performed, others values for error.
     * @see ZoomAuthenticationError
     */
    public int tryAutoLoginZoom() {
        if (!isInitialized()) {
            return 1;
        }

        if (mbLogining) {
            return 101;
        }

        mbLogining = true;

        // Stays 101 when the stored login type is neither 100 nor 101, so the call returns 101.
        int ret = 101;
        // 100: email login, 101: SSO login
        if (PTApp.getInstance().getPTLoginType() == 100) {
            ret = PTApp.getInstance().loginZoomWithLocalToken();
        } else if (PTApp.getInstance().getPTLoginType() == 101){
            ret = PTApp.getInstance().loginSSOWithLocalToken();
        }

        // A login that did not start clears the flag so later login calls are not refused.
        if (ret != 0) {
            mbLogining = false;
        }

        return ret;
    }

    /**
     * Set the domain being used.
     *
     * @param domain domain to set; ignored if null or empty.
     */
    public void setDomain(String domain) {
        // A null or empty domain leaves both mDomain and the configured server unchanged.
        if(domain != null && domain.length() > 0) {
            mDomain = domain;
            String url = "https://"+domain;
            if(domain.startsWith("http://")||domain.startsWith("https://"))
            {
                String[] ss = domain.split("://");
                // Takes the part after the first "://". Anything after a second "://" is dropped.
                mDomain = ss[1];
                url = domain;
            }
            AppContext config = new AppContext("config");
            // Both web server keys get the same url.
            config.setKeyValue("conf.webserver", url, AppContext.APP_NAME_CHAT);
            config.setKeyValue("conf.webserver.before.cn", url, AppContext.APP_NAME_CHAT);

            PTApp.getInstance().configZoomDomain(url);
            Log.i(TAG, "setDomain, set Zoom domain as " + mDomain);
        }
    }

    /**
     * Get domain being used.
     *
     * @return the name of domain being used.
     */
    public String getDomain() {
        return mDomain;
    }

    /**
     * Set the sdk locale.
     *
     * @param context   the context.
     * @param locale    the locale to set.
     */
    public void setSdkLocale(Context context, Locale locale) {
        LanguageUtil.setAppLocale(context, locale);
    }

    /**
     * Get the sdk locale.
     *
     * @param context   the context.
     * @return the locale in use.
     */
    public Locale getSdkLocale(Context context) {
        return LanguageUtil.getAppLocale(context);
    }

    /**
     * Set whether to run the task of checking on proxy server immediately if needed.
     *
     * @param enabled Whether or not to run the task of checking on proxy server immediately if needed.
     */
    public void setShowProxyServerDialogImmediatelyIfNeeded(boolean enabled) {
        PromptProxyServerTaskManager.getInstance().setRunImmediatelyEnabled(enabled);
    }

    /**
     * Set the Dropbox app key pair.
     * @return true if the key pair was set successfully
     */
    @Deprecated
    public boolean setDropBoxAppKeyPair(Context context, String my_APP_KEY, String my_APP_SECRET) {
        return ZMDropbox.setAppKeyPair(context, my_APP_KEY, my_APP_SECRET);
    }

    /**
     * Set the OneDrive client id.
     */
    @Deprecated
    public boolean setOneDriveClientId(Context context, String clientID) {
        return OneDriveConfig.setClientID(context, clientID);
    }

    /**
     * Set the Box app key pair.
     */
    @Deprecated
    public boolean setBoxAppKeyPair(Context context, String my_APP_KEY, String my_APP_SECRET) {
        return BoxMgr.setAppKeyPair(context, my_APP_KEY, my_APP_SECRET, ZOOM_BOX_APP_REDIRECT_URL);
    }

    /**
     * Set the Google Drive client id and redirect url.
     */
    @Deprecated
    public boolean setGoogleDriveInfo(Context context, String clientID, String redirectURL) {
        return GoogleDriveMgr.setClientID(context, clientID)
                && GoogleDriveMgr.setRedirectURL(context, redirectURL);
    }

    /**
     * Get the meeting service.
     *
     * @return the meeting service instance.
     */
    public MeetingService getMeetingService() {
        // Services are created once on first use and then cached. Until verification succeeds,
        // this returns null.
        if (!isInitialized())
            return null;

        if (mMeetingService == null) {
            mMeetingService = new MeetingServiceImpl(this);
        }

        return mMeetingService;
    }

    /**
     * Get the account service. Note that the account service is valid after Zoom logins
     * successfully.
     *
     * @return the account service instance.
     */
    public AccountService getAccountService() {
        // Also requires web sign-on. The cached instance is returned only while both conditions
        // hold.
        if (!isInitialized() || !PTApp.getInstance().isWebSignedOn()) {
            Log.e(TAG, "ZoomSdk not initialized or User not login!");
            return null;
        }

        if (mAccountService == null) {
            mAccountService = new AccoutServiceImpl();
        }

        return mAccountService;
    }

    /**
     * Get the pre meeting service. Note that the pre meeting service is valid after Zoom logins
     * successfully.
     *
     * @return the pre meeting service instance.
     */
    public PreMeetingService getPreMeetingService() {
        // Same sign-on requirement as getAccountService.
        if (!isInitialized() || !PTApp.getInstance().isWebSignedOn()) {
            Log.e(TAG, "ZoomSdk not initialized or User not login!");
            return null;
        }

        if (mPreMeetingService == null) {
            mPreMeetingService = new PreMeetingServiceImpl(this);
        }

        return mPreMeetingService;
    }

    /**
     * Get the in meeting service.
     *
     * @return the in meeting service instance.
     */
    public InMeetingService getInMeetingService() {
        if (!isInitialized())
            return null;

        if (mInMeetingService == null) {
            mInMeetingService = new InMeetingServiceImpl();
        }

        return mInMeetingService;
    }

    /**
     * Get the meeting settings helper.
     *
     * @return the meeting helper instance.
     */
    public MeetingSettingsHelper getMeetingSettingsHelper() {
        if (!isInitialized())
            return null;

        if (mMeetingSettingsHelper == null) {
            mMeetingSettingsHelper = new MeetingSettingsHelperImpl();
        }

        return mMeetingSettingsHelper;
    }

    private PTUI.ISDKAuthListener mSDKAuthListener = new PTUI.ISDKAuthListener() {
        @Override
        public void onSDKAuth(int returnValue) {
            ZoomSDK.this.onSDKAuth(returnValue);
        }
    };

    private PTUI.IPTUIListener mPTUIListener = new PTUI.IPTUIListener() {
        @Override
        public void onPTAppEvent(int eventID, long returnValue) {
            // 0: login result, 1: logout finished
            switch (eventID) {
                case 0:
                    ZoomSDK.this.onSDKLoginReturn(returnValue);
                    break;
                case 1:
                    ZoomSDK.this.onSDKLogoutReturn(returnValue);
                    break;
            }
        }

        @Override
        public void onDataNetworkStatusChanged(boolean b) {

        }
    };

    private PTUI.INotifyZAKListener mNotifyZAKListener = new PTUI.INotifyZAKListener() {
        @Override
        public void notifyZAKRefreshFailed(int errorCode) {
            // the Zoom identity is no longer valid
            if (errorCode == 1001
                    || errorCode == 1134) {
                if (ZoomSDK.this.isLoggedIn()) {
                    ZoomSDK.this.logoutZoom();
                }
                ZoomSDK.this.onZoomIdentityExpired(errorCode);
            }
        }
    };

    private PTUI.INetworkConnectionListener mPTNetworkConnectionListener = new PTUI.INetworkConnectionListener() {

        @Override
        public void onProxySettingNotification(String host, int port, String description) {
            ZoomSDK.this.onProxySettingNotification(host, port, description);
        }

        @Override
        public void onSSLCertVerifyNotification(VerifyCertEvent event) {
            ZoomSDK.this.onSSLCertVerifyNotification(event);
        }
    };

    private void onSDKAuth(int returnValue) {
        // Cleared first so that a retry calling verifyApp is not dropped by the in-flight guard.
        mbVerifying = false;
        if (returnValue == 0) {
            // Caching the verified pair lets a later initialize() with the same pair skip
            // verification.
            PreferenceUtil.saveBooleanValue(getPreferenceKeyIsAppVerified(), true);
            PreferenceUtil.saveStringValue(getPreferenceKeyLastVerifiedAppKey(), mAppKey);
            PreferenceUtil.saveStringValue(getPreferenceKeyLastVerifiedAppSecret(), mAppSecret);

            if (mInitializeListener != null) {
                mInitializeListener.onZoomSDKInitializeResult(0, 0);
            }
            // Cleared only on success. After a failure the listener is kept, so each auto-retry
            // failure reports 3 to it again.
            mInitializeListener = null;
            // Removes the connectivity receiver that an earlier failure may have registered.
            stopListenNetworkState();
        } else {
            switch (returnValue) {
                // the key or secret was rejected: forget the cached verification
                case 3023:
                case 3024:
                case 3025:
                    // The cached verification is cleared so the next initialize() cannot
                    // short-circuit with this pair.
                    PreferenceUtil.saveBooleanValue(getPreferenceKeyIsAppVerified(), false);
                    PreferenceUtil.saveStringValue(getPreferenceKeyLastVerifiedAppKey(), null);
                    PreferenceUtil.saveStringValue(getPreferenceKeyLastVerifiedAppSecret(), null);
                    if (mInitializeListener != null) {
                        mInitializeListener.onZoomSDKInitializeResult(2, returnValue);
                    }
                    // A rejected key will not pass on retry, so network-driven retries stop.
                    stopListenNetworkState();
                    break;

                default:
                    if (mInitializeListener != null) {
                        mInitializeListener.onZoomSDKInitializeResult(3, returnValue);
                    }

                    // With a network, verification retries after 5 * 1000 ms = 5 s. Without one,
                    // it waits for a connectivity broadcast. Each further failure schedules
                    // another retry the same way.
                    if (mbAutoRetryVerifyApp) {
                        if (NetworkUtil.hasDataNetwork(mContext)) {
                            // retry
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the stored pair and flag from the last verifyApp call
                                    // that passed the in-flight guard.
                                    verifyApp(mAppKey, mAppSecret, mbAutoRetryVerifyApp);
                                }
                            }, 5 * 1000);
                        } else {
                            startListenNetworkState();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The pending-login flag is cleared before listeners run, so a listener may start a new login.
     */
    private void onSDKLoginReturn(long returnValue) {
        mbLogining = false;
        // Elements are cast to ZoomSDKAuthenticationListener. Only addAuthenticationListener adds
        // to this list, and it accepts only that type.
        IListener[] listeners = mAuthenticationListener.getAll();
        if (listeners != null) {
            for (IListener l : listeners) {
                ((ZoomSDKAuthenticationListener) l).onZoomSDKLoginResult(returnValue);
            }
        }
    }

    private void onSDKLogoutReturn(long returnValue) {
        IListener[] listeners = mAuthenticationListener.getAll();
        if (listeners != null) {
            for (IListener l : listeners) {
                ((ZoomSDKAuthenticationListener) l).onZoomSDKLogoutResult(returnValue);
            }
        }
    }

    private void onZoomIdentityExpired(long errorCode) {
        IListener[] listeners = mAuthenticationListener.getAll();
        if (listeners != null) {
            for (IListener l : listeners) {
                ((ZoomSDKAuthenticationListener) l).onZoomIdentityExpired();
            }
        }
    }

    private void onProxySettingNotification(String host, int port, String description) {
        IListener[] listeners = mNetworkConnectionListener.getAll();
        if (listeners != null) {
            for (IListener l : listeners) {
                NetworkConnectionListener networkConnectionListener = (NetworkConnectionListener)l;
                // Each listener gets its own handler instance.
                ProxySettingHandlerImpl proxySettingHandler = new ProxySettingHandlerImpl();
                proxySettingHandler.setProxyHost(host);
                proxySettingHandler.setProxyPort(port);
                proxySettingHandler.setProxyDescription(description);
                networkConnectionListener.onProxySettingNotification(proxySettingHandler);
            }
        }
    }

    private void onSSLCertVerifyNotification(VerifyCertEvent event) {
        // Certificate events without a cert item are dropped and no listener is called.
        if(event == null || event.cert_item_ == null)
            return;

        IListener[] listeners = mNetworkConnectionListener.getAll();
        if (listeners != null) {
            for (IListener l : listeners) {
                ((NetworkConnectionListener)l).onSSLCertVerifyNotification(new SSLCertVerificationHandlerImpl(event));
            }
        }
    }

    /**
     * The key is the package name plus the suffix, for example "pkg.last_verified_app_secret". It
     * needs mContext to be set by initialize().
     */
    public String getPreferenceKeyLastVerifiedAppSecret() {
        return mContext.getPackageName() + KEY_LAST_VERIFIED_APP_SECRET;
    }

    public String getPreferenceKeyLastVerifiedAppKey() {
        return mContext.getPackageName() + KEY_LAST_VERIFIED_APP_KEY;
    }

    public String getPreferenceKeyIsAppVerified() {
        return mContext.getPackageName() + KEY_IS_APP_VERIFIED;
    }

    private void startListenNetworkState() {
        // At most one receiver is registered. stopListenNetworkState nulls the field so it can be
        // registered again.
        if (mNetworkStateReceiver == null) {
            mNetworkStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Broadcasts other than CONNECTIVITY_ACTION are ignored.
                    if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                        return;
                    }

                    onNetworkState(intent);
                }
            };
            // Registered on the application context, so it stays registered until
            // stopListenNetworkState runs after success or rejection.
            mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void stopListenNetworkState() {
        if (mNetworkStateReceiver != null) {
            mContext.unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
    }

    private void onNetworkState(Intent intent) {
        // The receiver is removed once auto-retry is off.
        if (!mbAutoRetryVerifyApp) {
            stopListenNetworkState();
            return;
        }

        // A connectivity broadcast can arrive several times. Calls made while an auth is in flight
        // are dropped by verifyApp's mbVerifying check.
        if (NetworkUtil.hasDataNetwork(mContext)) {
            verifyApp(mAppKey, mAppSecret, mbAutoRetryVerifyApp);
        }
    }
}
