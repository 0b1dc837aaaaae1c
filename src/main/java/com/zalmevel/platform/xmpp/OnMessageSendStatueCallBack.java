package com.zalmevel.platform.xmpp;

/**
 * XMPP请求/发送的结果回调（在收包线程调用，不是主线程）。
 * packetId为请求的包ID；成功时obj为服务器返回的数据（IQ请求为JSONObject，发送消息为服务器的回执Message），
 * 失败时obj为异常或服务器返回的错误。
 */
public interface OnMessageSendStatueCallBack {
	void onScuccess(String packetId, Object obj);

	void onFailed(String packetId, Object obj);
}
