package com.zalmevel.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 主题相关的本地设置：当前选择的主题ID
 */
public class SPUtil {

	private static final String SP_NAME = "theme_setting";
	private static final String KEY_CURRENT_THEME_ID = "current_theme_id";

	private static SPUtil instance;

	private final SharedPreferences mPreferences;

	private SPUtil(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SPUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SPUtil(context);
		}
		return instance;
	}

	/**
	 * 当前选择的主题ID，从未保存过时为空字符串
	 */
	public String getCurrentThemeID() {
		return mPreferences.getString(KEY_CURRENT_THEME_ID, "");
	}

	public void saveCurrentThemeID(String themeId) {
		mPreferences.edit().putString(KEY_CURRENT_THEME_ID, themeId).commit();
	}
}
