package com.zalmevel.platform.listener;

/**
 * 输入框对话框确认后回调输入的文字
 */
public interface InputListener {
	void callBack(String text);
}
