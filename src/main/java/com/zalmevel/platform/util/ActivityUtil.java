/*
 * Static helpers used across the app's screens for toasts and dialogs, bitmaps, permissions and
 * phone calls, JSON and URL parsing, Triple-DES and RSA encryption and hashing, file caching under
 * external storage, and IM user and session handling. JSON fields are read through getDataFromJson
 * and its siblings, which turn missing keys, JSON nulls and errors into '', 0, false or empty
 * containers instead of throwing. IM ids take the form 'id|ryudid', where ryudid is read from the
 * IM context's preferences; initMessageSendId, getRYUserId, setUserInfo and getNameByRYID add or
 * strip that suffix. Cache, preference and database keys are built by keeping only the word
 * characters of the server address and user, through getEnglishOrNomberForString. The only mutable
 * static field is isRequesting, which openFaceVertify and its async callbacks share to drop
 * overlapping face checks.
 */
package com.zalmevel.platform.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.android.gms.common.util.Base64Utils;
import com.jrmf360.tools.JrmfClient;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.CollectionLivenessActivity;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.LivenessActivity2;
import com.megvii.livenesslib.util.ConUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.adapter.SelectAdapter;
import com.zalmevel.platform.adapter.WebViewButtonAdapter;
import com.zalmevel.platform.adapter.WebViewButtonViewHolder;
import com.zalmevel.platform.bean.WebButton;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.listener.InputListener;
import com.zalmevel.platform.listener.SelectedListener;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.sqlite.EM_DataBase;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.xmpp.MessageService;
import com.talrilia.common.FileUtils;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.imkit.widget.provider.JrmfUserInfoProvider;
import com.talrilia.message.ExtensionMessage;
import com.talrilia.message.ShakeMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.login.LoginException;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import weaver.fw.com.LoginActivity;
import weaver.fw.com.MainActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.WelcomeActivity;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.JSonUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.LocalManageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

public class ActivityUtil {
	/**
	 * Triple-DES transformation shared by des3EncodeCBC and des3DecodeCBC; both sides must use the
	 * same mode and padding or decryption fails with a padding error.
	 */
	private static final String TRANSFORMATION = "desede/CBC/PKCS5Padding";
	/**
	 * RSA transformation shared by encryptByPublicKey and decryptByPrivateKey; PKCS#1 v1.5 padding
	 * limits one plaintext to the key size in bytes minus 11, e.g. 245 bytes for a 2048-bit key.
	 */
	private static final String TRANSFORMATION2 = "RSA/ECB/PKCS1Padding";
	/**
	 * IV for the CBC mode above; DESede in CBC needs exactly 8 bytes, and encryption and
	 * decryption must use the same IV.
	 */
	private static final byte[] iv = "weaver12".getBytes();
	/**
	 * Guard for openFaceVertify: it is set on the background thread once a license fetch starts
	 * and cleared by every exit path and callback, so a call that arrives while it is set is
	 * dropped.
	 */
	private static boolean isRequesting = false;

	/**
	 * Returns the fixed JSON text {"errCode":0,"clientType":"Android"}; put with literal keys on a
	 * fresh object does not fail, so the catch only logs.
	 */
	public static String getJsApiSuccessData() {
		JSONObject json = new JSONObject();
		try {
			json.put("errCode", 0);
			json.put("clientType", "Android");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Gets a media file's length in seconds by preparing a throwaway MediaPlayer; e.g. a 2500 ms
	 * clip yields 2.5, while a null or empty path or an IOException during setup yields 0.0.
	 */
	public static double getAudioFileVoiceTime(String audioPath) {
		long duration = 0L;
		if (audioPath != null && !audioPath.isEmpty()) {
			MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(audioPath);
				mediaPlayer.prepare();
				duration = mediaPlayer.getDuration();
			} catch (IOException e) {
			}

			// stop() is guarded because it throws IllegalStateException when the player never
			// reached a valid state, e.g. after setDataSource failed; reset and release still run
			// so the native player is freed.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.reset();
			mediaPlayer.release();
		}
		// Dividing the integer milliseconds by 1000.0 keeps the fraction; dividing by 1000 would
		// truncate 2500 to 2.
		return duration / 1000.0;
	}

	/**
	 * Explains a permission request in a dialog that back cannot dismiss; only the positive button
	 * calls requestPermissions with mRequestCode, so the grant result arrives later in the
	 * activity's onRequestPermissionsResult. The message text is looked up by the context2 key
	 * through LanguageUtil.
	 */
	public static void showPermissionDialog(final Activity context, final String[] permissions, final int mRequestCode, String context2) {
		final AlertDialog dialog = new AlertDialog(context);
		dialog.builder();
		dialog.setMsg(LanguageUtil.getText(context, context2));
		dialog.setTitle(LanguageUtil.getText(context, "tip"));
		dialog.setCancelable(false);
		// Cancel only closes the dialog; no request is made.
		dialog.setNegativeButton(LanguageUtil.getText(context, "app_cancel"), new OnClickListener() {
			public void onClick(View v) {
			}
		});
		dialog.setPositiveButton(LanguageUtil.getText(context, "sure"), new OnClickListener() {
			public void onClick(View v) {
				context.requestPermissions(permissions, mRequestCode);
			}
		});
		dialog.show();
	}

	/**
	 * 检测应用权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean hasPermissionDialog(Activity activitya, String premiss, String context2) {
		// Below API 23 permissions are granted at install time, so true is returned without
		// checking. Otherwise a missing permission shows the explanation dialog with request code
		// 100 and returns false at once; the user's answer is not awaited, so callers must try
		// again after the permission result arrives.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				if (activitya.checkSelfPermission(premiss) != PackageManager.PERMISSION_GRANTED) {
					showPermissionDialog(activitya, new String[] {premiss }, 100, context2);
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
	 * 获取用户存储文件的外部根目录
	 */
	public static String getDeviceRootPath() {
		String rootPath = "";
		try {
			// Prefers the app-specific Documents folder on external storage; getExternalFilesDir
			// returns null when that storage is unavailable, and the resulting exception falls
			// back to the shared external storage root. Both paths end with a separator so callers
			// can append a file name.
			ContextWrapper contextWrapper = new ContextWrapper(WeaverApplication.application);
			rootPath = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator;
		} catch (Exception e) {
			e.printStackTrace();
			rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator;
		}
		return rootPath;
	}

	/**
	 * 获取隐私协议同意状态
	 * 
	 * @param Key
	 * @return
	 */
	public static boolean isAgressPrivacyAllOver(String Key, boolean defaultValue) {
		return WeaverApplication.mPref.getBoolean(getEnglishOrNomberForString(Key) + "_agress_cypolicy", defaultValue);
	}

	/**
	 * 隐私协议同意状态
	 * 
	 * @param Key
	 * @param value
	 */
	public static void setAgreePrivacyAllOver(String Key, boolean value) {
		// commit() writes synchronously, so the flag is on disk before the caller continues; the
		// key is derived exactly as in isAgressPrivacyAllOver.
		WeaverApplication.mPref.edit().putBoolean(getEnglishOrNomberForString(Key) + "_agress_cypolicy", value).commit();
	}

	/**
	 * 用公钥对字符串进行加密
	 * 
	 * @param data 原文
	 */
	public static String encryptByPublicKey(String data, String key) throws Exception {
		// 得到公钥
		byte[] keyBytes = Base64Utils.decode(key);
		// The Base64 key must hold an X.509 (SubjectPublicKeyInfo) encoded RSA public key; a
		// malformed key throws InvalidKeySpecException to the caller.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		PublicKey publicKey = kf.generatePublic(keySpec);
		// 加密数据
		Cipher cp = Cipher.getInstance(TRANSFORMATION2);
		cp.init(Cipher.ENCRYPT_MODE, publicKey);
		// data.getBytes() uses the platform default charset, so the decrypting side must use the
		// same one; the ciphertext is returned Base64-encoded. With PKCS#1 padding the plaintext
		// must fit one block, and longer input makes doFinal throw.
		return Base64Utils.encode(cp.doFinal(data.getBytes()));
	}

	/**
	 * 用私钥对加密数据进行解密
	 * 
	 * @param encrypted 加密的字节数据
	 * @param keyBytes 私钥
	 */
	public static byte[] decryptByPrivateKey(byte[] encrypted, byte[] keyBytes)
			throws Exception {
		// 取得私钥
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		// keyBytes must be a raw PKCS#8 DER private key, not Base64 or PEM text; unlike
		// encryptByPublicKey, input and output here are plain bytes and any encoding is left to
		// the caller.
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
		// 对数据解密
		Cipher cipher = Cipher.getInstance(TRANSFORMATION2);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return cipher.doFinal(encrypted);
	}

	/****
	 * 根据设备是否为wifi环境，决定是否要提示用户打开wif
	 */
	public static void tipLocalWifiMsg(Context context) {
		// Toasts only when the Wi-Fi radio is switched off; Wi-Fi that is on but not connected
		// gives no hint. If the Wi-Fi service cannot be obtained, the same hint is shown from the
		// catch block.
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// 判断wif是否开启
			if (!wifi.isWifiEnabled()) {
				DisplayToast(context, LanguageUtil.getText(context, "suggest_open_wif"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			DisplayToast(context, LanguageUtil.getText(context, "suggest_open_wif"));
		}
	}

	/**
	 * 选取HR 确定选取
	 * 
	 * @param context
	 */
	public static void selectHrSure(Activity context) {
		// Ends a picker screen with result -1 (Activity.RESULT_OK) and an empty Intent, so the
		// calling screen learns only that the pick was confirmed; a null context is ignored.
		if (context != null) {
			Intent intent = new Intent();
			context.setResult(-1, intent);
			context.finish();
		}
	}

	/**
	 * 根据view来获取Bitmap,比截取屏幕保存图片节约手机内存空间。
	 * 
	 * @param view
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromView(View view) {
		// Renders a laid-out view into a new RGB_565 bitmap, which has no alpha channel, so the
		// background, or white when there is none, is painted first and uncovered areas are not
		// left black. A view with zero width or height makes createBitmap throw
		// IllegalArgumentException, so this must run after layout.
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(returnedBitmap);
		int left = view.getLeft();
		int top = view.getTop();
		int right = view.getRight();
		int bottom = view.getBottom();
		// Re-applies the view's current bounds so it draws at the size it has on screen.
		view.layout(left, top, right, bottom);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null) bgDrawable.draw(canvas);
		else canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return returnedBitmap;
	}

	/******* 缩放bitmap ******/
	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
		// Scales both axes by the same factor with filtering; e.g. scale 0.5 on a 400x300 bitmap
		// gives 200x150, and the source bitmap is left untouched.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return resizeBmp;
	}

	/**
	 * 字符串转换的int类型
	 */
	public static int toInt(String column, int defaultValue) {
		// Returns defaultValue for null, empty, non-numeric or out-of-range text, e.g.
		// toInt("12a", 5) gives 5 and toInt("2147483648", 5) gives 5.
		try {
			return Integer.parseInt(column);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 * 获取文件的后缀名
	 * 
	 * @param path
	 * @return
	 */
	public static String getFileExtension(String path) {
		// Returns the text after the last dot, e.g. 'a/b.tar.gz' gives 'gz'; a path with no dot
		// gives ''.
		try {
			String fielSuff = "";
			if (!StringUtil.isEmpty(path) || !path.contains(".")) {
				int index = path.lastIndexOf(".");
				if (index == -1) return "";
				fielSuff = path.substring(index + 1);
			}
			return fielSuff;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * bitmap缩小
	 */
	public static Bitmap small(Bitmap bitmap) {
		// Fixed 30% shrink, the same as zoomBitmap(bitmap, 0.3f): a 1000x500 bitmap becomes
		// 300x150.
		Matrix matrix = new Matrix();
		float scale = 0.3f;
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	/**
	 * 设置未读
	 */
	public static void setUnReadUI(int noReadNumber, TextView unReadMsg, Context context) {
		// Shows '(n)' for 1 to 99 and '(99+)' above that, e.g. 150 gives '(99+)'; zero or negative
		// counts leave the TextView's current text in place, so the caller must clear it.
		if (noReadNumber > 0) {
			if (noReadNumber > 99) {
				unReadMsg.setText("(99+)");
				return;
			}
			unReadMsg.setText("(" + noReadNumber + ")");
		}
	}

	/**
	 * Bitmap转成Base64
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		// Encodes the bitmap as full-quality JPEG, which drops any alpha channel, then as Base64
		// with the DEFAULT flags, which insert line breaks; a null bitmap yields null.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapByte = baos.toByteArray();
				result = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据URL获取URL上请求参数的值，需要key来获取
	 */
	public static String getRequestParameterForUrl(String requestUrl, String key) {
		// Takes everything after the first '?' and parses it with parseRequestQuerys; with no '?'
		// the whole string is parsed, because indexOf returns -1 and the substring starts at 0. A
		// null URL gives '', a missing key gives null, and a repeated key gives its first value,
		// e.g. 'x?a=1&a=2' with key 'a' gives '1'.
		if (requestUrl == null) return "";
		String paramString = requestUrl.substring(requestUrl.indexOf("?") + 1);
		Map<String, List<String>> map = parseRequestQuerys(paramString);
		return map.get(key) == null ? null : map.get(key).get(0);
	}

	/**
	 * 获取Xmpp回调数据，有一些人员或者名称等信息过滤，避免不完整的json解析问题
	 */
	public static Map<String, String> getXmppCallbackData(Object object) {
		// Copies the known group fields into a flat string map. Every read happens before the
		// first put, so if object is not a JSONObject the cast fails and the map comes back empty.
		// Missing or null fields become '', members becomes the array's JSON text ('[]' when
		// absent) and groupType defaults to '0'.
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject tempJson = (JSONObject) object;
			String groupId = getDataFromJson(tempJson, "groupId");
			String admins = getDataFromJson(tempJson, "admins");
			String groupName = getDataFromJson(tempJson, "groupName");
			JSONArray members = getArrDataFromJson(tempJson, "members");
			String groupManagers = getDataFromJson(tempJson, "groupManagers");
			String createUser = getDataFromJson(tempJson, "createUser");
			String groupIconUrl = getDataFromJson(tempJson, "groupIconUrl");
			String isDisableAddUser = getDataFromJson(tempJson, "isDisableAddUser");
			String isDisableMsgRead = getDataFromJson(tempJson, "isDisableMsgRead");
			String groupIconType = getDataFromJson(tempJson, "groupIconType");
			String seeHistoryMsg = getDataFromJson(tempJson, "seeHistoryMsg");
			String isDisableWords = getDataFromJson(tempJson, "isDisableWords");
			String isCommonMembersAddGroupUser = getDataFromJson(tempJson, "isCommonMembersAddGroupUser");
			String isDRCodeAddGroupUser = getDataFromJson(tempJson, "isDRCodeAddGroupUser");
			String groupType = tempJson.optString("groupType", "0");
			String groupTypeUrl = getDataFromJson(tempJson, "groupTypeUrl");
			map.put("groupId", groupId);
			map.put("groupName", groupName);
			map.put("members", members.toString());
			map.put("admins", admins);
			map.put("groupIconUrl", groupIconUrl);
			map.put("isDisableAddUser", isDisableAddUser);
			map.put("isDisableMsgRead", isDisableMsgRead);
			map.put("createUser", createUser);
			map.put("groupManagers", groupManagers);
			map.put("groupIconType", groupIconType);
			map.put("seeHistoryMsg", seeHistoryMsg);
			map.put("isDisableWords", isDisableWords);
			map.put("isCommonMembersAddGroupUser", isCommonMembersAddGroupUser);
			map.put("isDRCodeAddGroupUser", isDRCodeAddGroupUser);
			map.put("groupType", groupType);
			map.put("groupTypeUrl", groupTypeUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 初始化红包SDK
	 */
	public static void initJRMFSDK(Context context, String clientId, String clientKey) {
		// Initializes the red-packet SDK with the client id and key, with debug mode off and a
		// tinted status bar, and registers JrmfUserInfoProvider as its source of user details.
		JrmfClient.isDebug(false);
		JrmfClient.init(context, clientId, clientKey);
		JrmfClient.setTintStatusBar(true);
		JrmfClient.registJrmfUserInfoProvider(new JrmfUserInfoProvider());
	}

	/**
	 * Returns the nested object for key, or a new empty JSONObject when the key is missing or not
	 * an object, so callers can chain reads without null checks.
	 */
	public static JSONObject getJSONFromJson(JSONObject object, String key) {
		try {
			return object.getJSONObject(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}

	/**
	 * 把"yyyy-MM-dd HH:mm"格式的时间转换为今天、昨天或本周星期几的显示
	 */
	public static String transTimeStr(Context context, String timeStr) {
		// Expects 'yyyy-MM-dd HH:mm'. The date part sets a Calendar that keeps the current time of
		// day, then the checks run in order: the same date gives the 'today' label plus the time,
		// a later moment returns the input unchanged, a date one day back gives 'yesterday', a
		// date after this week's Sunday 00:00 gives the weekday name, and anything older comes
		// back as is. Text without a space throws at split and is also returned unchanged.
		try {
			int[] dateArr = getDateArr(timeStr);
			if (dateArr.length < 3) return timeStr;
			Calendar calendar = Calendar.getInstance();
			// Calendar months are zero-based, hence the minus one.
			calendar.set(dateArr[0], dateArr[1] - 1, dateArr[2]);
			String time = timeStr.split(" ")[1];
			if (isToday(calendar)) return context.getString(R.string.today) + " " + time;
			if (calendar.compareTo(Calendar.getInstance()) > 0) return timeStr;
			// 加一天后是今天则为昨天
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			if (isToday(calendar)) return context.getString(R.string.yesterday) + " " + time;
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			Calendar weekStart = Calendar.getInstance();
			// Calendar picks which Sunday by the default locale's week definition; the millisecond
			// field keeps its current value.
			weekStart.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			weekStart.set(Calendar.HOUR_OF_DAY, 0);
			weekStart.set(Calendar.MINUTE, 0);
			weekStart.set(Calendar.SECOND, 0);
			if (calendar.compareTo(weekStart) > 0) return getWeekString(context, calendar, 0) + " " + time;
			return timeStr;
		} catch (Exception e) {
			e.printStackTrace();
			// A null timeStr ends up here through the exception and is mapped to ''.
			if (timeStr == null) return "";
			return timeStr;
		}
	}

	/**
	 * 获取星期几的显示文字，type为0或1对应两种文字格式
	 */
	public static String getWeekString(Context context, Calendar calendar, int type) {
		// type 0 and type 1 select two different resource sets for the weekday name; any other
		// type, or an unexpected day value, yields ''.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (type == 0) {
			switch (dayOfWeek) {
			case Calendar.SUNDAY:
				return context.getString(R.string.sunday);
			case Calendar.MONDAY:
				return context.getString(R.string.monday);
			case Calendar.TUESDAY:
				return context.getString(R.string.tuesday);
			case Calendar.WEDNESDAY:
				return context.getString(R.string.wednesday);
			case Calendar.THURSDAY:
				return context.getString(R.string.thursday);
			case Calendar.FRIDAY:
				return context.getString(R.string.friday);
			case Calendar.SATURDAY:
				return context.getString(R.string.saturday);
			default:
				return "";
			}
		}
		if (type == 1) {
			switch (dayOfWeek) {
			case Calendar.SUNDAY:
				return context.getString(R.string.sunday1);
			case Calendar.MONDAY:
				return context.getString(R.string.monday1);
			case Calendar.TUESDAY:
				return context.getString(R.string.tuesday1);
			case Calendar.WEDNESDAY:
				return context.getString(R.string.wednesday1);
			case Calendar.THURSDAY:
				return context.getString(R.string.thursday1);
			case Calendar.FRIDAY:
				return context.getString(R.string.friday1);
			case Calendar.SATURDAY:
				return context.getString(R.string.saturday1);
			default:
				return "";
			}
		}
		return "";
	}

	/**
	 * True only when year, month and day of month all match the current date in the default time
	 * zone; the time of day is ignored.
	 */
	public static boolean isToday(Calendar calendar) {
		Calendar today = (Calendar) Calendar.getInstance().clone();
		if (today.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
			today.clear();
			return false;
		}
		if (today.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)) {
			today.clear();
			return false;
		}
		if (today.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)) {
			today.clear();
			return false;
		}
		return true;
	}

	/**
	 * 解析出年、月、日，解析失败时全部为0
	 */
	public static int[] getDateArr(String timeStr) {
		// Splits 'Y-M-D rest' at the first space and then at the dashes, e.g. '12-3-4 08:00' gives
		// {12, 3, 4}; null, empty or unparseable text gives {0, 0, 0}. The array always has length
		// 3.
		int[] dateArr = new int[3];
		try {
			if (timeStr != null && !"".equals(timeStr)) {
				String date = timeStr.split(" ")[0];
				dateArr[0] = Integer.parseInt(date.split("-")[0]);
				dateArr[1] = Integer.parseInt(date.split("-")[1]);
				dateArr[2] = Integer.parseInt(date.split("-")[2]);
			} else {
				dateArr[0] = 0;
				dateArr[1] = 0;
				dateArr[2] = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			dateArr[0] = 0;
			dateArr[1] = 0;
			dateArr[2] = 0;
		}
		return dateArr;
	}

	public static boolean isActivityDestory(Activity activity) {
		try {
			// A null or finishing activity counts as destroyed. isDestroyed exists only from API
			// 17, so older devices report false once the finishing check has passed.
			if (activity == null || activity.isFinishing()) return true;
			if (Build.VERSION.SDK_INT < 17) return false;
			return activity.isDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the file into one array sized by available(), Base64-encodes it and strips CR and LF
	 * so the result is a single line; a missing or unreadable file gives null.
	 */
	public static String imageToBase64(String path) {
		byte[] data;
		try {
			InputStream in = new FileInputStream(path);
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return Base64.encodeToString(data, Base64.DEFAULT).replaceAll("\r", "").replaceAll("\n", "");
	}

	/**
	 * Same steps as imageToBase64, applied to audio files.
	 */
	public static String mp3ToBase64(String path) {
		byte[] data;
		try {
			InputStream in = new FileInputStream(path);
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return Base64.encodeToString(data, Base64.DEFAULT).replaceAll("\r", "").replaceAll("\n", "");
	}

	/**
	 * 判断应用是否已安装
	 */
	public static boolean checkPackage(String packageName, Context context) {
		// Null or empty names count as not installed. getApplicationInfo throws
		// NameNotFoundException for an unknown package, which becomes false; the flag also lets
		// the lookup see packages removed but kept with their data.
		if (packageName == null || "".equals(packageName)) return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getUid() {
		// Random type-4 UUID as a 36-character string with hyphens.
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns the array for key, or a new empty JSONArray when it is missing or not an array;
	 * object must not be null.
	 */
	public static JSONArray getArrDataFromJson(JSONObject object, String key) {
		try {
			return object.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}

	/**
	 * Core string reader of this class: a missing key, the literal text 'null' (also what a JSON
	 * null reads as) and any exception all give '', so callers never receive null. Numbers and
	 * booleans come back as text, e.g. 5 gives '5'.
	 */
	public static String getDataFromJson(JSONObject object, String key) {
		try {
			if (object.has(key)) {
				String value = object.getString(key);
				if ("null".equals(value)) return "";
				return value;
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * With transferred true the value is also escaped by transferredString for use inside a SQL
	 * LIKE pattern.
	 */
	public static String getDataFromJson(JSONObject object, String key, boolean transferred) {
		try {
			String value = getDataFromJson(object, key);
			return transferred ? transferredString(value) : value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 用'/'转义SQL LIKE语句中的特殊字符
	 */
	public static String transferredString(String value) {
		// Doubles '/' first so the escapes added afterwards are not escaped again, then doubles
		// single quotes and prefixes the LIKE wildcards and the other listed characters with '/':
		// 50%_a becomes 50/%/_a and O'x becomes O''x. The query must declare '/' as its ESCAPE
		// character for these to take effect; null becomes ''.
		return (value == null ? "" : value).replace("/", "//").replace("'", "''").replace("[", "/[").replace("]", "/]")
				.replace("%", "/%").replace("&", "/&").replace("_", "/_").replace("(", "/(").replace(")", "/)");
	}

	/**
	 * A missing key, a null object or a non-numeric value gives 0; numeric strings such as '12'
	 * are coerced by getInt, and fractions are truncated, e.g. 3.9 gives 3.
	 */
	public static int getIntegerDataFromJson(JSONObject object, String key) {
		try {
			if (object.has(key)) {
				int value = object.getInt(key);
				if ("null".equals(value)) return 0;
				return value;
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * A missing key or a non-boolean value gives false; getBoolean also accepts the strings 'true'
	 * and 'false' in any letter case.
	 */
	public static boolean getBooleanDataFromJson(JSONObject object, String key) {
		try {
			if (object.has(key)) {
				boolean value = object.getBoolean(key);
				if ("null".equals(value)) return false;
				return value;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns '' instead of throwing for a null array or an out-of-range index, e.g. index 3 on a
	 * three-element array.
	 */
	public static String getStringFromArray(String[] array, int index) {
		try {
			return array[index];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 创建单选对话框
	 */
	public static Dialog createSelectDialog(Context context, String title, final List<HashMap<String, String>> datas,
			final SelectedListener selectedListener) {
		// Builds but does not show a single-choice dialog; the caller must call show(). The
		// selection lives in the caller's own maps under the 'selected' key ('1' for the tapped
		// row, '' for the rest), so the list passed in is modified and SelectAdapter reads the
		// same maps.
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// FLAG_SECURE blocks screenshots and screen recording of the dialog when the config asks
		// for it; the flag is set before the window is shown.
		if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
			loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		View contentView = LayoutInflater.from(context).inflate(R.layout.select_diaog_layout, null);
		TextView titleView = (TextView) contentView.findViewById(R.id.title);
		titleView.setText(title);
		ListView listView = (ListView) contentView.findViewById(R.id.list_view);
		final SelectAdapter adapter = new SelectAdapter(context, datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Rewrites every row's flag so exactly one row is marked after a tap.
					for (int i = 0; i < datas.size(); i++) {
						HashMap<String, String> item = datas.get(i);
						if (position == i) item.put("selected", "1");
						else item.put("selected", "");
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		contentView.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (selectedListener != null) {
						// Hands the first row marked '1' to the listener, which can be a row the
						// caller marked before any tap; with no marked row nothing is reported.
						// The dialog closes only when a listener was given.
						for (HashMap<String, String> item : datas) {
							if ("1".equals(item.get("selected"))) {
								selectedListener.callBack(item);
								break;
							}
						}
						loadingDialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loadingDialog.setContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	/**
	 * 创建输入对话框
	 */
	public static Dialog createInputDialog(Context context, String title, String text, final InputListener listener) {
		// Builds but does not show an input dialog prefilled with text and with the cursor at its
		// end; text must not be null because its length sets the selection.
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
			loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		View contentView = LayoutInflater.from(context).inflate(R.layout.input_diaog_layout, null);
		TextView titleView = (TextView) contentView.findViewById(R.id.title);
		final EditText inputText = (EditText) contentView.findViewById(R.id.input_text);
		inputText.setText(text);
		inputText.setSelection(text.length());
		titleView.setText(title);
		contentView.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (listener != null) {
						// Passes the typed text, or '' when the field holds none, and then closes
						// the dialog even when no listener was given.
						if (inputText.getText() == null) listener.callBack("");
						else listener.callBack(inputText.getText().toString());
					}
					loadingDialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		contentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					loadingDialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loadingDialog.setContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	/**
	 * 创建加载对话框
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// Inflates the loading layout but uses its inner dialog_view container as the dialog
		// content. An empty message hides the tip line, and msg must not be null. Back presses and
		// outside taps do not cancel it, so the caller has to dismiss it.
		View contentView = LayoutInflater.from(context).inflate(R.layout.loading_dialog_library, null);
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.dialog_view);
		TextView tipTextView = (TextView) contentView.findViewById(R.id.tipTextView);
		if (msg.equals("") && msg.length() == 0) tipTextView.setVisibility(View.GONE);
		else tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
			loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	/**
	 * Same as the two-argument form, except the caller decides whether back presses and outside
	 * taps may cancel it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.loading_dialog_library, null);
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.dialog_view);
		TextView tipTextView = (TextView) contentView.findViewById(R.id.tipTextView);
		if (msg.equals("") && msg.length() == 0) tipTextView.setVisibility(View.GONE);
		else tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
			loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	/**
	 * Unlike getVersionName(Context), a NameNotFoundException is passed on to the caller here.
	 */
	public static String getVersionName(Activity activity) throws Exception {
		PackageManager packageManager = activity.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * Uses the telephony device id only when READ_PHONE_STATE is granted; when it is not, or the
	 * call throws SecurityException as it does for regular apps on recent Android versions,
	 * Build.SERIAL is returned instead.
	 */
	public static String getDeviceId(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			try {
				deviceId = tm.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return deviceId == null ? Build.SERIAL : deviceId;
	}

	/**
	 * Returns the SIM serial number from TelephonyManager; this call needs READ_PHONE_STATE and
	 * throws SecurityException without it.
	 */
	public static String getToken(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
		return tm.getSimSerialNumber();
	}

	/**
	 * Returns Build.ID, the build's label, not an operating-system name.
	 */
	public static String getClientOs() {
		return Build.ID;
	}

	public static String getClientOsVer() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * With in-app language switching on, the chosen locale wins and Taiwan is reported as 'zh_TW',
	 * e.g. zh-TW gives 'zh_TW' and zh-CN gives 'zh'; otherwise the system default language code is
	 * returned.
	 */
	public static String getLanguage(Context context) {
		if (LanguageUtil.getMutiLanguageStatus(context)) {
			String language = LocalManageUtil.getSetLanguageLocale(context).getLanguage();
			if ("TW".equalsIgnoreCase(LocalManageUtil.getSetLanguageLocale(context).getCountry())) {
				language = "zh_TW";
			}
			LogUtils.showErrorLog("langlog", "ActivityUtils的getLanguage():===" + language);
			return language;
		}
		LogUtils.showErrorLog("langlog", "ActivityUtils的Locale.getDefault().getLanguage()===" + Locale.getDefault().getLanguage());
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Same source choice as getLanguage, returning the country code, which is '' for a
	 * language-only locale.
	 */
	public static String getCountry(Context context) {
		if (LanguageUtil.getMutiLanguageStatus(context)) {
			LogUtils.showErrorLog("langlog", "ActivityUtils的getCountry():===" + LocalManageUtil.getSetLanguageLocale(context).getCountry());
			return LocalManageUtil.getSetLanguageLocale(context).getCountry();
		}
		return Locale.getDefault().getCountry();
	}

	/**
	 * Shows nothing for an empty message; exceptions, such as a call from a thread without a
	 * Looper, are only logged.
	 */
	public static void DisplayShortToast(Context context, String msg) {
		try {
			if (StringUtil.isNotEmpty(msg)) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips showing when the activity is gone, because showing a dialog on a dead window throws
	 * WindowManager.BadTokenException; the single button just closes the dialog.
	 */
	public static void sureDialog(Activity activity, String title, String msg) {
		if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
			return;
		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(activity.getString(R.string.sure), null);
		builder.show();
	}

	/**
	 * Long-duration variant of DisplayShortToast with the same empty-message and exception rules.
	 */
	public static void DisplayToast(Context context, String msg) {
		try {
			if (StringUtil.isNotEmpty(msg)) {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片到相册目录并通知媒体库扫描
	 */
	public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
		// The folder sits directly under the external storage root; mkdir creates only that one
		// level.
		String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "savedimages";
		File appDir = new File(storePath);
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// Millisecond-timestamp names keep successive saves from overwriting each other.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// JPEG quality 60 trades detail for size; the method returns whether compress
			// succeeded, although the scan broadcast is sent in both cases.
			boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
			Uri uri = Uri.fromFile(file);
			// The media-scanner broadcast makes the new file appear in gallery apps.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			return isSuccess;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 把Base64数据写入缓存目录下的文件
	 */
	public static String getPathFromBase64(Context context, String base64, String dirName, String fileName) {
		// Writes the decoded bytes to
		// <external>/Android/data/<package>/cache/file/[dirName/]fileName, replacing any file of
		// that name, and returns its absolute path; unmounted external storage or any failure
		// gives null.
		try {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return null;
			}
			String rootPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/cache/file/";
			String dirPath = StringUtil.isNotEmpty(dirName) ? rootPath + dirName + "/" : rootPath;
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			if (base64 != null) {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same folder without a subfolder, but an existing file longer than 100 bytes is returned
	 * without decoding, so content is cached by file name alone: a new payload under an old name
	 * gets the old file, while a 50-byte leftover is rewritten.
	 */
	public static String getPathFromBase64(Context context, String base64, String fileName) {
		try {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return null;
			}
			File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/cache/file/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			if (file.exists() && file.length() > 100L) {
				return file.getAbsolutePath();
			}
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			if (base64 != null) {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Works like the three-argument getPathFromBase64 but returns the File itself and writes to
	 * <external>/Android/data/<package>/cache/ with the package taken from the application, so
	 * these files do not share the cache/file folder.
	 */
	public static File getPathFromBase64File(Context context, String base64, String fileName) {
		try {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return null;
			}
			File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
					+ WeaverApplication.application.getPackageName() + "/cache/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			if (file.exists() && file.length() > 100L) {
				return file;
			}
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			if (base64 != null) {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据融云ID查询本地人员名称，查不到时返回ID
	 */
	public static String getNameByRYID(String ryId, String extra) {
		// Ids beginning 'a_' or 's_' drop their '|ryudid' suffix before the lookup; other ids drop
		// a 'private_' prefix and keep only the part before the first '|'. When no name is found
		// the id is returned, already without 'private_' but with any '|' part, e.g. 'private_7|X'
		// gives '7|X'.
		String name;
		if (!ryId.startsWith("a_") && !ryId.startsWith("s_")) {
			try {
				if (ryId.startsWith("private_")) {
					ryId = ryId.replace("private_", "");
				}
				if (ryId.contains("|")) {
					String userId = ryId.substring(0, ryId.indexOf("|"));
					name = SQLTransaction.getInstance().queryNameByID(userId);
				} else {
					name = SQLTransaction.getInstance().queryNameByID(ryId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				name = null;
			}
		} else {
			// Removing '|' plus the stored 'ryudid' value leaves the app id, e.g. 'a_9|B' with
			// ryudid 'B' gives 'a_9'.
			String appId = ryId.replace("|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""), "");
			name = SQLTransaction.getInstance().queryNameByID(appId);
		}
		return !StringUtil.isEmpty(name) ? name : ryId;
	}

	/**
	 * Parses jsonStr and reads key through getDataFromJson; unparsable text gives null, while a
	 * missing key gives ''.
	 */
	public static String getStringFromJsonStr(String jsonStr, String key) {
		String value;
		try {
			value = getDataFromJson(new JSONObject(jsonStr), key);
		} catch (Exception e) {
			e.printStackTrace();
			value = null;
		}
		return value;
	}

	/**
	 * Resolves through setUserInfo, and an id it cannot resolve returns ryId itself; a discussion
	 * id found in the icon cache yields a UserInfo built with a null name, so the result can be
	 * null.
	 */
	public static String getUserNameByRYID(String ryId) {
		try {
			UserInfo info = setUserInfo(ryId);
			if (info != null) {
				return info.getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ryId;
	}

	/**
	 * Never returns null: when setUserInfo finds nothing, a placeholder uses ryId as both id and
	 * name with no portrait.
	 */
	public static UserInfo getUserInfoByRYID(String ryId) {
		try {
			UserInfo info = setUserInfo(ryId);
			if (info != null) {
				return info;
			}
			return new UserInfo(ryId, ryId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new UserInfo(ryId, ryId, null);
	}

	/**
	 * 生成发送消息用的ID，格式为 userId|ryudid
	 */
	public static String initMessageSendId(String targetId) {
		// Builds the 'userId|ryudid' id used for sending. An id without '|' gets the stored ryudid
		// appended: '7' with ryudid 'Ab' gives '7|Ab'. A piped id must contain ryudid, as stored
		// or lower-cased, as its first, last or a middle segment; the lower-cased form is then
		// replaced by the stored casing, so '7|ab' gives '7|Ab'. Any other piped id, e.g. '7|cd',
		// returns the message text of ErrorCode.UNKNOWN instead of an id, so callers must check
		// for it.
		try {
			String baseUserId = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
			String sendId;
			if (targetId.contains("|")) {
				if (!targetId.endsWith("|" + baseUserId.toLowerCase()) && !targetId.startsWith(baseUserId.toLowerCase() + "|")
						&& !targetId.endsWith("|" + baseUserId) && !targetId.startsWith(baseUserId + "|")
						&& !targetId.contains("|" + baseUserId.toLowerCase() + "|") && !targetId.contains("|" + baseUserId + "|")) {
					return ErrorCode.UNKNOWN.getMessage();
				}
				sendId = targetId.replace(baseUserId.toLowerCase(), baseUserId);
			} else {
				sendId = targetId + "|" + baseUserId;
			}
			return sendId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when something above throws, e.g. for a null targetId; the input comes back
		// unchanged.
		return targetId;
	}

	/**
	 * Same rewriting as initMessageSendId without the membership check: piped ids get the stored
	 * casing of ryudid, and other ids get '|' plus ryudid appended.
	 */
	public static String getRYUserId(String userId) {
		try {
			String baseUserId = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
			return userId.contains("|") ? userId.replace(baseUserId.toLowerCase(), baseUserId) : userId + "|" + baseUserId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userId;
	}

	/**
	 * The callback is registered before start so it is in place for the connection outcome; the
	 * user id is lower-cased for the login, and an empty id does nothing.
	 */
	public static void ConnectXmpp(String userId, String password, ConnectCallBack callBack) {
		try {
			Log.e("xmpp", "ConnectXmpp " + userId);
			if (StringUtil.isNotEmpty(userId)) {
				MessageService messageService = MessageService.getInstance();
				messageService.setConnectCallBack(callBack);
				messageService.start(userId.toLowerCase(), password);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("xmpp", "ConnectXmpp Exception " + e.getMessage());
		}
	}

	/**
	 * Below API 23 this is always true. Otherwise a missing permission toasts tipMsg, requests it
	 * with code 100 and returns false at once; the outcome arrives in onRequestPermissionsResult
	 * and the caller must try again.
	 */
	public static boolean hasPermission(Activity activity, String permission, String tipMsg) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					DisplayToast(activity, tipMsg);
					activity.requestPermissions(new String[] { permission }, 100);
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
	 * Same as the three-argument form, without the toast.
	 */
	public static boolean hasPermission(Activity activity, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					activity.requestPermissions(new String[] { permission }, 100);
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
	 * 根据颜色亮度判断，亮度不低于125时返回true
	 */
	public static boolean isLowRGB(String color) {
		// Accepts '#RRGGBB', '#AARRGGBB' or a named color; invalid text throws
		// IllegalArgumentException to the caller. The 0.299, 0.587 and 0.114 weights compute
		// perceived brightness, so true means a light color: '#FFFFFF' gives 255 and true,
		// '#FF0000' gives 76 and false, '#000000' gives 0 and false.
		int parseColor = Color.parseColor(color);
		int gray = (int) (Color.red(parseColor) * 0.299 + Color.green(parseColor) * 0.587 + Color.blue(parseColor) * 0.114);
		return gray >= 125;
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 and 3 dp give 4.5 +
	 * 0.5 = 5 px, and density 2 and 10 dp give 20.5, truncated to 20 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据文件名后缀获取文件图标
	 */
	public static int getResoureID(String fileName) {
		// Matches the end of the lower-cased name without requiring a dot, so 'Report.PDF' maps to
		// the pdf icon and 'x.xhtml' to the web icon; zip shares the rar icon. The first matching
		// ending wins, and anything unmatched, or null, gets the unknown-file icon.
		if (fileName != null) {
			String name = fileName.toLowerCase();
			if (name.endsWith("doc") || name.endsWith("docx")) return R.drawable.file_doc;
			if (name.endsWith("htm") || name.endsWith("html")) return R.drawable.file_web;
			if (name.endsWith("jpg") || name.endsWith("jpeg") || name.endsWith("png") || name.endsWith("gif")) return R.drawable.file_pic;
			if (name.endsWith("pdf")) return R.drawable.file_pdf;
			if (name.endsWith("ppt") || name.endsWith("pptx")) return R.drawable.file_ppt;
			if (name.endsWith("rar")) return R.drawable.file_rar;
			if (name.endsWith("xls") || name.endsWith("xlsx")) return R.drawable.file_xls;
			if (name.endsWith("apk")) return R.drawable.file_android;
			if (name.endsWith("mp4") || name.endsWith("avi")) return R.drawable.file_video;
			if (name.endsWith("txt")) return R.drawable.file_txt;
			if (name.endsWith("mp3") || name.endsWith("amr")) return R.drawable.file_audio;
			if (name.endsWith("zip")) return R.drawable.file_rar;
			if (name.endsWith("xmind")) return R.drawable.xmind;
		}
		return R.drawable.file_unkonwn;
	}

	/**
	 * Same parsing as getRequestParameterForUrl, but an empty URL or any exception gives ''; a
	 * missing key still gives null.
	 */
	public static String getRequestParameter(String requestUrl, String key) {
		try {
			if (StringUtil.isEmpty(requestUrl)) return "";
			String paramString = requestUrl.substring(requestUrl.indexOf("?") + 1);
			Map<String, List<String>> map = parseRequestQuerys(paramString);
			return map.get(key) == null ? null : map.get(key).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 解析请求URL的参数，每个参数->key, value;
	 */
	public static Map<String, List<String>> parseRequestQuerys(String paramString1) {
		// Splits on '&' and then at the first '=' only, collecting repeated keys in order:
		// 'a=1&b=x=y&a=3' gives a=[1, 3] and b=[x=y]. StringUtils.split drops empty tokens, so
		// pairs such as 'c' or 'c=' yield one token and are skipped. Values stay percent-encoded.
		Map<String, List<String>> map = new HashMap();
		try {
			String[] arrayOfString = StringUtils.split(paramString1, '&');
			for (String paramsStr : arrayOfString) {
				String[] arrayOfString2 = StringUtils.split(paramsStr, "=", 2);
				if (arrayOfString2 == null || arrayOfString2.length != 2) continue;
				List requestList = (List) map.get(arrayOfString2[0]);
				if (requestList == null) requestList = new ArrayList();
				requestList.add(arrayOfString2[1]);
				map.put(arrayOfString2[0], requestList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 判断是否是4.4以上版本
	 * 
	 */
	public static boolean canUseStatueBar() {
		return Build.VERSION.SDK_INT >= 19;
	}

	/**
	 * 窗口抖动
	 * 
	 * @param context
	 */
	public static void startShakeConversation(final Activity context, final String targetId) {
		// Shakes the chat screen, then sends a shake message. The animated view is found by
		// climbing five parents up from the rc_list view, so this depends on the chat layout's
		// nesting; a missing parent throws NullPointerException into the catch and no message is
		// sent.
		try {
			Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.cycleanim);
			if (canUseStatueBar()) {
				View view = (View) context.getWindow().getDecorView().findViewById(R.id.rc_list).getParent().getParent().getParent().getParent()
						.getParent();
				view.startAnimation(translateAnimation);
			} else {
				View view2 = (View) context.getWindow().getDecorView().findViewById(R.id.rc_list).getParent().getParent().getParent().getParent()
						.getParent();
				view2.startAnimation(translateAnimation);
			}

			// Without a target only the local animation plays.
			if (StringUtil.isEmpty(targetId)) return;
			ShakeMessage shakeMessage = new ShakeMessage();
			JSONObject extra = new JSONObject();
			// The extra JSON carries the type tag, the send time in milliseconds and the sender's
			// base user id for the receiving side.
			extra.put("pushType", "weaver_shakeMsg");
			extra.put("sendTime", System.currentTimeMillis());
			extra.put("shakeFromUser", WeaverApplication.application.getBaseUserId());
			shakeMessage.setExtra(extra.toString());
			shakeMessage.setContent("");
			// Sent as a private message with a localized push text; both callbacks ignore the
			// outcome, so a failed send goes unreported.
			RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, shakeMessage,
					LanguageUtil.getText(context, "window_jitter"), null, new RongIMClient.SendMessageCallback() {
						@Override
						public void onError(Integer arg0, ErrorCode arg1) {
						}

						@Override
						public void onSuccess(Integer arg0) {
						}

					}, new RongIMClient.ResultCallback<Message>() {
						@Override
						public void onSuccess(Message arg0) {
						}

						@Override
						public void onError(ErrorCode arg1) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns <external>/Android/data/<package>/photo when external storage is mounted, otherwise
	 * a 'photo' path built from the IM context's files directory, creating the folder in both
	 * cases.
	 */
	private static String getFilePath() {
		String state = Environment.getExternalStorageState();
		File mediaStorageDir = null;
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			mediaStorageDir = Environment.getExternalStorageDirectory();
		}
		String dirPath = null;
		if (mediaStorageDir == null) {
			File file = new File(RongContext.getInstance().getFilesDir().getPath() + "photo");
			file.mkdirs();
			dirPath = RongContext.getInstance().getFilesDir().getPath() + "photo";
		} else {
			dirPath = mediaStorageDir.toString() + "/Android/data/" + WeaverApplication.application.getPackageName() + "/" + "photo";
			File file = new File(dirPath);
			file.mkdirs();
		}
		return dirPath;
	}

	/**
	 * 把drawable资源写成文件，已存在时直接返回
	 * 
	 * @param resourceId
	 * @param name
	 * @return
	 */
	public static File getFileFromDrawable(int resourceId, String name) {
		// Copies a raw resource into the photo folder under a name built from resourceId and name,
		// e.g. 12 and 'x' give '12_x_rong.png'; an existing file of that name is returned without
		// copying, so a changed resource needs a new name.
		File file = null;
		FileOutputStream fs = null;
		InputStream is = null;
		try {
			file = new File(getFilePath(), resourceId + "_" + name + "_rong.png");
			if (file.exists()) return file;
			is = RongContext.getInstance().getResources().openRawResource(resourceId);
			fs = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count = 0;
			// read returns -1 at end of stream, so looping while count is positive copies the
			// resource in 8 KB chunks.
			while ((count = is.read(buffer)) > 0) {
				fs.write(buffer, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fs != null) fs.close();
				if (is != null) is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 根据集合获取人员信息包括名称和头像，本地没有的从服务端获取
	 * 
	 * @param context
	 * @param tempList
	 * @return
	 */
	public static JSONArray getUserDataIfNoLocalByServer(Context context, List<String> tempList) {
		// Builds a list of {user_name, user_avatar, userId} objects. Each id is cut before any '|'
		// and looked up locally; ids not found are gathered and fetched in one server call, whose
		// users are also stored locally. Local hits come first, then server results in the
		// server's order; empty ids and the text 'null' are skipped, and an id repeated in the
		// input is looked up once per occurrence.
		JSONArray userList = new JSONArray();
		JSONArray returnJsonArray = new JSONArray();// 返回的数据
		for (String userId : tempList) {
			if (StringUtil.isNotEmpty(userId) && !"null".equalsIgnoreCase(userId)) {
				if (userId.contains("|")) {
					userId = userId.substring(0, userId.indexOf("|"));
				}
				Map<String, String> userInfo = null;
				try {
					userInfo = SQLTransaction.getInstance().queryUserInfoByID(userId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (userInfo == null || userInfo.isEmpty()) {
					userList.put(userId);
				} else {
					JSONObject obj = new JSONObject();
					try {
						String userName = userInfo.get("user_name");
						String userIcon = userInfo.get("user_avatar");
						obj.put("user_name", userName);

						obj.put("user_avatar", userIcon);
						obj.put("userId", userId);
						returnJsonArray.put(obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The server is called only when at least one id was missing locally; an errcode other
		// than '0' or any exception leaves just the local results.
		if (userList.length() > 0) {
			try {
				JSONObject object = MessageUtils.getUsersfromServer(context, userList);

				String errcode = getDataFromJson(object, "errcode");
				if ("0".equals(errcode)) {
					/** 把数据插入到本地数据库 **/
					HrmUtil.getInstance().insertBaseAllUserData(object);

					JSONArray resultArr = getArrDataFromJson(object, "userlist");
					String userIcon = "";
					String userName = "";
					for (int i = 0; i < resultArr.length(); i++) {
						JSONObject tempJsonObject = resultArr.getJSONObject(i);
						userName = getDataFromJson(tempJsonObject, "base_user_name");
						if (StringUtil.isEmpty(userName)) userName = getDataFromJson(tempJsonObject, "name");// 没有基本用户名时使用name
						userIcon = getDataFromJson(tempJsonObject, "avatar");
						// Server entries report their own 'id', which is not cut at '|' like the
						// input ids.
						String userID = getDataFromJson(tempJsonObject, "id");
						JSONObject obj = new JSONObject();
						obj.put("user_name", userName);

						obj.put("user_avatar", userIcon);
						obj.put("userId", userID);
						returnJsonArray.put(obj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnJsonArray;
	}

	/**
	 * 查询人员或讨论组信息，人员先查本地Sqlite，没有再从服务端获取
	 * 
	 * @param in_userId
	 * @return
	 */
	public static UserInfo setUserInfo(String in_userId) {
		// Resolves an IM id to a UserInfo. An id containing '|' is private and loses its stored
		// ryudid segment; other ids are private when MessageUtils.isInteger accepts them and
		// discussions otherwise. Private users come from the local table, else from the server,
		// whose answer is stored locally; discussions only take an icon from the cached
		// 'discussion_icon' list. Returns null when nothing is found or on any exception.
		UserInfo info = null;
		String base_userId = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
		try {
			if (StringUtil.isNotEmpty(in_userId)) {
				String userId = in_userId;
				ConversationType type = ConversationType.DISCUSSION;
				if (in_userId.contains("|")) {
					type = ConversationType.PRIVATE;
					// Removes 'ryudid|' and '|ryudid', so with ryudid 'Ab' both 'Ab|7' and '7|Ab'
					// give '7'.
					userId = in_userId.replace(base_userId + "|", "").replace("|" + base_userId, "");
				}
				else {
					type = MessageUtils.isInteger(in_userId) ? ConversationType.PRIVATE : ConversationType.DISCUSSION;
				}
				if (type == ConversationType.PRIVATE) {
					Map<String, String> userMap = SQLTransaction.getInstance().queryUserInfoByID(userId);
					// The local row is used only when it has a non-empty user_name; otherwise the
					// server is asked.
					if (userMap != null && (userMap == null || !StringUtil.isEmpty(userMap.get("user_name")))) {
						String userName = userMap.get("user_name");

						String userIcon = userMap.get("user_avatar");
						// user_avatar holds JSON text; if it does not parse, the exception reaches
						// the outer catch and the method returns null.
						JSONObject avatar = new JSONObject(userIcon);
						// The UserInfo keeps in_userId, including its '|ryudid' part, as its id,
						// while lookups use the stripped userId.
						info = new UserInfo(in_userId, userName, null);

						info.setPortraitUri(getIconUri(avatar, info));

						String txt = userMap.get("work_cond_txt");
						String iconSrc = userMap.get("work_cond_icon");

						try {
							JSONObject jsonObject = new JSONObject(userMap.get("extra1"));
							info.count_clear_type = getDataFromJson(jsonObject, "count_clear_type");
							info.count_type = getDataFromJson(jsonObject, "count_type");
							// Only count_clear_type '0' together with count_type '2' registers
							// timer data for this user; other combinations are just stored on the
							// UserInfo.
							if (StringUtil.isNotEmpty(info.count_clear_type) && "0".equals(info.count_clear_type) && StringUtil.isNotEmpty(info.count_type)
									&& "2".equals(info.count_type)) {
								String count_cycle = getDataFromJson(jsonObject, "count_cycle");
								String agentid = getDataFromJson(jsonObject, "agentid");
								String tenant_corpid = getDataFromJson(jsonObject, "tenant_corpid");
								try {
									RongContext.getInstance().addTimerData(WeaverApplication.application, info.count_type, count_cycle, agentid,
											tenant_corpid, userId);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						info.work_cond_icon = iconSrc;
						info.work_cond_txt = txt;
					} else {
						// Network fallback; only the first userlist entry is used.
						JSONObject server = MessageUtils.getUserDatafromServer(RongContext.getInstance(), userId);
						if (server != null) {
							String errcode = getDataFromJson(server, "errcode");
							if ("0".equals(errcode)) {
								/** 把数据插入到本地数据库 **/
								HrmUtil.getInstance().insertBaseAllUserData(server);
								JSONArray resultList = getArrDataFromJson(server, "userlist");
								if (resultList.length() > 0) {
									JSONObject tempJsonObject = resultList.getJSONObject(0);
									String userName = getDataFromJson(tempJsonObject, "base_user_name");
									if (StringUtil.isEmpty(userName)) userName = getDataFromJson(tempJsonObject, "name");
									String userIcon = getDataFromJson(tempJsonObject, "avatar");

									JSONObject avatar = new JSONObject(userIcon);
									info = new UserInfo(in_userId, userName, null);
									info.setPortraitUri(getIconUri(avatar, info));
									String work_cond_txt = getDataFromJson(tempJsonObject, "work_cond_txt");
									String work_cond_icon = getDataFromJson(tempJsonObject, "work_cond_icon");

									info.count_clear_type = getDataFromJson(tempJsonObject, "count_clear_type");
									info.count_type = getDataFromJson(tempJsonObject, "count_type");
									if (StringUtil.isNotEmpty(info.count_clear_type) && "0".equals(info.count_clear_type) && StringUtil.isNotEmpty(info.count_type)
											&& "2".equals(info.count_type)) {

										String count_cycle = getDataFromJson(tempJsonObject, "count_cycle");
										String agentid = getDataFromJson(tempJsonObject, "agentid");
										// In server data the tenant id sits inside a nested
										// tenant_info object, unlike the local extra1 JSON where
										// it is top-level.
										String tenant_corpid = getDataFromJson(MessageUtils.getJSONFromJson(tempJsonObject, "tenant_info"), "tenant_corpid");

										try {
											RongContext.getInstance().addTimerData(WeaverApplication.application, info.count_type, count_cycle, agentid,
													tenant_corpid, userId);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									info.work_cond_icon = work_cond_icon;
									info.work_cond_txt = work_cond_txt;
								}
							}
						}
					}
				}
				else {
					// The cache is a list of maps from discussion id to media id; the first map
					// with a non-empty entry for this id supplies the icon URL. An empty or
					// missing cache leaves info null, while a cache without this id gives a
					// UserInfo with no name and no portrait.
					List<Map<String, Object>> discussionIconCache = (List<Map<String, Object>>) ObjectToFile.readObject("discussion_icon");
					if (discussionIconCache != null && discussionIconCache.size() > 0) {
						String iconMediaId = null;
						for (int i = 0; i < discussionIconCache.size(); i++) {
							Map<String, Object> tempMap = discussionIconCache.get(i);
							if (StringUtil.isNotEmpty((String) tempMap.get(userId))) {
								String imageUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + (String) tempMap.get(userId);
								iconMediaId = imageUrl;
								break;
							}
						}
						if (StringUtil.isEmpty(iconMediaId))
							info = new UserInfo(userId, null, null);
						else
							info = new UserInfo(userId, null, Uri.parse(iconMediaId));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Picks the portrait in priority order: a media_id becomes
	 * '<service>/api/media/get?media_id=<id>', else the 'default' path is appended to the service
	 * address, else the sentinel URI 'default_show_name' is returned and show_name and show_color
	 * are stored on info. A null info in that last case throws into the catch and null is
	 * returned.
	 */
	public static Uri getIconUri(JSONObject avatar, UserInfo info) {
		String iconMediaId = getDataFromJson(avatar, "media_id");
		String defaultUrl = getDataFromJson(avatar, "default");

		Uri uri = null;

		try {

			if (StringUtil.isNotEmpty(iconMediaId)) {

				String imageUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + iconMediaId;

				uri = Uri.parse(imageUrl);

			} else if (StringUtil.isNotEmpty(defaultUrl)) {
				defaultUrl = WeaverApplication.addressNoEmp(RongContext.getInstance().getCurrentServiceUrl()) + defaultUrl;

				uri = Uri.parse(defaultUrl);
			} else {
				String name = getDataFromJson(avatar, "show_name");
				String showColor = getDataFromJson(avatar, "show_color");
				uri = Uri.parse("default_show_name");
				info.default_show_name = name;
				info.default_show_color = showColor;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;

	}

	public static boolean isExistIntentCanResponse(Intent paramIntent, Context context) {
		// True when at least one activity can handle the intent; callers check this before
		// startActivity to avoid ActivityNotFoundException.
		return !context.getPackageManager().queryIntentActivities(paramIntent, 0).isEmpty();
	}

	/**
	 * 打开远程站点的聊天框注意可能是APP号哦
	 * 
	 * @param context
	 * @param userid
	 */
	public static void openMessage(final Context context, final String userid, String name, String tipTextMessage) {
		// Opens a conversation. An empty id only shows tipTextMessage; an id starting 'a_' is
		// resolved in the background to a web link and opened in WebViewActivity; any other id
		// opens a private IM chat with the id 'userid|ryudid'.
		if (StringUtil.isEmpty(userid)) {
			Toast.makeText(context, tipTextMessage, Toast.LENGTH_SHORT).show();
		}
		else if (userid.startsWith("a_")) {
			// Background step: fetch the id's link data, then POST corpid, agentid and the dialog
			// link to the link endpoint; corpid and agentid are copied into the reply so the UI
			// step can pass them on. With no link data the result is null and nothing opens.
			EMobileTask.doAsync(context, null, LanguageUtil.getText(context, "opening"), new Callable<JSONObject>() {
				@Override
				public JSONObject call() throws Exception {
					String url = MessageUtils.getUserType2UrlData(context, userid);
					if (StringUtil.isNotEmpty(url)) {
						JSONObject urlobject = new JSONObject(url);
						String server = RongContext.getInstance().getCurrentServiceUrl();
						server = server + "/api/agent/client/link/msg";
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("em_client_type", "3");
						String corpid = MessageUtils.getDataFromJson(urlobject, "tenant_corpid");
						String agentid = MessageUtils.getDataFromJson(urlobject, "agentid");
						params.put("corpid", corpid);
						params.put("agentid", agentid);
						String linkurl = MessageUtils.getDataFromJson(urlobject, "dialog_url");
						params.put("linkurl", linkurl);
						params.put("is_dialog", "1");

						JSONObject returnObject = OkHttpHelper.getInstance(context).postJsonAndGetJson(server, params);
						returnObject.put("corpid", corpid);
						returnObject.put("agentid", agentid);
						return returnObject;
					}
					return null;
				}
			}, new Callback<JSONObject>() {
				@Override
				public void onCallback(JSONObject result) {
					if (result != null) {
						String errcode = getDataFromJson(result, "errcode");
						if ("0".equals(errcode)) {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("conversation_click_targetId", userid + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""));
							final String corpid = getDataFromJson(result, "corpid");
							final String agentid = getDataFromJson(result, "agentid");
							String tourl = getDataFromJson(result, "tourl");
							intent.putExtra("corpid", corpid);
							intent.putExtra("agentid", agentid);
							intent.putExtra("title", name);
							intent.putExtra("url", tourl);
							if (result.has("toheaders")) {
								try {
									JSONArray tempArr = getArrDataFromJson(result, "toheaders");
									if (tempArr != null && tempArr.length() > 0) {
										intent.putExtra("toheaders", tempArr.toString());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The page is started only while PushManager reports the app in the
							// foreground; otherwise the result is dropped.
							if (PushManager.getInstance().isRunningInFront) {
								context.startActivity(intent);
							}
						} else {
							String errmsg = getDataFromJson(result, "errmsg");
							// The toast text takes the form 'errmsg:errcode'.
							String showMsg = errmsg + ":" + errcode;
							ExceptionWorkAndToast.ExceptionToast(context, new ServerMessageException(showMsg));
						}
					}
				}
			}, new Callback<Exception>() {
				@Override
				public void onCallback(Exception e) {
					ExceptionWorkAndToast.ExceptionToast(context, e);
				}
			}, false, true);
		} else {
			/** 否则是远程站点的 **/
			String baseUserId = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
			// Without a given name the cached IM user name is used, falling back to the full
			// 'userid|ryudid' id as the title.
			if (StringUtil.isEmpty(name)) {
				UserInfo ano_info = RongUserInfoManager.getInstance().getUserInfo(userid + "|" + baseUserId);
				if (ano_info != null) {
					String userName = ano_info.getName();
					if (StringUtil.isEmpty(userName)) {
						userName = userid + "|" + baseUserId;
					}
					RongIM.getInstance().startPrivateChat(context, userid + "|" + baseUserId, userName);
				} else {
					RongIM.getInstance().startPrivateChat(context, userid + "|" + baseUserId, userid + "|" + baseUserId);
				}
			} else {
				RongIM.getInstance().startPrivateChat(context, userid + "|" + baseUserId, name);
			}
		}
	}

	/**
	 * 电话操作
	 * 
	 * @param context
	 * @param phoneNumber
	 */
	public static void callTel(Context context, String phoneNumber, String tipTextMessage) {
		// The action is replaced by ACTION_VIEW before resolving, so a tel: view is what is
		// started, which opens the number for the user to dial and needs no CALL_PHONE permission;
		// nothing happens when no app handles it.
		try {
			if (StringUtil.isEmpty(phoneNumber)) Toast.makeText(context, tipTextMessage, Toast.LENGTH_SHORT).show();
			else {
				Uri phoneUri = Uri.parse("tel:" + phoneNumber);
				Intent intent = new Intent(Intent.ACTION_DIAL, phoneUri);
				intent.setAction(Intent.ACTION_VIEW);
				if (isExistIntentCanResponse(intent, context)) context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测是否是固话<br>
	 * 
	 * 
	 * <pre>
	 * 固定的格式为区号 - 座机号码 - 分机号
	 *</pre>
	 * 
	 * @return boolean
	 */
	public static boolean isGuHuaPhone(String phoneNumber) {
		// Needs exactly three dash-separated parts; the first two must be 0 plus two or three
		// digits from 1 to 9, a dash and 5 to 10 digits, and the whole text must exceed 9
		// characters. '0123-4567890-12' passes; '0123-4567890' fails for lacking an extension, and
		// an area code with a 0 after the leading 0, like '010', fails the pattern. null gives
		// false.
		try {
			String[] split = phoneNumber.split("-");
			if (split.length != 3) {
				return false;
			}
			String temp = split[0] + "-" + split[1];
			Pattern pattern = Pattern.compile("^[0][1-9]{2,3}-[0-9]{5,10}$");
			return phoneNumber.length() > 9 && pattern.matcher(temp).matches();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 支持电话输入内部分机功能
	 * 
	 * @param context
	 * @param phoneNumber
	 */
	public static void callTelForLandline(final Context context, String phoneNumber, String tipTextMessage) {
		// Asks for confirmation first. On OK, when there are at least three dash-separated parts,
		// the last one is joined with a comma, which dialers treat as a pause before sending the
		// extension: '0123-4567890-12' becomes '0123-4567890,12'. ACTION_CALL dials directly and
		// needs CALL_PHONE; without it a toast is shown and, on an Activity at API 23 or later,
		// the permission is requested with code 1, after which the user must tap again.
		try {
			final String phoneNo = phoneNumber;
			AlertDialog dialog = new AlertDialog(context).builder();
			dialog.setTitle(LanguageUtil.getString(context, R.string.confirm_call, "", ""));
			dialog.setNegativeButton(LanguageUtil.getString(context, R.string.cancel, "", ""), new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			dialog.setPositiveButton(LanguageUtil.getString(context, R.string.sure, "", ""), new OnClickListener() {
				@Override
				public void onClick(View v) {
					String phoneNumber;
					phoneNumber = phoneNo;
					String[] split = phoneNumber.split("-");
					if (split.length > 2) {
						String result = split[split.length - 1];
						phoneNumber = phoneNumber.replace("-" + result, "," + result);
					}
					if (StringUtil.isEmpty(phoneNumber)) {
						Toast.makeText(context, tipTextMessage, Toast.LENGTH_SHORT).show();
					} else {
						Uri phoneUri = Uri.parse("tel:" + phoneNumber);
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(phoneUri);
						// NEW_TASK lets this start from a context that is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (isExistIntentCanResponse(intent, context)) {
							if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								DisplayToast(context, LanguageUtil.getString(context, R.string.no_call_permission, "", ""));
								if ((context instanceof Activity) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
									((Activity) context).requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 1);
								}
								return;
							} else {
								context.startActivity(intent);
							}
						}
					}
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拨打带分机号的电话，目前使用固定的号码
	 * 
	 * @param context
	 * @param phoneNumber
	 */
	public static void callLinTel(Context context, String phoneNumber, String tipTextMessage) {
		try {
			if (StringUtil.isEmpty(phoneNumber)) Toast.makeText(context, tipTextMessage, Toast.LENGTH_SHORT).show();
			else {
				if (phoneNumber == null) phoneNumber = "";
				if (phoneNumber.contains("转")) phoneNumber.replace("转", ",,");
				else {
					String[] split = phoneNumber.split("-");
					if (split.length > 2) {
						String result = split[split.length - 1];
						phoneNumber.replace("-" + result, ",," + result);
					}
				}
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.fromParts("tel", "02100000000;0000", null));
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (isExistIntentCanResponse(intent, context)) {
					// Without CALL_PHONE only a toast is shown; no permission request is made
					// here.
					if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
						context.startActivity(intent);
					} else {
						DisplayToast(context, "Demo APP 无拨号权限");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否整数
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isInteger(String value) {
		// Accepts an optional sign followed by zero or more digits, so '', '+' and '-' also match;
		// '12' and '-3' pass and '1.5' fails. value must not be null.
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(value).matches();
	}

	/**
	 * Clears the shared Constants.ryMap without creating a new map, so every holder of getMap()
	 * sees it emptied; ClearMapInstance does the same.
	 */
	public static void createMapInstance() {
		Constants.ryMap.clear();
	}

	public static void ClearMapInstance() {
		Constants.ryMap.clear();
	}

	/**
	 * Returns the shared map itself, so changes made by any caller are visible everywhere it is
	 * used.
	 */
	public static Map<String, String> getMap() {
		return Constants.ryMap;
	}

	/**
	 * 加密
	 */
	public static String getEncString(String paramString) {
		// UTF-8 bytes, Triple-DES in CBC mode with the shared IV, then Base64 with flag 0
		// (DEFAULT), which wraps long output; getDesString reverses these steps.
		byte[] arrayOfByte = des3EncodeCBC(paramString.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(arrayOfByte, 0);
	}

	/**
	 * sp转pix
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int sp2px(Context context, float dpValue) {
		// Like dip2px but with scaledDensity, which includes the user's font-size setting:
		// scaledDensity 3 and 14 sp give 42.5, truncated to 42.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (dpValue * fontScale + 0.5f);
	}

	/**
	 * 获得设备信息
	 * 
	 * @param activity
	 * @return
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		// Fills metrics such as widthPixels and density for the default display of the activity's
		// window manager.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 拼接带服务器和用户区分的key
	 * 
	 * @param key
	 * @return
	 */
	public static String getKeyWithServerAndUser(String key) {
		return getServerAndUserString() + "_" + key;
	}

	/**
	 * 获取包含serve和userId的串 做缓存区分作用
	 * 
	 * @return
	 */
	public static String getServerAndUserString() {
		try {
			// Keeps only the word characters of server address plus base user id, then removes
			// 'https' before 'http'; in the other order 'https' would leave a stray 's'. Any later
			// 'http' inside the text is removed as well.
			return getEnglishOrNomberForString(WeaverApplication.application.getServerAddress() + WeaverApplication.application.getBaseUserId())
					.replace("https", "").replace("http", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取serve和userName的串 做缓存区分作用
	 * 
	 * @return
	 */
	public static String getServerAndCurrentUserNameString() {
		// Same derivation, using the current user name instead of the user id.
		try {
			return getEnglishOrNomberForString(WeaverApplication.application.getServerAddress() + WeaverApplication.application.getCurrentUserName())
					.replace("https", "").replace("http", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取serve的串 做缓存区分作用
	 * 
	 * @return
	 */
	public static String getServerAndCurrentUserNameStringDefault() {
		try {
			return getEnglishOrNomberForString(WeaverApplication.application.getServerAddress()).replace("https", "").replace("http", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds the withdraw notification JSON by concatenation, e.g. '5' gives
	 * {"withdrawId":"5","notiType":"noti_withdraw"}.
	 */
	public static String setJsonStr(String str) {
		StringBuffer json = new StringBuffer();
		json.append("{\"withdrawId\":\"" + str + "\",\"notiType\":\"noti_withdraw\"}");
		return json.toString();
	}

	/**
	 * 获取serve 英文和数字的串
	 * 
	 * @param serverAndCurrentUserNameStringDefault
	 * @return
	 */
	public static String getEnglishOrNomberForString(String serverAndCurrentUserNameStringDefault) {
		try {
			// \w匹配字母、数字和下划线
			String temp = "";
			Pattern pattern = Pattern.compile("[\\w]");
			Matcher matcher = pattern.matcher(serverAndCurrentUserNameStringDefault);
			while (matcher.find()) {
				temp += matcher.group();
			}
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/****
	 * 解密
	 */
	public static String getDesString(String paramString) {
		// Reverses getEncString: Base64 decode, Triple-DES decrypt, UTF-8 text; a wrong key or
		// corrupted input surfaces as an exception here.
		byte[] tempStr = des3DecodeCBC(Base64.decode(paramString, 0));
		return new String(tempStr, StandardCharsets.UTF_8);
	}

	/**
	 * The key material is the bytes of the emobile_ke string resource; DESedeKeySpec uses its
	 * first 24 bytes and throws when it has fewer. Mode 1 is Cipher.ENCRYPT_MODE. Any failure is
	 * logged and null returned.
	 */
	public static byte[] des3EncodeCBC(byte[] paramArrayOfByte) {
		byte[] arrayOfByte = null;
		try {
			DESedeKeySpec deSedeKeySpec = new DESedeKeySpec(WeaverApplication.application.getResources().getString(R.string.emobile_ke).getBytes());
			SecretKeyFactory skeyFactory = SecretKeyFactory.getInstance("desede");
			SecretKey desKey = skeyFactory.generateSecret(deSedeKeySpec);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(1, desKey, new IvParameterSpec(iv));
			arrayOfByte = cipher.doFinal(paramArrayOfByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayOfByte;
	}

	/**
	 * Mirror of des3EncodeCBC with mode 2, Cipher.DECRYPT_MODE; key, IV and transformation must
	 * match those used to encrypt.
	 */
	public static byte[] des3DecodeCBC(byte[] paramArrayOfByte) {
		byte[] arrayOfByte = null;
		try {
			DESedeKeySpec deSedeKeySpec = new DESedeKeySpec(WeaverApplication.application.getResources().getString(R.string.emobile_ke).getBytes());
			SecretKeyFactory skeyFactory = SecretKeyFactory.getInstance("desede");
			SecretKey desKey = skeyFactory.generateSecret(deSedeKeySpec);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(2, desKey, new IvParameterSpec(iv));
			arrayOfByte = cipher.doFinal(paramArrayOfByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayOfByte;
	}

	/**
	 * 按要求压缩图片
	 * 
	 * @param filePath 要压缩图片的路径
	 * @param quilty 图片压缩的质量 （1-100）
	 * @return
	 */
	public static String resizePicThuim(String filePath, int quilty) {
		// Shrinks a photo to at most 200 px wide, applies its EXIF rotation and writes it back
		// over the source file as JPEG at quality quilty, returning the path; a missing file, an
		// undecodable image or a failed save gives null.
		if (!StringUtil.isEmpty(filePath) && FileUtils.hasFile(filePath)) {
			int degree = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(filePath);
				String attribute = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
				// EXIF orientation codes 6, 8 and 3 are turned below into 90, -90 and 180 degree
				// rotations; a missing tag makes parseInt throw and leaves 0.
				degree = Integer.parseInt(attribute);// 获得角度
			} catch (IOException e) {
				degree = 0;
				e.printStackTrace();
			} catch (Exception e) {
				degree = 0;
				e.printStackTrace();
			}
			System.gc();
			final int reqWidth = 200;// 允许所要压缩的最大的宽或高
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
			// decoded.
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
			// 计算缩放比 此处原图宽度大于所要压缩的图片宽度，取原图宽度，不大于则取要压缩的宽度值
			int width = opts.outWidth >= reqWidth ? reqWidth : opts.outWidth;
			if (opts.outWidth > 0 && width > 0) {
				int i = 1;
				// Finds the power-of-two sample size that keeps the decoded width above the
				// target; for a 1000 px wide image, i=1 gives 500 > 200, i=2 gives 250 > 200 and
				// i=4 gives 125, so i=4 and the image decodes 250 px wide.
				if (opts.outWidth / 2 > width) {
					// 比例大于等于2时
					while (opts.outWidth / i / 2 > width) {
						i *= 2;
					}
				}
				// The remaining scale brings that width to the target: 200 / 250 = 0.8. Images
				// narrower than 200 px keep i = 1 and scale 1.0, so they are never enlarged.
				float scale = 1.0f * width / (opts.outWidth / i);
				opts.inJustDecodeBounds = false;
				opts.inDither = false;// 不进行图片抖动处理
				opts.inSampleSize = i;
				opts.inScaled = false;// 不进行缩放
				// ARGB_4444 halves memory per pixel compared with ARGB_8888 at the cost of color
				// depth; inPurgeable and inTempStorage only affect decoding memory.
				opts.inPreferredConfig = Bitmap.Config.ARGB_4444;// 设置让解码器以ARGB_4444格式解码
				opts.inPurgeable = true;
				opts.inTempStorage = new byte[100 * 1024];
				if (bitmap != null) bitmap.recycle();
				bitmap = BitmapFactory.decodeFile(filePath, opts);// 压缩之后的bitmap对象
				if (bitmap == null) return null;
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale); // 长和宽放大缩小的比例
				if (degree == 6) matrix.postRotate(90);
				else if (degree == 8) matrix.postRotate(-90);
				else if (degree == 3) matrix.postRotate(180);
				// Scale and rotation are applied in one step, with filtering off.
				Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				// Writes back to filePath, so the source image is replaced.
				return saveBitmapFromCammerTool(resizeBmp, filePath, quilty); // 保存图片
			} else return null;
		} else return null;
	}

	/** 存储压缩的图片 **/
	public static String saveBitmapFromCammerTool(Bitmap bitmap, String realPath, int quilty) {
		// Compresses to JPEG at quality quilty into realPath, replacing any existing file, and
		// returns its absolute path, or null when the file cannot be opened or written; the stream
		// is closed in finally.
		File bmpFile = new File(realPath);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(bmpFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, quilty, bos);
			bos.flush();
			return bmpFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 获取压缩图的存储路径
	 * 
	 * @return
	 */
	public static String getCompresssSaveFilePath() {
		// Returns '<root>weaver/cache/CompressFiles/' with a trailing slash when external storage
		// is mounted and without one otherwise, so callers appending names must handle both forms.
		String path = null;
		if (hasSDCard()) path = getRootFilePath() + "weaver/cache/CompressFiles/";
		else path = getRootFilePath() + "weaver/cache/CompressFiles";
		return path;
	}

	/**
	 * 判断设备是否存在SD卡 true 为存在 false 为不存在
	 * 
	 * @return
	 */
	public static boolean hasSDCard() {
		// True only for MEDIA_MOUNTED; read-only storage (MEDIA_MOUNTED_READ_ONLY) counts as
		// absent.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取项目的SD卡跟目录，如果没有SD卡则返回/data/data/目录
	 */
	public static String getRootFilePath() {
		// External storage gives '<storage>/Android/data/', otherwise '<data dir>/data/'; both end
		// with a slash and neither includes the package name.
		String rootFilePath = null;
		if (hasSDCard()) {
			rootFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
		} else {
			rootFilePath = Environment.getDataDirectory().getAbsolutePath() + "/data/";
		}
		return rootFilePath;
	}

	/**
	 * Compares Build.BRAND, ignoring case, with two fixed brand names.
	 */
	public static boolean isXiaoMiPhone() {
		try {
			return "xiaomi".equalsIgnoreCase(Build.BRAND) || "redmi".equalsIgnoreCase(Build.BRAND);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads a vendor version property through the hidden android.os.SystemProperties.get by
	 * reflection; an empty value or any reflection failure gives false. get is static, so the
	 * object passed to invoke is ignored.
	 */
	public static boolean isHuaWeiPhone() {
		String emui_version = "";
		try {
			Class clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getDeclaredMethod("get", String.class);
			emui_version = (String) method.invoke(clazz, "ro.build.version.emui");
			return !StringUtil.isEmpty(emui_version);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 获取本地系统语言 en 英文 zh 中文
	 * 
	 * @return
	 */
	public static String getLocalLanguage() {
		// Maps the system locale to a numeric code string: 'en' gives '8', 'zh' with country CN
		// gives '7', other 'zh' locales give '9', and everything else '10'. The in-app language
		// setting is not consulted here, unlike getLanguage.
		try {
			Locale systemLocale = Locale.getDefault();
			String language = systemLocale.getLanguage();
			if (StringUtil.isNotEmpty(language)) {
				if (language.equals("en")) return "8";
				else if (language.equals("zh")) {
					if (systemLocale.getCountry().equals("CN")) return "7";
					else return "9";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "10";
	}

	/**
	 * 发送红包消息
	 */
	public static void onSendMoneyMessage(String contents, String name, String rp_id, int target_type, String targetId) {
		// Sends a red-packet message whose extra JSON carries the type tag, name, message text,
		// rp_id and sender; the conversation type comes from target_type through
		// ConversationType.setValue, and a toast appears only on success.
		final ExtensionMessage extensionMessage = new ExtensionMessage();
		try {
			JSONObject object = new JSONObject();
			object.put("pushType", "weaver_redPacketMsg");
			object.put("name", name);
			object.put("message", contents);
			object.put("rp_id", rp_id);
			String base_userId = RongContext.getInstance().sharedPreferences.getString("ryudid","");
			// sender is the current IM user id lower-cased with '|ryudid' removed, e.g. '7|Ab'
			// gives '7'.
			object.put("sender", RongIM.getInstance().getCurrentUserId().toLowerCase().replace("|" + base_userId.toLowerCase(), ""));
			extensionMessage.setExtra(object.toString());
			Conversation.ConversationType type = Conversation.ConversationType.setValue(target_type);
			// The visible content is the current user's name followed by fixed text; config and
			// its contacts must be set.
			extensionMessage.setContent(WeaverApplication.config.contacts.userName + "发了一个红包");
			RongIM.getInstance().sendMessage(type, targetId, extensionMessage, null, null, new RongIMClient.SendMessageCallback() {

				@Override
				public void onSuccess(Integer arg0) {
					DisplayToast(RongContext.getInstance(), "红包发送成功");
				}

				@Override
				public void onError(Integer arg0, ErrorCode arg1) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getUserId() {
		// Returns the part before the first '|' of the stored current_msg_userId, e.g. '7|Ab'
		// gives '7'; an absent value gives ''.
		String currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
		String[] split = null;
		String userId = "";
		if (currentUserId != null) {
			split = currentUserId.split("\\|");

			if (split != null && split.length > 0) {
				userId = split[0];
			}
		}
		return userId;
	}

	/**
	 * 人脸识别
	 * 
	 * @param activity
	 * @param requestCode
	 * @param tigMsg
	 * @param vertifyFailedCount
	 * @param liveFailedCount
	 */
	public static void openFaceVertify(final Activity activity, final int requestCode, final String tigMsg, final int vertifyFailedCount,
			final int liveFailedCount) {
		// A dead activity ends the flow and clears isRequesting so later calls are not blocked.
		if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
			isRequesting = false;
			return;
		}
		// From API 29 a BaseActivity marked isFromOnPauseFinish is skipped without touching the
		// flag.
		if (Build.VERSION.SDK_INT >= 29) {
			if (activity instanceof BaseActivity) {
				if (((BaseActivity) activity).isFromOnPauseFinish) {
					return;
				}
			}
		}
		// 判断相机是否有摄像头权限
		boolean hasCamerPermiss = ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA, LanguageUtil.getText(activity, "no_cammer_permission"));
		// Without CAMERA the flow stops after the permission request; callers must start it again
		// from their permission-result handling.
		if (!hasCamerPermiss) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				activity.requestPermissions(new String[] { Manifest.permission.CAMERA }, 3210);
			}
			isRequesting = false;
			return;
		}
		// A call made while a license check is in flight is dropped and also clears the flag, so
		// the call after it can start again.
		if (isRequesting) {
			isRequesting = false;
			return;
		}
		// The license is fetched on a background thread; success means the liveness license
		// manager then reports a cached license value above zero.
		EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				isRequesting = true;

				Manager manager = new Manager(activity);
				LivenessLicenseManager licenseManager = new LivenessLicenseManager(activity);
				manager.registerLicenseManager(licenseManager);
				manager.takeLicenseFromNetwork(ConUtil.getUUIDString(activity));
				return licenseManager.checkCachedLicense() > 0;

			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean success) {
				if (success) {
					Intent intent = null;
					// LivenessActivity is used when there is no config or face_biopsy is on, and
					// LivenessActivity2 otherwise; both receive the two failure counters, and the
					// result comes back with requestCode.
					if (WeaverApplication.config != null) {
						if (WeaverApplication.config.face_biopsy) {
							intent = new Intent(activity, LivenessActivity.class);
						}
						else {
							intent = new Intent(activity, LivenessActivity2.class);
						}
					}
					else {
						intent = new Intent(activity, LivenessActivity.class);
					}
					intent.putExtra("vertifyFailedCount", vertifyFailedCount);
					intent.putExtra("liveFailedCount", liveFailedCount);
					activity.startActivityForResult(intent, requestCode);
					DisplayToast(activity, tigMsg);
				} else {
					DisplayToast(activity, LanguageUtil.getText(activity, "request_failed"));
					// On failure, a BaseActivity that is already gone is logged out, and a welcome
					// screen is also finished.
					if (isActivityDestory(activity) && activity instanceof BaseActivity) {
						((BaseActivity) activity).logOUt();
						if (activity instanceof WelcomeActivity) {
							activity.finish();
						}
					}
				}
				// Cleared on every result so the next call can proceed.
				isRequesting = false;
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception result) {
				DisplayToast(activity, LanguageUtil.getText(activity, "request_failed"));
				if (isActivityDestory(activity) && activity instanceof BaseActivity) {
					((BaseActivity) activity).logOUt();
					if (activity instanceof WelcomeActivity) {
						activity.finish();
					}
				}
				isRequesting = false;
			}
		}, false, true);
	}

	/**
	 * 人脸采集
	 * 
	 * @param activity
	 * @param requestCode
	 * @param tigMsg
	 * @param vertifyFailedCount
	 * @param liveFailedCount
	 */
	public static void openConectionFaceVertify(final Activity activity, final int requestCode, final String tigMsg, final int vertifyFailedCount,
			final int liveFailedCount) {
		// Same license steps as openFaceVertify without the isRequesting guard; the result
		// callback opens CollectionLivenessActivity for result with the two counters, and an
		// exception shows the request_failed toast.
		if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
			return;
		}
		// 判断相机是否有摄像头权限
		boolean hasCamerPermiss = ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA, LanguageUtil.getText(activity, "no_cammer_permission"));
		if (!hasCamerPermiss) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				activity.requestPermissions(new String[] { Manifest.permission.CAMERA }, 3210);
			}
			DisplayToast(activity, "无相机权限无法人脸采集");
			return;
		}
		EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Manager manager = new Manager(activity);
				LivenessLicenseManager licenseManager = new LivenessLicenseManager(activity);
				manager.registerLicenseManager(licenseManager);
				manager.takeLicenseFromNetwork(ConUtil.getUUIDString(activity));
				if (licenseManager.checkCachedLicense() > 0) {
					return true;
				}
				return false;
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean success) {
				Intent intent = new Intent(activity, CollectionLivenessActivity.class);
				intent.putExtra("vertifyFailedCount", vertifyFailedCount);
				intent.putExtra("liveFailedCount", liveFailedCount);
				activity.startActivityForResult(intent, requestCode);
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception result) {
				DisplayToast(activity, LanguageUtil.getText(activity, "request_failed"));
				switch (requestCode) {
				default:
					break;
				}

			}
		}, false, true);

	}

	/**
	 * 获取URL的协议、主机和端口
	 */
	public static String getIP(String url) {
		String registryIP = "";
		try {
			URL urlOfWeb;
			urlOfWeb = new URL(url);
			registryIP = urlOfWeb.getHost();
			int port = urlOfWeb.getPort();
			if (port != -1) {
				registryIP = registryIP + ":" + port;
			}
			if (url.startsWith("https")) registryIP = "https://" + registryIP;
			else if (url.startsWith("http")) registryIP = "http://" + registryIP;
		} catch (Exception e) {
		}
		return registryIP;
	}

	/**
	 * 获取点击讨论组的服务器信息字符串
	 * 
	 * @param serverStr
	 * @return
	 */
	public static String getServerString(String serverStr) {
		try {
			if (!TextUtils.isEmpty(WeaverApplication.application.getServerAdd())) {
				return getEnglishOrNomberForString(WeaverApplication.application.getServerAdd()).replace("https", "").replace("http", "");
			}
			return getEnglishOrNomberForString(serverStr).replace("https", "").replace("http", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getCaPrefKey(String strKey) {
		// The key is '<server>|<userId>' followed directly by strKey with no separator, e.g.
		// server 'S', user '7' and strKey 'ca' give 'S|7ca'; config and its contacts must be set.
		return WeaverApplication.config.contacts.server + "|" + WeaverApplication.config.contacts.userId + strKey;
	}

	/**
	 * 设置头像缩写
	 * 
	 * @param mediaId
	 * @param showName
	 * @param showColor
	 * @param textIconView
	 * @param imageView
	 */
	public static void showUserIcon(String mediaId, String showName, String showColor, RoundText textIconView, AsyncImageView imageView) {
		// With a media id the image view loads '<service>/api/media/get?media_id=<id>' with the
		// default portrait as placeholder; otherwise a text avatar shows the last two characters
		// of showName on showColor, e.g. 'abcde' gives 'de'. If anything throws, the text avatar
		// is shown without setting its color.
		try {
			if (StringUtil.isNotEmpty(mediaId)) {
				imageView.setVisibility(View.VISIBLE);
				textIconView.setVisibility(View.GONE);

				String avatar = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + mediaId;
				imageView.setAvatar(avatar, R.drawable.rc_default_portrait);

			} else {
				imageView.setVisibility(View.GONE);
				textIconView.setVisibility(View.VISIBLE);
				if (StringUtil.isNotEmpty(showName) && showName.length() > 2) {
					showName = showName.substring(showName.length() - 2, showName.length());
					textIconView.setText(showName);
				} else {
					textIconView.setText(showName);
				}
				textIconView.setBackgroundColor(showColor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			imageView.setVisibility(View.GONE);
			textIconView.setVisibility(View.VISIBLE);
			if (StringUtil.isNotEmpty(showName) && showName.length() > 2) {
				showName = showName.substring(showName.length() - 2, showName.length());
				textIconView.setText(showName);
			} else {
				textIconView.setText(showName);
			}
		}

	}

	/**
	 * 下载文本数据到文件里面
	 * 
	 * @param context
	 * @param object
	 */
	public static void downLoadHtml(Context context, JSONObject object) {
		// Writes the object's 'log' value to <external>/Android/data/<package>/download/log.txt,
		// replacing the file. A value starting with 'http' is downloaded; any other text is stored
		// URL-encoded behind a 'logusetext:' prefix, e.g. 'a b' becomes 'logusetext%3Aa+b'. A
		// blank value deletes the existing file instead.
		String logUrl = JSonUtil.getString(object, "log");
		if (!StringUtils.isBlank(logUrl)) {
			InputStream inputStream = null;
			File file = null;
			BufferedInputStream outLop = null;
			FileOutputStream fileOutputStream = null;
			try {
				if (logUrl.startsWith("http")) {// 作为URL去请求网络返回数据
					URL url = new URL(logUrl);
					// The download runs on the calling thread; on the main thread Android throws
					// NetworkOnMainThreadException, which the catch only logs.
					URLConnection conn = url.openConnection();
					conn.connect();
					inputStream = conn.getInputStream();
				} else {
					// 否则他就是处理文本数据的
					String urlEncode = URLEncoder.encode("logusetext:" + logUrl);
					inputStream = new ByteArrayInputStream(urlEncode.getBytes());
				}
				String rootFilePath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/download/";
				File rootFle = new File(rootFilePath);
				if (!rootFle.exists()) {
					rootFle.mkdirs();
				}
				file = new File(rootFle, "log.txt");
				fileOutputStream = new FileOutputStream(file);
				outLop = new BufferedInputStream(inputStream);
				byte[] buf = new byte[1024];
				int length = 0;
				while ((length = outLop.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					if (outLop != null) {
						// Closing the buffered stream also closes the input stream it wraps.
						outLop.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} else {
			String rootFilePath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/download/log.txt";
			File rootFle = new File(rootFilePath);
			if (rootFle.exists()) {
				rootFle.delete();
			}
		}
	}

	/**
	 * 切换用户
	 */
	public static void switchUser(final Context context, final JSONObject object) {
		// The server is captured from the current config before anything changes, and the new
		// session keeps using it.
		final String server = WeaverApplication.config.contacts.server;// 切换用户前服务器地址
		EMobileTask.doAsync(context, null, context.getString(R.string.doc_net_request),
				new Callable<Object>() {
					public Object call() {
						// Tears down the current session first: IM and XMPP disconnect, the login
						// thread stops, the database closes and the discussion member cache is
						// cleared. isLogOut is set to true before the reply is checked, so a
						// failed switch leaves the app marked logged out.
						RongIM.getInstance().disconnectionXmpp();// 切换用户登录前,先断开Iring和xmpp
						MessageService.getInstance().destoryLoginThread();
						EM_DBHelper.getEMDBHelper().closeDB();
						try {
							RongContext.getInstance().getCacheSyncDiscussionMember().clear();
						} catch (Exception e) {
							e.printStackTrace();
						}
						WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();
						String errmsg = LanguageUtil.getText(context, "login_failure") + ":";
						String errorCode = "";
						try {
							errorCode = getDataFromJson(object, "errcode");
							// A non-zero errcode is returned, not thrown, as a LoginException
							// whose text is the localized failure text, errmsg and errcode joined
							// by ':'; the result callback sends any non-null result to the login
							// screen.
							if (!"0".equals(errorCode)) {
								String errMsg = getDataFromJson(object, "errmsg");
								errMsg += ":" + errorCode;
								errmsg += errMsg;
								return new LoginException(errmsg);
							}
						} catch (Exception e) {
							return new LoginException(errmsg + LanguageUtil.getText(context, "no_wifi_or_server_error"));
						}
						// Success path: server, base user id and access token are applied before
						// the new Contacts object replaces the old one.
						WeaverApplication.application.setServerAddress(server);
						String base_user_id = getDataFromJson(object, "base_user_id");
						WeaverApplication.application.setBaseUserId(base_user_id);

						String access_token = getDataFromJson(object, "access_token");
						OkHttpHelper.getInstance(context).setAccess_token(access_token);

						Contacts contacts = new Contacts();

						contacts.operationLogId = getDataFromJson(object, "operationLogId");
						contacts.gender = getDataFromJson(object, "gender");
						contacts.nickName = getDataFromJson(object, "base_nick_name");

						contacts.mobile = getDataFromJson(object, "mobile");
						contacts.avatar = getDataFromJson(object, "avatar");

						contacts.userName = getDataFromJson(object, "base_user_name");

						contacts.userId = getDataFromJson(object, "base_user_id");
						contacts.email = getDataFromJson(object, "email");
						contacts.birthday = getDataFromJson(object, "birthday");
						contacts.enable_redpacket = getDataFromJson(object, "enable_redpacket");
						contacts.work_status_icon = getDataFromJson(object, "work_cond_icon");
						contacts.work_status_text = getDataFromJson(object, "work_cond_txt");
						WeaverApplication.application.setCurrentUserName(contacts.userName);
						// loginId carries over from the previous contacts while the stored
						// password is cleared.
						contacts.loginId = WeaverApplication.config.contacts.loginId;
						contacts.password = "";
						contacts.server = server;
						WeaverApplication.config.contacts = contacts;
						WeaverApplication.config.msg_token = access_token;
						WeaverApplication.application.setBaseUserId(contacts.userId);
						WeaverApplication.application.setCurrentUserName(contacts.userName);
						RongContext.getInstance().setEnableRedpacket(contacts.enable_redpacket);

						// The updated config is saved as 'config' before the theme data and the
						// token are refreshed.
						weaver.fw.com.util.ObjectToFile.writeObject(context, WeaverApplication.config, "config", null);
						String server_datas = server + "/api/theme/client/get?client_type=3";
						WeaverUtil.cacheServerConfigData(context, server, server_datas);
						RongIM.getSwToken(server); // 重新获取token

						String dbName = server + contacts.userId;
						dbName = dbName.replace(".", "");
						dbName = dbName.replace("/", "");
						dbName = dbName.replace(":", "");
						dbName = dbName.replace("https", "").replace("http", "");
						EM_DataBase.checkSHUDB(context, dbName);
						if (server.endsWith("/emp")) {
							try {
								int indexOf = server.lastIndexOf("/emp");
								String myserver = server.substring(0, indexOf);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return null;
					}
				},
				new Callback<Object>() {
					@Override
					public void onCallback(Object result) {
						// Runs for both outcomes: sets the switch-account mark and clears web view
						// cache and cookies before either screen opens.
						PatternLockUtils.setSwitchAccountSymb(true);
						// 清除webview的缓存和cookie
						WebViewUtil.getInstance().clearWebViewCache(context);
						WebViewUtil.getInstance().clearWebViewCookie(context);
						// A null result means success: the logged-out mark is cleared,
						// MainActivity opens with CLEAR_TOP and the other screens are closed;
						// otherwise the login screen opens for the current server.
						if (result == null) {
							ActivityUtil.DisplayShortToast(context, LanguageUtil.getText(context, "switchAccountSuccess"));
							WeaverApplication.mPref.edit().putBoolean("isLogOut", false).commit();
							Intent intent = new Intent(context, MainActivity.class);
							intent.putExtra("server", server);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
							AppClose.getInstance().closeAll();
						} else {
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("server", WeaverApplication.application.getServerAddress());
							context.startActivity(intent);
							AppClose.getInstance().closeAllWithOutLogin();
						}
					}
				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception result) {
						PatternLockUtils.setSwitchAccountSymb(true);
						ExceptionWorkAndToast.ExceptionToast(context, result);
					}
				}, false, true);
	}

	/**
	 * 获取UserAgent字符串
	 */
	public static String getUseAgentStr(Context context, String defaultAgent) {
		// Without a default agent a complete browser-style agent string is built from Android
		// version, model and brand; with one, it is kept and only the app tokens are appended: the
		// app version, 'Language/' with the system language, and a fixed SDK token.
		String tempUserAgent = "";
		try {
			if (!StringUtil.isNotEmpty(defaultAgent)) {
				tempUserAgent += "Mozilla/5.0 ";
				tempUserAgent += "(Linux;";
				tempUserAgent += "U;";
				tempUserAgent += "Android";
				tempUserAgent += " " + ActivityUtil.getSystemVersion();
				tempUserAgent += "; " + ActivityUtil.getSystemModel();
				tempUserAgent += " Build/" + ActivityUtil.getDeviceBrand();
				tempUserAgent += ActivityUtil.getSystemModel();
				tempUserAgent += ";";
				tempUserAgent += " wv";
				tempUserAgent += ")";
				tempUserAgent += " AppleWebKit/537.36";
				tempUserAgent += " (KHTML, like Gecko)";
				tempUserAgent += " Version/4.0 ";
				tempUserAgent += " Mobile";
				tempUserAgent += " Safari/537.36";
				tempUserAgent += " E-Mobile7/" + ActivityUtil.getVersionName(context);
				tempUserAgent += " Language/" + getSystemLanguage();
				tempUserAgent += " Qiyuesuo/physicalSDK";
				return tempUserAgent;
			} else {
				tempUserAgent = defaultAgent;
				tempUserAgent += " E-Mobile7/" + ActivityUtil.getVersionName(context);
				tempUserAgent += " Language/" + getSystemLanguage();
				tempUserAgent += " Qiyuesuo/physicalSDK";
				return tempUserAgent;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempUserAgent;
	}

	/**
	 * 获取设备的品牌名称
	 */
	public static String getDeviceBrand() {
		try {
			String brand = Build.BRAND;// 手机品牌
			return brand;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取设备唯一性编号，Android 10及以上返回ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		// From API 29 the telephony device id is not available to regular apps, so ANDROID_ID is
		// returned; on older versions the device id needs READ_PHONE_STATE, and a
		// SecurityException is caught and gives null.
		try {
			if (Build.VERSION.SDK_INT >= 29) {
				String androidId = Settings.Secure.getString(WeaverApplication.application.getContentResolver(), Settings.Secure.ANDROID_ID);
				return androidId;
			} else {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
					String imeiStr = tm.getDeviceId();
					return imeiStr;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取设备型号
	 */
	public static String getSystemModel() {
		try {
			return Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取设备系统语言
	 */
	public static String getSystemLanguage() {
		try {
			return Locale.getDefault().getLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取当前应用的版本号
	 *
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Unlike getVersionName(Activity), a missing package gives '' instead of an exception.
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			String version = packInfo.versionName;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取设备系统当前系统版本 例如：4.2 5.0 等
	 */
	public static String getSystemVersion() {
		try {
			String verion = Build.VERSION.RELEASE;
			return verion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only the first JSON value is examined, so '[1] extra' counts as an array; blank text, an
	 * object or unparsable text gives false.
	 */
	public static boolean isJsonArray(String json) {
		if (StringUtils.isBlank(json)) {
			return false;
		}
		if (StringUtils.isEmpty(json)) {
			return false;
		}
		boolean flag = true;
		try {
			Object obj = new JSONTokener(json).nextValue();
			flag = obj instanceof JSONArray;
		} catch (Exception e) {
			flag = false;
		}
		if (flag) {
			return true;
		}
		return false;
	}

	/**
	 * Expects a bare extension such as 'docx', compared ignoring case; a full name like 'a.docx'
	 * returns false.
	 */
	public static boolean isOfficeAndWps(String logfilename) {
		// 判断是否是office或者wps
		if (logfilename == null) return false;
		if (logfilename.equalsIgnoreCase("wps") || logfilename.equalsIgnoreCase("doc") || logfilename.equalsIgnoreCase("docx")
				|| logfilename.equalsIgnoreCase("ppt") || logfilename.equalsIgnoreCase("pptx") || logfilename.equalsIgnoreCase("xls")
				|| logfilename.equalsIgnoreCase("xlsx") || logfilename.equalsIgnoreCase("txt")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same bare-extension rule as isOfficeAndWps, for the listed video types.
	 */
	public static boolean isVideo(String logfilename) {
		// 判断是否是视频
		if (logfilename == null) return false;
		if (logfilename.equalsIgnoreCase("mp4") || logfilename.equalsIgnoreCase("avi") || logfilename.equalsIgnoreCase("flv")
				|| logfilename.equalsIgnoreCase("3gp") || logfilename.equalsIgnoreCase("wmv") || logfilename.equalsIgnoreCase("rmvb")
				|| logfilename.equalsIgnoreCase("rm") || logfilename.equalsIgnoreCase("mov") || logfilename.equalsIgnoreCase("mkv")
				|| logfilename.equalsIgnoreCase("mpg")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * PNG is lossless, so the quality argument 0 is ignored and no detail is lost.
	 */
	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
		return baos.toByteArray();
	}

	/**
	 * An exception, e.g. from a null bitmap, stops the loop and returns the bytes converted so
	 * far.
	 */
	public static List<byte[]> getBytes(List<Bitmap> bitmaps) {
		List<byte[]> datas = new ArrayList<>();

		try {
			for (Bitmap it : bitmaps) {
				datas.add(getBytes(it));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * Returns null when the bytes do not decode to an image.
	 */
	public static Bitmap getBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Entries that fail to decode are added as null; an exception stops the loop and returns what
	 * was built so far.
	 */
	public static List<Bitmap> getBitmaps(List<byte[]> datas) {
		List<Bitmap> bitmaps = new ArrayList<>();
		try {
			for (byte[] it : datas) {
				bitmaps.add(getBitmap(it));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmaps;
	}

	/**
	 * 是否gif文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean isGif(File file) {
		// Requires a full 10-byte read, so files shorter than 10 bytes are never reported as GIF;
		// a missing or unreadable file gives false.
		FileInputStream fs = null;
		try {
			byte[] headers = new byte[10];
			int len;
			try {
				fs = new FileInputStream(file);
				len = fs.read(headers);
			} catch (Exception e) {
				return false;
			} finally {
				fs.close();
			}
			// 文件头以"GIF"开头
			if (len == 10 && headers[0] == 71 && headers[1] == 73 && headers[2] == 70) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断地址是否为服务器地址或IP地址
	 * 
	 * @param address
	 * @return
	 */
	public static boolean isIPAddressByRegex(String address) {
		// 以http开头或含两个以上的点时视为服务器地址，否则按IPv4格式校验
		try {
			// Anything starting with 'http', or containing at least two dots, is accepted at once:
			// 'a.b.c' splits into three parts and gives true.
			if (StringUtil.isNotEmpty(address)) {
				if (address.startsWith("http")) {
					return true;
				}
				String[] split = address.split("\\.");
				if (split != null && split.length > 2) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Otherwise port and path are stripped and what is left must be four dot-separated groups
		// of 1 to 3 digits, each 0 to 255; a null address makes split throw and gives false.
		try {
			String temp = address;
			if (StringUtil.isNotEmpty(temp) && temp.contains(":")) {
				temp = temp.split(":")[0];
			}
			temp = temp.split("/")[0];
			if (temp.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
				String v_ip[] = temp.split("\\.");
				for (int i = 0; i < 4; i++) {
					int val = Integer.parseInt(v_ip[i]);
					if (val < 0 || val > 255) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断是否是长图
	 * 
	 * @param bitmap
	 * @return
	 */
	public static boolean isLargeImg(Bitmap bitmap) {
		// True when both sides are very large (wider than 4000 and taller than 6000) or when
		// height exceeds three times the width: 1000x3001 counts, 1000x3000 does not. A null
		// bitmap gives false.
		boolean need = false;
		if (bitmap != null) {
			int width = bitmap.getWidth();// 宽度
			int height = bitmap.getHeight();// 高度
			if (width > 4000 && height > 6000) return true;
			if (height > width * 3) // 判定是否为长图的条件
				need = true;
		}
		return need;
	}

	/**
	 * 分享到微信的界面
	 * 
	 * @param context
	 */
	public static void showDialog(final Context context, final String url, final String title, final String description, final IWXAPI iwxapi,
			final String base64) {
		// Decodes the Base64 thumbnail in the background and, if that works, shows a bottom sheet
		// with three share targets; a thumbnail that fails to decode shows nothing. Button types
		// 0, 1 and 2 are passed through as the share scene, which the WeChat SDK defines as chat,
		// moments and favorites.
		String tipTextMessage = context.getString(R.string.prompt);

		EMobileTask.doAsync(context, tipTextMessage, context.getString(R.string.loading), new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws Exception {
				try {
					Bitmap bm = base64ToBitmap(base64);
					return bm;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}, new Callback<Bitmap>() {
			@Override
			public void onCallback(final Bitmap bm) {
				if (bm != null) {
					final Dialog finalDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
					if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
						finalDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
					}
					final List<WebButton> buttons = new ArrayList<>();
					WebButton buttonWx = new WebButton();
					buttonWx.buttonType = 0;
					buttonWx.setButtonImage(R.drawable.icon_wechat);
					buttonWx.setButtonName("微信");
					buttons.add(buttonWx);

					WebButton buttonFriend = new WebButton();
					buttonFriend.buttonType = 1;
					buttonFriend.setButtonImage(R.drawable.icon_pyq);
					buttonFriend.setButtonName("朋友圈");
					buttons.add(buttonFriend);

					WebButton buttonCollect = new WebButton();
					buttonCollect.buttonType = 2;
					buttonCollect.setButtonImage(R.drawable.icon_shoucang);
					buttonCollect.setButtonName("收藏");
					buttons.add(buttonCollect);

					View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_show_button, null);
					TextView tevTitle = (TextView) contentView.findViewById(R.id.tev_title);
					tevTitle.setText("分享");
					TextView btnCancel = (TextView) contentView.findViewById(R.id.btn_cancel);
					btnCancel.setText("取消");
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (finalDialog != null) finalDialog.dismiss();
						}
					});

					RecyclerView buttonList = (RecyclerView) contentView.findViewById(R.id.button_list);
					// One grid column per button keeps all three in a single row.
					buttonList.setLayoutManager(new GridLayoutManager(context, buttons.size()));
					WebViewButtonAdapter adapter = new WebViewButtonAdapter(context, buttons);
					adapter.setOnItemClickListener(new WebViewButtonViewHolder.OnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							WebButton button = buttons.get(position);
							if (button.buttonType == 0) {
								ActivityUtil.ShareurlToWeiXin(context, url,
										title, description, iwxapi, 0, bm);
								// Each choice dismisses the dialog; the thumbnail bitmap is
								// recycled while the share request is built, so it cannot be
								// shared a second time.
								finalDialog.dismiss();
							} else if (button.buttonType == 1) {
								ActivityUtil.ShareurlToWeiXin(context, url,
										title, description, iwxapi, 1, bm);
								finalDialog.dismiss();
							} else if (button.buttonType == 2) {
								ActivityUtil.ShareurlToWeiXin(context, url,
										title, description, iwxapi, 2, bm);
								finalDialog.dismiss();
							} else {

								finalDialog.dismiss();
							}
						}
					});
					buttonList.setAdapter(adapter);

					finalDialog.setContentView(contentView);
					Window dialogWindow = finalDialog.getWindow();
					// Bottom gravity, zero padding and full width make the dialog a bottom sheet
					// across the screen.
					dialogWindow.setGravity(Gravity.BOTTOM);
					dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					dialogWindow.setAttributes(lp);
					finalDialog.show();
				}

			}
		}, false);
	}

	/**
	 * Sends a webpage share request through iwxapi; wxSceneSession becomes the request's scene,
	 * and bmp is compressed to PNG for thumbData and then recycled.
	 */
	private static void ShareurlToWeiXin(final Context context, final String webpageUrl, final String title, final String description, IWXAPI iwxapi,
			int wxSceneSession, Bitmap bmp) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		msg.thumbData = bmpToByteArray(bmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Appending the current milliseconds to the type gives each request its own transaction
		// id, e.g. 'webpage' followed by the time.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = wxSceneSession;
		iwxapi.sendReq(req);
	}

	/**
	 * base64转为bitmap
	 * 
	 * @param base64Data
	 * @return
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		// Strips everything up to and including 'base64,' so both data-URI text and plain Base64
		// work; bad Base64 throws IllegalArgumentException, and bytes that are not an image give
		// null.
		int prefixIndex = base64Data.indexOf("base64,");
		if (prefixIndex >= 0) base64Data = base64Data.substring(prefixIndex + 7);
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	private static String buildTransaction(final String type) {
		// A null type gives only the milliseconds.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 分享图片 转换byte数组
	 * 
	 * @param bmp
	 * @param needRecycle
	 * @return
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// Full-quality PNG; with needRecycle the source bitmap is recycled, so the caller must not
		// draw or compress it again.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 判断url是否有效的方法
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean isValid(Context context, String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				if (url.contains("\\")) {
					DisplayToast(context, "Invalid URL:contains character '\\'");
					return false;
				}
				String[] split = url.split("/");
				int length = split.length;
				if (url.endsWith("/")) {// 如果是以/结尾的，执行+1操作，这样就省去了下面的单个字符的判定
					length += 1;
				}
				length -= 2;
				if (length != 2) {
					DisplayToast(context, length > 2 ? "Invalid URL:" + "more than two characters '/'" : "Invalid URL:" + "missing character '/'");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * 方便加入群组后下载文件
	 * 
	 * @param mediaId
	 */
	public static String initDownloadFileUrl(String mediaId, String REMOTE_ID) {
		// The group id is added only when REMOTE_ID is non-empty and has no '|', so piped private
		// ids are left off.
		String downloadFileUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + mediaId;
		if (!TextUtils.isEmpty(REMOTE_ID) && !REMOTE_ID.contains("|")) {
			downloadFileUrl = downloadFileUrl + "&groupid=" + REMOTE_ID;
		}
		return downloadFileUrl;
	}

	/**
	 * 获取token
	 * 
	 * @return
	 */
	public static String getAuthCode(Context context) {
		// Produces 'userId_timestamp_hash_language', where timestamp is the current milliseconds
		// and hash is the 40-character SHA-1 hex of a fixed prefix followed by userId and the same
		// timestamp; config and its contacts must be set.
		String answer = "";
		String timestamp = System.currentTimeMillis() + "";
		Configuration config = context.getResources().getConfiguration();
		Locale locale = config.locale;
		String before = "YOUR_TOKEN_SALT_" + WeaverApplication.config.contacts.userId + "_" + timestamp;
		before = shaHex(before);
		answer = WeaverApplication.config.contacts.userId + "_" + timestamp + "_" + before + "_" + locale.getLanguage();
		return answer;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// digest
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * md5
	 * 
	 * @param b
	 * @return
	 */
	public static byte[] md5(byte[] b) {
		// Each call gets a new MessageDigest, so no digest state is shared between calls or
		// threads.
		return getMd5Digest().digest(b);
	}

	/**
	 * md5
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] md5(String s) {
		// s.getBytes() uses the platform default charset, so non-ASCII text can hash differently
		// on devices whose default charset differs.
		return md5(s.getBytes());
	}

	/**
	 * md5Hex
	 * 
	 * @param b
	 * @return
	 */
	public static String md5Hex(byte[] b) {
		// Lower-case hex, 32 characters for MD5.
		return new String(Hex.encodeHex(md5(b)));
	}

	/**
	 * md5Hex
	 * 
	 * @param s
	 * @return
	 */
	public static String md5Hex(String s) {
		return new String(Hex.encodeHex(md5(s)));
	}

	/**
	 * sha
	 * 
	 * @param b
	 * @return
	 */
	public static byte[] sha(byte[] b) {
		// The 'SHA' algorithm name resolves to SHA-1, giving 20 bytes.
		return getShaDigest().digest(b);
	}

	/**
	 * sha
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] sha(String s) {
		return sha(s.getBytes());
	}

	/**
	 * shaHex
	 * 
	 * @param b
	 * @return
	 */
	public static String shaHex(byte[] b) {
		return new String(Hex.encodeHex(sha(b)));
	}

	/**
	 * shaHex
	 * 
	 * @param s
	 * @return
	 */
	public static String shaHex(String s) {
		// 40 lower-case hex characters; getAuthCode uses this form.
		return new String(Hex.encodeHex(sha(s)));
	}

	/**
	 * getMessageDigest
	 * 
	 * @return
	 */
	private static MessageDigest getMd5Digest() {
		// Returns null when MD5 is unavailable.
		MessageDigest message = null;
		try {
			message = getDigest("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * getDigest
	 * 
	 * @param algorithm
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	static MessageDigest getDigest(String algorithm) throws NoSuchAlgorithmException {
		// Package-private; a new instance on each call.
		return MessageDigest.getInstance(algorithm);
	}

	/**
	 * getMessageDigest
	 * 
	 * @return
	 */
	private static MessageDigest getShaDigest() {
		MessageDigest message = null;
		try {
			message = getDigest("SHA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return message;
	}

	public static String getEcologyServerUrl() {
		String ecologyServer;
		// A configured app_zjjt_domain takes priority over getServerAddressNoEmp().
		if (WeaverApplication.config != null && StringUtil.isNotEmpty(WeaverApplication.config.app_zjjt_domain)) {
			ecologyServer = WeaverApplication.config.app_zjjt_domain;
		} else {
			ecologyServer = WeaverApplication.application.getServerAddressNoEmp();
		}
		return ecologyServer;
	}

	/**
	 * 读取指定TXT文件的文件内容
	 * 
	 * @param filePath 文件路径
	 */
	public static String readTxtFile(String filePath) throws Exception {
		// Reads with the platform default charset and appends '\n' after every line, including the
		// last, so 'a\r\nb' becomes 'a\nb\n'. A directory path throws, and a missing file is
		// rethrown as FileNotFoundException carrying the caught exception's text.
		String content = "";
		File file = new File(filePath);
		if (file.isDirectory()) {
			throw new Exception("The File isDirectory()");
		} else {
			InputStream instream;
			try {
				instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					while ((line = buffreader.readLine()) != null) {
						content += line + "\n";
					}
					instream.close();
				}
			} catch (FileNotFoundException e) {
				throw new FileNotFoundException(e.toString());
			} catch (IOException e) {
				throw new IOException(e.toString());
			}
		}
		return content;
	}

	/**
	 * 获取aid字段
	 * 
	 * @return
	 */
	public static String getUpdateClientid(Context context) {
		return "YOUR_UPDATE_CLIENT_ID";
	}
}
