// Stand-in for the video SDK, written from the app's calls (not the vendor's code); see the class comment.
package com.bokecc.sdk.mobile.exception;

/**
 * Stand-in for the video SDK's exception, written from its callers: a failed definition request or
 * download, with its ErrorCode.
 */
public class DreamwinException extends Exception {
	private ErrorCode errorCode;

	public DreamwinException(ErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
