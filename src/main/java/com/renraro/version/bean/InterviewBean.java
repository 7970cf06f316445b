/*
 * A holder with getters only, which Gson fills by matching field names to keys. Every value,
 * numbers included, is kept as a string, and a key missing from the JSON leaves its field null.
 */
package com.renraro.version.bean;

/**
 * One course row of a get_video_list "list" (and of an album's "videos"), as parsed by XpathJson:
 * id, imgurl, video_title, jieNum, duration, t_price.
 */
public class InterviewBean {
	private String id;//课程id
	private String imgurl;//课程封面
	private String video_title;//课程标题
	private String jieNum;//课程节数
	private String duration;//课程时长
	private String t_price;//价格

	public String getId() {
		return id;
	}
	public String getImgurl() {
		return imgurl;
	}
	public String getVideo_title() {
		return video_title;
	}
	public String getJieNum() {
		return jieNum;
	}
	public String getDuration() {
		return duration;
	}
	public String getT_price() {
		return t_price;
	}
}
