package com.zalmevel.platform.exception;

/**
 * 请求超时，提示时按网络错误处理
 */
public class TimeOutException extends Exception {
	private static final long serialVersionUID = -4112316069237409372L;

	public TimeOutException(String message) {
		super(message);
	}
}
