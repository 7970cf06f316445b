/*
 * Builds the file paths of downloads under CCDownload on external storage; only the temporary-file
 * path makes sure the folder exists.
 */
package com.bokecc.sdk.mobile.demo.util;

import android.os.Environment;

import java.io.File;

/**
 * Where downloads are kept: CCDownload/<name>.mp4 on external storage, and CCDownload/<name>.tmp while one
 * is being downloaded.
 */
public class MediaUtil {

	public static File createFile(String name) {
		// Only builds the path; nothing is created on disk.
		return new File(Environment.getExternalStorageDirectory() + "/CCDownload", name + ".mp4");
	}

	/** The temporary file for a download, or null when the CCDownload folder cannot be made. */
	public static File createFileTmp(String name) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/CCDownload");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, name + ".tmp");
	}
}
