/*
 * Returns the external storage root path only while that storage is mounted for reading and
 * writing, and null otherwise.
 */
package com.renraro.doxue.localfileutils;

import android.os.Environment;

/**
 * Where the phone's storage card is.
 */
public class FileUtils {

	/** SD卡路径，未挂载时为null */
	public static String getExtSdCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}
}
