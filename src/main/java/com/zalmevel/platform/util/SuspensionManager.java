package com.zalmevel.platform.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalmevel.platform.WebViewActivity;

import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 网页悬浮窗：网页收起后在应用内每个页面的右侧显示应用图标，点击重新打开该网页。
 * 通过Application的生命周期回调，悬浮窗跟随当前显示的页面。
 */
public class SuspensionManager implements Application.ActivityLifecycleCallbacks {
	private static SuspensionManager instance;

	/**
	 * 悬浮窗对应的网页地址，为空表示没有悬浮窗
	 */
	public String url;
	private String titleTextColor;
	private String server;
	private String title;
	private String logo;
	private String agentid;
	private String corpid;

	/**
	 * 从悬浮窗打开的网页显示期间暂停
	 */
	private boolean isPause;
	private boolean registered;
	private ImageView suspensionView;
	private Activity attachedActivity;

	public static synchronized SuspensionManager getInstance() {
		if (instance == null) {
			instance = new SuspensionManager();
		}
		return instance;
	}

	public void setData(String url, String titleTextColor, String server, String title, String logo, String agentid,
			String corpid) {
		this.url = url;
		this.titleTextColor = titleTextColor;
		this.server = server;
		this.title = title;
		this.logo = logo;
		this.agentid = agentid;
		this.corpid = corpid;
	}

	public void onPause() {
		isPause = true;
		detach();
	}

	public void onResume() {
		isPause = false;
	}

	/**
	 * 显示悬浮窗：之后每个显示出来的页面上都会有它，直到remobeSuspension
	 */
	public void showSuspension(Application application, Activity activity) {
		if (!registered) {
			application.registerActivityLifecycleCallbacks(this);
			registered = true;
		}
		if (activity != null && !activity.isFinishing()) {
			attach(activity);
		}
	}

	/**
	 * 移除悬浮窗（退出登录、切换服务器时）
	 */
	public void remobeSuspension() {
		url = null;
		detach();
	}

	private boolean shouldShow() {
		return !isPause && StringUtil.isNotEmpty(url);
	}

	private void attach(final Activity activity) {
		if (!shouldShow() || attachedActivity == activity) {
			return;
		}
		detach();
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
		suspensionView = new ImageView(activity);
		suspensionView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		params.rightMargin = size / 4;
		decorView.addView(suspensionView, params);
		String iconUrl = logo;
		if (StringUtil.isNotEmpty(logo) && !logo.startsWith("http") && StringUtil.isNotEmpty(server)) {
			iconUrl = PictureUrlUtil.initShowIconUrl(logo, server);
		}
		GlideUtil.getInstance().loadCicle(activity, suspensionView, iconUrl, R.drawable.rc_default_portrait);
		suspensionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("server", server);
				intent.putExtra("title", title);
				intent.putExtra("titleTextColor", titleTextColor);
				intent.putExtra("logo", logo);
				intent.putExtra("agentid", agentid);
				intent.putExtra("corpid", corpid);
				intent.putExtra("isfromSus", true);
				intent.putExtra("locationValue", new LocationValue(location[0] + v.getWidth() / 2, location[1] + v.getHeight() / 2));
				activity.startActivity(intent);
			}
		});
		attachedActivity = activity;
	}

	private void detach() {
		if (suspensionView != null && suspensionView.getParent() instanceof ViewGroup) {
			((ViewGroup) suspensionView.getParent()).removeView(suspensionView);
		}
		suspensionView = null;
		attachedActivity = null;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		attach(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (attachedActivity == activity) {
			detach();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (attachedActivity == activity) {
			detach();
		}
	}
}
