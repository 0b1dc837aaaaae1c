/*
 * A ServerMessageException that also records, through a setter, whether server safe verification
 * is open.
 */
package com.zalmevel.platform.exception;

public class GetSetException extends ServerMessageException {
	private boolean isServerOpenSafeVertify;
	public GetSetException(String message) {
		super(message);
	}
	
	public void setServerOpenSafeVertify(boolean isServerOpenSafe){
		this.isServerOpenSafeVertify = isServerOpenSafe;
	}
}
