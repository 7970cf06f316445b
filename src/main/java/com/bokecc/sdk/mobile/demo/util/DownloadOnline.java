/*
 * Holds one download row: a title, an integer progress, its display text and a string-to-string
 * map, each with a getter and setter; the map starts as an empty HashMap unless the four-argument
 * constructor or its setter supplies one.
 */
package com.bokecc.sdk.mobile.demo.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class DownloadOnline implements Parcelable {
	private String title;
	private int progress;
	private String progressText;
	
	public DownloadOnline(String title, int progress, String progressText){
		this.title = title;
		this.progress = progress;
		this.progressText = progressText;
	}
	public DownloadOnline(String title, int progress, String progressText, Map<String, String> progressTextMap){
		this.title = title;
		this.progress = progress;
		this.progressText = progressText;
		this.progressTextMap = progressTextMap;
	}

	/**
	 * Field initializers run before any constructor body, so the four-argument constructor's map
	 * replaces this empty HashMap, while the three-argument constructor keeps it.
	 */
	private Map<String, String> progressTextMap = new HashMap<String, String>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getProgressText() {
		return progressText;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}
	
	public Map<String, String> getProgressTextMap() {
		return progressTextMap;
	}

	/**
	 * Stores the given map itself, so later changes the caller makes to that map show through
	 * getProgressTextMap.
	 */
	public void setProgressTextMap(Map<String, String> progressTextMap) {
		this.progressTextMap = progressTextMap;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}
