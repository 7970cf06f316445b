// Stand-in for the video SDK, written from the app's calls (not the vendor's code); see the class comment.
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;

/**
 * Stand-in for the video SDK's download listener, written from its caller (the app's DownloadService):
 * bytes copied so far of all, the finish (status Downloader.FINISH), or the failure.
 */
public interface DownloadListener {
	void handleProcess(long start, long end, String videoId);

	void handleStatus(String videoId, int status);

	void handleException(DreamwinException exception);
}
