package com.zalmevel.platform.listener;

/**
 * 下载进度：progress为百分比，title为“已下载/总大小”的文字
 */
public class DownLoadBean {
	private float progress;
	private String title;

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
