/*
 * Pulls per-login server configuration from a getinit request, or from an init JSON passed in by
 * an H5 page, and spreads it over static state on WeaverApplication, Constants and RongContext.
 * That configuration covers system, HR, profile, pinned-conversation, do-not-disturb, feature
 * flags, message, watermark, search, task, theme and navigation data, and it is cached on disk
 * through ObjectToFile under fixed keys with version strings. Alongside sit static helpers for
 * login requests, opening person cards and system intents, JSON and query-string parsing, storage
 * paths, bitmap resizing, 3DES string encryption, permissions and unit conversions. The class
 * keeps almost no state of its own, so callers must set up WeaverApplication.config, its contacts
 * and the application object before cacheServerConfigData runs. That method makes blocking HTTP
 * calls and uses their results directly, so it belongs on a worker thread; its UI work is posted
 * to the main looper or the activity's UI thread.
 */
package weaver.fw.com.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.bean.WaterContent;
import com.zalmevel.platform.bean.Watermark;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.service.EService;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.CallDateManager;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.widget.provider.TextInputProvider;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.LoginActivity;
import weaver.fw.com.MainActivity;
import weaver.fw.com.PersonCardActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.WelcomeActivity;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.MineInfo;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.bean.SearchInfo;
import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.bean.TenantBean;
import weaver.fw.com.bean.Theme;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.task.TaskInfo;
import weaver.fw.com.task.TaskInfoManager;
import weaver.fw.com.task.UploadLocationRequest;
import weaver.fw.com.weaverlibrary.R;

public class WeaverUtil {
	public WeaverUtil() {
		
	}
	
	private static List<String> memberIdList;
	/**
	 * The map helpers further down read and write WeaverApplication.ryMap, not this field.
	 */
	public static Map<String, String> ryMap;
	public static int REQUEST_CODE_FILE = 3;
	/** 已加载h网页资源文件 */
	public static int HRRESOURE_LOADED = 5;

	public static boolean isServierVersionLagerThanFour(String naClientVersion) {
		return true;
	}

	public static String getBlogScpoeid() {
		return "";
	}

	public static boolean isAndroidSeven() {
		return false;
	}

	public static boolean isExsitsSchedule() {
		return false;
	}

	public static boolean loginToServer(Context context) {
		return true;
	}

	public static void showDialog(Context context, String title,
			String errorMsg) {
		
	}

	public static void asyCookies() {
	
	}

	public static void Login(Context context,final com.ecology.view.task.Callback<Boolean> loginCallBack,final com.ecology.view.task.Callback<Exception> loginExceptionCallBack) {
	
	   }

	public static void createGroup(Activity activity) {
	}

	public static String getUserName() {
		return null;
	}
	
	/**
	 * Used by the list form of sendImageMessage to move on to the next image; that caller handles
	 * success and error the same way.
	 */
	public abstract static class sendImageCallback{
		public abstract void onSuccess();
		public abstract void onError();
	}

	public static void openAnSchudual(Context baseContext,
			String personRecIds, Intent i) {
		
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity context such as the
	 * application; isFromApp=true is passed along for WelcomeActivity to read.
	 */
	public static void goToWelcomeActivity(Context act){
		Intent intent = new Intent(act,WelcomeActivity.class);
		intent.putExtra("isFromApp", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(intent);
	}
	
	/**
	 * Builds the fallback for a response with no usable watermark settings: errcode 0 and a
	 * watermark_setting that turns on only the chat-window and contact-view watermark. It has two
	 * 14-pt lines, the user name joined to the login id and a "${date} ${time}" placeholder, with
	 * spacing 5, density 2 and an empty version. The text is built by concatenation. If the name
	 * or login id contains a character that breaks JSON syntax, parsing throws and an empty object
	 * is returned, so callers find no errcode 0 and skip the watermark update.
	 */
	private static JSONObject getDefaultWaterJosn() {
		
		try {
			String defaultContent = WeaverApplication.config.contacts.userName+WeaverApplication.config.contacts.loginId;
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"errcode\":0,");
			sb.append("\"errmsg\":\"ok\",");
			sb.append("\"watermark_setting\":{");
			sb.append("\"enable_msg_prop\":0,");
			sb.append("\"enable_msg_list\":0,");
			sb.append("\"enable_webview_default\":0,");
			sb.append("\"enable_msg_window\":1,");
			sb.append("\"content_list\":[");
			sb.append("{\"font_size\":14,");
			sb.append("\"content_val\":");
			sb.append("\"");
			sb.append(defaultContent);
			sb.append("\"},");
			sb.append("{\"font_size\":14,");
			sb.append("\"content_val\":\"${date} ${time}\"");
			sb.append("}");
			sb.append("],");
			sb.append("\"enable_contact_home\":0,");
			sb.append("\"enable_contact_view\":1,");
			sb.append("\"spacing_val\":5,");
			sb.append("\"version\":\"\",");
			sb.append("\"enable_contact_list\":0,");
			sb.append("\"density_val\":2");
			sb.append("}}");
			// Reached only when the concatenated text parses; its errcode "0" lets the watermark
			// step in the caller rebuild from these defaults.
			return new JSONObject(sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject(); 
	}
	/**
	 * 缓存设置信息及主题信息
	 * @param context
	 * @param serverUrl
	 * @param loginUUID
	 */
	public static void cacheServerConfigData(final Context context,String serverUrl,String loginUUID){
		// waterJson carries the getinit response through the method. When the request or a config
		// step throws, or the response lacks usable watermark data, it is replaced by
		// getDefaultWaterJosn(), and the later search and task sections then read that default
		// object.
		JSONObject waterJson  = null;
		try {
			// The cached watermark is loaded first, so a failed request or an unchanged version
			// still leaves the previous settings in memory.
			WeaverApplication.config.watermarkData = (Watermark) ObjectToFile.readObject(context, "WaterMarkData", "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The cached watermark version is sent to the server and compared with the returned one
		// further down. A null from the cache becomes "", and an empty cached version forces the
		// watermark to be rebuilt.
		String version = "";
		try {
			version = (String) ObjectToFile.readObject(context, "Watermark_Version", "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (version == null) {
			version = "";
		}
		String topVersion =  "";
		try {
			// This is the pinned-conversation version this method saved on an earlier run; a null
			// is sent as an empty top_version.
			topVersion = (String) ObjectToFile.readObject(context, "top_version", "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			// One getinit call asks for HR, user, config, message and watermark sections with the
			// client's current versions; istheme=0 because the theme list is fetched by a separate
			// request later on.
			String getInitUrl = serverUrl + "/api/passport/getinit?ishrm=1&client_type=3&isuser=1&isconfig=1&ismsg=1&isremote=0&iswatermark=1&istheme=0&isextend=0&isjoin=0&watermark_version="+ version+"&top_version="+(topVersion == null ? "" : topVersion);
			// This is a blocking request. Any exception here skips every config section and lands
			// in the outer catch, which substitutes the default watermark JSON.
			waterJson  = OkHttpHelper.getInstance(context).getAndGetJson(getInitUrl);
			String errcode = ActivityUtil.getDataFromJson(waterJson, "errcode");
			if("0".equals(errcode)){
				// Pinned and do-not-disturb info are cleared before reparsing, so a response
				// without usable sections falls back to the disk copies below instead of keeping
				// stale in-memory values.
				WeaverApplication.top_info = null;
				WeaverApplication.undisturb_info = null;
				try {
					JSONObject sysJson = ActivityUtil.getJSONFromJson(waterJson, "sys_info");
					// sys_info is applied only when its own nested errcode is also "0".
					if ("0".equals(ActivityUtil.getDataFromJson(sysJson, "errcode"))) {
						WeaverApplication.config.sysid = ActivityUtil.getDataFromJson(sysJson, "sysid");
						WeaverApplication.config.sysurl = ActivityUtil.getDataFromJson(sysJson, "sysurl");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					JSONObject json = ActivityUtil.getJSONFromJson(waterJson, "hrm_info");
					JSONObject settingObject = ActivityUtil.getJSONFromJson(json, "hrm_setting");
					// HR switches default to on: only the exact string "0" turns one off. An
					// exception in this block is swallowed without logging and leaves the earlier
					// values in place.
					WeaverApplication.config.enable_mobile_contacts = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_mobile_contacts"));
					WeaverApplication.config.enable_my_group = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_my_group"));
					WeaverApplication.config.enable_my_attend = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_my_attend"));
					WeaverApplication.config.enable_org = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_org"));
					WeaverApplication.config.enable_my_dept = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_my_dept"));
					WeaverApplication.config.enable_my_sub = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_my_sub"));
					WeaverApplication.config.enable_comm_group = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_comm_group"));
					WeaverApplication.config.enable_comm_contacts = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_comm_contacts"));
				} catch (Exception e) {
				}
				try {
					JSONObject json = ActivityUtil.getJSONFromJson(waterJson, "mine_info");
					MineInfo mineInfo = new MineInfo();
					// Profile switches work the other way round: only the exact string "1" turns
					// one on.
					mineInfo.enable_update_password = "1".equals(ActivityUtil.getDataFromJson(json, "enable_update_password"));
					mineInfo.update_password_type = ActivityUtil.getDataFromJson(json, "update_password_type");
					mineInfo.update_password_setting = ActivityUtil.getDataFromJson(json, "update_password_setting");
					mineInfo.enable_multi_account = "1".equals(ActivityUtil.getDataFromJson(json, "enable_multi_account"));
					mineInfo.enable_update_baseinfo = "1".equals(ActivityUtil.getDataFromJson(json, "enable_update_baseinfo"));
					mineInfo.update_baseinfo_type = ActivityUtil.getDataFromJson(json, "update_baseinfo_type");
					mineInfo.version = ActivityUtil.getDataFromJson(json, "version");
					// A new MineInfo replaces the old one whole, so fields missing from the
					// response are not carried over.
					WeaverApplication.config.mineInfo = mineInfo;
				} catch (Exception e) {
					e.printStackTrace();
				 }
				try {
					JSONObject json = ActivityUtil.getJSONFromJson(waterJson, "user_info");
					// If any user_info lookup here throws, control jumps to this block's catch,
					// which also skips the pinned and do-not-disturb handling for this call.
					WeaverApplication.config.contacts.work_status_icon = ActivityUtil.getDataFromJson(json, "work_cond_icon");
					WeaverApplication.config.contacts.work_status_text = ActivityUtil.getDataFromJson(json, "work_cond_txt");
					WeaverApplication.config.contacts.gender = ActivityUtil.getDataFromJson(json, "gender");
					WeaverApplication.config.contacts.nickName = ActivityUtil.getDataFromJson(json, "base_nick_name");
					WeaverApplication.config.contacts.mobile = ActivityUtil.getDataFromJson(json, "mobile");
					WeaverApplication.config.contacts.avatar = ActivityUtil.getDataFromJson(json, "avatar");
					// The user name set here is what getDefaultWaterJosn prints if this call later
					// falls back to the default watermark.
					WeaverApplication.config.contacts.userName = ActivityUtil.getDataFromJson(json, "base_user_name");
					WeaverApplication.config.contacts.userId = ActivityUtil.getDataFromJson(json, "base_user_id");
					WeaverApplication.config.contacts.email = ActivityUtil.getDataFromJson(json, "email");
					WeaverApplication.config.contacts.birthday = ActivityUtil.getDataFromJson(json, "birthday");
					JSONObject topJson = ActivityUtil.getJSONFromJson(waterJson, "top_info");
					//如果已经存在置顶信息
					if(topJson!=null) {
						// The version and errcode belong to the top_info object itself, not to the
						// root response.
						String getTopVersion = ActivityUtil.getDataFromJson(topJson, "version");
						String topInfoErrcode = ActivityUtil.getDataFromJson(topJson, "errcode");
						//如存在置顶信息，且上面的errcode等于0
						if(StringUtil.isNotEmpty(topInfoErrcode) && topInfoErrcode.equals("0")){
							// Only a top_info whose own errcode is "0" is kept in memory. The disk
							// copy is replaced only when the server version is non-empty and
							// differs, ignoring case, from the cached one; an empty server version
							// leaves the cache alone.
							WeaverApplication.top_info = topJson;
							//获取缓存中的版本
							String localVersion = null;
							try {
								localVersion = (String) ObjectToFile.readObject(context, "top_version", "");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							//如果获取到的最新版本与缓存的版本不一样
							if(StringUtil.isNotEmpty(getTopVersion) && !getTopVersion.equalsIgnoreCase(localVersion)) {
								//清除老的置顶信息
									try {
										// The previously saved top_info text is compared with the
										// new one to find conversations that are no longer pinned.
										String localTopInfoStr = (String) ObjectToFile.readObject(context, "top_info", "");
										//如存在本地的置顶信息，更新时需要把已取消置顶的会话去掉置顶
										if(StringUtil.isNotEmpty(localTopInfoStr))
										{
												try {
													JSONObject localTopInfoJson = new JSONObject(localTopInfoStr);
													// Only the first tenant's toplist is compared on
													// each side.
													JSONArray localTopTenantList = localTopInfoJson.getJSONArray("tenantlist").getJSONObject(0).getJSONArray("toplist");
													JSONArray serviceTopTenantList = topJson.getJSONArray("tenantlist").getJSONObject(0).getJSONArray("toplist");
													if(localTopTenantList.length() != 0) {
														// Collects base_user_ids that are pinned locally but
														// missing from the server list. Example: local
														// [a,b,c] and server [b] gives [a,c], because each
														// local id is added and then removed again when a
														// server entry matches it.
														List<String> cancelTopBaseUserIds = new ArrayList<>();
														// When the server list is empty, every local entry
														// counts as cancelled.
														if(serviceTopTenantList.length() == 0) {
															for (int i = 0; i < localTopTenantList.length(); i++) {
																cancelTopBaseUserIds.add(MessageUtils.getDataFromJson(localTopTenantList.getJSONObject(i), "base_user_id"));
															}
														}else {
															for (int i = 0; i < localTopTenantList.length(); i++) {
																String basuserId = MessageUtils.getDataFromJson(localTopTenantList.getJSONObject(i), "base_user_id");
														 		cancelTopBaseUserIds.add(basuserId);
																for (int j = 0; j < serviceTopTenantList.length(); j++) {
																	if(MessageUtils.getDataFromJson(serviceTopTenantList.getJSONObject(j), "base_user_id").equals(basuserId)){
																		 cancelTopBaseUserIds.remove(basuserId);
																	}
																}
															}
														}
														// The pinned rows for the cancelled ids are deleted
														// through the message database manager; nothing is
														// called when the list is empty.
														if(!cancelTopBaseUserIds.isEmpty() ) {
											        		MessageDatabaseManager.getInstance().deleteTopInfoMessageData(cancelTopBaseUserIds);	
														}
												     }
										        } catch (Exception e) {
												e.printStackTrace();
											  }
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								//保存最新的置顶信息进入本地
								ObjectToFile.writeObject(context, topJson.toString(), "top_info", null);
								// The new top_info was written just above and its version is
								// written here. Both writes happen even if the cleanup threw,
								// because that exception is caught inside.
								ObjectToFile.writeObject(context, getTopVersion, "top_version", "");
								}
							// Posted for every valid top_info, whether or not the version changed.
							RongContext.getInstance().getEventBus().post(new Event.AddSpecialConversationsEvent());
							}
					    }
					//如果WeaverApplication内存中仍然不存在置顶信息
					if(WeaverApplication.top_info == null){
						try {
							WeaverApplication.top_info = new JSONObject((String) ObjectToFile.readObject(context, "top_info", null));
						} catch (Exception e) {
							e.printStackTrace();
						}
					 }
					//勿扰设置
					JSONObject undisturbJson = ActivityUtil.getJSONFromJson(waterJson, "undisturb_info");
					//如果已经存在勿扰信息
					if(undisturbJson != null)
					{
						// Do-not-disturb info follows the same rules as top_info: its own errcode
						// must be "0", and a non-empty version that differs from the cached one
						// triggers a rewrite of the disk copy.
						String getUndisturbVersion = ActivityUtil.getDataFromJson(undisturbJson, "version");
						String undisturbInfoErrcode = ActivityUtil.getDataFromJson(undisturbJson, "errcode");
						if(StringUtil.isNotEmpty(undisturbInfoErrcode) && undisturbInfoErrcode.equals("0")){
							WeaverApplication.undisturb_info = undisturbJson;
							//获取缓存中的版本
							String localVersion = null;
							try {
								localVersion = (String) ObjectToFile.readObject(context, "undisturb_version", "");
							} catch (Exception e) {
								e.printStackTrace();
							}
							//如果获取到的最新版本与缓存的版本不一样
							if(StringUtil.isNotEmpty(getUndisturbVersion) && !getUndisturbVersion.equalsIgnoreCase(localVersion)) {
								// The text and its version are saved as a pair under
								// undisturb_info and undisturb_version.
								ObjectToFile.writeObject(context, undisturbJson.toString(), "undisturb_info", null);
								ObjectToFile.writeObject(context, getUndisturbVersion, "undisturb_version", "");
							}
						}
						
					}
					if(WeaverApplication.undisturb_info == null){
						// Unlike the top_info fallback, this read has no try of its own. A throw
						// here reaches the enclosing catch, and since this is the block's last
						// step nothing else is skipped.
						WeaverApplication.undisturb_info = new JSONObject((String) ObjectToFile.readObject(context, "undisturb_info", null));
				     }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			// Config pass. An exception anywhere in it goes to the outer catch, which swaps
			// waterJson for the default watermark and so drops the server's watermark settings
			// too.
			if ("0".equals(errcode)) {
				JSONObject configJson = ActivityUtil.getJSONFromJson(waterJson, "config_info");
				// Config flags are written only when config and its contacts exist; the
				// configInfo, cid and msg_info steps after this block run either way.
				if(WeaverApplication.config != null && WeaverApplication.config.contacts != null) {
					// enable_redpacket is kept as raw text and passed on to the IM context as is.
					WeaverApplication.config.contacts.enable_redpacket = ActivityUtil.getDataFromJson(configJson, "enable_redpacket");
					RongContext.getInstance().setEnableRedpacket(WeaverApplication.config.contacts.enable_redpacket);
					WeaverApplication.config.and_force_update = "1".equals(ActivityUtil.getDataFromJson(configJson, "and_force_update"));
					WeaverApplication.config.forbid_virtual = "1".equals(ActivityUtil.getDataFromJson(configJson, "forbid_virtual"));
					WeaverApplication.config.face_pos_yaw = "1".equals(ActivityUtil.getDataFromJson(configJson, "face_pos_yaw"));
					WeaverApplication.config.and_pre_update = "1".equals(ActivityUtil.getDataFromJson(configJson, "and_pre_update"));
					WeaverApplication.config.app_url_preload = "1".equals(ActivityUtil.getDataFromJson(configJson, "app_url_preload"));
					// The call-button mode counts as open only for the value "2".
					WeaverApplication.config.app_call_btn_mode_open = ("2").equals(ActivityUtil.getDataFromJson(configJson, "app_call_btn_mode"));
					WeaverApplication.config.app_call_dial_disable = "1".equals(ActivityUtil.getDataFromJson(configJson, "app_call_dial_disable"));
					WeaverApplication.config.cid = ActivityUtil.getDataFromJson(configJson, "cid");
					WeaverApplication.config.video_count_limit = ActivityUtil.getIntegerDataFromJson(configJson, "video_count_limit");
					WeaverApplication.config.msg_file_allow_exts = ActivityUtil.getDataFromJson(configJson, "msg_file_allow_exts");
					WeaverApplication.config.and_no_screenshot = "1".equals(ActivityUtil.getDataFromJson(configJson, "and_no_screenshot"));
					WeaverApplication.config.can_open_scheme = "1".equals(ActivityUtil.getDataFromJson(configJson, "can_open_scheme"));
					WeaverApplication.config.app_gesture_default = "1".equals(ActivityUtil.getDataFromJson(configJson, "app_gesture_default"));
					// These three use optString with explicit defaults: a missing app_webview_more
					// means on, while missing preview and download-block flags mean off.
					RongContext.getInstance().setApp_webview_more("1".equals(configJson.optString("app_webview_more","1")));
					RongContext.getInstance().setApp_preview_more("1".equals(configJson.optString("app_preview_more","0")));
					RongContext.getInstance().setForbid_download_preview("1".equals(configJson.optString("forbid_download_preview","0")));
					WeaverApplication.config.and_safe_tips = "1".equals(ActivityUtil.getDataFromJson(configJson, "and_safe_tips"));
					WeaverApplication.config.openWShare = ActivityUtil.getDataFromJson(configJson, "openWShare");
					WeaverApplication.config.zjjt_mine_item_url = ActivityUtil.getDataFromJson(configJson, "zjjt_mine_item_url");
					WeaverApplication.config.zjjt_contact_item_url = ActivityUtil.getDataFromJson(configJson, "zjjt_contact_item_url");
					WeaverApplication.config.zjjt_mine_item_sysid = ActivityUtil.getDataFromJson(configJson, "zjjt_mine_item_sysid");
					WeaverApplication.config.android_hide_external_open = "1".equals(ActivityUtil.getDataFromJson(configJson, "android_hide_external_open"));
					//隐藏外部打开时，默认使用内部打开
					if (WeaverApplication.config.android_hide_external_open) {
						// Hiding external open forces inner open on, so the two options cannot
						// both end up off.
						WeaverApplication.config.android_default_inner_open = true;
					} else {
						WeaverApplication.config.android_default_inner_open = "1".equals(ActivityUtil.getDataFromJson(configJson, "android_default_inner_open"));
					}

					WeaverApplication.config.msg_no_copy = "1".equals(ActivityUtil.getDataFromJson(configJson, "msg_no_copy"));
					
					WeaverApplication.config.app_zjjt_homepage = ActivityUtil.getDataFromJson(configJson, "app_zjjt_homepage");
					WeaverApplication.config.app_zjjt_domain = ActivityUtil.getDataFromJson(configJson, "app_zjjt_domain");
					WeaverApplication.config.app_zjjt_forumpage = ActivityUtil.getDataFromJson(configJson, "app_zjjt_forumpage");
					
					// update_check_android comes from the separate client_info section of the same
					// response.
					JSONObject jclient_info = ActivityUtil.getJSONFromJson(waterJson, "client_info");
					WeaverApplication.config.update_check_android = "1".equals(ActivityUtil.getDataFromJson(jclient_info, "update_check_android"));
					// Voice mode defaults to off when the key is missing.
					Constants.msgVoiceFileMode = "1".equals(configJson.optString("msg_audio_mode", "0"));
					
					// Thumbnail mode is true only for the exact value "1"; "0", a missing key or
					// any other text gives the false default (see getConfigDefaultMethod).
					boolean defaultVale = getConfigDefaultMethod(false, configJson,
							"msg_thumbnail_mode");

					Constants.msg_thumbnail_mode = defaultVale;
				
					// The whole config object is persisted, so these flags survive a restart until
					// the next getinit.
					ObjectToFile.writeObject(context, WeaverApplication.config, "config", null);
				}
				// These two flags use "true"/"false" text rather than "1"/"0": enable_msg stays on
				// unless it is exactly "false", and enable_video is on only for exactly "true".
				WeaverApplication.application.configInfo.enable_msg = !"false".equals(ActivityUtil.getDataFromJson(configJson, "enable_msg"));
				WeaverApplication.application.configInfo.enable_video = "true".equals(ActivityUtil.getDataFromJson(configJson, "enable_video"));
				RongContext.getInstance().setEnableVideo(ActivityUtil.getDataFromJson(configJson, "enable_video"));
				// configInfo is persisted separately from config. Right after, cid is also stored
				// in SharedPreferences under a key prefixed by
				// ActivityUtil.getServerAndUserString(), which scopes it to the current server and
				// user.
				ObjectToFile.writeObject(context, WeaverApplication.application.configInfo, "configInfoData", "");
				//缓存cid
				WeaverApplication.mPref.edit().putString(ActivityUtil.getServerAndUserString()+"_syscid", ActivityUtil.getDataFromJson(configJson, "cid")).commit();
				boolean isConfigCacheMsgInfo = "1".equals("1");
				if (isConfigCacheMsgInfo) {
				//设置信息界面数据
				JSONObject msgJson = ActivityUtil.getJSONFromJson(waterJson, "msg_info");
				// msg_info is applied only when its own errcode is "0".
				String msgErrcode = ActivityUtil.getDataFromJson(msgJson, "errcode");
					if ("0".equals(msgErrcode)) {
						// Photo, file and file-receive permissions use getConfigPhotoAndFile with
						// a default of true, so a missing key allows them, while 0 or any number
						// other than 1 or 2 disables them.
						RongContext.getInstance().setChatPhoto(getConfigPhotoAndFile(true, msgJson, "chat_photo"));
						RongContext.getInstance().setChatFile(getConfigPhotoAndFile(true, msgJson, "chat_file"));
						RongContext.getInstance().setChatFileReceive(getConfigPhotoAndFile(true, msgJson, "chat_file_receive"));
						// A missing or unreadable read_state_limit is passed to the IM context as
						// -1.
						try {
							if (msgJson.has("read_state_limit")) {
								int readStateLimit = msgJson.optInt("read_state_limit");
								RongContext.getInstance().setReadStateLimit(readStateLimit);
							} else {
								RongContext.getInstance().setReadStateLimit(-1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							RongContext.getInstance().setReadStateLimit(-1);
						}
						// File preview is off unless "1"; the list of preview types defaults to
						// "".
						RongContext.getInstance().setFile_preview("1".equals(msgJson.optString("file_preview", "0")));
						RongContext.getInstance().setFile_preview_types(msgJson.optString("file_preview_types", ""));
						// The raw msg_info text is cached so it can be read back without a
						// request.
						ObjectToFile.writeObject(context, msgJson.toString(), "msgInfoData", "");
					}
				}
			}
			// A response without watermark_setting, or with a non-zero errcode, is replaced by the
			// default watermark JSON. That default has no search_info, so the cached search flag
			// is restored below, and no task_info, so the task branch stops EService.
			if(!waterJson.has("watermark_setting") || !"0".equals(ActivityUtil.getDataFromJson(waterJson, "errcode"))){
				waterJson = getDefaultWaterJosn();
			}
		} catch (Exception ex) {
			// Any exception from the request or the config pass also ends up with the default
			// watermark.
			waterJson = getDefaultWaterJosn();
		}	
		try {
			// errcode is read again because waterJson may now be the default object, whose errcode
			// is "0".
			String errcode = ActivityUtil.getDataFromJson(waterJson, "errcode");
			//如果返回状态码为0则请求成功
			if ("0".equals(errcode)) {
				//更新version
				//更新水印数据
				JSONObject configJson = ActivityUtil.getJSONFromJson(waterJson, "watermark_setting");
				// Version from watermark_setting; the default object carries an empty version.
				String getVersion = ActivityUtil.getDataFromJson(configJson, "version");
				// The watermark is rebuilt when no version is cached, when the versions differ, or
				// when nothing is in memory. Example: cached "3" and server "3" with a loaded
				// object changes nothing; server "4" rebuilds and saves "4"; the default object's
				// "" against a cached "3" rebuilds from the defaults.
				if((StringUtil.isEmpty(getVersion) &&  StringUtil.isEmpty(version)) 
					|| StringUtil.isEmpty(version) || !getVersion.equals(version) || WeaverApplication.config.watermarkData==null){
					Watermark waterMarkData = new Watermark();
					waterMarkData.enable_msg_list =  "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_msg_list"));
					waterMarkData.enable_msg_window =  "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_msg_window"));
					waterMarkData.enable_msg_prop =  "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_msg_prop"));
					waterMarkData.enable_contact_home =  "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_contact_home"));
					waterMarkData.enable_contact_list =  "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_contact_list"));
					waterMarkData.enable_contact_view =  "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_contact_view"));
					waterMarkData.enable_webview_default =  "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_webview_default"));
					// spacing_val falls back to 50 and density_val to 1 when the text is missing
					// or not a number (NumberUtils.toInt).
					waterMarkData.spacing_val= NumberUtils.toInt(ActivityUtil.getDataFromJson(configJson, "spacing_val"),50); 
					waterMarkData.density_val=NumberUtils.toInt(ActivityUtil.getDataFromJson(configJson, "density_val"),1);
					waterMarkData.enable_image_preview =  "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_image_preview"));
					//默认45,不能小于30
					waterMarkData.spacing_h_val= NumberUtils.toInt(ActivityUtil.getDataFromJson(configJson, "spacing_h_val"),45);
					// The horizontal spacing defaults to 45 when missing or not a number and is
					// raised to 30 when smaller, so 20 becomes 30.
					if(waterMarkData.spacing_h_val <30) {
						waterMarkData.spacing_h_val = 30;
					}
					//默认36,最小为30
					waterMarkData.spacing_v_val= NumberUtils.toInt(ActivityUtil.getDataFromJson(configJson, "spacing_v_val"),36);
					// The vertical spacing defaults to 36 and has the same lower bound of 30.
					if(waterMarkData.spacing_v_val <=30) {
						waterMarkData.spacing_v_val = 30;
					}
					waterMarkData.waterContentList.clear();
					// A missing content_list yields an empty array, so the watermark ends up with
					// no text lines.
					JSONArray tenantList = ActivityUtil.getArrDataFromJson(configJson, "content_list");
					for (int i = 0; i < tenantList.length(); i++) {
						JSONObject json = tenantList.getJSONObject(i);
						WaterContent waterContent = new WaterContent();
						waterContent.content_val = ActivityUtil.getDataFromJson(json, "content_val");
						// The font size is multiplied by 3 after defaulting to 10, so the default
						// object's 14 becomes 42 and a missing size gives 30.
						waterContent.font_size = NumberUtils.toInt(ActivityUtil.getDataFromJson(json, "font_size"),10)*3;
						waterMarkData.waterContentList.add(waterContent);
					}
					
					// The new object replaces the in-memory watermark before the object is saved
					// under WaterMarkData.
					WeaverApplication.config.watermarkData = waterMarkData;
					//重新保存watermarkData，version
					ObjectToFile.writeObject(context, waterMarkData, "WaterMarkData", "");
					// The version is saved after the object, so the next call compares against the
					// settings just stored.
					ObjectToFile.writeObject(context, getVersion, "Watermark_Version", "");
				}		
			}
			//获取搜索开关
			try {
				// Search switches are read only from an errcode-0 response.
				if("0".equals(errcode)){
					// getJSONObject throws when search_info is absent. The catch below then
					// restores only enable_search from the cached SearchInfo, and the other search
					// constants keep whatever they held.
					JSONObject search_info = waterJson.getJSONObject("search_info");
					if (search_info != null && search_info.length()>0) {
						
						// This class's own getDataFromJson is used here, which turns a literal
						// "null" into "".
						String enableSearchTemp = getDataFromJson(search_info, "enable_search");
						// Each Constants field is overwritten only when the server sent a
						// non-empty value, so omitted keys keep their earlier state.
						if (StringUtil.isNotEmpty(enableSearchTemp)) {
							Constants.enable_search = "1".equals(enableSearchTemp);
						}
						String input_search_type = getDataFromJson(search_info, "input_search_type");
						if (StringUtil.isNotEmpty(input_search_type)) {
							Constants.search_type = input_search_type;
							// Search type "2" also reads an agent id and a corp id for the search
							// page.
							if(Constants.search_type.equals("2")){
								Constants.input_search_agentid =  getDataFromJson(search_info, "input_search_agentid");
								Constants.input_search_corpid  =  getDataFromJson(search_info, "input_search_corpid");
							}
						}
						
						// The group and message detail search flags follow the same rule: only
						// non-empty values change them, and only "1" turns them on.
						String detail_search_group = getDataFromJson(search_info, "detail_search_group");
						if (StringUtil.isNotEmpty(detail_search_group)) {
							Constants.detail_search_group = "1".equals(detail_search_group);
						}
						String detail_search_msg = getDataFromJson(search_info, "detail_search_msg");
						if (StringUtil.isNotEmpty(detail_search_msg)) {
							Constants.detail_search_message = "1".equals(detail_search_msg);
						}
						String input_search_group = getDataFromJson(search_info, "input_search_group");
						if (StringUtil.isNotEmpty(input_search_group)) {
							Constants.search_group = "1".equals(input_search_group);
						}
						String input_search_contact = getDataFromJson(search_info, "input_search_contact");
						if (StringUtil.isNotEmpty(input_search_contact)) {
							Constants.search_contact = "1".equals(input_search_contact);
						}
						// The whole section is cached as a SearchInfo so the catch below can fall
						// back to it.
						SearchInfo search_info_class = new Gson().fromJson(search_info.toString(), SearchInfo.class);
						ObjectToFile.writeObject(context, search_info_class, "search_info", "");
					}
				}
			} catch (Exception e) {
				// Fallback for a missing or malformed search_info: the last cached value is used.
				e.printStackTrace();
				//异常时使用上次缓存的搜索设置
				try {
					// When nothing is cached, the dereference below throws and the inner catch
					// swallows it.
					SearchInfo search_info = (SearchInfo) ObjectToFile.readObject(context, "search_info", "");
					String enableSearchTemp = search_info.enable_search;
					if(StringUtil.isNotEmpty(enableSearchTemp)){
						Constants.enable_search = "1".equals(enableSearchTemp);	
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			try {
				// Task handling is skipped entirely when the caller is the login screen.
				if(!(context instanceof LoginActivity)){
					// A task_info present in an errcode-0 response sets up tasks; in every other
					// case the background service is stopped if it is running.
					if("0".equals(errcode) && waterJson.has("task_info")){
						final JSONObject task_info = waterJson.getJSONObject("task_info");
						if(task_info!=null && task_info.length()>0){
							LogUtils.showErrorLog("ryt",task_info.toString());
							// This method runs off the main thread, so TaskInfoManager setup and
							// the first location upload are posted to the main looper.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									// When the task config turns on location at login, an upload
									// runs right away in the same posted runnable.
									TaskInfoManager.getInstance().init(context,new Gson().fromJson(task_info.toString(), TaskInfo.class));
									try {
										if(TaskInfoManager.getInstance().isEnable_login()){
											new UploadLocationRequest(context).run();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							
						}
					}else{//关闭服务
						// The running service is found by its fully qualified class name as a
						// string.
						if(ServiceUtil.isServiceRunning(context, "com.zalmevel.platform.service.EService")){
							EService.stopEService();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//会话扩展（"+"面板里的扩展应用）随站点配置一起重新加载
		MessageUtils.loadConversationExtendList(context);

		// The theme section runs after the config and watermark work, whether or not getinit
		// succeeded.
		String theme_version = "";
		try {
			theme_version = (String) ObjectToFile.readObject(context, "theme_version", "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if (theme_version == null) {
				theme_version = "";
			}
			// The loginUUID parameter is used as the theme request URL itself; the cached theme
			// version is appended as its last query parameter.
			String getThemeURL = loginUUID + "&version="+theme_version;
			// Failures here are caught at the end of the theme section, and then the cached theme
			// data stays in use.
			JSONObject themeJSON = OkHttpHelper.getInstance(context).getAndGetJson(getThemeURL);
			String theme_errcode = ActivityUtil.getDataFromJson(themeJSON,
					"errcode");
			if ("0".equals(theme_errcode)) {
				String getVersion = ActivityUtil.getDataFromJson(themeJSON,
						"version");
				
				// When the server version equals the cached one, the cached tenant list and nav
				// list are kept and nothing below runs.
				if(!getVersion.equals(theme_version)){

					// Each tenant keeps its id, name and the list of themes it offers.
					JSONArray tenantList = ActivityUtil.getArrDataFromJson(
							themeJSON, "tenantlist");
					List<TenantBean> resultThemeList = new ArrayList<TenantBean>();
					// themeList is scratch space shared across tenants: its items are copied into
					// each tenant's own list and then cleared, so tenants do not share entries.
					List<Theme> themeList = new ArrayList<Theme>();
					for (int i = 0; i < tenantList.length(); i++) {
						JSONObject json = tenantList.getJSONObject(i);
						TenantBean tenantBean = new TenantBean();
						tenantBean.mThemeList = new ArrayList<>();
						tenantBean.tenantId = ActivityUtil.getDataFromJson(json,
								"tenant_id");
						tenantBean.tenantName = ActivityUtil.getDataFromJson(json,
								"tenant_name");
						JSONArray themes = ActivityUtil.getArrDataFromJson(json,
								"themelist");
						for (int j = 0; j < themes.length(); j++) {
							JSONObject theme = themes.getJSONObject(j);
							Theme theme2 = new Theme();
							theme2.themeId = ActivityUtil.getDataFromJson(theme,
									"theme_id");
							theme2.selected = "true"
									.equals(ActivityUtil.getDataFromJson(theme,
											"selected"));
							theme2.isDefault = ActivityUtil.getDataFromJson(theme,
									"isdefault");
							theme2.status = ActivityUtil
									.getDataFromJson(theme, "status");
							theme2.isSys = ActivityUtil.getDataFromJson(theme,
									"issys");
							theme2.clientType = ActivityUtil.getDataFromJson(theme,
									"client_type");
							theme2.corpid = ActivityUtil.getDataFromJson(theme,
									"corpid");
							theme2.themeName = ActivityUtil.getDataFromJson(theme,
									"theme_name");
							themeList.add(theme2);
						}
						tenantBean.mThemeList.addAll(themeList);
						resultThemeList.add(tenantBean);

						themeList.clear();
					}
					// The tenant and theme list is saved under ChangeThemeTenantList.
					ObjectToFile.writeObject(context, resultThemeList,
							"ChangeThemeTenantList", "");

					// 获取当前主题对象
					JSONObject currentThemeJSON = themeJSON.getJSONObject("theme");
					// 如果SharedPreferences中的主题ID为空，则保存
					if (StringUtil.isEmpty(com.zalmevel.platform.util.SPUtil.getInstance(context)
							.getCurrentThemeID())) {
						// Runs only when no current theme id is stored, so an existing stored id
						// is not overwritten here.
						String currentThemeId = ActivityUtil.getDataFromJson(
								currentThemeJSON, "theme_id");
						com.zalmevel.platform.util.SPUtil.getInstance(context).saveCurrentThemeID(
								currentThemeId);
					}

					// 底部textcolor default
					String nav_textcolor_default = ActivityUtil.getDataFromJson(
							currentThemeJSON, "nav_textcolor_default");
					// 底部textcolor selected
					String nav_textcolor_selected = ActivityUtil.getDataFromJson(
							currentThemeJSON, "nav_textcolor_selected");
					// 底部背景色
					String nav_bgcolor = ActivityUtil.getDataFromJson(
							currentThemeJSON, "nav_bgcolor");
					// 底部标签文本
					String other_tag = ActivityUtil.getDataFromJson(
							currentThemeJSON, "other_tag");
					
					// The nav list items become the bottom-bar Menu entries, all sharing the
					// theme's background color and tag text.
					JSONArray currentThemeNavList = ActivityUtil.getArrDataFromJson(
							currentThemeJSON, "navlist");

					// Icon URLs below are resolved against the server address in tempUrl.
					List<Menu> resultMenuList = new ArrayList<Menu>();
					String tempUrl = WeaverApplication.addressNoEmp(serverUrl);
					//底部是否显示标签。
					boolean isShowText = "1".equals(ActivityUtil.getDataFromJson(currentThemeJSON, "nav_showtext"));
					// Each nav item becomes one Menu in server order.
					for (int i = 0; i < currentThemeNavList.length(); i++) {
						JSONObject json = currentThemeNavList.getJSONObject(i);
						Menu menu = new Menu();
						//1 为显示，0为不显示。
						menu.shouldHideBottomText = !isShowText;
						menu.nav_bgcolor = nav_bgcolor;
						menu.other_tag =other_tag;
						// nav_func is stored in menu.id and nav_name in menu.nav_func. The id
						// decides which child list nav_btn_list fills: -1, -2, -3 and -4 fill the
						// group, contacts, bench and mine lists, and 1, 2 and 3 fill the app,
						// portal and custom-link lists.
						menu.id = ActivityUtil.getDataFromJson(json, "nav_func");
						menu.nav_id=ActivityUtil.getDataFromJson(json, "nav_id");
						menu.nav_func_set1=ActivityUtil.getDataFromJson(json, "nav_func_set1");
						menu.nav_func_set2=ActivityUtil.getDataFromJson(json, "nav_func_set2");
						menu.nav_func = ActivityUtil.getDataFromJson(json,"nav_name");
						// Items with id "1" carry an agent block holding agentid, corpid,
						// count_url and home_url.
						if("1".equals(menu.id)){//解析item数据
							JSONObject agent=ActivityUtil.getJSONFromJson(json, "agent");
							menu.agentid=ActivityUtil.getDataFromJson(agent, "agentid");
							menu.corpid=ActivityUtil.getDataFromJson(agent, "corpid");
							menu.count_url=ActivityUtil.getDataFromJson(agent, "count_url");
							// When islocal is "1", the whole agent JSON is kept as offlineAppData.
							String islocal=ActivityUtil.getDataFromJson(agent,"islocal");
							if(StringUtil.isNotEmpty(islocal) && islocal.equals("1")){
								menu.offlineAppData  =agent.toString();
							}
							menu.home_url=ActivityUtil.getDataFromJson(agent, "home_url");
						}
						menu.defaultItem=ActivityUtil.getDataFromJson(json, "isdefault");
						menu.top_title=ActivityUtil.getDataFromJson(json, "top_title");
						menu.icon_more=FuncUtil.initShowIconUrl(ActivityUtil.getDataFromJson(json, "icon_more"),tempUrl);
						String top_bgcolor=ActivityUtil.getDataFromJson(json, "top_bgcolor");
						// An empty top_bgcolor becomes #043e72, and an unparsable one falls back
						// to #55b1f9 in the catch.
						try{
							if(StringUtil.isEmpty(top_bgcolor)){
								top_bgcolor="#043e72";
							}
							menu.top_bgcolor=Color.parseColor(top_bgcolor);
						}catch (Exception e) {
							e.printStackTrace();
							//模板给出的色值不对时，使用默认的色值
							menu.top_bgcolor=Color.parseColor("#55b1f9");
						}
						// Text and button colors are stored as strings and default to "#ffffff";
						// they are not parsed here.
						menu.top_txtcolor=ActivityUtil.getDataFromJson(json, "top_txtcolor");
				
						if(StringUtil.isEmpty(menu.top_txtcolor)){
							menu.top_txtcolor="#ffffff";
						}
						menu.nav_btn_color=ActivityUtil.getDataFromJson(json, "nav_btn_color");
						if(StringUtil.isEmpty(menu.nav_btn_color) ){
							menu.nav_btn_color="#ffffff";
						}
						
						// The default nav text color is parsed only when present, so an empty
						// value leaves Menu's own default; only an unparsable value takes the
						// resource color from the catch.
						try{
							if (StringUtil.isNotEmpty(nav_textcolor_default)) {
								menu.nav_textcolor_default = (Color
										.parseColor(nav_textcolor_default));
							}
						}catch (Exception e) {
							e.printStackTrace();
							//模板给出的色值不对时，使用默认的色值
							menu.nav_textcolor_default = context.getResources().getColor(R.color.work_center_bottom_textcolor);
						}
						// The selected-state text color follows the same rules, with the blue
						// resource as the fallback.
						try{
							if (StringUtil.isNotEmpty(nav_textcolor_selected)) {
								menu.nav_textcolor_selected = (Color
										.parseColor(nav_textcolor_selected));
							}
						}catch (Exception e) {
							e.printStackTrace();
							//模板给出的色值不对时，使用默认的色值
							menu.nav_textcolor_selected = context.getResources().getColor(R.color.blue);
						}
						
						// Empty icon URLs are replaced with the string "1".
						menu.icon_selected = FuncUtil.initShowIconUrl(ActivityUtil.getDataFromJson(json, "icon_selected"),tempUrl);
						if(StringUtil.isEmpty(menu.icon_selected)){
							menu.icon_selected = "1";
						}
						menu.icon_default = FuncUtil.initShowIconUrl(ActivityUtil.getDataFromJson(json, "icon_default"),tempUrl);
						if(StringUtil.isEmpty(menu.icon_default)){
							menu.icon_default="1";
						}
						  //解析item分组的操作
		                if("-1".equals(menu.id)){
		                	// Each group-type branch runs the same loop and creates its target
		                	// list lazily, so a menu with an empty nav_btn_list keeps that list
		                	// null rather than empty.
		                	JSONArray  childs=ActivityUtil.getArrDataFromJson(json, "nav_btn_list");
		                	for(int j=0;j<childs.length();j++){
		                		// The list is created only when the first child is found.
		                		if(menu.childMenu==null){
			            			menu.childMenu=new ArrayList<>();
			            			}
		                		// A malformed child throws JSONException, which aborts the rest of
		                		// the theme section.
		                		HashMap<String, String> childMap = getMenuChildDataHashMap(tempUrl, childs ,j);
			            			menu.childMenu.add(childMap);
		                		}
		                	}else if("-2".equals(menu.id)){
		                		JSONArray  childs=ActivityUtil.getArrDataFromJson(json, "nav_btn_list");
			                	for(int j=0;j<childs.length();j++){
			                		if(menu.childContactsMenu==null){
				            			menu.childContactsMenu=new ArrayList<>();
				            			}
			                		HashMap<String, String> childMap = getMenuChildDataHashMap(tempUrl, childs ,j);
				            			menu.childContactsMenu.add(childMap);
			                		}
		                	}else if("-3".equals(menu.id)){
		                		JSONArray  childs=ActivityUtil.getArrDataFromJson(json, "nav_btn_list");
			                	for(int j=0;j<childs.length();j++){
			                		if(menu.childBenchMenu==null){
				            			menu.childBenchMenu=new ArrayList<>();
				            			}
			                		HashMap<String, String> childMap = getMenuChildDataHashMap(tempUrl, childs ,j);
				            			menu.childBenchMenu.add(childMap);
			                		}
		                	}else if("-4".equals(menu.id)){
		                		JSONArray  childs=ActivityUtil.getArrDataFromJson(json, "nav_btn_list");
			                	for(int j=0;j<childs.length();j++){
			                		if(menu.childMineMenu==null){
				            			menu.childMineMenu=new ArrayList<>();
				            			}
			                		HashMap<String, String> childMap = getMenuChildDataHashMap(tempUrl, childs ,j);
				            			menu.childMineMenu.add(childMap);
			                		}
		                	}else if("1".equals(menu.id)){
		                		JSONArray  childs=ActivityUtil.getArrDataFromJson(json, "nav_btn_list");
			                	for(int j=0;j<childs.length();j++){
			                		if(menu.childAppMenu==null){
				            			menu.childAppMenu=new ArrayList<>();
				            			}
			                		HashMap<String, String> childMap = getMenuChildDataHashMap(tempUrl, childs ,j);
				            			menu.childAppMenu.add(childMap);
			                		}
		                	}else if("2".equals(menu.id)){
		                		JSONArray  childs=ActivityUtil.getArrDataFromJson(json, "nav_btn_list");
			                	for(int j=0;j<childs.length();j++){
			                		if(menu.childportalMenu==null){
				            			menu.childportalMenu=new ArrayList<>();
				            			}
			                		HashMap<String, String> childMap = getMenuChildDataHashMap(tempUrl, childs ,j);
				            			menu.childportalMenu.add(childMap);
			                		}
		                	}else if("3".equals(menu.id)){
		                		JSONArray  childs=ActivityUtil.getArrDataFromJson(json, "nav_btn_list");
			                	for(int j=0;j<childs.length();j++){
			                		if(menu.childCustomLinkMenu==null){
				            			menu.childCustomLinkMenu=new ArrayList<>();
				            			}
			                		HashMap<String, String> childMap = getMenuChildDataHashMap(tempUrl, childs ,j);
				            			menu.childCustomLinkMenu.add(childMap);
			                		}
		                	}
		                	
						// Items with other ids are added without any child list.
						resultMenuList.add(menu);
					}
					// The nav list is saved first and the theme version just after it, so a
					// failure while building the menus leaves the old version in place and the
					// next call fetches the theme again.
					ObjectToFile.writeObject(context, resultMenuList, "navlist", "");
					// 将版本号保存
					ObjectToFile
							.writeObject(context, getVersion, "theme_version", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//获取系统配置信息
		try {
			// The settings request runs only for MainActivity; getSettingFromServer returns at
			// once for any other context.
			getSettingFromServer(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The phone list is loaded only when called from MainActivity.
		if (context instanceof MainActivity) {
			// The auth code is passed as a query parameter to the ecology server's phone-list API.
			final String url=ActivityUtil.getEcologyServerUrl()+"/api/hrm/phoneList/getPhoneList?em_auth_code="+ActivityUtil.getAuthCode(context);
			CallDateManager.getManger().loadData(context,url, true);
		}
	}
	
	/**
	 * Reads key as text: "1" gives true and "0" gives false, while a missing key, a read error or
	 * any other value gives isDefault. For example "true" with a default of false returns false.
	 */
	private static boolean getConfigDefaultMethod(boolean isDefault, JSONObject json, String key) {
		String value = null;
		try {
			if(!json.has(key)){
			  return isDefault;
			}
			value = json.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
			return isDefault;
		}
		try {
			if ("0".equals(value)) {
				return false;
			} else if ("1".equals(value)) {

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return isDefault;

		}
		return isDefault;
	}
	/**
	 * Reads key as an integer: 1 or 2 gives true, and any other number gives false. A missing key
	 * or a non-integer value gives isDefault, so 0 returns false even when isDefault is true.
	 */
	public static boolean getConfigPhotoAndFile(boolean isDefault, JSONObject json, String key) {
		int value = 0;
		try {
			if(!json.has(key)){
			  return isDefault;
			}
			value = json.getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
			return isDefault;
		}
		//1 从相册读取,2 从相册和相机读取
		if (value == 1||value==2) {
			return true;
		}
		return false;
	}
	
	/**
	 * Works only for a MainActivity context and returns at once otherwise. On errcode 0 it
	 * replaces WeaverApplication.settingInfo, which the password Login reads for enable_encrypt,
	 * caches it per server address, and starts the welcome-picture download on the UI thread. On
	 * any other errcode the old settingInfo stays.
	 */
	private static void getSettingFromServer(final Context context) throws Exception {
		//非主界面时不需要此步骤
		if(!(context instanceof MainActivity)){
			return ;
		}
		// The setting comes from the application's server address with client type 3.
		String url=WeaverApplication.application.getServerAddress()+"/passport/getsetting?em_client_type=3";
		JSONObject json = OkHttpHelper.getInstance(context).getAndGetJson(url);
			String errcode = ActivityUtil.getDataFromJson(json, "errcode");
		if ("0".equals(errcode)) {
			WeaverApplication.settingInfo = new Gson().fromJson(json.toString(), SettingInfo.class);
			// The cache is keyed by server address, so each server keeps its own copy.
			SettingInfoUtil.writeObject(WeaverApplication.settingInfo,WeaverApplication.application.getServerAddress(),"SettingInfo");
				((MainActivity)context).runOnUiThread(new Runnable(){
								@Override
								public void run() {
									//获取启动图片资源
									PictureUrlUtil.downloadWelPicture(context);
								}
					
				});
			}
	
		}
	
	/**
	 * Flattens nav_btn_list[index] into a string map holding btn_id, btn_name, icon_default
	 * resolved against tempUrl, btn_func and the two func_set values. Throws JSONException when
	 * the entry is not an object, which aborts the caller's whole theme parse.
	 */
	@NonNull
	private static HashMap<String, String> getMenuChildDataHashMap(String tempUrl,JSONArray child, int index) throws JSONException {
		HashMap<String, String> childMap = new HashMap<String,String>();
		JSONObject btnItem = child.getJSONObject(index);
		childMap.put("btn_id", ActivityUtil.getDataFromJson(btnItem, "btn_id"));
		childMap.put("btn_name", ActivityUtil.getDataFromJson(btnItem, "btn_name"));
		childMap.put("icon_default", FuncUtil.initShowIconUrl(ActivityUtil.getDataFromJson(btnItem, "icon_default"),tempUrl));
		//判断btn_func,如果为1则说明有单点的数据
		String btnFun=ActivityUtil.getDataFromJson(btnItem, "btn_func");
		childMap.put("btn_func", btnFun);
		// agentid and corpid are added only when btn_func is "1"; other buttons have no such keys
		// in the map.
		if("1".equals(btnFun)){
			JSONObject agent=ActivityUtil.getJSONFromJson(btnItem, "agent");
			childMap.put("agentid", ActivityUtil.getDataFromJson(agent, "agentid"));
			childMap.put("corpid", ActivityUtil.getDataFromJson(agent, "corpid"));
		}
		childMap.put("btn_func_set1", ActivityUtil.getDataFromJson(btnItem, "btn_func_set1"));
        childMap.put("btn_func_set2", ActivityUtil.getDataFromJson(btnItem, "btn_func_set2"));
		return childMap;
	}

	
	
    /**
     * Returns "" when the package lookup fails.
     */
    public static String getVersionName(Context context){
     String version = "";
     try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      version = pi.versionName;
     } catch (Exception e) {
      e.printStackTrace();
     }
     return version;
    }
    
	/**
	 * SMS-code login. Sends the mobile number and code with fixed login_type 1 and client_type 3,
	 * plus the app version, device id, OS level and model; the model is sent as both clientModel
	 * and client_model.
	 */
	public static JSONObject LoginFromPhone(Context context, String serverUrl, String mobile, String sms_code) throws Exception {
		HashMap<String,Object> loginparams=new HashMap<String, Object>();
		loginparams.put("mobile",mobile);
		loginparams.put("sms_code", sms_code);
		loginparams.put("login_type", "1");
		loginparams.put("client_type", "3");
		loginparams.put("client_version", getVersionName(context));
		loginparams.put("device_id", getDeviceId(context));
		// The saved language tag wins over the current locale from getLanguage. Either way it is
		// sent as both lang_type and langType.
		String langType = SPUtil.getInstance(context).getCurrentLanguageTag();
		if (!TextUtils.isEmpty(langType)) {
			loginparams.put("lang_type", langType);
			loginparams.put("langType", langType);
		} else {
			loginparams.put("lang_type", getLanguage(context));
			loginparams.put("langType", getLanguage(context));
		}
		loginparams.put("osVersion", Build.VERSION.SDK_INT+"");
		loginparams.put("clientModel", Build.MODEL+"");
		loginparams.put("client_model", Build.MODEL+"");

		return OkHttpHelper.getInstance(context)
				.postJsonAndGetJson(serverUrl, loginparams);
	}

	/**
	 * Posts mobile, code and new password as they are; the server response JSON is returned
	 * unchanged.
	 */
	public static JSONObject resetPasswordFromPhone(Context context, String serverUrl, String password, String mobile, String sms_code) throws Exception {
		HashMap<String,Object> params=new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("sms_code", sms_code);
		params.put("password", password);
		return OkHttpHelper.getInstance(context).postJsonAndGetJson(serverUrl, params);
	}

	/**
	 * IM user ids may end in "|<ryudid>". That suffix is stripped so PersonCardActivity gets the
	 * bare id: "123|abc" with a stored ryudid of "abc" becomes "123".
	 */
	public static void openPersonCard(Activity activity, String server, String baseUserId, String tenantId) {
		String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
		Intent intent = new Intent(activity, PersonCardActivity.class);
		if (StringUtil.isNotEmpty(baseUserId) && baseUserId.contains("|" + ryudid)) {
			intent.putExtra("baseUserId", baseUserId.replace("|" + ryudid, ""));
		} else {
			intent.putExtra("baseUserId", baseUserId);
		}
		intent.putExtra("server", server);
		intent.putExtra("tenantId", tenantId);
		activity.startActivity(intent);
	}

	/**
	 * Same as openPersonCard but started for a result, so the caller gets requestCode back in
	 * onActivityResult.
	 */
	public static void openPersonCardWithCallBack(Activity activity, String server, String baseUserId, String tenantId, int requestCode) {
		String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
		Intent intent = new Intent(activity, PersonCardActivity.class);
		if (StringUtil.isNotEmpty(baseUserId) && baseUserId.contains("|" + ryudid)) {
			intent.putExtra("baseUserId", baseUserId.replace("|" + ryudid, ""));
		} else {
			intent.putExtra("baseUserId", baseUserId);
		}
		intent.putExtra("server", server);
		intent.putExtra("tenantId", tenantId);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Ids starting with "a_" are app-type contacts. Instead of a card, the app's dialog URL is
	 * turned into a link through /api/agent/client/link/msg on a background task and opened in
	 * WebViewActivity. All other nodes open PersonCardActivity with the node itself.
	 */
	public static void openPersonCard(final Activity activity, String server, final PersonNode personNode) {
		//应用类型的联系人，打开应用会话页面
		if (StringUtil.isNotEmpty(personNode.id) && personNode.id.startsWith("a_")) {
			// The task shows the localized "opening" text while it runs.
			EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "opening"), new Callable<JSONObject>() {
				@Override
				public JSONObject call() throws Exception {
					// Without stored URL data the task returns null, and the callback then does
					// nothing.
					String userType2UrlData = MessageUtils.getUserType2UrlData(activity, personNode.id);
					if (StringUtil.isNotEmpty(userType2UrlData)) {
						JSONObject urlDataJson = new JSONObject(userType2UrlData);
						// The link request goes to the IM context's current service URL with
						// is_dialog set to "1".
						String linkUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/agent/client/link/msg";
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("em_client_type", "3");
						String corpid = MessageUtils.getDataFromJson(urlDataJson, "tenant_corpid");
						String agentid = MessageUtils.getDataFromJson(urlDataJson, "agentid");
						params.put("corpid", corpid);
						params.put("agentid", agentid);
						params.put("linkurl", MessageUtils.getDataFromJson(urlDataJson, "dialog_url"));
						params.put("is_dialog", "1");
						JSONObject result = OkHttpHelper.getInstance(activity).postJsonAndGetJson(linkUrl, params);
						// corpid and agentid are copied into the result so the UI callback can
						// read them back.
						result.put("corpid", corpid);
						result.put("agentid", agentid);
						return result;
					}
					return null;
				}
			}, new com.ecology.view.task.Callback<JSONObject>() {
				@Override
				public void onCallback(JSONObject result) {
					if (result != null) {
						String errcode = ActivityUtil.getDataFromJson(result, "errcode");
						if ("0".equals(errcode)) {
							Intent intent = new Intent(activity, WebViewActivity.class);
							// The conversation target id is rebuilt with the "|ryudid" suffix that
							// openPersonCard strips off.
							intent.putExtra("conversation_click_targetId",
									personNode.id + "|"
									+ RongContext.getInstance().sharedPreferences.getString("ryudid", ""));
							intent.putExtra("corpid", ActivityUtil.getDataFromJson(result, "corpid"));
							intent.putExtra("agentid", ActivityUtil.getDataFromJson(result, "agentid"));
							intent.putExtra("title", personNode.baseUserName);
							intent.putExtra("url", ActivityUtil.getDataFromJson(result, "tourl"));
							// toheaders is passed to the web view only when it is a non-empty
							// array.
							if (result.has("toheaders")) {
								try {
									JSONArray toheaders = ActivityUtil.getArrDataFromJson(result, "toheaders");
									if (toheaders != null && toheaders.length() > 0) {
										intent.putExtra("toheaders", toheaders.toString());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The web view starts only while the app is in the foreground, so a
							// response that arrives after the app has gone to the background opens
							// nothing.
							if (PushManager.getInstance().isRunningInFront) {
								activity.startActivity(intent);
							}
						} else {
							// Errors are shown as "errmsg:errcode".
							String errmsg = ActivityUtil.getDataFromJson(result, "errmsg") + ":" + errcode;
							ExceptionWorkAndToast.ExceptionToast(activity, new ServerMessageException(errmsg));
						}
					}
				}
			}, new com.ecology.view.task.Callback<Exception>() {
				@Override
				public void onCallback(Exception e) {
					ExceptionWorkAndToast.ExceptionToast(activity, e);
				}
			}, false, true);
		} else {
			// Card launch failures are only logged.
			try {
				Intent intent = new Intent(activity, PersonCardActivity.class);
				intent.putExtra("personNode", personNode);
				intent.putExtra("baseUserId", personNode.id);
				intent.putExtra("server", server);
				intent.putExtra("tenantId", personNode.tenantId);
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a new login UUID, stores it on WeaverApplication, and passes it to the full
	 * overload.
	 */
	public static JSONObject Login(Context context, String serverUrl, String userName, String password,String key, String captcha_text) throws Exception {
		WeaverApplication.loginUUID = ActivityUtil.getUid();
		return Login(context, serverUrl, userName, password,key, captcha_text, WeaverApplication.loginUUID);
	}
	
	/**
	 * Password login in two requests: first securitysetting/get with the same loginUUID to get the
	 * public key, then the login post. The security URL is built from serverUrl with
	 * "/passport/login" removed.
	 */
	public static JSONObject Login(Context context, String serverUrl, String userName, String password,String key, String captcha_text, String loginUUID) throws Exception {
		String publickey = "";
		String serverAddress = serverUrl.replace("/passport/login", "").trim();
		String getEnhancedUrl = serverAddress+"/passport/securitysetting/get?&loginUUID="+loginUUID;
		JSONObject enhancedJson = OkHttpHelper.getInstance(context).getAndGetJson(getEnhancedUrl);
		String errcode = ActivityUtil.getDataFromJson(enhancedJson, "errcode");
		// A key is stored only on errcode 0. If this request fails, a key from an earlier call
		// stays in login_public_key and is still used below.
		if ("0".equals(errcode)) {
			publickey = ActivityUtil.getDataFromJson(enhancedJson, "publicKey");
			WeaverApplication.login_public_key = publickey;
		}
		//开启加密且公钥存在时加密账号和密码
		if(WeaverApplication.settingInfo.getLogin_info() != null && "1".equals(WeaverApplication.settingInfo.getLogin_info().getEnable_encrypt())){
			// Encryption needs WeaverApplication.settingInfo with enable_encrypt "1" and a stored
			// key. If the user name alone fails to encrypt, only the name is sent empty.
			if(!TextUtils.isEmpty(WeaverApplication.login_public_key)){
				try {
					password = ActivityUtil.encryptByPublicKey(password, WeaverApplication.login_public_key);
					try {
						userName = ActivityUtil.encryptByPublicKey(userName, WeaverApplication.login_public_key);
					} catch (Exception e) {
						e.printStackTrace();
						userName = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If the password fails to encrypt, both fields are sent empty.
					password = "";
					userName = "";
				}
			}
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginid", userName);
		params.put("password", password);
		params.put("key", key);
		params.put("loginUUID", loginUUID);
		// captcha_text is sent only when login captcha is enabled in config.
		if(WeaverApplication.config.enable_login_captcha){
			params.put("captcha_text", captcha_text);
		}
		params.put("login_type", "1");
		params.put("client_type", "3");
		params.put("client_version", getVersionName(context));
		params.put("device_id", getDeviceId(context));
		// Language follows the same order as the SMS login but is sent only as lang_type.
		String langType = SPUtil.getInstance(context).getCurrentLanguageTag();
		if (!TextUtils.isEmpty(langType)) {
			params.put("lang_type", langType);
		} else {
			params.put("lang_type", getLanguage(context));
		}
		params.put("os_version", Build.VERSION.SDK_INT+"");
		params.put("client_model", Build.MODEL+"");
		// The device name is the Bluetooth adapter name, or "" when there is none.
		params.put("device_name", getDeviceName());

        return OkHttpHelper.getInstance(context).postJsonAndGetJson(serverUrl, params);
	}

	public static void sureDialog(Activity act, String title, String msg) {

		// Showing a dialog on a finishing or destroyed activity would throw, so those cases return
		// early; isDestroyed needs API 17.
		if (act == null || act.isFinishing() || (Build.VERSION.SDK_INT >= 17 && act.isDestroyed())) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title);
		builder.setMessage(msg);
		//<!--确定-->
		builder.setPositiveButton(LanguageUtil.getText(act, "sure"), null);
		builder.show();
	}

	/**
	 * Only the message reaches the loading dialog. A null message becomes "", which hides the tip
	 * text.
	 */
	public static Dialog createProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		if(message==null){
			message ="";
		}
		String messageStr = message.toString();

		Dialog progressDialog = WeaverUtil.createLoadingDialog(context, messageStr);

		return progressDialog;
	}

	/**
	 * Inflates loading_dialog and uses only its dialog_view layout as content, in the
	 * loading_dialog style. The tip text is hidden when msg is empty, and a null msg throws.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		// 加载布局
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// 提示文字
		if (msg.equals("") && msg.length() == 0) {
			// 如果提示文字为空，则隐藏
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setText(msg);
		}
		// 创建自定义样式dialog
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// When and_no_screenshot is set, FLAG_SECURE blocks screenshots and screen recording of
		// the dialog window.
		if(WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot){
			loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);  //禁止截屏/录屏
		}
		// The Back key does not dismiss this dialog; the caller has to dismiss it.
		loadingDialog.setCancelable(false); // 是否可以按“返回键”消失
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	
		return loadingDialog;

	}

	/**
	 * Encodes only braces and spaces: "a b{c}" becomes "a%20b%7Bc%7D", and null becomes "".
	 */
	public static String transformUrl(String originCall) {
		if (originCall == null) {
			originCall = "";
		}
		originCall = originCall.replace("}", "%7D").replace("{", "%7B").replace(" ", "%20");
		return originCall;
	}

	/**
	 * True for null or ""; a string of spaces counts as non-empty.
	 */
	public static boolean isNull(String certstr) {
		return certstr == null ? true : "".equals(certstr) ? true : false;
	}

	/**
	 * Reads through JSonUtil.getString. The literal text "null" becomes "", and an exception also
	 * leaves "".
	 */
	public static String getDataFromJson(JSONObject json, String key) {
		String ret = "";
		try {
			ret = JSonUtil.getString(json, key);
			if ("null".equals(ret)) {
				ret = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * A missing key or a null json gives an empty array, so callers' loops just run zero times.
	 */
	public static JSONArray getArrDataFromJson (JSONObject json, String key) {
		JSONArray ret = new JSONArray();
		try {
			ret = json.getJSONArray(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same lookup, optionally passed through transferredString.
	 */
	public static String getDataFromJson(JSONObject json, String key, boolean useTransferredString) {
		String ret = WeaverUtil.getDataFromJson(json, key);
		if (useTransferredString) {
			ret = transferredString(ret);
		}
		return ret;
	}

	/**
	 * 将一段未转换的字符串转换以后返回(转换包括对单引号'、%、[、]、_的转换)
	 * 
	 * @param preStr
	 *            未转换的字符串
	 * @return 转换以后的字符串
	 */
	public static String transferredString(String preStr) {
		// Null becomes "". "/" is doubled first so the later prefixes are not doubled again,
		// single quotes are doubled, and each of [ ] % & _ ( ) gets a "/" prefix. Example:
		// "50%_a'b" becomes "50/%/_a''b".
		if (preStr == null) {
			preStr = "";
		}
		// 注意，'/'转换指令必须在后面的只要有'/'的转换指令的前面，否则就会多转化为两次
		preStr = preStr.replace("/", "//");
		preStr = preStr.replace("'", "''");
		preStr = preStr.replace("[", "/[");
		preStr = preStr.replace("]", "/]");
		preStr = preStr.replace("%", "/%");
		preStr = preStr.replace("&", "/&");
		preStr = preStr.replace("_", "/_");
		preStr = preStr.replace("(", "/(");
		preStr = preStr.replace(")", "/)");
		return preStr;
	}

	/**
	 * Parses the string form Build.VERSION.SDK and returns 0 if it is not a number.
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Shows the localized no_app toast when no activity can handle the intent.
	 */
	public static boolean isExistIntentCanResponse(Intent intent, Context context) {
		if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			Toast.makeText(context, LanguageUtil.getText(context, "no_app"), Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same check as isExistIntentCanResponse but without a toast.
	 */
	public static boolean isExistIntentCanResponseWithNoTost(Intent intent, Context context) {
		if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the text after the last dot: "a/b.tar.gz" gives "gz", and a name with no dot gives
	 * "". Null ends up as "" through the catch.
	 */
	public static String getFileExtension(String fileUri) {
		try {
			if (!isNull(fileUri) || !fileUri.contains(".")) {
				int begin = fileUri.lastIndexOf(".");
				return begin == -1 ? "" : fileUri.substring(begin + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int getImageResIdByExtension(String extendName) {
		return R.drawable.rc_default_portrait;
	}

	/**
	 * Lower-cases the text after the last dot and maps it with endsWith, so "docx" and "xlsx" get
	 * the Office Open XML types. A path with no dot is tested whole.
	 */
	public static String fileType(String path) {
		String type = null;
		if (path == null) {
			return null;
		}
		String end = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
		if (end.endsWith("docx")) {
			type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		} else if (end.endsWith("xlsx")) {
			type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		} else if (end.endsWith("doc")) {
			type = "application/msword";
		} else if (end.endsWith("xls")) {
			type = "application/vnd.ms-excel";
		} else if (end.endsWith("ppt")) {
			type = "application/vnd.ms-powerpoint";
		} else if (end.endsWith("pptx")) {
			type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		} else if (end.endsWith("pdf")) {
			type = "application/pdf";
		} else if (end.endsWith("html")) {
			type = "text/html";
		} else if (end.endsWith("txt")) {
			type = "text/plain";
		} else if (end.endsWith("png")) {
			type = "image/png";
		} else if (end.endsWith("jpg") || end.endsWith("jpeg")) {
			type = "image/jpeg";
		} else if (end.endsWith("gif")) {
			type = "image/gif";
		} else if (end.endsWith("bmp")) {
			type = "image/bmp";
		} else if (end.endsWith("chm")) {
			type = "application/x-chm";
		} else if (end.endsWith("zip")) {
			type = "application/zip";
		} else if (end.endsWith("rar")) {
			type = "application/rar";
		} else if (end.endsWith("cebx")) {
			type = "application/cebx";
		} else if (end.endsWith("apk")) {
			type = "apk";
		} else if (end.endsWith("tif")) {
			type = "image/tif";
		} else if (end.endsWith("tiff")) {
			type = "image/tiff";
		} else if (end.endsWith("mp4")) {
			type = "video/mp4";
		} else if (end.endsWith("avi")) {
			type = "video/avi";
		} else if (end.equals("3gp")) {
			type = "video/3gp";
		} else if (end.endsWith("mp3")) {
			type = "audio/*";
		} else if (end.endsWith("vcf")) {
			type = "text/x-vcard";
		}
		return type;
	}

	/**
	 * Parses everything after the first "?", or the whole string when there is none, and returns
	 * the first value of the named parameter or null. A null URL gives "". Values are not
	 * URL-decoded.
	 */
	public static String getRequestParameterForUrl(String resultUrl, String string) {
		if (resultUrl==null) {
			return "";
		}
		String params = resultUrl.substring(resultUrl.indexOf("?") + 1);
		Map<String, List<String>> paramters = parseRequestQuerys(params);
		return paramters.get(string) == null ? null : paramters.get(string).get(0);
	}

	/**
	 * Treats the whole argument as the query string; errors give "".
	 */
	public static String getRequestParameter(String url, String param) {
		try {
			Map<String, List<String>> paramters = parseRequestQuerys(url);
			return paramters.get(param) == null ? null : paramters.get(param).get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Splits on "&" and then on the first "=" only, so "a=1&b=x=y&a=2&c" gives {a:[1,2], b:[x=y]}.
	 * Pieces without a value, such as "c" or "a=", are dropped because the split ignores empty
	 * tokens. A null query ends in the catch and returns an empty map.
	 */
	public static Map<String, List<String>> parseRequestQuerys(String query) {
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		try {
			String[] querys = StringUtils.split(query, '&');
			for (String element : querys) {
				String[] kv = StringUtils.split(element, "=", 2);
				if (null != kv && kv.length == 2) {
					List<String> values = params.get(kv[0]);
					if (values == null) {
						values = new ArrayList<String>();
					}
					values.add(kv[1]);
					params.put(kv[0], values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Used:中间插入条小助手人的数据
	 */
	public static void SaveRIMMsgData(int count, String textString, long mills) {
		// Stores the helper entry's unread count, text and time. The same millisecond value goes
		// into both the display time and the sort time, as strings, written synchronously with
		// commit.
		SharedPreferences.Editor edit = WeaverApplication.mPref.edit();

		edit.putInt("_chatHelpUnRead", count);
		edit.putString("_chatHelpContent", textString);
		edit.putString("_chatHelpTime", Long.toString(mills));
		edit.putString("_chatHelpSortTime",  Long.toString(mills));
		edit.commit();

	}

	/**
	 * Used:逐张发送图片
	 */
	public static void sendImageMessage(final List<String> pathList, final Conversation.ConversationType mConversationType,
			final String targetId, final Context mContext, final boolean isPictureOriginal) {
		// Sends the head of the list. With more than one path, the callback removes that head from
		// the caller's own list and recurses, so images go out one after another and the list
		// empties as it goes. Error advances exactly like success, so one failed image does not
		// stop the rest. An empty list does nothing.
		if (pathList.size() > 0) {
			if (pathList.size() == 1) {
				sendImageMessage(pathList.get(0), mConversationType, targetId, mContext, isPictureOriginal);
			} else {
				sendImageMessage(pathList.get(0), mConversationType, targetId, mContext, new sendImageCallback() {
					@Override
					public void onSuccess() {
						try {
							if (pathList == null || pathList.isEmpty()) {
								return;
							}
							pathList.remove(pathList.get(0));
							if (pathList.size() > 0) {
								sendImageMessage(pathList, mConversationType, targetId, mContext, isPictureOriginal);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError() {
						try {
							if (pathList == null || pathList.isEmpty()) {
								return;
							}
							pathList.remove(pathList.get(0));
							if (pathList.size() > 0) {
								sendImageMessage(pathList, mConversationType, targetId, mContext, isPictureOriginal);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, isPictureOriginal);
			}
		}
	}

	/**
	 * Used:发送图片
	 */
	public static boolean sendImageMessage(String iconPath, final Conversation.ConversationType PRIVATE, final String recipents,
			 final Context context, final sendImageCallback sendImageCallback,
			final boolean isPictureOriginal) {

		return true;
	}
	
	/**
	 * Used:发送图片
	 */
	public static boolean sendImageMessage(String imageUrl, Conversation.ConversationType PRIVATE, String recipents,
			 Context context, final boolean isPictureOriginal) {

		return true;
	}
	
	
	
	/**
	 * Writes a JPEG at quality 20 into getFilePath's folder under a ".png" name made from the
	 * current millis. Returns null on I/O failure.
	 */
	public static String saveBitmap(Bitmap bmp, Context context) {
		FileOutputStream out;
		try {
			File file = new File(getFilePath(context), System.currentTimeMillis() + ".png");
			if (file.exists()) {
				file.delete();
			}
			out = new FileOutputStream(file);
			// The stream is closed only on the success path.
			bmp.compress(Bitmap.CompressFormat.JPEG, 20, out);
			out.flush();
			out.close();
			return file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * With external storage mounted, uses <external root>/Android/data/<package>/photo; otherwise
	 * a photo folder under the app's files directory. The folder is created when missing.
	 */
	public static String getFilePath(Context context) {
		File sdCardDir;
		String sdpath = Environment.getExternalStorageState();
		boolean isSDcardExist = sdpath.equals(Environment.MEDIA_MOUNTED);
		if (isSDcardExist) {
			sdCardDir = Environment.getExternalStorageDirectory();
			sdpath = sdCardDir.toString();
		} else {
			sdpath = null;
		}
		if (null == sdpath) {
			new File(context.getFilesDir().getPath() + "data/photo").mkdirs();
			return context.getFilesDir().getPath() + "data/photo";
		} else {
			sdpath = sdpath + "/Android/data/" + context.getPackageName() + "/photo";
			new File(sdpath).mkdirs();
			return sdpath;
		}
	}

	/**
	 * Same choice as getFilePath but for the EmobileDownLoad folder, which sits at the root of
	 * external storage.
	 */
	public static String getEmobileDownLoadFilePath(Context context) {
		File sdCardDir;
		String sdpath = Environment.getExternalStorageState();
		boolean isSDcardExist = sdpath.equals(Environment.MEDIA_MOUNTED);
		if (isSDcardExist) {
			sdCardDir = Environment.getExternalStorageDirectory();
			sdpath = sdCardDir.toString();
		} else {
			sdpath = null;
		}
		if (null == sdpath) {
			new File(context.getFilesDir().getPath() + "EmobileDownLoad").mkdirs();
			return context.getFilesDir().getPath() + "EmobileDownLoad";
		} else {
			sdpath = sdpath + "/EmobileDownLoad";
			new File(sdpath).mkdirs();
			return sdpath;
		}
	}

	/**
	 * Runs raw SQL and turns each row into a column-name to string-value map. On an error it
	 * returns the rows collected so far, and the cursor is closed in finally.
	 */
	public static ArrayList<Map<String, String>> queryBySql(String sql, SQLiteDatabase db) {
		ArrayList<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			int cols_len = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < cols_len; i++) {
					String cols_name = cursor.getColumnName(i);
					String cols_value = cursor.getString(i);
					map.put(cols_name, cols_value);
				}
				ret.add(map);
			}
		} catch (Exception localException) {
			return ret;
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * Both this and ClearMapInstance clear the shared map in place.
	 */
	public static void createMapInstance() {
		WeaverApplication.ryMap.clear();
	}

	public static void ClearMapInstance() {
		WeaverApplication.ryMap.clear();
	}

	public static Map<String, String> getMap() {
		return WeaverApplication.ryMap;
	}

	/**
	 * Replaces the shared map reference, so later getMap calls return the caller's map.
	 */
	public static void setMap(Map<String, String> ryMap) {
		WeaverApplication.ryMap = ryMap;
	}

	/**
	 * Copies a raw resource to a PNG file named from the resource id and filename, and reuses that
	 * file when it already exists, so repeat calls do no copying. Returns null on failure.
	 */
	public static String getPathFromDrawable(int resourcesId, String filename, Context mContext) {
		try {

			// 查找缓存的文件是否已存在
			File outputFile = new File(getFilePath(mContext), resourcesId + "_" + filename + "_rong.png");
			if (outputFile.exists())
				return outputFile.getAbsolutePath();

			InputStream inputStream = mContext.getResources().openRawResource(resourcesId);

			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(outputFile);
				// Copies in 8 KB chunks, and both streams are closed in finally.
				byte buffer[] = new byte[8 * 1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, len);
				}
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
				inputStream.close();
			}

			return outputFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** get the html */
	public static String getHTML(String urlstr) throws Exception {
		// Reads the whole response body with the platform URLConnection and decodes it as UTF-8
		// whatever charset the server declares.
		URL url = new URL(urlstr);
		URLConnection uc = url.openConnection();
		InputStream is = uc.getInputStream();
		int codelen = 1024;
		byte[] bb = new byte[codelen];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while ((len = is.read(bb, 0, bb.length)) > 0) {
				bos.write(bb, 0, len);
			}
		} finally {
			is.close();
		}
		return new String(bos.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * get the image url of the html file
	 * 
	 * @param html
	 *            the html file
	 * @return the list of string include image url
	 */
	public static List<String> getImageUrl(String html) {
		// Returns the matched img tag text, not bare URLs; getImageSrc pulls the addresses out of
		// it.
		String s = "<img.*src=(.*?)[^>]*?>";
		Pattern p = Pattern.compile(s);
		Matcher m = p.matcher(html);
		List<String> listimgurl = new ArrayList<String>();
		while (m.find()) {
			listimgurl.add(m.group());
		}
		return listimgurl;
	}

	/**
	 * get the image src from the image url of the html
	 * 
	 * @param listimageurl
	 *            the list of string include image url
	 * @return the list of string include image src
	 */
	public static List<String> getImageSrc(List<String> listimageurl) {
		String s = "http:\"?(.*?)(\"|>|\\s+)";
		Matcher m;
		Pattern p = Pattern.compile(s);
		List<String> listImageSrc = new ArrayList<String>();
		for (String image : listimageurl) {
			m = p.matcher(image);
			while (m.find()) {
				listImageSrc.add(m.group().substring(0, m.group().length() - 1));
			}
		}
		return listImageSrc;
	}

	/**
	 * 获取字符串中的第一个url地址
	 * 
	 * @param results
	 * @return
	 */
	public static String getUrlfromString(String results) {
		StringBuffer sb = new StringBuffer();
		try {
			String regex = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";

			Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(results);
			if (matcher.find()) {
				sb.append(matcher.group());
				sb.append("\r\n");
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return sb.toString().replaceAll("\r\n", "");
	}

	/**
	 * 本地图片转base64
	 */
	public static String imageToBase64(String path) {
		// Reads the file in a single read sized by available() and returns Base64 with line breaks
		// stripped; null on I/O error.
		byte[] data = null;
		// 读取图片字节数组
		try {
			InputStream in = new FileInputStream(path);
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		
		// 返回Base64编码过的字节数组字符串
		return Base64.encodeToString(data, Base64.DEFAULT).replaceAll("\r", "").replaceAll("\n", "");
	}
	/***
	 * Used:dp转px
	 * 
	 * @param dpValue
	 * @param context
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus 0.5 gives 28.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The inverse, also rounded: 100px at density 3.0 is 33.3, plus 0.5, truncated to 33.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	
	/**
	 * Uses scaledDensity, so the result follows the user's font-size setting.
	 */
	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Gives the top of the content view in window coordinates, which is 0 until layout has run.
	 */
	public static int getTopBarHeight(Activity activity) {
		// 内容区域的顶部位置
		return activity.getWindow().findViewById(android.R.id.content).getTop();
	}

	public static int getDeviceHeight(Context context) {
		return getDeviceSize(context).y;
	}

	/**
	 * Below API 13 the deprecated width and height getters are used; newer versions fill the Point
	 * through getSize.
	 */
	public static Point getDeviceSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Point size = new Point();
		if (Build.VERSION.SDK_INT < 13) {
			@SuppressWarnings("deprecation")
			int width = wm.getDefaultDisplay().getWidth();
			@SuppressWarnings("deprecation")
			int height = wm.getDefaultDisplay().getHeight();
			size.x = width;
			size.y = height;
		} else {
			wm.getDefaultDisplay().getSize(size);
		}
		return size;
	}

	/**
	 * Titles of 15 or more characters whose keyword starts at index 10 or later are shortened to
	 * "..." plus the three characters before the keyword and the rest. Example: a 20-character
	 * title with the keyword at 12 keeps "..." plus characters 9 to 11 onward. A missing keyword
	 * throws inside the try and leaves the text unchanged.
	 */
	public static SpannableString matcherSearchTitle(int color, String text,String keyword) {
		try
		{
			if(text.length()>=15){
				int indexOf = text.toUpperCase().indexOf(keyword.toUpperCase());
					if(text.substring(0, indexOf).length()>=10){
						text="..."+text.substring(indexOf-3,indexOf)+text.substring(indexOf);
					}
				}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Every case-insensitive occurrence is colored; Pattern.quote makes regex symbols in the
		// keyword match literally.
		SpannableString s = new SpannableString(text);
		// 关键字按普通文本匹配
		keyword = Pattern.quote(keyword);
		Pattern p = Pattern.compile(keyword,Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(s);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	/**
	 * An out-of-range index or a null array gives "".
	 */
	public static String getStringFromArray(String[] appNames, int tag) {
		try {
			String appName = appNames[tag];
			return appName;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return "";
	}

	/***
	 * Used:判断当前app是否安装在当前android设备上
	 * 
	 * @param packageName
	 * @param context
	 * @return
	 */
	public static boolean checkPackage(String packageName, Context context) {
		// GET_UNINSTALLED_PACKAGES also finds apps uninstalled with their data kept; a missing
		// package gives false.
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True only when bg parses to a non-zero color. "#00000000" parses to 0 and is treated as no
	 * color, and unparsable text returns false.
	 */
	public static boolean setViewBackgroudColor(View mSideBar,String bg){
		int color=0;
		try {
			if(StringUtil.isNotEmpty(bg)){
				color=Color.parseColor(bg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if(color!=0){
			mSideBar.setBackgroundColor(color);
			return true;
		}
		return false;
	}
	/**
	 * Same rules as setViewBackgroudColor, applied to the text color.
	 */
	public static boolean setTextViewColor(TextView tv,String bg){
		int color=0;
		try {
			if(StringUtil.isNotEmpty(bg)){
				color=Color.parseColor(bg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if(color!=0){
			tv.setTextColor(color);
			return true;
		}
		return false;
	}
	/**
	 * Parse failure gives null, while a missing key gives "" from getDataFromJson.
	 */
	public static String getStringFromJsonStr(String info,String key){
		String value = null;
		try {
			JSONObject json = new JSONObject(info);
			value = getDataFromJson(json, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private static String getDataPath(Context context) {
		String path;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/img_cache";
		} else {
			path = context.getFilesDir().getPath() + "/" + context.getPackageName() + "/img_cache";
		}
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/**
	 * 计算两点之间的距离
	 */
	public static double distance(float x1, float y1, float x2, float y2) {
		return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	/**
	 * 根据RGB色值算法返回颜色值高低
	 * 
	 * @param color
	 * @return true,浅色;false,深色
	 */
	public static boolean isLowRGB(String color) {
		// An unparsable color string throws IllegalArgumentException to the caller.
		int pixel = Color.parseColor(color);
		// Weighted brightness 0.299R + 0.587G + 0.114B, truncated. #808080 gives 128, which is
		// light (true); #7a7a7a gives 122, which is dark (false).
		int pixelValue = (int) (0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel));
		if (pixelValue >= 125) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 密钥偏移量
	 */
	private final static byte[] iv = "weaver12".getBytes();
	/**
	 * DESede in CBC mode with PKCS5 padding; CBC needs an 8-byte IV, which the iv constant
	 * provides.
	 */
	private static final String TRANSFORMATION = "desede/CBC/PKCS5Padding";
	/**
	 * UTF-8 bytes, then 3DES, then Base64 DEFAULT, which wraps lines and adds a trailing newline.
	 * getDesString reverses the steps. Cipher failures arrive as IllegalStateException.
	 */
	public static String getEncString(String str) {
		//base64处理
		try {
			return Base64.encodeToString(des3EncodeCBC(str.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
		} catch (Throwable th) {
			throw th;
		}
	}
	
	/**
	 * Expects Base64 from getEncString; invalid Base64 throws IllegalArgumentException, and a
	 * wrong key or padding throws IllegalStateException.
	 */
	public static String getDesString(String str) {
		try {
			byte[] bytOut = des3DecodeCBC(Base64.decode(str, Base64.DEFAULT));
			return new String(bytOut, StandardCharsets.UTF_8);
		} catch (Throwable th) {
			throw th;
		}
	}
	
	/**
	 * 3DES加密
	 *
	 * @param src
	 *            byte[] 加密内容
	 * @return byte[]
	 */
	public static byte[] des3EncodeCBC(byte[] src) {
		// Key bytes come from the emobile_ke string resource. DESedeKeySpec needs at least 24
		// bytes and throws otherwise, which is wrapped in IllegalStateException.
		byte[] result = null;
		Cipher cipher;
		try {
			DESedeKeySpec dks = new DESedeKeySpec(WeaverApplication.application.getResources().getString(R.string.emobile_ke).getBytes());//加密秘钥
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("desede");
			SecretKey deskey = keyFactory.generateSecret(dks);
			cipher = Cipher.getInstance(TRANSFORMATION);
			IvParameterSpec ips = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
			result = cipher.doFinal(src);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	/**
	 * 3DES解密
	 *
	 * @param src
	 *            byte[] 解密内容
	 * @return byte[]
	 */
	public static byte[] des3DecodeCBC(byte[] src) {
		// Same key and IV as the encoder, so only output from des3EncodeCBC decodes.
		byte[] result = null;
		try {
			DESedeKeySpec dks = new DESedeKeySpec(WeaverApplication.application.getResources()
					.getString(R.string.emobile_ke).getBytes());//加密秘钥
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
			SecretKey deskey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			IvParameterSpec ips = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
			result = cipher.doFinal(src);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	/**
	 * Maps the default locale to fixed codes: English gives "8", Chinese with country CN gives
	 * "7", other Chinese gives "9", and everything else, or an error, gives "10".
	 */
	public static String getLocalLanguage() {
		try {
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			if (StringUtil.isNotEmpty(language)) {
				if (language.equals("en")) {
					return "8";
				}
				if (language.equals("zh")) {
					if (locale.getCountry().equals("CN")) {
						return "7";
					}
					return "9";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "10";
	}

	public static String getCompresssSaveFilePath() {
		if (hasSDCard()) {
			return getRootFilePath() + "weaver/cache/CompressFiles/";
		}
		return getRootFilePath() + "weaver/cache/CompressFiles";
	}

	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * With storage mounted, uses the external Android/data root; otherwise a path under the system
	 * data directory.
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
		}
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}

	/**
	 * Shrinks a photo to at most 640 px wide, applies the EXIF rotation, and overwrites the source
	 * file as a JPEG at the given quality. Returns null for a missing file, unreadable bounds or a
	 * failed decode.
	 */
	public static String resizePic(String bitmapPath,int quality) {
		
		
		if (StringUtil.isEmpty(bitmapPath) || !FileUtil.hasFile(bitmapPath)) {
			return null;
		}
		Bitmap btp;
		Matrix matrix;
		int angle = 0;
		try {
			 ExifInterface exifInterface = new ExifInterface(bitmapPath);
			 String orientation=exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
			 // A missing orientation tag makes parseInt throw, which leaves the angle at 0.
			 angle = Integer.parseInt(orientation);
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	
		System.gc();
		int inSampleSize = 1;
		int mMaxSize = 640;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions; no pixels are decoded.
		options.inJustDecodeBounds = true;
		btp = BitmapFactory.decodeFile(bitmapPath, options);

		// A width under 640 becomes the limit itself, so the scale ends up 1 and narrow images
		// keep their size.
		int w = options.outWidth;
		if (w < mMaxSize) {
			mMaxSize = w;
		}
		if (w > 0 && mMaxSize > 0) {
			// The sample size doubles while half the width still exceeds the limit. A 3000 px
			// width gives sample 4, that is 750 px.
			while ((w / 2) > mMaxSize) {
				w /= 2;
				inSampleSize *= 2;
			}
		} else {
			return null;
		}
		// The matrix then scales exactly to the limit: 640 / 750 is about 0.853 in the example
		// above.
		float scaleWidth = mMaxSize * 1.0f / w;

		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inSampleSize = inSampleSize;
		options.inScaled = false;
		// RGB_565 drops alpha and halves memory compared with ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inTempStorage = new byte[100 * 1024];
	
		if (null != btp) {
			btp.recycle();
		}
	
		btp = BitmapFactory.decodeFile(bitmapPath, options);
		if (btp == null) {
			return null;
		}
	
		matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		// Only the plain 90, 180 and 270 EXIF codes rotate; mirrored codes leave the image
		// unrotated.
		if (angle == ExifInterface.ORIENTATION_ROTATE_90) {
			matrix.postRotate(90);
		} else if (angle == ExifInterface.ORIENTATION_ROTATE_270) {
			matrix.postRotate(-90);
		} else if (angle == ExifInterface.ORIENTATION_ROTATE_180) {
			matrix.postRotate(180);
		}
		// Filtering is on for a smoother scaled result.
		Bitmap locationBtp = Bitmap.createBitmap(btp, 0, 0, btp.getWidth(), btp.getHeight(), matrix, true);
		// The result overwrites the original file at bitmapPath.
		return saveBitmapFromCammerTool(locationBtp, bitmapPath, quality);
	
	}
	
	/**
	 * Same steps as resizePic but with a 200 px limit, the ARGB_4444 format and no filtering; it
	 * also overwrites the source file.
	 */
	public static String resizePicThuim(String bitmapPath,int quality) {
		
		
		if (StringUtil.isEmpty(bitmapPath) || !FileUtil.hasFile(bitmapPath)) {
			return null;
		}
		Bitmap btp;
		Matrix matrix;
		int angle = 0;
		try {
			 ExifInterface exifInterface = new ExifInterface(bitmapPath);
			 String orientation=exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
			 angle = Integer.parseInt(orientation);
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	
		System.gc();
		int inSampleSize = 1;
		int mMaxSize = 200;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		btp = BitmapFactory.decodeFile(bitmapPath, options);

		int w = options.outWidth;
		if (w < mMaxSize) {
			mMaxSize = w;
		}
		if (w > 0 && mMaxSize > 0) {
			while ((w / 2) > mMaxSize) {
				w /= 2;
				inSampleSize *= 2;
			}
		} else {
			return null;
		}
		float scaleWidth = mMaxSize * 1.0f / w;

		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inSampleSize = inSampleSize;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inPurgeable = true;
		options.inTempStorage = new byte[100 * 1024];
	
		if (null != btp) {
			btp.recycle();
		}
	
		btp = BitmapFactory.decodeFile(bitmapPath, options);
		if (btp == null) {
			return null;
		}
	
		matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		if (angle == ExifInterface.ORIENTATION_ROTATE_90) {
			matrix.postRotate(90);
		} else if (angle == ExifInterface.ORIENTATION_ROTATE_270) {
			matrix.postRotate(-90);
		} else if (angle == ExifInterface.ORIENTATION_ROTATE_180) {
			matrix.postRotate(180);
		}
		Bitmap locationBtp = Bitmap.createBitmap(btp, 0, 0, btp.getWidth(), btp.getHeight(), matrix, false);
		return saveBitmapFromCammerTool(locationBtp, bitmapPath, quality);
	
	}
	/**
	 * Writes bmp as JPEG at the given quality and returns the absolute path, or null on failure.
	 * Closing the buffered stream also closes the file stream.
	 */
	public static String saveBitmapFromCammerTool(Bitmap bmp, String fileName,int quality) {
		File file = new File(fileName);
		FileOutputStream out = null;
		BufferedOutputStream bos = null;
		try {
			out = new FileOutputStream(file);
			bos = new BufferedOutputStream(out);
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			bos.flush();
			return file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public static String getEnglishOrNomberForString(String img_url) {
		try {
			String matchString = "";
			String regex = "[\\w]";
			Pattern matchPattern = Pattern.compile(regex);
			Matcher matchMatcher = matchPattern.matcher(img_url);
			while (matchMatcher.find()) {
				matchString += matchMatcher.group();
			}
			return matchString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getServerAndUserString() {
		try {
			return getEnglishOrNomberForString(WeaverApplication.application.getServerAddress()
					+ WeaverApplication.application.getBaseUserId()).replace("https", "").replace("http", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void loginInBack(final Activity mActivity,boolean isMobilePlatform, boolean isCookie) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!mActivity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !mActivity.isDestroyed())) {
					return;
				}
			}
		};
	}

	/**
	 * Wraps loginToServer in a Callable so it can run on a background task.
	 */
	public static Callable<Boolean> asyncReLoginCallable(final Context context, String serverAddress, String baseUserId) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loginToServer(context);
			}
		};
	}

	/**
	 * Empty text shows nothing. If toasting with the given context throws, the toast is retried
	 * with the application context.
	 */
	public static void DisplayToast(Context context, String str) {
		try {
			if (WeaverUtil.isNull(str)) {
				return;
			}
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			try {
				if (WeaverUtil.isNull(str)) {
					return;
				}
				Toast.makeText(WeaverApplication.application,str, Toast.LENGTH_LONG).show();
			} catch (Exception e1) {
			}
			e.printStackTrace();
		}
	}

	/**
	 * The metrics are filled from the activity's default display.
	 */
	public static DisplayMetrics getDisplayMetrics(Activity acticity) {
		DisplayMetrics dm = new DisplayMetrics();
		acticity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * convert dp to its equivalent px
	 */
	public static int convertDpToPixel(Context context, float dp) {
		Resources r = context.getResources();
		// Truncates rather than rounds: densityDpi / 160 times dp, so 10dp at 480 dpi gives 30.
		int px = (int) (dp * ((float) r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	public static Map<String, String> getCalToMap(JSONObject json) {
		// Returns null when id is empty. id, title and notes are escaped through
		// transferredString; the other fields are copied as read.
		String id = getDataFromJson(json, "id", true);

		if (WeaverUtil.isNull(id)) {
			return null;
		} else {
			Map<String, String> calm = new HashMap<String, String>(1);
			calm.put("id", id);
			calm.put("title", getDataFromJson(json, "title", true));
			calm.put("startdate", getDataFromJson(json, "startdate"));
			String enddate = getDataFromJson(json, "enddate");
			// An empty end date becomes "2999-12-31 00:00:00".
			calm.put("enddate", (enddate == null || "".equals(enddate) ? "2999-12-31 00:00:00"
					: enddate));
			calm.put("createdate", getDataFromJson(json, "createdate"));
			calm.put("creatorid", getDataFromJson(json, "creatorid"));
			calm.put("creator", getDataFromJson(json, "creator"));
			calm.put("notes", getDataFromJson(json, "notes", true));
			calm.put("urgentlevel", getDataFromJson(json, "urgentlevel"));
			calm.put("touser", getDataFromJson(json, "touser"));
			calm.put("scheduletype", getDataFromJson(json, "scheduletype"));
			calm.put("alarmtype", getDataFromJson(json, "alarmtype"));
			calm.put("alarmstart", getDataFromJson(json, "alarmstart"));
			calm.put("alarmend", getDataFromJson(json, "alarmend"));
			calm.put("canFinish", getDataFromJson(json, "canFinish"));
			calm.put("canEdit", getDataFromJson(json, "canEdit"));
			return calm;
		}
	}

	/**
	 * 得到当前国家
	 * 
	 * @param context
	 * @return
	 */
	public static String getCountry(Context context) {
		// Uses the locale picked in the app when multi-language is on, and the system locale
		// otherwise.
		if (LanguageUtil.getMutiLanguageStatus(context)) {
			return LocalManageUtil.getSetLanguageLocale(context).getCountry();
		} else {
			return Locale.getDefault().getCountry();
		}

	}

	/**
	 * 得到当前语言
	 * 
	 * @param context
	 * @return
	 */
	public static String getLanguage(Context context) {
		// Returns a bare language code such as "en", except that Taiwan is reported as "zh_TW".
		if (LanguageUtil.getMutiLanguageStatus(context)) {
			String currentLanguage = LocalManageUtil.getSetLanguageLocale(context).getLanguage();
			if ("TW".equalsIgnoreCase(LocalManageUtil.getSetLanguageLocale(context).getCountry())) {
				currentLanguage = "zh" + "_TW";
			}
			LogUtils.showErrorLog("devuser", "WeaverUtil的getLanguage():===" + currentLanguage);
			return currentLanguage;
		} else {
			LogUtils.showErrorLog("devuser", "WeaverUtil的Locale.getDefault().getLanguage()===" + Locale.getDefault().getLanguage());
			return Locale.getDefault().getLanguage();
		}
	}

	public static String getClientOsVer() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getClientOs() {
		return Build.ID;
	}

	/**
	 * Returns the SIM serial number, or "" without READ_PHONE_STATE.
	 */
	public static String getToken(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		String SimSerialNumber = telephonyManager.getSimSerialNumber();
		return SimSerialNumber;
	}
	
	/**
	 * A device without Bluetooth has a null adapter; the resulting exception gives "".
	 */
	public static String getDeviceName() {
		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			String deviceName = mBluetoothAdapter.getName();
			return deviceName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Android 10 and later read ANDROID_ID through Settings.System with the Secure key name.
	 * Earlier versions need READ_PHONE_STATE and use TelephonyManager.getDeviceId, returning ""
	 * without the permission. A null id falls back to Build.SERIAL, and errors give "".
	 */
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				id = Settings.System.getString(WeaverApplication.application.getContentResolver(), Settings.Secure.ANDROID_ID);
			}else {
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					return "";
				}
				id = phoneManager.getDeviceId();
			}
			if (id == null) {
				id = android.os.Build.SERIAL;
			}
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Same 640 px width rule as resizePic(path), but for an in-memory bitmap. It is compressed to
	 * JPEG 100, decoded back with the sample size, scaled, and saved to outFile at quality 98.
	 */
	public static String resizePic(Bitmap bm, String outFile) {
		/*
		 * 默认尺寸的做的调整
		 */
		BitmapFactory.Options options = new BitmapFactory.Options();

		int mMaxSize = 640;
		float scale;
		int inSampleSize = 1;
		Bitmap btp;
		Matrix matrix;

		// A zero width returns null before any decoding.
		int width = bm.getWidth();
		if (width < mMaxSize) {
			mMaxSize = width;
		}
		if (width > 0 && mMaxSize > 0) {
			while ((width / 2) > mMaxSize) {
				width /= 2;
				inSampleSize *= 2;
			}
		} else {
			return null;
		}

		scale = mMaxSize * 1.0f / width;
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inSampleSize = inSampleSize;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		ByteArrayOutputStream output = new ByteArrayOutputStream();

		bm.compress(Bitmap.CompressFormat.JPEG, 100, output);
		// The decode bounds use the original size, while inSampleSize does the coarse shrink.
		btp = BitmapFactory.decodeStream(new ByteArrayInputStream(output.toByteArray()), new Rect(0, 0, bm.getWidth(), bm.getHeight()), options);
		matrix = new Matrix();
		matrix.postScale(scale, scale);
		// The exact remaining scale is applied with filtering.
		Bitmap locationBtp = Bitmap.createBitmap(btp, 0, 0, btp.getWidth(), btp.getHeight(), matrix, true);

		/*
		 * 对默认图效果做调整并保存
		 */
		return saveBitmap(locationBtp, outFile);
	}

	/**
	 * Unlike the Context overload, this returns filePath even when writing failed.
	 */
	public static String saveBitmap(Bitmap bmp, String filePath) {
		File file = new File(filePath);
		FileOutputStream out = null;
		BufferedOutputStream bos = null;
		try {
			out = new FileOutputStream(file);
			bos = new BufferedOutputStream(out);
			bmp.compress(Bitmap.CompressFormat.JPEG, 98, bos);
			bos.flush();
			return file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return filePath;
	}
	/**
	 * Joins the decimal char codes and parses the result: "ab" gives "9798", that is 9798. Strings
	 * that produce more than ten digits, such as "abcde", overflow and throw
	 * NumberFormatException.
	 */
	public static int character2ASCII(String mat) {
		char[] ch = mat.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char c : ch) {
			sb.append((int) c);
		}
		return Integer.parseInt(sb.toString());
	}
	/**
	 * 返回str的拼音
	 * 
	 * @param str
	 *            中文字符串
	 * @return
	 */
	public static String hanZiPinYin(String str) {
		if(StringUtils.isEmpty(str)){
			return "";
		}
		StringBuffer holder = new StringBuffer();
		return holder.toString();
	}
	/**
	 * 返回str的大写拼音首字母
	 * 
	 * @param str
	 *            中文字符串
	 * @return
	 */
	public static String hanZiCapitalPinYin(String str) {
		StringBuffer holder = new StringBuffer();
		return holder.toString();
	}
	public static String getPinYinHeadChar(String str) {
		StringBuffer holder = new StringBuffer();
		return holder.toString();
	}
	public static int textToArabicNum(String num) {
		num = hanZiPinYin(num);
		if (num.contains("yi")) {
			return 1;
		} else if (num.contains("er")) {
			return 2;
		} else if (num.contains("san") || num.contains("shan")) {
			return 3;
		} else if (num.contains("si")) {
			return 4;
		} else if (num.contains("wu")) {
			return 5;
		} else if (num.contains("liu") || num.contains("niu")) {
			return 6;
		} else if (num.contains("qi")) {
			return 7;
		} else if (num.contains("ba")) {
			return 8;
		} else if (num.contains("jiu")) {
			return 9;
		} else if (num.contains("shi")) {
			return 10;
		}
		return 0;
	}
	/**
	 * 全角转半角的转换方法
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串
	 */

	public static String ToDBC(String input) {

		// Converts full-width characters to half-width in a copy of the input; a null input
		// throws.
		char[] c = input.toCharArray();

		for (int i = 0; i < c.length; i++) {

			// The ideographic space U+3000 (12288) becomes an ASCII space.
			if (c[i] == 12288) {

				c[i] = (char) 32;

				continue;
			}

			// U+FF01 to U+FF5E shift down by 65248 to ASCII 0x21 to 0x7E: 'Ａ' (65313) becomes 'A'
			// (65).
			if (c[i] > 65280 && c[i] < 65375)

				c[i] = (char) (c[i] - 65248);

		}

		return new String(c);

	}

	/**
	 * Returns an empty Rect if anything throws.
	 */
	public static Rect getRectOnScreen(View view) {
		Rect rect = new Rect();
		try {
			int[] location = new int[2];
			// getHitRect is relative to the parent, so the parent's screen position is added; with
			// no View parent, the view's own position is used.
			View parent = view.getParent() instanceof View ? (View) view.getParent() : view;
			parent.getLocationOnScreen(location);
			view.getHitRect(rect);
			rect.offset(location[0], location[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rect;
	}
	
	
	/**
	 * The suggestion toast appears when Wi-Fi is off, and also when the Wi-Fi state cannot be
	 * read.
	 */
	public static void tipLocalWifiMsg(Context context)
	{
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (!wm.isWifiEnabled()) {
				DisplayToast(context, LanguageUtil.getText(context,"suggest_open_wif"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			DisplayToast(context, LanguageUtil.getText(context,"suggest_open_wif"));
		}
	}

	/**
	 * Asks the system to turn Wi-Fi on; the failure toast appears only when an exception is
	 * thrown.
	 */
	public static void openWify(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (!wm.isWifiEnabled()) {
					wm.setWifiEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DisplayToast(context, LanguageUtil.getText(context,"foucuse_open_wifi_failed"));
		}
	}
	
	/**
	 * 生成二维码
	 * 
	 * @param width
	 * @param height
	 * @param str
	 * @return
	 */

	public static Bitmap createQRImage(int width, int height, String str) {
		// Returns null for null or empty input and on any encoding error.
		try {
			if (str == null || "".equals(str) || str.length() < 1) {
				return null;
			}

			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();  
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); 
			QRCodeWriter writer = new QRCodeWriter();  
			// The code is encoded directly at width by height, so the bitmap is never rescaled
			// afterwards.
			BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, width, height, hints);
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[width * height];
			// The matrix is copied row by row into a flat array at index y * width + x: set
			// modules are opaque black, and the rest opaque white.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Matches the Xiaomi and Redmi brand names, ignoring case.
	 */
	public static boolean isXiaoMiPhone() {
		try {
			return "xiaomi".equalsIgnoreCase(android.os.Build.BRAND) || "redmi".equalsIgnoreCase(android.os.Build.BRAND);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Calls the hidden SystemProperties.get through reflection for the EMUI version property. A
	 * non-empty value means true; any reflection failure gives false.
	 */
	public static boolean isHuaWeiPhone() {
		try {
			Class<?>[] parameterTypes = new Class<?>[] { String.class };
			Object[] parameters = new Object[] { "ro.build.version.emui" };
			Class<?> cls = Class.forName("android.os.SystemProperties");
			Method method = cls.getDeclaredMethod("get", parameterTypes);
			Object object = method.invoke(cls, parameters);
			if (!StringUtil.isEmpty((String)object)) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * 判断是否开启了模拟位置(6.0以下)
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isOpenMockLocation(Activity context) {
		// On API 23 and later this returns false without checking anything.
		boolean canMockPosition = false;
		try {
			if (Build.VERSION.SDK_INT >= 23) {
				//6.0及以上不在此判断
				return false;
		    }
			// Earlier versions read the ALLOW_MOCK_LOCATION setting, where any non-zero value
			// means mock locations are allowed.
			canMockPosition = Settings.Secure.getInt(context.getContentResolver(), 
					Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return canMockPosition;
	}
	/**
	 * True on API 19 and later.
	 */
	public static boolean canUseStatueBar()
	{
		if(Build.VERSION.SDK_INT >= 19)
		{
			return true;
		}
		return false;
	}
	/**
	 * 获取状态栏高度
	 * @param act 上下文
	 * @return 高度
	 */
	public static int getStatusBarHeight(Context act)
	{
		// Looks up the framework's status_bar_height dimension; returns 0 when it is absent.
		int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? act.getResources().getDimensionPixelSize(resourceId) : 0;
	}

    /**
     * Returns a string from the manifest meta-data, or null when the key is missing, the value is
     * not a string, or the package is not found.
     */
    public static String getMetaValue (Context context , String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null){
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
            		context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai){
                metaData = ai.metaData;
            }
            if (null != metaData){
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        
        return apiKey;
    }

	
	/**
	 * True until the preference is set to true, and also true if reading it throws.
	 */
	public static boolean isHResouceFirstNotLoaded() {
		try {
			return !WeaverApplication.mPref.getBoolean("isHResouseRirstLoaded", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

    /**
     * Opens the IM private chat only when targetId is set and the IM connection is CONNECTED. An
     * unavailable network gets its own toast, and any other state or exception shows the generic
     * failure toast.
     */
    public static void openPrivateChatInEHelp(Activity context, String targetId, String customerName,final String content) {
		try {
			RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
			if (WeaverUtil.isNull(targetId) || connectionStatus != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
				if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
					DisplayToast(context, LanguageUtil.getText(context, "network_impassability_and_check"));
				} else {
					DisplayToast(context, LanguageUtil.getText(context, "wexin_exception"));
				}
			} else {
				RongIM.getInstance().startPrivateChat(context, targetId, customerName);
				if(StringUtil.isNotEmpty(content))
				{
					// The Handler binds to the calling thread's looper, so this must be called on
					// the UI thread. The prefilled text goes in 500 ms later, after the chat
					// screen has started.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						
						@Override
						public void run()
						{
							// The cast assumes the IM context's primary input provider is a
							// TextInputProvider.
							TextInputProvider mPrimaryProvider = (TextInputProvider)RongContext.getInstance().getPrimaryInputProvider();
							mPrimaryProvider.setEditTextContent(content);
						}
					}, 500);
				}
				// The slide animation applies to the transition into the chat.
				context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DisplayToast(context, LanguageUtil.getText(context, "wexin_exception"));
		}

    }
    
    /**
     * 使用默认电话应用打开电话拨号
     * @param context
     * @param tel
     * @param tip 电话号码为空的提示文字
     */
    public static void callTel(Activity context, String tel, String tip) {
    	// An empty number shows tip and stops.
    	if (WeaverUtil.isNull(tel)) {
    		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	// On API 23 and later a missing CALL_PHONE permission requests it and returns, so nothing
    	// opens this time.
    	if (WeaverUtil.hasPermission(context, Manifest.permission.CALL_PHONE,"您禁止了应用拨号权限")) {
    		Uri uri = Uri.parse("tel:" + tel);
        	Intent loIt = new Intent(Intent.ACTION_DIAL, uri);
        	// The action is switched to ACTION_VIEW before the resolver check, and a tel: URI with
        	// VIEW opens the dialer.
        	loIt.setAction(Intent.ACTION_VIEW);
        	if(WeaverUtil.isExistIntentCanResponse(loIt,context)){
        		context.startActivity(loIt);
        	}
    	}
    }
    
    /**
     * 使用默认短信应用发短信给指定的手机号
     * @param context
     * @param num 手机号
     * @param tip 电话号码为空的提示文字
     */
    public static void sendMsg(Activity context, String num, String tip) {
    	// Same flow as callTel but gated on SEND_SMS, with an smsto: URI.
    	if (WeaverUtil.isNull(num)) {
    		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	if (WeaverUtil.hasPermission(context, Manifest.permission.SEND_SMS,"您禁止了应用短信权限")) {
    		Uri smsToUri = Uri.parse("smsto:" + num);
    		Intent shareIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
    		if(WeaverUtil.isExistIntentCanResponse(shareIntent,context)){
    			context.startActivity(shareIntent);
    		}
    	}
    }
    
    /**
     * 使用默认邮箱应用发邮件给指定的邮箱
     * @param context
     * @param mail 邮箱
     * @param tip 邮箱为空的提示文字
     */
    public static void sendEmail(Context context, String mail, String tip) {
    	// No permission check is needed: the mail app is only opened with a mailto: VIEW intent.
    	if (WeaverUtil.isNull(mail)) {
    		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	Uri uri = Uri.parse("mailto:" + mail);
    	Intent loIt = new Intent(Intent.ACTION_SENDTO, uri);
    	loIt.setAction(Intent.ACTION_VIEW);
    	if(WeaverUtil.isExistIntentCanResponse(loIt,context)){
    		context.startActivity(loIt);
    	}
    }
    /**
     * Creates an empty raw contact, then adds name, mobile and work-phone data rows tied to its
     * id; null fields are skipped. Returns false without WRITE_CONTACTS or on any exception, and a
     * failure partway can leave a partial contact behind.
     */
    public static boolean doInsertIntoContact(Activity activity, String name,
			String number, String job) {
    	try {
    		if(hasPermission(activity,Manifest.permission.WRITE_CONTACTS,LanguageUtil.getText(activity, "no_address_permission"))){
    			ContentValues values = new ContentValues();
    			android.net.Uri rawContactUri = activity.getContentResolver().insert(
    					ContactsContract.RawContacts.CONTENT_URI, values);
    			// Every data row below needs this raw contact id.
    			long rawContactId = ContentUris.parseId(rawContactUri);
    			if (name != null) {
    				values.clear();
    				values.put(
    						android.provider.ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
    						rawContactId);
    				values.put(
    						android.provider.ContactsContract.Data.MIMETYPE,
    						android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
    				values.put(
    						android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
    						name);
    				values.put(
    						android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
    						"");
    				values.put(
    						android.provider.ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
    						"");
    				activity.getContentResolver().insert(
    						android.provider.ContactsContract.Data.CONTENT_URI,
    						values);
    			}

    			// 添加手机
    			if (number != null) {
    				values.clear();
    				values.put(
    						android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
    						rawContactId);
    				values.put(
    						android.provider.ContactsContract.Data.MIMETYPE,
    						android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
    				values.put(
    						android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
    						number);
    				values.put(
    						android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
    						android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
    				activity.getContentResolver().insert(
    						android.provider.ContactsContract.Data.CONTENT_URI,
    						values);
    			}

    			// 添加工作电话
    			if (job != null) {
    				// The job parameter is stored as a phone number of type work.
    				values.clear();
    				values.put(
    						android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
    						rawContactId);
    				values.put(
    						android.provider.ContactsContract.Data.MIMETYPE,
    						android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
    				values.put(
    						android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
    						job);
    				values.put(
    						android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
    						android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
    				activity.getContentResolver().insert(
    						android.provider.ContactsContract.Data.CONTENT_URI,
    						values);
    			}
    			// true means the inserts ran; it does not confirm that each row was written.
    			return true;
    		}else{
    			return false;
    		}
		} catch (Exception e) {
		}
		return false;
	}
    
    /**
     * Below API 23 this returns true, because permissions are granted at install time.
     */
    public static boolean hasPermission(Activity activity,String permission,String tip){
    	if (Build.VERSION.SDK_INT >= 23) {
    	    // 检查该权限是否已经获取
    	    try {
				int i = activity.checkSelfPermission(permission);
				// 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
				if (i!= PackageManager.PERMISSION_GRANTED) {
	                DisplayToast(activity,tip);
					// Shows tip, requests the permission with code 100 and returns false. The
					// caller has to try the action again after the user answers.
					activity.requestPermissions(new String[] {permission}, 100);
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
    	    
    	}
    	return true;
    }
    
    /**
     * Maps a permission name, ignoring case, to the tip shown after a denial, with a generic text
     * for anything else.
     */
    private static String checkPermissionTip(Context activity,String permission){
    	if(permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)){
    		 return "CICO APP 没有录音权限";
		 }else if(permission.equalsIgnoreCase(Manifest.permission.CAMERA)){
			 return "CICO APP 没有相机权限";
		 }else if(permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)
				 || permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			 return "CICO APP 没有文件权限";
		 }else if(permission.equalsIgnoreCase(Manifest.permission.WRITE_CONTACTS)
				 || permission.equalsIgnoreCase(Manifest.permission.READ_CONTACTS)){
			 return "CICO APP 没有通讯录权限";
		 }else if(permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)
				 || permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)){
			 return "CICO APP 没有定位权限";
		 }else if(permission.equalsIgnoreCase(Manifest.permission.READ_CALENDAR)){
			 return "CICO APP 没有日程权限";
		 }else if(permission.equalsIgnoreCase(Manifest.permission.READ_CONTACTS)){
			 return "CICO APP 没有访问联系人权限";
		 }else if(permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)){
			 return "CICO APP 没有访问设备信息权限";
		 }
    	return "CICO APP 没有相关权限";
    }
    
    /**
     * Acts only when the request code matches. It reads grantResult[0] alone, so it suits
     * single-permission requests, and an empty array throws.
     */
    public static void requestPermissionsResult(String  permission,Context activity,int requestCode,int requestCodeResult,int[] grantResult,OnRequestPermissionsResultCallback callBack){
    	if(requestCode == requestCodeResult){
			// When granted the callback runs; when denied a tip for that permission is toasted.
			if(grantResult[0]==PackageManager.PERMISSION_GRANTED)
				{
					callBack.onRequestPermissionsResult();
				}else{
					Toast.makeText(activity, checkPermissionTip(activity, permission), Toast.LENGTH_SHORT).show();
				}
    	}
    }
    
    /**
     * Called by requestPermission when the permission is already granted.
     */
    public interface OnRequestPermissionCallback{
    	void onRequestPermission();
    }
    
    /**
     * Called by requestPermissionsResult once the user grants the request.
     */
    public interface OnRequestPermissionsResultCallback{
    	void onRequestPermissionsResult();
    }
    
    /**
     * When the permission is already granted, the callback runs at once. Otherwise only the system
     * request is made, and the activity's result handler has to continue, for example through
     * requestPermissionsResult.
     */
    public static void requestPermission(Activity activity,String permission,int requestCode,OnRequestPermissionCallback callBack){
    	int permissionCheck = ContextCompat.checkSelfPermission(activity,
			        permission);
    	
    	if(permissionCheck!=PackageManager.PERMISSION_GRANTED){
    		ActivityCompat.requestPermissions(activity,
    		          new String[]{permission},
    		          requestCode);
      	}else{
      		//执行具体该权限执行的方法
      		callBack.onRequestPermission();
      	}
    }

	/**
	 * 打开小程序详情
	 * @param context
	 * @param appId 应用在微信开放平台的appId
	 * @param userName 小程序原始id
	 * @param extras 小程序跳转路径
	 * @param type 小程序类型
	 */
	public static void openSmallRoutine(Context context, String appId, String userName, String extras, int type){
		// Builds a WeChat open SDK launch request for the mini program userName, with an optional
		// path and type, and sends it through the API for appId.
		IWXAPI api = WXAPIFactory.createWXAPI(context,appId);
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		// 填小程序原始id
		req.userName = userName;
		//拉起小程序页面的可带参路径，不填默认拉起正常首页
		if(extras!=null&&extras!="")req.path = extras;		
		// type selects which build of the mini program opens.
		req.miniprogramType = type;//可选打开 开发版，体验版和正式版
		api.sendReq(req);
	}

	/**
	 * 使用H5传入的初始化数据缓存设置信息
	 * @param context
	 * @param initJson
	 */
	public static void cacheServerConfigDataFromH5(Context context, JSONObject initJson) {
		// Applies an init JSON handed in by an H5 page using the same rules as
		// cacheServerConfigData, with differences. HR switches need hrm_info's errcode "0", pinned
		// conversations are not removed from the message database, and no mine_info, msg_info
		// flags, search constants, tasks or theme are processed. It still finishes with
		// getSettingFromServer.
		try {
			WeaverApplication.config.watermarkData = (Watermark) ObjectToFile.readObject(context, "WaterMarkData", "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			String version = "";
			try {
				version = (String) ObjectToFile.readObject(context, "Watermark_Version", "");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (version == null) {
				version = "";
			}
			try {
				// A non-zero errcode skips the profile and config sections and falls to the
				// default watermark below.
				String errcode = ActivityUtil.getDataFromJson(initJson, "errcode");
				if ("0".equals(errcode)) {
					WeaverApplication.top_info = null;
					WeaverApplication.undisturb_info = null;
					try {
						JSONObject sysJson = ActivityUtil.getJSONFromJson(initJson, "sys_info");
						if ("0".equals(ActivityUtil.getDataFromJson(sysJson, "errcode"))) {
							WeaverApplication.config.sysid = ActivityUtil.getDataFromJson(sysJson, "sysid");
							WeaverApplication.config.sysurl = ActivityUtil.getDataFromJson(sysJson, "sysurl");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						JSONObject json = ActivityUtil.getJSONFromJson(initJson, "hrm_info");
						// Unlike the network path, the HR switches are applied only when
						// hrm_info's own errcode is "0".
						if ("0".equals(ActivityUtil.getDataFromJson(json, "errcode"))) {
							JSONObject settingObject = ActivityUtil.getJSONFromJson(json, "hrm_setting");
							WeaverApplication.config.enable_mobile_contacts = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_mobile_contacts"));
							WeaverApplication.config.enable_my_group = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_my_group"));
							WeaverApplication.config.enable_my_attend = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_my_attend"));
							WeaverApplication.config.enable_org = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_org"));
							WeaverApplication.config.enable_my_dept = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_my_dept"));
							WeaverApplication.config.enable_my_sub = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_my_sub"));
							WeaverApplication.config.enable_comm_group = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_comm_group"));
							WeaverApplication.config.enable_comm_contacts = !"0".equals(ActivityUtil.getDataFromJson(settingObject, "enable_comm_contacts"));
						}
					} catch (Exception e) {
					}
					try {
						// As in the network path, a throw in these lookups skips the pinned and
						// do-not-disturb handling for this call.
						JSONObject json = ActivityUtil.getJSONFromJson(initJson, "user_info");
						WeaverApplication.config.contacts.work_status_icon = ActivityUtil.getDataFromJson(json, "work_cond_icon");
						WeaverApplication.config.contacts.work_status_text = ActivityUtil.getDataFromJson(json, "work_cond_txt");
						WeaverApplication.config.contacts.gender = ActivityUtil.getDataFromJson(json, "gender");
						WeaverApplication.config.contacts.nickName = ActivityUtil.getDataFromJson(json, "base_nick_name");
						WeaverApplication.config.contacts.mobile = ActivityUtil.getDataFromJson(json, "mobile");
						WeaverApplication.config.contacts.avatar = ActivityUtil.getDataFromJson(json, "avatar");
						WeaverApplication.config.contacts.userName = ActivityUtil.getDataFromJson(json, "base_user_name");
						WeaverApplication.config.contacts.userId = ActivityUtil.getDataFromJson(json, "base_user_id");
						WeaverApplication.config.contacts.email = ActivityUtil.getDataFromJson(json, "email");
						WeaverApplication.config.contacts.birthday = ActivityUtil.getDataFromJson(json, "birthday");
						JSONObject topJson = ActivityUtil.getJSONFromJson(initJson, "top_info");
						//如果已经存在置顶信息
						if (topJson != null) {
							String getTopVersion = ActivityUtil.getDataFromJson(topJson, "version");
							String topInfoErrcode = ActivityUtil.getDataFromJson(topJson, "errcode");
							// Pinned info needs its own errcode "0". The disk copy is replaced
							// only when the version is non-empty and different, ignoring case; a
							// failed cache read counts as a differing version.
							if (StringUtil.isNotEmpty(topInfoErrcode) && topInfoErrcode.equals("0")) {
								WeaverApplication.top_info = topJson;
								//获取缓存中的版本
								String localVersion;
								try {
									localVersion = (String) ObjectToFile.readObject(context, "top_version", "");
								} catch (Exception e1) {
									e1.printStackTrace();
									localVersion = null;
								}
								if (StringUtil.isNotEmpty(getTopVersion) && !getTopVersion.equalsIgnoreCase(localVersion)) {
									ObjectToFile.writeObject(context, topJson.toString(), "top_info", null);
									ObjectToFile.writeObject(context, getTopVersion, "top_version", "");
								}
								// Posted for every valid top_info, whether or not the version
								// changed.
								RongContext.getInstance().getEventBus().post(new Event.AddSpecialConversationsEvent());
							}
						}
						//如果WeaverApplication内存中仍然不存在置顶信息
						if (WeaverApplication.top_info == null) {
							// Falls back to the disk copy; with nothing cached the constructor
							// throws and top_info stays null.
							try {
								WeaverApplication.top_info = new JSONObject((String) ObjectToFile.readObject(context, "top_info", null));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						//勿扰设置
						JSONObject undisturbJson = ActivityUtil.getJSONFromJson(initJson, "undisturb_info");
						if (undisturbJson != null) {
							String getUndisturbVersion = ActivityUtil.getDataFromJson(undisturbJson, "version");
							String undisturbInfoErrcode = ActivityUtil.getDataFromJson(undisturbJson, "errcode");
							if (StringUtil.isNotEmpty(undisturbInfoErrcode) && undisturbInfoErrcode.equals("0")) {
								WeaverApplication.undisturb_info = undisturbJson;
								String localVersion;
								try {
									localVersion = (String) ObjectToFile.readObject(context, "undisturb_version", "");
								} catch (Exception e1) {
									e1.printStackTrace();
									localVersion = null;
								}
								if (StringUtil.isNotEmpty(getUndisturbVersion) && !getUndisturbVersion.equalsIgnoreCase(localVersion)) {
									ObjectToFile.writeObject(context, undisturbJson.toString(), "undisturb_info", null);
									ObjectToFile.writeObject(context, getUndisturbVersion, "undisturb_version", "");
								}
							}
						}
						// As in cacheServerConfigData, this read relies on the enclosing catch.
						if (WeaverApplication.undisturb_info == null) {
							WeaverApplication.undisturb_info = new JSONObject((String) ObjectToFile.readObject(context, "undisturb_info", null));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Config pass. Exceptions from it swap initJson for the default watermark object.
				if ("0".equals(errcode)) {
					JSONObject configJson = ActivityUtil.getJSONFromJson(initJson, "config_info");
					// Flags are written only when config and contacts exist; configInfo, cid and
					// msg_info are handled either way.
					if (WeaverApplication.config != null && WeaverApplication.config.contacts != null) {
						WeaverApplication.config.contacts.enable_redpacket = ActivityUtil.getDataFromJson(configJson, "enable_redpacket");
						RongContext.getInstance().setEnableRedpacket(WeaverApplication.config.contacts.enable_redpacket);
						WeaverApplication.config.and_force_update = "1".equals(ActivityUtil.getDataFromJson(configJson, "and_force_update"));
						WeaverApplication.config.forbid_virtual = "1".equals(ActivityUtil.getDataFromJson(configJson, "forbid_virtual"));
						WeaverApplication.config.and_pre_update = "1".equals(ActivityUtil.getDataFromJson(configJson, "and_pre_update"));
						WeaverApplication.config.app_url_preload = "1".equals(ActivityUtil.getDataFromJson(configJson, "app_url_preload"));
						WeaverApplication.config.app_call_btn_mode_open = "2".equals(ActivityUtil.getDataFromJson(configJson, "app_call_btn_mode"));
						WeaverApplication.config.app_call_dial_disable = "1".equals(ActivityUtil.getDataFromJson(configJson, "app_call_dial_disable"));
						WeaverApplication.config.cid = ActivityUtil.getDataFromJson(configJson, "cid");
						WeaverApplication.config.video_count_limit = ActivityUtil.getIntegerDataFromJson(configJson, "video_count_limit");
						WeaverApplication.config.msg_file_allow_exts = ActivityUtil.getDataFromJson(configJson, "msg_file_allow_exts");
						WeaverApplication.config.and_no_screenshot = "1".equals(ActivityUtil.getDataFromJson(configJson, "and_no_screenshot"));
						WeaverApplication.config.can_open_scheme = "1".equals(ActivityUtil.getDataFromJson(configJson, "can_open_scheme"));
						WeaverApplication.config.app_gesture_default = "1".equals(ActivityUtil.getDataFromJson(configJson, "app_gesture_default"));
						RongContext.getInstance().setApp_webview_more("1".equals(configJson.optString("app_webview_more", "1")));
						RongContext.getInstance().setApp_preview_more("1".equals(configJson.optString("app_preview_more", "0")));
						RongContext.getInstance().setForbid_download_preview("1".equals(configJson.optString("forbid_download_preview", "0")));
						WeaverApplication.config.zjjt_mine_item_url = ActivityUtil.getDataFromJson(configJson, "zjjt_mine_item_url");
						WeaverApplication.config.zjjt_contact_item_url = ActivityUtil.getDataFromJson(configJson, "zjjt_contact_item_url");
						WeaverApplication.config.zjjt_mine_item_sysid = ActivityUtil.getDataFromJson(configJson, "zjjt_mine_item_sysid");
						WeaverApplication.config.and_safe_tips = "1".equals(ActivityUtil.getDataFromJson(configJson, "and_safe_tips"));
						WeaverApplication.config.openWShare = ActivityUtil.getDataFromJson(configJson, "openWShare");
						WeaverApplication.config.android_hide_external_open = "1".equals(ActivityUtil.getDataFromJson(configJson, "android_hide_external_open"));
						//隐藏外部打开时，默认使用内部打开
						if (WeaverApplication.config.android_hide_external_open) {
							WeaverApplication.config.android_default_inner_open = true;
						} else {
							WeaverApplication.config.android_default_inner_open = "1".equals(ActivityUtil.getDataFromJson(configJson, "android_default_inner_open"));
						}
						// Voice mode is off unless "1"; thumbnail mode is true only for exactly
						// "1".
						Constants.msgVoiceFileMode = "1".equals(configJson.optString("msg_audio_mode", "0"));
						Constants.msg_thumbnail_mode = getConfigDefaultMethod(false, configJson, "msg_thumbnail_mode");
						WeaverApplication.config.msg_no_copy = "1".equals(ActivityUtil.getDataFromJson(configJson, "msg_no_copy"));
						WeaverApplication.config.app_zjjt_homepage = ActivityUtil.getDataFromJson(configJson, "app_zjjt_homepage");
						WeaverApplication.config.app_zjjt_domain = ActivityUtil.getDataFromJson(configJson, "app_zjjt_domain");
						WeaverApplication.config.app_zjjt_forumpage = ActivityUtil.getDataFromJson(configJson, "app_zjjt_forumpage");
						// Persisted under the same "config" key the network path uses, so either
						// source overwrites the other.
						ObjectToFile.writeObject(context, WeaverApplication.config, "config", null);
					}
					// Same "true"/"false" text rules as the network path: msg is on unless
					// "false", and video is on only for "true".
					WeaverApplication.application.configInfo.enable_msg = !"false".equals(ActivityUtil.getDataFromJson(configJson, "enable_msg"));
					WeaverApplication.application.configInfo.enable_video = "true".equals(ActivityUtil.getDataFromJson(configJson, "enable_video"));
					RongContext.getInstance().setEnableVideo(ActivityUtil.getDataFromJson(configJson, "enable_video"));
					ObjectToFile.writeObject(context, WeaverApplication.application.configInfo, "configInfoData", "");
					//缓存cid
					WeaverApplication.mPref.edit().putString(ActivityUtil.getServerAndUserString() + "_syscid", ActivityUtil.getDataFromJson(configJson, "cid")).commit();
					// The constant check always holds, so msg_info is cached whenever its errcode
					// is "0".
					boolean isConfigCacheMsgInfo = "1".equals("1");
					if (isConfigCacheMsgInfo) {
						//设置信息界面数据
						JSONObject msgJson = ActivityUtil.getJSONFromJson(initJson, "msg_info");
						// Only the raw msg_info text is cached here; none of the IM photo, file or
						// read-state settings are applied.
						if ("0".equals(ActivityUtil.getDataFromJson(msgJson, "errcode"))) {
							ObjectToFile.writeObject(context, msgJson.toString(), "msgInfoData", "");
						}
					}
				}
				// A missing watermark_setting or a non-zero errcode switches to the default
				// watermark JSON.
				if (!initJson.has("watermark_setting") || !"0".equals(ActivityUtil.getDataFromJson(initJson, "errcode"))) {
					initJson = getDefaultWaterJosn();
				}
			} catch (Exception e1) {
				// Any exception in the steps above also leads to the default watermark.
				initJson = getDefaultWaterJosn();
			}
			// errcode is read from initJson, which may now be the default object.
			String errcode = ActivityUtil.getDataFromJson(initJson, "errcode");
			//如果返回状态码为0则请求成功
			if ("0".equals(errcode)) {
				//更新水印数据
				JSONObject configJson = ActivityUtil.getJSONFromJson(initJson, "watermark_setting");
				String getVersion = ActivityUtil.getDataFromJson(configJson, "version");
				// Same rebuild rule as the network path: no cached version, a different version,
				// or no watermark in memory.
				if ((StringUtil.isEmpty(getVersion) && StringUtil.isEmpty(version))
						|| StringUtil.isEmpty(version) || !getVersion.equals(version) || WeaverApplication.config.watermarkData == null) {
					Watermark waterMarkData = new Watermark();
					waterMarkData.enable_msg_list = "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_msg_list"));
					waterMarkData.enable_msg_window = "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_msg_window"));
					waterMarkData.enable_msg_prop = "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_msg_prop"));
					waterMarkData.enable_contact_home = "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_contact_home"));
					waterMarkData.enable_contact_list = "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_contact_list"));
					waterMarkData.enable_contact_view = "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_contact_view"));
					waterMarkData.enable_webview_default = "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_webview_default"));
					waterMarkData.spacing_val = NumberUtils.toInt(ActivityUtil.getDataFromJson(configJson, "spacing_val"), 50);
					waterMarkData.density_val = NumberUtils.toInt(ActivityUtil.getDataFromJson(configJson, "density_val"), 1);
					waterMarkData.enable_image_preview = "1".equals(ActivityUtil.getDataFromJson(configJson, "enable_image_preview"));
					//默认45,不能小于30
					waterMarkData.spacing_h_val = NumberUtils.toInt(ActivityUtil.getDataFromJson(configJson, "spacing_h_val"), 45);
					if (waterMarkData.spacing_h_val < 30) {
						waterMarkData.spacing_h_val = 30;
					}
					//默认36,最小为30
					waterMarkData.spacing_v_val = NumberUtils.toInt(ActivityUtil.getDataFromJson(configJson, "spacing_v_val"), 36);
					if (waterMarkData.spacing_v_val <= 30) {
						waterMarkData.spacing_v_val = 30;
					}
					waterMarkData.waterContentList.clear();
					JSONArray contentList = ActivityUtil.getArrDataFromJson(configJson, "content_list");
					for (int i = 0; i < contentList.length(); i++) {
						JSONObject json = contentList.getJSONObject(i);
						WaterContent waterContent = new WaterContent();
						waterContent.content_val = ActivityUtil.getDataFromJson(json, "content_val");
						// Font size is scaled by 3 after defaulting to 10, so 14 becomes 42.
						waterContent.font_size = NumberUtils.toInt(ActivityUtil.getDataFromJson(json, "font_size"), 10) * 3;
						waterMarkData.waterContentList.add(waterContent);
					}
					WeaverApplication.config.watermarkData = waterMarkData;
					//重新保存watermarkData，version
					ObjectToFile.writeObject(context, waterMarkData, "WaterMarkData", "");
					ObjectToFile.writeObject(context, getVersion, "Watermark_Version", "");
				}
			}
			//保存搜索设置
			try {
				// Only the SearchInfo cache is written; Constants search flags are not touched
				// here.
				if ("0".equals(errcode)) {
					// A missing search_info throws here and is only logged.
					JSONObject search_info = initJson.getJSONObject("search_info");
					if (search_info != null && search_info.length() > 0) {
						SearchInfo search_info_class = new Gson().fromJson(search_info.toString(), SearchInfo.class);
						ObjectToFile.writeObject(context, search_info_class, "search_info", "");
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//获取系统配置信息
		try {
			// Runs even when the init JSON failed; it only acts for a MainActivity context.
			getSettingFromServer(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
