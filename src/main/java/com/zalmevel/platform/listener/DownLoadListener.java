package com.zalmevel.platform.listener;

/**
 * 上传/下载的回调，在请求所在的线程调用（不一定是主线程）
 */
public interface DownLoadListener {
	/**
	 * 下载完成时为下载的文件，上传完成时为服务器返回的JSONObject
	 */
	void success(Object obj);

	void failed(Exception e);

	/**
	 * 下载时为当前进度的百分比(0~100)，上传时为已发送的字节数
	 */
	void onDownLoading(long progress);
}
