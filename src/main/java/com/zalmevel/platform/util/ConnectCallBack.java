package com.zalmevel.platform.util;

/**
 * XMPP连接结果回调（MessageService登录成功或失败时调用）
 */
public interface ConnectCallBack {
	void onConnected();

	void onFailed(Exception e);
}
