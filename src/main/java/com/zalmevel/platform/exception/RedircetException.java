package com.zalmevel.platform.exception;

/**
 * 禁止重定向的请求收到3xx重定向时抛出（例如http被重定向到https）
 */
public class RedircetException extends Exception {
	private static final long serialVersionUID = 6030812419930148272L;

	public RedircetException(String message) {
		super(message);
	}
}
