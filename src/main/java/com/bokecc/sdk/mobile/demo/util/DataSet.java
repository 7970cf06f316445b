/*
 * Keeps the download records in one static list, loaded by init and written whole by saveData.
 * init must run first, since saveData writes to the file that init sets. Changes made through add
 * and remove stay in memory until saveData.
 */
package com.bokecc.sdk.mobile.demo.util;

import android.content.Context;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of downloads (DownloadInfo, keyed by title = video id), kept across restarts in the file
 * "downloadinfos" of the app's files dir. init loads it, saveData writes it.
 */
public class DataSet {
	private static File dataFile;
	private static List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();

	@SuppressWarnings("unchecked")
	public static void init(Context context) {
		dataFile = new File(context.getFilesDir(), "downloadinfos");
		downloadInfos = new ArrayList<DownloadInfo>();
		if (dataFile.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(dataFile));
				// On any read failure the list stays the empty one made above.
				downloadInfos = (List<DownloadInfo>) in.readObject();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static List<DownloadInfo> getDownloadInfos() {
		// Copies the list but not the records: callers can iterate while the list changes, and
		// setters on a record change the saved data.
		return new ArrayList<DownloadInfo>(downloadInfos);
	}

	public static boolean hasDownloadInfo(String title) {
		for (DownloadInfo downloadInfo : downloadInfos) {
			if (downloadInfo.getTitle().equals(title)) {
				return true;
			}
		}
		return false;
	}

	public static void addDownloadInfo(DownloadInfo downloadInfo) {
		downloadInfos.add(downloadInfo);
	}

	public static void removeDownloadInfo(String title) {
		// Walks backwards so that removing does not skip the next item, and removes every record
		// with that title.
		for (int i = downloadInfos.size() - 1; i >= 0; i--) {
			if (downloadInfos.get(i).getTitle().equals(title)) {
				downloadInfos.remove(i);
			}
		}
	}

	public static void saveData() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dataFile));
			out.writeObject(downloadInfos);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
