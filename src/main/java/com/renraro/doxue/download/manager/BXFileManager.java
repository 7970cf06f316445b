/*
 * Creates a single BXFileManager lazily; getInstance is synchronized, so concurrent first calls
 * cannot make two.
 */
package com.renraro.doxue.download.manager;

/**
 * The download file manager of the older bottom-menu main screen: one instance per process.
 */
public class BXFileManager {

	private static BXFileManager instance;

	private BXFileManager() {
	}

	public static synchronized BXFileManager getInstance() {
		if (instance == null) {
			instance = new BXFileManager();
		}
		return instance;
	}
}
