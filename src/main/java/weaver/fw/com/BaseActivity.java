/*
 * Base activity for app screens. It keeps this screen registered as the only IM connection-status
 * listener and checks the server for a newer app version in the background. One Handler on the
 * main thread shows the update, download-failure and kicked-offline prompts. updateDataFromServer
 * stores the server's version and download URL in newVersionNumber and updateUrl and then posts
 * message 100. The dialog's confirm callback leads to downLoadApk and startDownLoad, which read
 * those two fields, so the check must run before any download. A kicked-offline status posts
 * message 22222, which shows a relogin/cancel dialog.
 */
package weaver.fw.com;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.UpdataInfo;
import com.zalmevel.platform.listener.DownLoadBean;
import com.zalmevel.platform.listener.HttpDownLoadListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.Root;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.ISimpleDialogListener;
import com.talrilia.imkit.widget.UpdateDialogFragment;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.provider.AlertDialog;
import weaver.fw.com.util.CalUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.LocalManageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * UI层基类
 */
public class BaseActivity extends com.zalmevel.platform.BaseActivity implements RongIMClient.ConnectionStatusListener, ISimpleDialogListener {

	/**
	 * Download progress dialog, created on first use in downLoadApk and reused on later downloads.
	 */
	private Dialog dialog;
	/**
	 * Bound again from a newly inflated layout on each download and only updated while the dialog
	 * is shown.
	 */
	private ProgressBar progressBar;
	private TextView percent, size, downloadUpdatingText;
	private UpdataInfo info;
	/**
	 * Set on the check's worker path from the JSON "url" field and read later by downLoadApk and
	 * startDownLoad.
	 */
	private String updateUrl;
	public static boolean isUpdataDialogShowLestOnce = false;

	/**
	 * Passed to the update dialog only when it is shown from an activity other than MainActivity.
	 */
	private boolean isOnlineUpdate = false;

	/**
	 * Server version string, used in the update dialog and in the downloaded APK's file name.
	 */
	public String newVersionNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "server" extra of the launching intent, or null if absent; used to build the
		// theme-config URL and the reconnect URL.
		server = getIntent().getStringExtra("server");
		//客户端连接状态监听
		RongIM.setConnectionStatusListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//连接状态监听只有一个：回到前台的页面重新注册，被挤下线的提示由用户看到的页面弹出
		RongIM.setConnectionStatusListener(this);
	}
	/**
	 * A missing view or one of the wrong type throws inside the try, so the title is left
	 * unchanged and only a stack trace is printed.
	 */
	public void setTitle(String title, int id) {
		try {
			TextView titleTv = (TextView) findViewById(id);
			titleTv.setText(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty title leaves the view's visibility as it was; the view is made visible only when
	 * there is text to show.
	 */
	public void setSecondTitle(String title, int id) {
		try {
			if (StringUtil.isNotEmpty(title)) {
				TextView titleTv = (TextView) findViewById(id);
				titleTv.setVisibility(View.VISIBLE);
				titleTv.setText(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向服务器发送更新检测
	 * 
	 * @param shoudloadDateAfterUpdate
	 *            在更新完毕后，是否加载服务器数据
	 */
	public void updateDataFromServer(final String cid, final boolean shoudloadDateAfterUpdate, final boolean updateApp) {
		// The Callable's String result goes to the first Callback and any exception it throws goes
		// to the second.
		EMobileTask.doAsync(this, null, null, new Callable<String>() {
			public String call() throws Exception {
			String mPackName = "";
			try {
				// The one-argument encode uses the platform default charset; if it fails, the
				// package parameter is sent empty.
				mPackName = URLEncoder.encode(getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (StringUtil.isEmpty(mPackName)) {
				mPackName = "";
			}
			// With no cid passed in, the device id comes from preferences under the
			// server-and-user key plus "_syscid", defaulting to "".
			String device_id = cid;
			try {
				if (StringUtil.isEmpty(cid)) {
					device_id = WeaverApplication.mPref.getString(ActivityUtil.getServerAndUserString() + "_syscid", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringBuffer updataUrlBuffer = new StringBuffer();
			updataUrlBuffer.append("https://update.example/clientupgrade.do");
			updataUrlBuffer.append("?");
			updataUrlBuffer.append("clientid=");
			updataUrlBuffer.append(ActivityUtil.getUpdateClientid(BaseActivity.this));
			updataUrlBuffer.append("&adpn=");
			updataUrlBuffer.append(mPackName);
				updataUrlBuffer.append("&serverVersion=7.0");
			updataUrlBuffer.append("&model=");
			updataUrlBuffer.append(URLEncoder.encode(Build.MODEL));
			updataUrlBuffer.append("&clientOSVersion=");
			updataUrlBuffer.append(URLEncoder.encode(Build.VERSION.SDK));
			updataUrlBuffer.append("&cid=");
			updataUrlBuffer.append(URLEncoder.encode(device_id));
			String updataUrl = updataUrlBuffer.toString();
			// 标准OA检查更新
			if (WeaverApplication.config != null && WeaverApplication.config.update_check_android) {
					Locale setLocale = LocalManageUtil.getSetLanguageLocale(WeaverApplication.application);
					String language = setLocale.getLanguage();
					String country = setLocale.getCountry();
					// 台湾地区传zh_TW，其余传语言代码
					String local = country.equalsIgnoreCase("TW") ? "zh_TW" : language;
				String host = WeaverApplication.application.getServerAddressNoEmp();
				updataUrlBuffer.setLength(0);
					updataUrlBuffer.append(host);
					updataUrlBuffer.append("/client/updateCheck");
					updataUrlBuffer.append("?");
					updataUrlBuffer.append("client_type=3");
					updataUrlBuffer.append("&lang_type=").append(local);
				updataUrl = updataUrlBuffer.toString();
			}
				JSONObject json = OkHttpHelper.getInstance(BaseActivity.this).getAndGetJson(updataUrl);
				String version = ActivityUtil.getDataFromJson(json, "version");
				String versionName = ActivityUtil.getVersionName(BaseActivity.this);
				// No update when updateApp is false, the version is empty or the literal "null",
				// or it equals the installed versionName. The comparison is an exact string match,
				// so "7.1.0" against an installed "7.0.5" takes the update branch, and so does
				// "7.0" against "7.0.0".
				if (!updateApp || !StringUtil.isNotEmpty(version) || "null".equals(version) || version.equals(versionName)) { // 无版本号或者版本号一致，无需更新
					if (shoudloadDateAfterUpdate) {
						String url = server + "/api/theme/client/get";
						url += "?client_type=3";
						WeaverUtil.cacheServerConfigData(BaseActivity.this, server, url);
					}
					// This text is what SettingActivity shows as a toast in the success callback.
					return LanguageUtil.getText(BaseActivity.this, "no_need_to_update");
				} else {
					// Set before message 100 is posted so the handler's dialog reads the new
					// version.
					newVersionNumber = version;
					ActivityUtil.downLoadHtml(BaseActivity.this, json);
					//服务器更新路径
					updateUrl = ActivityUtil.getDataFromJson(json, "url");
					if (StringUtil.isNotEmpty(updateUrl)) {
						// Message 100 carries the download URL to the handler, which shows the
						// update dialog from the looper it was created on.
						Message message = new Message();
						message.what = 100;
						message.obj = updateUrl;
						handler.sendMessage(message);

					}
					if (shoudloadDateAfterUpdate) {
						String url = server + "/api/theme/client/get";
						url += "?client_type=3";
						WeaverUtil.cacheServerConfigData(BaseActivity.this, server, url);
					}
					return null;
			}
			}
		}, new Callback<String>() {
			public void onCallback(String result) {
				try {
					// The result is handled by concrete subclass. Settings only toasts the result.
					// The main screen starts the calendar service, optionally checks for root,
					// then forces the pattern screen.
					if (BaseActivity.this instanceof SettingActivity) {
						ActivityUtil.DisplayToast(BaseActivity.this, result);
					} else if (BaseActivity.this instanceof MainActivity){
						CalUtil.getInstance().startCalService(BaseActivity.this);
						if (WeaverApplication.config != null && WeaverApplication.config.and_root_check) {
							Root root = new Root();
							if (root.isDeviceRooted()) {
								// 提醒设备已经被root
								android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BaseActivity.this);
								builder.setTitle(getResources().getString(R.string.prompt));
								builder.setMessage(getString(R.string.mobile_rooted));
								builder.setPositiveButton(getString(R.string.sure), null);
								builder.show();
								// The app logs out two seconds after the rooted-device warning is
								// shown, whatever the user presses.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										logOUt();
									}
								}, 2000);
							}
						}
						//进入应用
						SetPatternActivity.forceStartActivity(AppClose.getInstance().getCurrActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception result) {
				try {
					// A failed check still lets the main screen start the service and enter the
					// app, but the root check is skipped on this path.
					if (BaseActivity.this instanceof MainActivity) {
						CalUtil.getInstance().startCalService(BaseActivity.this);
						//进入应用
						SetPatternActivity.forceStartActivity(AppClose.getInstance().getCurrActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/*
	 * 处理更新提示、下载失败和被其他设备踢下线的消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 100 shows the update dialog, 3 toasts a download failure, and 22222 handles being
			// kicked offline by another client.
			switch (msg.what) {
			case 100:
				try {
					if (msg.what == 100) {
						String updateStr = msg.obj == null ? "" : msg.obj.toString();
						// MainActivity shows the dialog on every message. Other screens show it
						// only while isFirstClick is false and then set it, which suppresses
						// repeats until firstClick() clears it.
						if(BaseActivity.this instanceof MainActivity){
							UpdateDialogFragment.show(BaseActivity.this, true, newVersionNumber, updateStr);
						}else{
							if(!isFirstClick){
								isFirstClick = true;
								UpdateDialogFragment.show(BaseActivity.this, true, newVersionNumber, isOnlineUpdate, updateStr);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				DisplayToast(getResources().getString(R.string.download_fail));
				break;
			case 22222:
				try {
					// No dialog is shown for a finishing or destroyed activity; isDestroyed needs
					// API 17. An exception in these checks falls through to showing it.
					if(    isFinishing()){
						return ;
					}
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
						if(	isDestroyed() ){
							return ;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// After a 500 ms delay the current activity is checked again, and the dialog is
				// skipped on the login screen or when this instance is a ServerActivity.
				new Handler().postDelayed(new Runnable() {
					@Override 
					public void run() {
						try {
							Activity currActivity = AppClose.getInstance().getCurrActivity();
							if (currActivity instanceof LoginActivity || BaseActivity.this instanceof ServerActivity) {
								return;
							}
							// Not cancelable, so the user has to pick relogin or cancel.
							final AlertDialog mAlertDialog = new AlertDialog(BaseActivity.this).builder();
							mAlertDialog.setCancelable(false);
							mAlertDialog.setTitle(LanguageUtil.getText(BaseActivity.this, "prompt"));
							mAlertDialog.setMsg(LanguageUtil.getText(BaseActivity.this, "account_log_out"));
							mAlertDialog.setNegativeButton(LanguageUtil.getText(BaseActivity.this, "relog"), new View.OnClickListener() {
								public void onClick(View v) {
									//重连：先请求reconnect接口，成功后用token重新连接
									EMobileTask.doAsync(BaseActivity.this, null, getString(R.string.wei_xin_connecting), new Callable<JSONObject>() {
										@Override
										public JSONObject call() throws Exception {
											String serverUrl;
											if (StringUtil.isEmpty(server)) {
												serverUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/reconnect";
											} else {
												serverUrl = server + "/api/reconnect";
											}
											JSONObject json = OkHttpHelper.getInstance(BaseActivity.this).getAndGetJson(serverUrl);
											return json;
										}
									}, new com.ecology.view.task.Callback<JSONObject>() {
										@Override
										public void onCallback(JSONObject json) {
											if(json != null){
												String errcode = ActivityUtil.getDataFromJson(json, "errcode");
												// Errcode "0" reconnects with the stored token. Any
												// other code posts DISCONNECTED to the event bus and
												// toasts errmsg with the code.
												if("0".equals(errcode)){
													try {
														LogUtils.showErrorLog("xmpp", "BaseActiviy()");
														RongIM.connect(RongIM.getToken(), new RongIMClient.ConnectCallback() {
															@Override
															public void onError(RongIMClient.ErrorCode errorCode) {
															}
															@Override
															public void onSuccess(String s) {
															}
															@Override
															public void onTokenIncorrect() {
															}
														});
													} catch (Exception e) {
														e.printStackTrace();
													}
												}else{
													RongContext.getInstance().getEventBus().post(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
													String errmsg = ActivityUtil.getDataFromJson(json, "errmsg");
													String msg = "reconnect 接口获取失败:" + errmsg + ":" + errcode;
													ActivityUtil.DisplayToast(BaseActivity.this,msg);
												}
											}else{
												// A null response and a thrown exception both end in
												// the same failure toast.
												DisplayToast("重连失败");
											}
										}
									}, new com.ecology.view.task.Callback<Exception>() {
										@Override
										public void onCallback(Exception e) {
											DisplayToast("重连失败");
										}
									}, true, true);

								}									});
							mAlertDialog.setPositiveButton(LanguageUtil.getText(BaseActivity.this, "cancel"), new View.OnClickListener() {

								public void onClick(View v) {
									try {
										// Cancel posts the kicked-offline status to the event bus
										// so its subscribers can react.
										RongContext.getInstance().getEventBus().post(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							mAlertDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}, 500);				
				break;
			}
		}
	};

	private static  boolean isOtherLoginShow=false;
	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus kicked_offline_by_other_client) {

		try {
			Activity currActivity = AppClose.getInstance().getCurrActivity();
			if (currActivity instanceof LoginActivity) {
				return;
			}
			if (kicked_offline_by_other_client == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
				handler.sendEmptyMessage(22222);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 自动更新确认按钮
	 */
	@Override
	public void downLoadFun() {
				// The confirm button always downloads with the progress dialog visible.
				downLoadApk(true);
		 
	}

	/**
	 * Guard for the update dialog on screens other than MainActivity: true after one dialog is
	 * shown, false again after firstClick().
	 */
	private boolean isFirstClick;
	{
		isFirstClick = false;
	}
	/*
	 * 点击修改
	 */
	@Override
	public void firstClick() {
				// Clearing the guard lets the next message 100 show the update dialog again.
				isFirstClick = false;
		}

	/**
	 * 下载
	 */
	private void downLoadApk(boolean isShowLoadingDialog) {
		//当下载地址中包含loadUseWeb=1时，表示用系统浏览器打开下载页面
		if(StringUtil.isNotEmpty(updateUrl) && updateUrl.contains("loadUseWeb=1")){
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e){
				e.printStackTrace();
			    ActivityUtil.DisplayToast(this,"调用系统浏览器打开失败");
			}
		}else{
			// The isLoadingAPK preference is true from here until startDownLoad clears it, after
			// downL returns or on an exception.
			WeaverApplication.mPref.edit().putBoolean("isLoadingAPK", true).apply();
			if(dialog == null){
				dialog = new Dialog(this, R.style.AlertDialogStyle);
			}
			//屏蔽截屏
			if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
			View downLoadView = View.inflate(this, R.layout.down_load_layout, null);
			progressBar = (ProgressBar) downLoadView.findViewById(R.id.progressBar);
			percent = (TextView) downLoadView.findViewById(R.id.percenter);
			size = (TextView) downLoadView.findViewById(R.id.size);
			downloadUpdatingText = (TextView) downLoadView.findViewById(R.id.text);
			downloadUpdatingText.setText(LanguageUtil.getText(this, "download_updating"));
			// The progress views are bound before the download thread starts, so its progress
			// callbacks find them set.
			startDownLoad(isShowLoadingDialog);
			if(isShowLoadingDialog){
				dialog.setContentView(downLoadView);
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}

	/**
	 * 检查拒绝的权限中包含那些权限，拼接提示语
	 *
	 * @param permission
	 * @return
	 */
	private String checkPermissionTip(String permission) {
		// Permissions are matched with equalsIgnoreCase; any permission not listed gets this
		// generic tip.
		String tip = "Sample APP 没有相关权限";
		if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
			tip = "Sample APP 没有录音权限";
		} else if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
			tip = "Sample APP 没有相机权限";
		} else if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			tip = "Sample APP 没有文件权限";
		} else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_CONTACTS) || permission.equalsIgnoreCase(Manifest.permission.READ_CONTACTS)) {
			tip = "Sample APP 没有通讯录权限";
		} else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			tip = "Sample APP 没有定位权限";
		} else if (permission.equalsIgnoreCase(Manifest.permission.READ_CALENDAR)) {
			tip = "Sample APP 没有日程权限";
		} else if (permission.equalsIgnoreCase(Manifest.permission.READ_CONTACTS)) {
			tip = "Sample APP 没有访问联系人权限";
		} else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
			tip = "Sample APP 没有访问设备信息权限";
		} else if (permission.equalsIgnoreCase(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
			tip = "Sample APP 没有拨打电话权限";
		}
		return tip;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// For request code 100, the first denied permission shows its tip and returns without
		// calling super. If all are granted, or for other codes, super handles the result.
		if (requestCode == 100) {
			for (int i = 0;i < grantResults.length;i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					ActivityUtil.DisplayShortToast(this,checkPermissionTip(permissions[i]));
					return;
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// 下载APK包
	public void startDownLoad(final boolean isShowLoadingDialog) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The file name is built from the server address with "client.do" removed,
					// filtered by the helper, and "https" then "http" stripped. If the helper
					// returns "httpsoa1" and the version is "7.1", the file is Emobile_oa1_7.1.apk
					// in external storage.
					String serverAdd = WeaverApplication.application.getServerAdd().replace("client.do", "");
					String filterStr = ActivityUtil.getEnglishOrNomberForString(serverAdd).replace("https", "").replace("http", "");
					String apkName = "Emobile_" + filterStr + "_" + newVersionNumber + ".apk";
					final File file = new File(Environment.getExternalStorageDirectory(), apkName);
					String url = updateUrl;
					OkHttpHelper.getInstance(BaseActivity.this).downL(url, file, new HttpDownLoadListener() {
						@Override
						public void success(Object object) {
							// The dialog is dismissed only if it was shown; the file is then
							// passed to installApk.
							if(isShowLoadingDialog){
								dialog.dismiss();
							}
							installApk(file);
						}

						@Override
						public void failed(final Exception e) {
							if(isShowLoadingDialog){
								dialog.dismiss();
							}
							// The error dialog is posted to the UI thread because this listener
							// may run elsewhere.
							runOnUiThread(new Thread() {
								@Override
								public void run() {
									ActivityUtil.sureDialog(BaseActivity.this, "提示", e.toString() + "\n" + e.getMessage());
								}
							});
						}

						@Override
						public void onDownLoading(final DownLoadBean downLoadBean) {
							BaseActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 更新进度条
									if (isShowLoadingDialog) {
										// Progress is cast to int for the bar while the percent
										// label shows the unrounded value.
										progressBar.setProgress((int) downLoadBean.getProgress());
										percent.setText(downLoadBean.getProgress() + "%");
										size.setText(downLoadBean.getTitle());
									}
								}
							});
						}
					});
					// Cleared once downL returns; the catch below clears it too, so an exception
					// cannot leave it set.
					WeaverApplication.mPref.edit().putBoolean("isLoadingAPK", false).apply();
				} catch (Exception e) {
					WeaverApplication.mPref.edit().putBoolean("isLoadingAPK", false).apply();
					if(isShowLoadingDialog){
						// Message 3 makes the handler show the failure toast on its own thread.
						Message message = new Message();
						message.what = 3;
						handler.sendMessage(message);
					}
					e.printStackTrace();
					if(isShowLoadingDialog){
						dialog.dismiss();
					}
				}
			}
		}.start();
	}

	public void DisplayToast(String str) {
		Toast.makeText(BaseActivity.this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads versionName of this app's installed package; callers must handle the declared checked
	 * Exception.
	 */
	public String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名，0表示不附加额外标志
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
		//回调
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}

	@Override
	public void deleteDownloadedAPK() {
	}

	@Override
	public void autoDownloadAPKwhenWifi() {
	}

}
