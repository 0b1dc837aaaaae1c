/*
 * Posts system notifications for incoming chat and server messages and clears them, through one
 * process-wide instance returned by getInstance. The two pushMessage overloads and
 * pushMessageAppKilled follow one flow. Each first applies its gate: non-empty text, the
 * foreground flag, the stored logout flag or a running-task check. Each then builds a one-shot
 * broadcast PendingIntent to NotificationBroadcastReceiver and picks a Notification.Builder path
 * by API level, creating a cached channel on API 26 and above. The isRunningInFront flag holds
 * back chat notifications while the app is in front, and setting it to true cancels the app's
 * posted notifications. updatePhoneWindowNum probes the device once and after that writes launcher
 * badge counts only when the probe matched.
 */
package com.zalmevel.platform.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.talrilia.imkit.RongContext;
import com.talrilia.voice.VoiceUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.List;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.NotificationContentUtils;
import weaver.fw.com.weaverlibrary.R;

public class PushManager {
	/**
	 * Created on the first getInstance call and reused for the life of the process.
	 */
	private static PushManager instance = null;
	public static PushManager getInstance (){
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}
	private PushManager (){
	}
	/**
	 * Starts true, so the chat overload posts nothing until setIsRunningInFront(false) is called.
	 */
	public boolean isRunningInFront = true;
	/**
	 * Probe state for updatePhoneWindowNum: 0 means not yet probed, 1 means probed with no match
	 * or a failure, and 2 means badges are written.
	 */
	private int HuaWindowState = 0;
	/**
	 * Empty until a push method runs on API 26 or above. It then holds the package name plus "E7",
	 * such as "com.example.appE7", and all three push methods post to that one channel.
	 */
	private String NOTIFICATION_CHANNELID ="";

	/**
	 * Posts a notification whose click broadcasts "notification_clicked" with the given action as
	 * the "url" extra. Unlike the chat overload, it checks neither the foreground flag nor the
	 * logout flag, so it posts whenever the message is non-empty.
	 */
	public  synchronized void pushMessage (final Context context,final String action,final CharSequence message ){
		if (message!=null && !"".equals(message)) {
			String result = message +"";
			// The first marker phrase starts the VoiceUtils notice and the second stops it. Both
			// checks run before any notification is built, and a text holding both phrases starts
			// the notice and then stops it.
			if (result.contains("发起语音沟通")){
				VoiceUtils.startNotice(context);
			}
			if (result.contains("对方已取消呼叫")){
				VoiceUtils.stopNotice();
			}
			try {
				// The low 32 bits of the clock serve as both the notification id and the request
				// code, so each call gets its own PendingIntent. For example, 1700000000123 ms
				// casts to -807049093. Two calls in the same millisecond share an id, and the
				// later notification replaces the earlier one.
				int ids = (int) System.currentTimeMillis();
				Intent intent = new Intent(context,NotificationBroadcastReceiver.class);
				intent.setAction("notification_clicked");
				intent.putExtra("url", action);
				// FLAG_ONE_SHOT lets the click broadcast be sent only once.
				PendingIntent pi = PendingIntent.getBroadcast(context, ids, intent,PendingIntent.FLAG_ONE_SHOT);
				NotificationManager mManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
				if (Build.VERSION.SDK_INT >= 16) {
					Notification.Builder build = new Notification.Builder(context)
							.setSmallIcon(R.drawable.notify)
							.setTicker(message)
							.setContentTitle("E-Mobile")
							.setContentText(message)
							.setAutoCancel(true)
							.setDefaults(Notification.DEFAULT_ALL)
							.setContentIntent(pi);
					// From API 26 a notification with no channel is not shown, so the channel is
					// created before notify. Creating an existing channel id again only updates
					// its name.
					if (Build.VERSION.SDK_INT >= 26) {
						if (StringUtil.isEmpty(this.NOTIFICATION_CHANNELID)) {
							this.NOTIFICATION_CHANNELID = context.getPackageName() + "E7";
						}
						mManager.createNotificationChannel(new NotificationChannel(this.NOTIFICATION_CHANNELID, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
						build.setChannelId(this.NOTIFICATION_CHANNELID);
					}
					mManager.notify(ids, build.build());
				}else {
					Notification.Builder builder = new Notification.Builder(context);
					builder.setSmallIcon(R.drawable.notify);
					builder.setTicker(message);
					builder.setContentTitle("E-Mobile");
					builder.setContentText(message);
					builder.setAutoCancel(true);
					builder.setDefaults(Notification.DEFAULT_ALL);
					builder.setContentIntent(pi);
					mManager.notify(ids,builder.getNotification());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts a chat notification only while the app is in the background and the user has not
	 * logged out. The text comes from NotificationContentUtils.getFormatWords and the category
	 * from getMsgCategory, and the click extra "action" carries JSON that describes the
	 * conversation.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public synchronized void pushMessage (final Context context, final CharSequence message, final Message msgObj ){
		if (message!=null && !"".equals(message)) {
			String result = message +"";
			if (result.contains("发起语音沟通")){
				VoiceUtils.startNotice(context);
			}
			if (result.contains("对方已取消呼叫")){
				VoiceUtils.stopNotice();
			}
			// This return comes after the voice notice handling, so call start and cancel still
			// work while the app is in front.
			if (this.isRunningInFront) {
				return;
			}
			//已退出登录时不推送
			try {
				// If reading the logout flag throws, the error is printed and the notification is
				// still posted.
				SharedPreferences sharedPreferences = RongContext.getInstance().sharedPreferences;
				boolean isResetClick = sharedPreferences.getBoolean("isLoginOut",false);
				if (isResetClick){
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				int ids = (int) System.currentTimeMillis();
				Intent intent = new Intent(context,NotificationBroadcastReceiver.class);
				intent.setAction("xmppmessagepush");
				try {
					String push_link=msgObj.getPushLink();
					JSONObject clickJson =new JSONObject();
					clickJson.put("targetId",msgObj.getTargetId());
					// Private conversations map to targetType "1" and any other type maps to "2".
					// For example, a private chat with target "u42" and no link gives
					// {"targetId":"u42","targetType":"1"}.
					if (msgObj.getConversationType()== Conversation.ConversationType.PRIVATE){
						clickJson.put("targetType", "1");
					}else{
						clickJson.put("targetType", "2");
					}
					if (!TextUtils.isEmpty(push_link)){
						try {
							clickJson.put("push_link",new JSONObject(push_link));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The extra is set only after every field is added. A push_link that is not
					// valid JSON object text is left out, and the "action" extra is still set.
					intent.putExtra("action",clickJson.toString());
				}catch (Exception e){
					e.printStackTrace();
				}
				PendingIntent pi = PendingIntent.getBroadcast(context, ids, intent,PendingIntent.FLAG_ONE_SHOT);
				NotificationManager mManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
				String formatMsg = NotificationContentUtils.getFormatWords(message.toString(), context);
				// On API 26 and above this builder sets no defaults and no ticker, so sound and
				// alerting follow the channel's settings.
				if (Build.VERSION.SDK_INT >= 26) {	//判断是否是O
                    if (StringUtil.isEmpty(this.NOTIFICATION_CHANNELID)) {
                        this.NOTIFICATION_CHANNELID = context.getPackageName() + "E7";
                    }
					NotificationChannel channel = new NotificationChannel(this.NOTIFICATION_CHANNELID+"", context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
					mManager.createNotificationChannel(channel);
					Notification notification =new Notification.Builder(context,this.NOTIFICATION_CHANNELID+"")
							.setContentTitle(context.getResources().getString(R.string.app_name))
							.setContentText(formatMsg)
							.setSmallIcon(R.drawable.notify)
							.setCategory(NotificationContentUtils.getMsgCategory(msgObj, formatMsg))
							.setAutoCancel(true)
							.setContentIntent(pi)
							.build();
					mManager.notify(ids, notification);
				}else if (Build.VERSION.SDK_INT >= 16) {
					Notification.Builder build = new Notification.Builder(context)
							.setSmallIcon(R.drawable.notify)
					        .setPriority(Notification.PRIORITY_HIGH)
							.setTicker(formatMsg)
							.setContentTitle(context.getResources().getString(R.string.app_name))
							.setContentText(formatMsg)
							.setCategory(NotificationContentUtils.getMsgCategory(msgObj, formatMsg))
					        .setAutoCancel(true)
							.setDefaults(Notification.DEFAULT_ALL)
							.setContentIntent(pi);
					mManager.notify(ids, build.build());
				}else {
					Notification.Builder builder = new Notification.Builder(context);
					builder.setSmallIcon(R.drawable.notify);
					builder.setTicker(formatMsg);
					builder.setContentTitle(context.getResources().getString(R.string.app_name));
					builder.setContentText(formatMsg);
					builder.setCategory(NotificationContentUtils.getMsgCategory(msgObj, formatMsg));
					builder.setAutoCancel(true);
					builder.setDefaults(Notification.DEFAULT_ALL);
					builder.setContentIntent(pi);
					mManager.notify(ids,builder.getNotification());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts only when isRunning finds no task of this app on top and the logout flag is not set.
	 * The click extra "action" is passed on as given, the text is not formatted and no category is
	 * set.
	 */
	public synchronized void pushMessageAppKilled (final Context context, final CharSequence message, final String clickAction ){
		if (message!=null && !"".equals(message) && !isRunning(context)) {
			//已退出登录时不推送
			try {
				SharedPreferences sharedPreferences = RongContext.getInstance().sharedPreferences;
				boolean isResetClick = sharedPreferences.getBoolean("isLoginOut",false);
				if (isResetClick){
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				int ids = (int) System.currentTimeMillis();
				Intent intent = new Intent(context,NotificationBroadcastReceiver.class);
				intent.setAction("xmppmessagepush");
				intent.putExtra("action",clickAction);
				PendingIntent pi = PendingIntent.getBroadcast(context, ids, intent,PendingIntent.FLAG_ONE_SHOT);
				NotificationManager mManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
				if (Build.VERSION.SDK_INT >= 26) {//判断是否是O
                    if (StringUtil.isEmpty(this.NOTIFICATION_CHANNELID)) {
                        this.NOTIFICATION_CHANNELID = context.getPackageName() + "E7";
                    }
					NotificationChannel channel = new NotificationChannel(this.NOTIFICATION_CHANNELID, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
					mManager.createNotificationChannel(channel);
					Notification notification =new Notification.Builder(context,this.NOTIFICATION_CHANNELID)
							.setContentTitle(context.getResources().getString(R.string.app_name))
							.setContentText(message)
							.setSmallIcon(R.drawable.notify)
							.setAutoCancel(true)
							.setContentIntent(pi)
							.build();
					mManager.notify(ids, notification);
				}else if (Build.VERSION.SDK_INT >= 16) {
					Notification.Builder build = new Notification.Builder(context)
							.setSmallIcon(R.drawable.notify)
					        .setPriority(Notification.PRIORITY_HIGH)
							.setTicker(message)
							.setContentTitle(context.getResources().getString(R.string.app_name))
							.setContentText(message)
					        .setAutoCancel(true)
							.setDefaults(Notification.DEFAULT_ALL)
							.setContentIntent(pi);
					mManager.notify(ids, build.build());
				}else {
					Notification.Builder builder = new Notification.Builder(context);
					builder.setSmallIcon(R.drawable.notify);
					builder.setTicker(message);
					builder.setContentTitle(context.getResources().getString(R.string.app_name));
					builder.setContentText(message);
					builder.setAutoCancel(true);
					builder.setDefaults(Notification.DEFAULT_ALL);
					builder.setContentIntent(pi);
					mManager.notify(ids,builder.getNotification());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns true when any running task's top activity belongs to this package. If the task list
	 * cannot be read, the exception is printed and false is returned, so pushMessageAppKilled then
	 * posts.
	 */
	private boolean isRunning(Context context) {
		try {
			String MY_PKG_NAME = context.getPackageName();
			ActivityManager activityManager = (ActivityManager)
					context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
			for (ActivityManager.RunningTaskInfo task : runningTaskInfo) {
				if (MY_PKG_NAME.equals(task.topActivity.getPackageName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 修改角标数字 支持华为机型 
	 */
	public void updatePhoneWindowNum(Context context ,int num){
		try {
			// The system property is read by reflection only once per instance. State 1 is set
			// before the probe, so a probe that throws is not retried.
			if (HuaWindowState==0) {
				HuaWindowState=1;
				Class<?> classType = Class.forName("android.os.SystemProperties");
				Method getMethod = classType.getDeclaredMethod("get", new Class<?>[] { String.class });
				//读取 EMUI 版本号，有值即为华为机型
				String  huawei = (String) getMethod.invoke(classType, new Object[] { "ro.build.version.emui" });
				// Any non-blank property value counts as a match; a null or whitespace-only value
				// leaves the state at 1.
				if (StringUtil.isNotEmpty(huawei)) {
					HuaWindowState = 2;
				}
			}
			if (HuaWindowState==2) {
				Bundle localBundle = new Bundle();
				localBundle.putString("package", context.getPackageName());
				localBundle.putString("class", "weaver.fw.com.WelcomeActivity");
				localBundle.putInt("badgenumber", num);
				// Sets the badge for the fixed launcher class to num. Once the state is 2, every
				// update makes this provider call.
				context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, localBundle);
			}
		} catch (Exception e) {
			// Any failure, in the probe or in a badge call, sets the state to 1, and later calls
			// stop writing badges.
			HuaWindowState = 1;
		}
	}
	
	/**
	 * Read once when the singleton is built; only cleanPush uses it.
	 */
	private boolean isXiaoMiPhone = ActivityUtil.isXiaoMiPhone();
	
	public String xiaoMiRegist; // 小米推送注册id
	
	public String huaWeiToken; //华为推送token

	/**
	 * 清除消息的角标等
	 */
	public void cleanPush(Context context) {
		// Clears MiPush notifications when the phone check matched, then cancels all notifications
		// this app has posted. Errors are printed and ignored.
		try {
			if (isXiaoMiPhone) {
				MiPushClient.clearNotification(context);
			}
			NotificationManager mManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
			mManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean isRunningForground(Context context){
		// The context is not read. The result is the flag last passed to setIsRunningInFront,
		// which is true at start.
		return this.isRunningInFront;
	}

	public void setIsRunningInFront (boolean isFront){
		isRunningInFront = isFront;
		// Coming to the front clears the app's posted notifications through the application
		// context.
		if (isRunningInFront) {
			cleanPush(WeaverApplication.application);
		}
	}
}
