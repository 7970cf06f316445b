/*
 * Holds one download record as DataSet stores it. The service updates progress, progress text and
 * status in place on the shared object, and the lists read them back; the other fields are set
 * once by the constructor.
 */
package com.bokecc.sdk.mobile.demo.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One download of the list DataSet keeps: title is the video id, video_title the display title; status
 * 100 queued or downloading, 400 finished.
 */
public class DownloadInfo implements Serializable {
	/**
	 * DataSet writes serialized lists of these. A fixed UID lets saved files load after compatible
	 * field changes, while an incompatible change makes DataSet.init fail and start with an empty
	 * list.
	 */
	private static final long serialVersionUID = 1L;

	private String isfree;
	private String jie_data;
	private String uid;
	private String xuhao;
	private String imageurl;
	private String course_title;
	private String videoId;
	private String title;
	/**
	 * Percent from 0 to 100 as the service computes it; 100 is also set on completion.
	 */
	private int progress;
	private String progressText;
	private int status;
	private Date createTime;
	private String video_title;
	private int definition;

	public DownloadInfo(String isfree, String jie_data, String uid, String xuhao, String imageurl,
			String course_title, String videoId, String title, int progress, String progressText, int status,
			Date createTime, String video_title, int definition) {
		this.isfree = isfree;
		this.jie_data = jie_data;
		this.uid = uid;
		this.xuhao = xuhao;
		this.imageurl = imageurl;
		this.course_title = course_title;
		this.videoId = videoId;
		this.title = title;
		this.progress = progress;
		this.progressText = progressText;
		this.status = status;
		this.createTime = createTime;
		this.video_title = video_title;
		this.definition = definition;
	}

	public String getIsfree() {
		return isfree;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getVideo_title() {
		return video_title;
	}

	public int getDefinition() {
		return definition;
	}
}
