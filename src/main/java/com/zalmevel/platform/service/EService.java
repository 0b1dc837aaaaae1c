package com.zalmevel.platform.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zalmevel.platform.util.LogUtils;

import weaver.fw.com.task.TaskInfoManager;
import weaver.fw.com.task.TaskInfoUtil;
import weaver.fw.com.task.UploadLocationRequest;
import weaver.fw.com.weaverlibrary.R;

/**
 * 执行服务器下发的后台任务（TaskInfoManager）的服务：按任务周期定时上报位置（在允许的时间段内）。
 * Android 8.0以上以前台服务运行。
 */
public class EService extends Service {
	private static final String TAG = "EService";
	private static final int NOTIFICATION_ID = 0x7E5;
	private static EService instance;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 停止服务（服务没有运行时什么也不做）
	 */
	public static void stopEService() {
		EService service = instance;
		if (service != null) {
			service.stopSelf();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		if (Build.VERSION.SDK_INT >= 26) {
			startForeground(NOTIFICATION_ID, buildNotification());
		}
	}

	private Notification buildNotification() {
		String channelId = getPackageName() + "E7";
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
		manager.createNotificationChannel(channel);
		return new Notification.Builder(this, channelId)
				.setSmallIcon(R.drawable.notify)
				.setContentTitle(getString(R.string.app_name))
				.build();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(uploadLocationTask);
		TaskInfoManager manager = TaskInfoManager.getInstance();
		if (!TaskInfoUtil.hasTaskInfo()) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (manager.isEnableUploadLocation() && manager.getUploadLocationTaskCycle() > 0) {
			int delay = TaskInfoUtil.getDelayMillis(manager.getUploadLocationTaskCycle(), TaskInfoUtil.getUploadLocationLastTime());
			handler.postDelayed(uploadLocationTask, delay);
		}
		return START_STICKY;
	}

	/**
	 * 上报位置，然后按周期安排下一次
	 */
	private Runnable uploadLocationTask = new Runnable() {
		@Override
		public void run() {
			TaskInfoManager manager = TaskInfoManager.getInstance();
			try {
				if (TaskInfoUtil.isAcceptSendMessage(manager.getUploadLocationTaskTimeType(), manager.getUploadLocationTaskStartTime(),
						manager.getUploadLocationTaskEndTime())) {
					new UploadLocationRequest(EService.this).run();
				}
			} catch (Exception e) {
				LogUtils.showErrorLog(TAG, "upload location failed: " + e);
			}
			if (manager.isEnableUploadLocation() && manager.getUploadLocationTaskCycle() > 0) {
				handler.postDelayed(this, manager.getUploadLocationTaskCycle());
			}
		}
	};

	@Override
	public void onDestroy() {
		handler.removeCallbacks(uploadLocationTask);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
