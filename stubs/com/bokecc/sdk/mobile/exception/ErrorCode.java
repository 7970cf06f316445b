// Stand-in for the video SDK, written from the app's calls (not the vendor's code); see the class comment.
package com.bokecc.sdk.mobile.exception;

/**
 * Stand-in for the video SDK's error codes, written from their callers (CourseBuiedInfo's receiver and the
 * app's DownloadService): why a definition request or a download failed.
 */
public enum ErrorCode {
	NETWORK_ERROR(101), PROCESS_FAIL(102), INVALID_REQUEST(103);

	private int value;

	ErrorCode(int value) {
		this.value = value;
	}

	public int Value() {
		return value;
	}
}
