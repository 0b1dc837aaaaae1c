package com.zalmevel.platform.util;

/**
 * 安全键盘的“完成”键
 */
public interface KeyBoardListener {
	void onDo();
}
