package com.zalmevel.platform.util;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * 汉字转拼音（用系统的ICU转写 Han-Latin，去掉声调），非汉字原样保留
 */
public class ChineseToPinyinHelper {
	private static ChineseToPinyinHelper instance;
	private Transliterator transliterator;

	private ChineseToPinyinHelper() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			try {
				transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			} catch (Exception e) {
				LogUtils.showErrorLog("ChineseToPinyinHelper", "no Han-Latin transliterator: " + e);
			}
		}
	}

	public static synchronized ChineseToPinyinHelper getInstance() {
		if (instance == null) {
			instance = new ChineseToPinyinHelper();
		}
		return instance;
	}

	/**
	 * 返回拼音，字与字之间没有空格，例如“张三”返回“zhangsan”
	 */
	public String getPinyin(String text) {
		if (text == null) {
			return "";
		}
		if (transliterator == null) {
			return text;
		}
		String pinyin = transliterator.transliterate(text);
		return pinyin.replace(" ", "");
	}
}
