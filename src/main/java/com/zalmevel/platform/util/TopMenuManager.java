package com.zalmevel.platform.util;

import android.graphics.Color;
import android.widget.TextView;

import android.app.Activity;

/**
 * 当前导航栏（标题栏）的颜色：标题文字颜色、背景色、导航按钮颜色。
 * 颜色字符串可以是"#RRGGBB"或"0xRRGGBB"，取出时都是"#"开头。
 */
public class TopMenuManager {
	private static TopMenuManager manager;
	private String titleColor = "#000000";
	private int backGroundColor = Color.WHITE;
	private String nav_btn_color = "#FFFFFF";

	public static synchronized TopMenuManager getManager() {
		if (manager == null) {
			manager = new TopMenuManager();
		}
		return manager;
	}

	public void setColor(String titleColor, int backGroundColor, String nav_btn_color) {
		this.titleColor = normalize(titleColor);
		this.backGroundColor = backGroundColor;
		this.nav_btn_color = normalize(nav_btn_color);
	}

	private static String normalize(String color) {
		if (color != null && (color.startsWith("0x") || color.startsWith("0X"))) {
			return "#" + color.substring(2);
		}
		return color;
	}

	public int getTitleColor() {
		return Color.parseColor(titleColor);
	}

	public int getBackGroundColor() {
		return backGroundColor;
	}

	public String getNav_btn_color() {
		return nav_btn_color;
	}

	/**
	 * 标题下方的状态文字（如对方在线状态）用标题的颜色
	 */
	public void setStatusViewColor(Activity activity, TextView statusView) {
		statusView.setTextColor(getTitleColor());
	}
}
