package com.zalmevel.platform.Interface;

/**
 * 由宿主页面实现，库里的控件通过它让页面做自己的事
 */
public interface OnLibraryCallBackListener {
	void doWork();
}
