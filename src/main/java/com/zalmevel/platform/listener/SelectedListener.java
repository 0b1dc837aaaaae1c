package com.zalmevel.platform.listener;

import java.util.Map;

/**
 * 选择对话框选中一项后回调该项的数据
 */
public interface SelectedListener {
	void callBack(Map<String, String> data);
}
