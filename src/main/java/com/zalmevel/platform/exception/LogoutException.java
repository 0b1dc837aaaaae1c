package com.zalmevel.platform.exception;

/**
 * 退出登录失败时抛出，消息是给用户看的提示
 */
public class LogoutException extends Exception {
	private static final long serialVersionUID = -2753171402838465091L;

	public LogoutException(String message) {
		super(message);
	}
}
