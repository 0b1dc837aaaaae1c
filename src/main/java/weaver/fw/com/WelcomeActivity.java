/*
 * Shows a splash screen, then sends the user either to the main screen (optionally through face
 * verification) or, after checking the server's settings, to the login screen. onCreate leaves
 * early if a live MainActivity is already tracked, and otherwise loads the saved login config
 * through hasLogined before updateView reads cached settings on a background thread and styles the
 * splash. A fade animation then runs: its start warms message and language caches, and its end
 * checks runtime permissions. Routing continues from the animation end when every permission is
 * already granted, or from onRequestPermissionsResult under request code 100. Face verification
 * results come back in onActivityResult under request code 3210. State shared across these steps
 * includes isLogined, the forwarded browser-share bundle, and the static WeaverApplication.config
 * and settingInfo objects.
 */
package weaver.fw.com;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.tencent.smtt.sdk.QbSdk;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.talrilia.imkit.RongContext;
import com.talrilia.push.PushActionManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.Config;
import weaver.fw.com.bean.PrivacyInfo;
import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.bean.WelcomeInfo;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.LocalManageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.SPUtil;
import weaver.fw.com.util.SettingInfoUtil;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.TopVPNHelper;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

public class WelcomeActivity extends BaseActivity {
	private AlertDialog mDialog = null;
	/**
	 * Set once in onCreate from hasLogined. It decides between the main screen and the server
	 * check, both in openOperation and in the permission result.
	 */
	private boolean isLogined = false;
	/**
	 * Filled by the initServer background task from the response's langlist and passed on to
	 * LoginActivity.
	 */
	private boolean isOpenMultiLanguage = false;
	/**
	 * Static and public so other classes can read it. It is set true after the layout is installed
	 * in onCreate, and again before a logged-in user is routed from the permission result.
	 */
	public static boolean isOnCreate = false;
	private ImageView welcome_bg_img;
	private Dialog dialog;
	private ImageView mRandCodeView;
	private TextView tev_welcome_title;
	/**
	 * Captured from the "share_form_brower" extra. Every forward route to MainActivity,
	 * LoginActivity or ServerActivity re-attaches this bundle when isformbrower is true.
	 */
	private Bundle formBrowerBundle;
	private boolean isformbrower;
	private TopVPNHelper helper;
	private URL VpnIpUrl;
	public int VPN_PORT = 443;
	public String TAG = "VPNTAG";
	/**
	 * vpnIP is the address that getValueFromView normalizes into VpnIpUrl.
	 */
	public String vpnIP, vpnusername, vpnpassword;
	private WebView wv_webview;
	/**
	 * Filled only when the server response contains privacy_info. Otherwise it stays null, and
	 * null is what gets put into the login intent.
	 */
	private PrivacyInfo privacyInfo;
	private boolean isTopVPN,isSxfVpn;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intel = getIntent();
		try {
			boolean isFromPush = false;
			// The scan runs only when there is no intent or the intent lacks a true isFromApp
			// extra. It looks through the activities tracked by AppClose for a MainActivity that
			// is not destroyed and has isOncreate set. On a match, this instance finishes without
			// showing anything.
			if(intel == null || (! intel.getBooleanExtra("isFromApp",false)) ){
				LinkedList<Activity> activitys = AppClose.getInstance().getActivitys();
				if (activitys != null) {
					Iterator<Activity> iterator = activitys.iterator();
					while (iterator.hasNext()) {
						Activity necessary = iterator.next();
						if (necessary instanceof MainActivity && (!ActivityUtil.isActivityDestory(necessary))) {
							if (((MainActivity) necessary).isOncreate) {
								isFromPush = true;
								break;
							}
						}
					}
				}
				if (isFromPush) {
					finish();
					return;
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}


		// With a null intent, isformbrower keeps its default false and formBrowerBundle stays
		// null.
		if (intel != null)
			if (intel.hasExtra("share_form_brower")) {
				isformbrower = true;
				formBrowerBundle = intel
						.getBundleExtra("share_form_brower");
			} else {
				isformbrower = false;
			}
		try {
			// requestWindowFeature must be called before setContentView, which is why this block
			// comes first. The title and full-screen changes are skipped on devices that
			// WeaverUtil.isXiaoMiPhone reports, and any failure is only printed.
			if (!WeaverUtil.isXiaoMiPhone()) {
				//请求去掉标题，隐藏应用程序的标题
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				//显示为全屏
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Below API 18 a non-cancelable dialog is shown whose only button finishes the activity.
		// The return comes before setContentView, so no layout, login check or animation happens
		// on those devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setCancelable(false);
			builder.setMessage("android 4.2 以下设备禁止使用");
			builder.setPositiveButton(LanguageUtil.getText(this, "sure"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
			return;
		}
		mContext = this;
		setContentView(R.layout.activity_welcome);
		isOnCreate = true;
		// hasLogined must run before updateView. It fills WeaverApplication.config and isLogined,
		// and both are read later by the animation callbacks and the routing code.
		isLogined = hasLogined();
		PushManager.getInstance().cleanPush(this);
		// On devices reported as Huawei, the HMS agent is connected and a push token is requested.
		// Both result codes are only logged.
		if(WeaverUtil.isHuaWeiPhone()){
		    HMSAgent.connect(this, new ConnectHandler() {
                @Override
                public void onConnect(int rtnCode) {
                    LogUtils.showErrorLog("huawei", "" + rtnCode);
                }
            });
		    getHWToken();
		}

		RelativeLayout mlayout = (RelativeLayout) findViewById(R.id.splash_root);
		wv_webview = (WebView) findViewById(R.id.wv_webview);


		// Stores the content view's top offset in a shared constant for other screens.
		Constants.TopBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

		LinearLayout register_content=(LinearLayout) findViewById(R.id.register_content);
		WeaverApplication.mPref.getBoolean("show_guilde", true);

		// The register panel and web view start hidden. loadLocalHtml is the only method that puts
		// content into the web view.
		register_content.setVisibility(View.GONE);
		wv_webview.setVisibility(View.GONE);

		updateView();
	}

    @Override
	public boolean canUseStatueBar(){
		return false;
	}

    /**
     * Formats bytes as uppercase two-digit hex separated by colons. Integer.toHexString
     * sign-extends negative bytes to eight digits, so only the last two are kept, and single
     * digits get a leading zero. Example: {0x0A, (byte)0xF3} gives "a" then "0A", and "fffffff3"
     * then "F3", for "0A:F3". An empty array yields an empty string.
     */
    private static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1)
                h = "0" + h;
            if (l > 2)
                h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            if (i < (arr.length - 1))
                str.append(':');
        }
        return str.toString();
    }
	// 刷新界面方法
	private void updateView() {
		welcome_bg_img = (ImageView) findViewById(R.id.image);
		try {

			// The saved language tag is checked first and the configured locale second. If the tag
			// matches no case and the locale is null, the image set by the layout is left in
			// place.
			String lastTag = SPUtil.getInstance(this).getCurrentLanguageTag();

			Locale loc = LocalManageUtil.getSetLanguageLocale(this);

			if ("zh_CN".equals(lastTag)) {
				welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
			} else if ("zh".equals(lastTag)) {
				welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
			} else if ("zh_TW".equals(lastTag)) {
				welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
			} else if ("en".equals(lastTag)) {
				welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
			} else if (loc != null) {
				if (Locale.CHINA.equals(loc)) {
					welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
				} else if (Locale.TAIWAN.equals(loc)) {
					welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
				} else if (Locale.ENGLISH.equals(loc)) {
					welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
				} else {
					String language = loc.getLanguage();
					// Guards startsWith against a null language string.
					if (language == null)
						language = "";
					if (language.startsWith("en")) {
						welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
					} else {
						welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		tev_welcome_title = (TextView) findViewById(R.id.tev_welcome_title);

		// Reads the SettingInfo cached for the current server address on a background thread. When
		// nothing is cached it falls back to an empty SettingInfo, so the success callback and
		// WelcomeAnimations can call getWelcome_info on it.
		EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				WeaverApplication.settingInfo = (SettingInfo) SettingInfoUtil.readObject(WeaverApplication.application.getServerAddress(), "SettingInfo");
				if (WeaverApplication.settingInfo == null) {
					WeaverApplication.settingInfo = new SettingInfo();
				}
				return true;
			}
		}, new Callback<Boolean>() {

			@Override
			public void onCallback(Boolean object) {

				WelcomeInfo welcomeinfo = WeaverApplication.settingInfo.getWelcome_info();
				if (welcomeinfo != null) {
					String bg_url = welcomeinfo.getWelcome_bg_img();
					LogUtils.showErrorLog("ryt", "bg_url = " + bg_url);
					try {
						if (!TextUtils.isEmpty(bg_url)) {
							// An image path containing the package name is treated as a local file
							// and loaded from disk. Any other value is resolved against the server
							// address by PictureUrlUtil and loaded through GlideUtil. Both paths
							// use app_welcome_bg as the placeholder.
							if (bg_url.contains(WeaverApplication.application.getPackageName())) {
								Glide.with(WelcomeActivity.this).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.app_welcome_bg)).load(new File(bg_url)).into(welcome_bg_img);
							}  else {
								String picUrl = PictureUrlUtil.initOpenPicUrl(welcomeinfo.getWelcome_bg_img(),WeaverApplication.application.getServerAddress());
								GlideUtil.getInstance().load(WelcomeActivity.this,welcome_bg_img, picUrl, R.drawable.app_welcome_bg, true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(welcomeinfo.getWelcome_speech_txt())) {
						tev_welcome_title.setText(welcomeinfo.getWelcome_speech_txt());
					}
					if (!TextUtils.isEmpty(welcomeinfo.getWelcome_speech_color())) {
						try {
							// Color.parseColor throws IllegalArgumentException for strings it
							// cannot parse. Catching it keeps the layout's default title color.
							tev_welcome_title.setTextColor(Color.parseColor(welcomeinfo.getWelcome_speech_color()));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
				// The animation is started from both the success and the error callback, so the
				// splash always moves on to routing whether or not the cache read worked.
				WelcomeAnimations(findViewById(R.id.image));
			}
		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception exception) {
				WelcomeAnimations(findViewById(R.id.image));
				exception.printStackTrace();
			}
		});

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 3210 is the request code this class passes to ActivityUtil.openFaceVertify. Other codes,
		// or a null data intent, go to the superclass.
		if (requestCode == 3210 && data != null) {

			if (data.getBooleanExtra("isSuccess", false)) {
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				intent.putExtra("server", WeaverApplication.application.getServerAddress());
				if (isformbrower) {
					intent.putExtra("share_form_brower", formBrowerBundle);
				}
				startActivity(intent);
				if (PushActionManager.getInstance().getPushAction() != null) {
					PushActionManager.getInstance().setFront(true);
				}
				finish();

			} else {
				final int vertifyFailedCount = data.getIntExtra("vertifyFailedCount", 0);
				final int liveFailedCount = data.getIntExtra("liveFailedCount", 0);
				// The retry dialog appears only when vertifyFailedCount is exactly 1 or
				// liveFailedCount is between 1 and 3. Examples: vertify 1 shows
				// face_compare_failed; vertify 0 with live 2 shows the time-out text; vertify 2 or
				// live 4 goes straight to login with from_check set.
				if (vertifyFailedCount == 1 || (liveFailedCount >= 1 && liveFailedCount <= 3)) {
					com.talrilia.imkit.widget.AlertDialog dialog = new com.talrilia.imkit.widget.AlertDialog(this);
					dialog.builder();
					if (vertifyFailedCount == 1) {
						// Removes literal backslash-n sequences from the localized message before
						// showing it.
						dialog.setMsg(LanguageUtil.getText(this, "face_compare_failed").replace("\\n", ""));
					} else {
						dialog.setMsg(getString(R.string.operation_timo_out));
					}
					dialog.setTitle(getString(R.string.tip));
					dialog.setCancelable(false);
					dialog.setNegativeButton(getString(R.string.quit_vertify), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Drops any pending push action before leaving for the login screen.
							PushActionManager.getInstance().clearAction();
							Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
							intent.putExtra("server", WeaverApplication.application.getServerAddress());
							intent.putExtra("isOpenMultiLanguage", isOpenMultiLanguage);
							if (isformbrower) {
								intent.putExtra("share_form_brower", formBrowerBundle);
							}
							startActivity(intent);
							finish();
						}
					});
					dialog.setPositiveButton(getString(R.string.try_again), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Retry reopens verification with the same request code and the
							// current failure counts, so the result comes back into this method.
							ActivityUtil.openFaceVertify(WelcomeActivity.this, 3210, null, vertifyFailedCount, liveFailedCount);
						}
					});
					dialog.show();
				} else {
					PushActionManager.getInstance().clearAction();
					Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
					intent.putExtra("server", WeaverApplication.application.getServerAddress());
					intent.putExtra("isOpenMultiLanguage", isOpenMultiLanguage);
					if (isformbrower) {
						intent.putExtra("share_form_brower", formBrowerBundle);
					}
					intent.putExtra("from_check", true);
					startActivity(intent);
					finish();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
     * Get token.
     */
    private void getHWToken() {
            LogUtils.showErrorLog("huawei", "get token: begin");

            // get token
            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rtnCode) {
                    LogUtils.showErrorLog("huawei", "get token: end" + " --" + rtnCode);
                }
            });
        
    }


	/**
	 * 开场动画效果
	 */
	private void WelcomeAnimations(View view) {
		// The fade runs from half to full opacity.
		AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
		int welcomeTime = 2000;

		WelcomeInfo welcomeinfo = WeaverApplication.settingInfo.getWelcome_info();
		if (welcomeinfo != null) {
			// The duration is at least 2000 ms. welcome_time, in seconds, replaces it only when it
			// is longer. For example, 3 gives 3000 ms, while 1 or 0 keeps 2000 ms.
			if (welcomeinfo.getWelcome_time() * 1000 > welcomeTime) {
				welcomeTime = welcomeinfo.getWelcome_time() * 1000;
			}
		}
		LogUtils.showErrorLog("ryt", "welcomeTime = " + welcomeTime);
		animation.setDuration(welcomeTime); // 设置动画显示时间
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// This background work runs while the fade plays. It closes any open XMPP
				// connection and, for a logged-in user with the openfire module on, caches the
				// conversation list in RongContext, trims stored conversation data and clears
				// failed messages. Each step has its own try, so one failure does not skip the
				// next.
				EMobileTask.doAsync(WelcomeActivity.this, null, null, new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {

						if (XmppConnection.getConnection() != null) {
							XmppConnection.closeConnection();
						}
						if (isLogined) {
							if (WeaverApplication.config.isOpenfireModule) {
								try {
									RongContext.getInstance().conversationCacheData = MessageDatabaseManager.getInstance().getNewPriAndDisConversationList();
									LogUtils.showErrorLog("****", RongContext.getInstance().conversationCacheData.size() + "");
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									MessageDatabaseManager.getInstance().deleteConversationDataOnly500();
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									MessageDatabaseManager.getInstance().clearAllFailedMessages();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if (isLogined) {
							// Loads the multi-language text cache only for a logged-in user.
							LanguageUtil.setMultiLanguageCacheDataToHashMap(WelcomeActivity.this);
						}
						return true;
					}
				}, new Callback<Boolean>() {

					@Override
					public void onCallback(Boolean object) {
					}

				}, new Callback<Exception>() {

					@Override
					public void onCallback(Exception exception) {
					}
				});

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// If permissions are missing, hasFilePression requests them and returns false. The
			// flow then resumes in onRequestPermissionsResult.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (hasFilePression()) {
					// The VPN flags are read into fields, and openOperation is called whether or
					// not either flag is set.
					isTopVPN = WeaverApplication.mPref.getBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), false);
					isSxfVpn = WeaverApplication.mPref.getBoolean("isusevpn", false);
					if (isTopVPN || isSxfVpn) {
						openOperation();
					} else {
						openOperation();
					}
				}
			}
		});

		view.startAnimation(animation);
	}

	/**
	 * 判断是否需要登录 判断是否普通登录
	 */

	private boolean hasLogined() {
		try {
			WeaverApplication.config = (Config) ObjectToFile.readObject(WelcomeActivity.this, "config", null);
			if (WeaverApplication.config == null) {
				WeaverApplication.config = new Config();
			} else {
				if (WeaverApplication.config.contacts != null && StringUtil.isNotEmpty(WeaverApplication.config.msg_token) &&
						StringUtil.isNotEmpty(WeaverApplication.application.getServerAddress()) && StringUtil.isNotEmpty(WeaverApplication.application.getBaseUserId())) {
					OkHttpHelper.getInstance(this).setAccess_token(WeaverApplication.config.msg_token);
					boolean isLoginFromSSO = WeaverApplication.mPref.getBoolean("isLogOut", false);
					if (isLoginFromSSO) {
						return false;
					} else {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	// 加载页面方法
	public void loadLocalHtml(String url) {
		WebSettings webSettings = wv_webview.getSettings();
		// 设置与Js交互的权限
		webSettings.setJavaScriptEnabled(true);
		wv_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		wv_webview.loadUrl(url);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 100 is the request code used by hasFilePression. The X5 kernel setup starts before the
		// grants are inspected, so it runs even when a denial is about to end the app.
		if (requestCode == 100) {

			//x5内核初始化接口
			QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
				@Override
				public void onViewInitFinished(boolean arg0) {
					//x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
					Log.e("renh", "wel_onViewInitFinished is " + arg0);
					// Records whether the X5 kernel loaded, so WebViewUtil knows which web view to
					// use.
					WebViewUtil.getInstance().setUseTbsWebView(arg0);
				}

				@Override
				public void onCoreInitFinished() {
				}
			};
			//x5内核初始化接口
			QbSdk.setDownloadWithoutWifi(true);
			QbSdk.initX5Environment(this, cb);

			// Only denied storage or phone-state permissions are fatal. They show a non-cancelable
			// dialog whose button calls System.exit(0), and the return skips routing and the
			// superclass call. Denied camera, audio, location or call-log permissions do not stop
			// routing.
			for (int i = 0; i < grantResults.length; i++) {
				String permission = permissions[i];
				if ((Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
						|| Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
						|| Manifest.permission.READ_PHONE_STATE.equals(permission)) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(LanguageUtil.getText(this, "tip"));
					builder.setCancelable(false);
					if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
						builder.setMessage(LanguageUtil.getText(this, "no_phone_state"));
					} else {
						builder.setMessage(LanguageUtil.getText(this, "no_file_premission"));
					}
					builder.setPositiveButton(LanguageUtil.getText(this, "sure"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					});
					builder.create();

					builder.show();

					return;

				}
			}
			// Same routing as openOperation, plus isOnCreate is set true again before a logged-in
			// user moves on.
			if (isLogined) {
				isOnCreate = true;
				PatternLockUtils.setReLoginSymb(true);
				if (WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false)) {
					ActivityUtil.openFaceVertify(this, 3210, null, 0, 0);
				} else {
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				intent.putExtra("server", WeaverApplication.application.getServerAddress());
				if (isformbrower) {
					intent.putExtra("share_form_brower", formBrowerBundle);
				}
				startActivity(intent);
				// 有待处理的推送（点通知打开应用）时，MainActivity 打开后处理
				if (PushActionManager.getInstance().getPushAction() != null) {
					PushActionManager.getInstance().setFront(true);
				}
				finish();
				}
			} else {
				// An empty stored server address falls back to the built-in default server
				// address; the settings check always runs in login mode.
				String serverAddress = WeaverApplication.application.getServerAddress();
				if(StringUtil.isEmpty(serverAddress)){
					initServer("https://mobile.example:9443/emp", true);
				}else{
					initServer(serverAddress, true);
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private boolean hasFilePression() {
		// On API 23 and above, every permission in this list that is not yet granted is requested
		// in one call with code 100, and the method returns false so the caller waits for
		// onRequestPermissionsResult. Below API 23, or when everything is already granted, it
		// returns true.
		String[] neccessary = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissonsNeedToAsk = new ArrayList<String>();
			for (String mPermission : neccessary) {
				if (WelcomeActivity.this.checkSelfPermission(mPermission) != PackageManager.PERMISSION_GRANTED) {
					permissonsNeedToAsk.add(mPermission);
				}
			}
			if (!permissonsNeedToAsk.isEmpty()) {
				String[] array = new String[permissonsNeedToAsk.size()];
				WelcomeActivity.this.requestPermissions(permissonsNeedToAsk.toArray(array), 100);
				return false;
			}
		}
		return true;
	}

	private void initServer(final String server, final boolean isLogin) {
		// With no server address, the user goes straight to ServerActivity.
		if (StringUtil.isEmpty(server)) {
			startActivity(new Intent(this, ServerActivity.class));
			finish();
			return;
		}
		EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "vertify_server"),
				new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {
						// Fetches the server's passport settings as JSON on a background thread
						// while a "vertify_server" progress text is shown.
						String url = server + "/passport/getsetting?em_client_type=3";
						JSONObject response = OkHttpHelper.getInstance(WelcomeActivity.this).getAndGetJson(url);
						String errcode = ActivityUtil.getDataFromJson(response,
								"errcode");

						// Any errcode other than the string "0" becomes a ServerMessageException
						// carrying "errmsg:errcode". That exception reaches the error callback,
						// which shows a toast and opens ServerActivity.
						if (!"0".equals(errcode)) {
							String errmsg = ActivityUtil.getDataFromJson(response,
									"errmsg");
							throw new ServerMessageException(errmsg + ":" + errcode);
						}
						// The server address is saved only after errcode passes, so a failed check
						// leaves the stored address unchanged.
						WeaverApplication.application.setServerAddress(server);

						// Most flags are true only for the string "1". app_call_btn_mode is
						// compared with "2" instead.
						WeaverApplication.config.enable_register = "1".equals(ActivityUtil.getDataFromJson(response,
								"enable_register"));
						WeaverApplication.config.enable_retrieve = "1".equals(ActivityUtil.getDataFromJson(response, "enable_retrieve"));
						WeaverApplication.config.custom_retrieve_page = ActivityUtil.getDataFromJson(response, "custom_retrieve_page");

						WeaverApplication.config.enable_login_captcha = "1".equals(ActivityUtil.getDataFromJson(response, "enable_login_captcha"));
						WeaverApplication.config.enable_register_captcha = "1".equals(ActivityUtil.getDataFromJson(response, "enable_register_captcha"));
						WeaverApplication.config.enable_sms_captcha = "1".equals(ActivityUtil.getDataFromJson(response, "enable_sms_captcha"));
						WeaverApplication.config.enable_update_baseinfo = "1".equals(ActivityUtil.getDataFromJson(response, "enable_update_baseinfo"));
						WeaverApplication.config.enable_update_password = "1".equals(ActivityUtil.getDataFromJson(response, "enable_update_password"));
						JSONObject config_info = ActivityUtil.getJSONFromJson(response, "config_info");
						WeaverApplication.config.cid = ActivityUtil.getDataFromJson(config_info, "cid");
						WeaverApplication.config.msg_file_allow_exts = ActivityUtil.getDataFromJson(config_info, "msg_file_allow_exts");
						WeaverApplication.config.and_force_update = "1".equals(ActivityUtil.getDataFromJson(config_info, "and_force_update"));
						WeaverApplication.config.forbid_virtual = "1".equals(ActivityUtil.getDataFromJson(config_info, "forbid_virtual"));
						WeaverApplication.config.face_pos_yaw = "1".equals(ActivityUtil.getDataFromJson(config_info, "face_pos_yaw"));
						WeaverApplication.config.app_gesture_default = "1".equals(ActivityUtil.getDataFromJson(config_info, "app_gesture_default"));

						WeaverApplication.config.app_call_btn_mode_open = "2".equals(ActivityUtil.getDataFromJson(config_info, "app_call_btn_mode"));
						WeaverApplication.config.app_call_dial_disable = "1".equals(ActivityUtil.getDataFromJson(config_info, "app_call_dial_disable"));

						WeaverApplication.config.video_count_limit = ActivityUtil.getIntegerDataFromJson(config_info, "video_count_limit");

						if (response.has("privacy_info")) {
							privacyInfo = new PrivacyInfo();
							JSONObject privacy_info = ActivityUtil.getJSONFromJson(response, "privacy_info");
							privacyInfo.login_txt = ActivityUtil.getDataFromJson(privacy_info, "login_txt");
							privacyInfo.login_link = ActivityUtil.getDataFromJson(privacy_info, "login_link");
							privacyInfo.enable_login = ActivityUtil.getDataFromJson(privacy_info, "enable_login");
							privacyInfo.login_color = ActivityUtil.getDataFromJson(privacy_info, "login_color");
							privacyInfo.about_txt = ActivityUtil.getDataFromJson(privacy_info, "about_txt");
							privacyInfo.enable_about = ActivityUtil.getDataFromJson(privacy_info, "enable_about");
							privacyInfo.login_check = ActivityUtil.getDataFromJson(privacy_info, "login_check");
							privacyInfo.login_default = ActivityUtil.getDataFromJson(privacy_info, "login_default");
							privacyInfo.login_tips = ActivityUtil.getDataFromJson(privacy_info, "login_tips");
							privacyInfo.about_link = ActivityUtil.getDataFromJson(privacy_info, "about_link");
							
						}
						JSONArray langlist = ActivityUtil.getArrDataFromJson(response, "langlist");
						// A non-empty langlist turns on multi-language both in the shared config
						// and in the field forwarded to the login screen.
						if (langlist != null && langlist.length() > 0) {
							WeaverApplication.config.enable_multiLanguage = true;
							isOpenMultiLanguage = true;
						} else {
							WeaverApplication.config.enable_multiLanguage = false;
							isOpenMultiLanguage = false;
						}

						// The entire response is also mapped by Gson into SettingInfo and written
						// to the cache under this server. That is the same key updateView reads on
						// the next launch.
						WeaverApplication.settingInfo = new Gson().fromJson(response.toString(), SettingInfo.class);
						SettingInfoUtil.writeObject(WeaverApplication.settingInfo, server,
								"SettingInfo");

						return true;
					}
				}, new Callback<Boolean>() {

					@Override
					public void onCallback(Boolean object) {
						// On success the welcome picture download is started. Then login mode goes
						// to the SSO page when SsoLoginUtil reports a custom one, or to
						// LoginActivity with shouldRequestServerSetting false since settings were
						// just fetched. Register mode goes to RegisterActivity. The activity
						// finishes in every case.
						PictureUrlUtil.downloadWelPicture(WelcomeActivity.this);
						if (isLogin) {
							WeaverApplication.application.setServerAddress(server);
							if(SsoLoginUtil.isHasCustomLoginPage()){
								SsoLoginUtil.goToSsoLogin(WelcomeActivity.this);
							}else {
								Intent loginIntent = new Intent(WelcomeActivity.this,
										LoginActivity.class);
								loginIntent.putExtra("server", server);
								loginIntent.putExtra("isOpenMultiLanguage",isOpenMultiLanguage);
								loginIntent.putExtra("shouldRequestServerSetting",false);
								loginIntent.putExtra("privacyInfo", privacyInfo);
								if (isformbrower) {
									loginIntent.putExtra("share_form_brower", formBrowerBundle);
								}
								startActivity(loginIntent);
							}
						} else {
							RegisterActivity.enter(WelcomeActivity.this,0,server);
						}

						finish();
					}
				}, new Callback<Exception>() {

					@Override
					public void onCallback(Exception exception) {
						ExceptionWorkAndToast.ExceptionToast(WelcomeActivity.this,
								exception);
						Intent intent = new Intent(WelcomeActivity.this,
								ServerActivity.class);
						if (isformbrower) {
							intent.putExtra("share_form_brower", formBrowerBundle);
						}
						startActivity(intent);
						finish();

					}
				}, false, true);
	}

	public void dologin(View v) {

	}

	public void doregister(View v) {

	}

	/**
	 * 登录
	 */
	private void openLoginActivity() {
		String serverAddress = WeaverApplication.application.getServerAddress();
		if(StringUtil.isEmpty(serverAddress)){
			initServer("https://mobile.example:9443/emp", true);
		}else{
			initServer(serverAddress, true);
		}
	}

	// 已登录时进入主界面（开启人脸验证时先验证），否则校验服务器后进入登录
	private void openOperation() {
		if (isLogined) {
			PatternLockUtils.setReLoginSymb(true);
			// The face-verification flag is stored per server and user under the key from
			// getServerAndUserString. When it is set, the result is handled in onActivityResult
			// with code 3210.
			if (WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false)) {
				ActivityUtil.openFaceVertify(this, 3210, null, 0, 0);
			} else {
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				intent.putExtra("server", WeaverApplication.application.getServerAddress());
				if (isformbrower) {
					intent.putExtra("share_form_brower", formBrowerBundle);
				}
				startActivity(intent);
				// setFront is called only when a push action is pending.
				if (PushActionManager.getInstance().getPushAction() != null) {
					PushActionManager.getInstance().setFront(true);
				}
				finish();
			}
		} else {
			if (!TopVPNHelper.topVpnIsRunningAndLogined()) {
				WeaverApplication.mPref.getBoolean("vpnstatus", false);
			}
			String serverAddress = WeaverApplication.application.getServerAddress();
			if(StringUtil.isEmpty(serverAddress)){
				initServer("https://mobile.example:9443/emp", true);
			}else{
				initServer(serverAddress, true);
			}
		}
	}

	private boolean getValueFromView() {
		try {
			if (!vpnIP.startsWith("https://")) {
				if (vpnIP.indexOf("//") != -1) {
					Toast.makeText(this, LanguageUtil.getText(this, "the_address_is_wrong"), Toast.LENGTH_SHORT).show();
					return false;
				} else {
					vpnIP = "https://" + vpnIP;
				}
			}
			VpnIpUrl = new URL(vpnIP);
		} catch (Exception e) {
			Toast.makeText(this, LanguageUtil.getText(this, "the_address_is_wrong"), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private boolean isTwickPack(){
		return false;
	}
}
