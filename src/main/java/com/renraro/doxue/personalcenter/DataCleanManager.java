/*
 * Measures and empties a fixed set of cache folders. getCacheDirs gathers the internal cache, the
 * external cache and the image cache folder, dropping nulls and repeats, and both
 * getTotalCacheSize and clearAllCache walk that same set. Sizes are summed recursively and turned
 * into a one-decimal text in B, KB, MB or GB.
 */
package com.renraro.doxue.personalcenter;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The settings screen's cache: the app's cache folders and the image loader's folder
 * (MyApplication's "cynanjingcache/imagecache"), their size as text and their clearing.
 */
public class DataCleanManager {

	/** 缓存大小，如 "1.2MB" */
	public static String getTotalCacheSize(Context context) {
		long size = 0;
		for (File dir : getCacheDirs(context)) {
			size += getFolderSize(dir);
		}
		return getFormatSize(size);
	}

	/** 清空缓存 */
	public static void clearAllCache(Context context) {
		for (File dir : getCacheDirs(context)) {
			deleteDirContents(dir);
		}
	}

	/** The cache folders, each once (without an SD card the image folder is the cache folder). */
	private static List<File> getCacheDirs(Context context) {
		List<File> dirs = new ArrayList<File>();
		File[] all = { context.getCacheDir(), context.getExternalCacheDir(),
				StorageUtils.getOwnCacheDirectory(context, "cynanjingcache/imagecache") };
		for (File dir : all) {
			// getExternalCacheDir gives null without external storage, and the contains check
			// keeps a folder listed twice from being counted or cleared twice.
			if (dir != null && !dirs.contains(dir)) {
				dirs.add(dir);
			}
		}
		return dirs;
	}

	private static long getFolderSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles gives null for an unreadable folder, which then counts as zero.
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static void deleteDirContents(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children go first because File.delete removes only empty folders; the top cache
				// folders themselves are kept, only their contents go.
				if (f.isDirectory()) {
					deleteDirContents(f);
				}
				f.delete();
			}
		}
	}

	private static String getFormatSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Locale.US keeps a dot as the decimal mark; e.g. 1536 bytes gives 1536 / 1024.0 =
			// 1.5, shown as "1.5KB".
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / 1024.0 / 1024);
		}
		return String.format(Locale.US, "%.1fGB", size / 1024.0 / 1024 / 1024);
	}
}
