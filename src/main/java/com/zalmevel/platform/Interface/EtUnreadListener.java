package com.zalmevel.platform.Interface;

/**
 * 由宿主页面实现，eteams 消息页把 eteams 会话的未读总数交给它
 */
public interface EtUnreadListener {
	void onUnreadSumChange(int sum);
}
