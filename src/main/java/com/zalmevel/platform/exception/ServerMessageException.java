package com.zalmevel.platform.exception;

public class ServerMessageException extends Exception {
	// getMessage returns the message passed to the constructor
	private static final long serialVersionUID = 2308439461474655412L;
	private String message;

	@Override
	public String getMessage() {
		return message;
	}

	public ServerMessageException(String message) {
		// super() gets no message, so Throwable's own detail stays null. The text lives only in
		// this field.
		super();
		this.message = message;
	}

}
