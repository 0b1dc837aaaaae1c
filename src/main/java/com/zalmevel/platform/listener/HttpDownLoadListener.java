package com.zalmevel.platform.listener;

/**
 * 下载回调（带进度信息），在下载线程调用
 */
public interface HttpDownLoadListener {
	/**
	 * 下载完成，参数为下载好的文件
	 */
	void success(Object object);

	void failed(Exception e);

	void onDownLoading(DownLoadBean downLoadBean);
}
