package com.zalmevel.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.service.EService;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.xmpp.MessageService;
import com.talrilia.common.FileUtils;

import java.io.File;

import weaver.fw.com.LoginActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.TextFontUtil;

/**
 * 所有页面的基类：登记到AppClose（退出登录时统一关闭）、状态栏颜色、标题栏配色、强制下线
 */
public class BaseActivity extends AppCompatActivity {
	/**
	 * 当前服务器地址（由子类从intent的server取得）
	 */
	public String server;
	/**
	 * 页面是在onPause时已经在结束（用于Android 10以上不再从这里拉起人脸识别）
	 */
	public boolean isFromOnPauseFinish = false;

	/**
	 * 页面文字按设置的字体档位缩放（设置-字体大小，TextFontUtil）
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		float scale = TextFontUtil.getFontScale();
		if (scale != 1f) {
			Configuration config = new Configuration(newBase.getResources().getConfiguration());
			config.fontScale = config.fontScale * scale;
			newBase = newBase.createConfigurationContext(config);
		}
		super.attachBaseContext(newBase);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppClose.getInstance().getActivitys().contains(this)) {
			AppClose.getInstance().add(this);
		}
		if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		if (canUseStatueBar()) {
			setStatusBarColorBg(TopMenuManager.getManager().getBackGroundColor());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFromOnPauseFinish = isFinishing();
	}

	@Override
	protected void onDestroy() {
		AppClose.getInstance().remove(this);
		super.onDestroy();
	}

	/**
	 * 是否由这里给状态栏着色，全屏页面（如启动页）返回false
	 */
	public boolean canUseStatueBar() {
		return Build.VERSION.SDK_INT >= 21;
	}

	/**
	 * 状态栏背景色，浅色背景时状态栏文字用深色
	 */
	public void setStatusBarColorBg(int color) {
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
		if (Build.VERSION.SDK_INT >= 23) {
			View decorView = window.getDecorView();
			int flags = decorView.getSystemUiVisibility();
			if (isLightColor(color)) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decorView.setSystemUiVisibility(flags);
		}
	}

	private static boolean isLightColor(int color) {
		int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return brightness >= 200;
	}

	/**
	 * 标题栏配色：背景色（同时用于状态栏）和标题文字颜色
	 */
	public void initHeadLayoutbg(View headLayout, TextView titleView, String txtColor, int bgColor) {
		if (headLayout != null) {
			headLayout.setBackgroundColor(bgColor);
		}
		if (titleView != null && StringUtil.isNotEmpty(txtColor)) {
			try {
				titleView.setTextColor(Color.parseColor(txtColor));
			} catch (Exception e) {
				LogUtils.showErrorLog("BaseActivity", "bad title color " + txtColor);
			}
		}
		setStatusBarColorBg(bgColor);
	}

	/**
	 * 状态栏高度（像素）
	 */
	public int getStatusHeight() {
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * 标题栏返回按钮（布局里onClick="back"）
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 安装下载好的APK：交给系统的安装界面（Android 7.0以上通过FileProvider给出文件）
	 */
	public void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileUtils.getFileProvideUri(this, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 强制下线（登录过期、设备被root等）：断开消息服务，清掉本地登录状态，回到登录页并关闭其它页面
	 */
	public void logOUt() {
		WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();
		try {
			MessageService.getInstance().destoryLoginThread();
			EService.stopEService();
			EM_DBHelper.getEMDBHelper().closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
		OkHttpHelper.getInstance(this).setAccess_token(null);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("server", WeaverApplication.application.getServerAddress());
		intent.putExtra("isOpenMultiLanguage", LanguageUtil.getMutiLanguageStatus(this));
		startActivity(intent);
		AppClose.getInstance().closeAll();
	}
}
