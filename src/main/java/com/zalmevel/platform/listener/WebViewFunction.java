package com.zalmevel.platform.listener;

import android.view.View;

/**
 * 网页Fragment实现：宿主Activity把返回键和返回按钮交给它处理
 */
public interface WebViewFunction {
	/**
	 * 物理返回键
	 */
	void backKeyDown();

	/**
	 * 标题栏返回按钮
	 */
	void backListener(View view);
}
