/*
 * Plain holder for one purchased-course row: nine string fields set by the constructor and read or
 * replaced through getters and setters, with no checks or conversion.
 */
package com.renraro.cuplmba.utils;

public class CourseBuiedUtils01 {
	private String imgurl;//课程封面
	private String jieNum;//课程节数
	private String video_title;//课程标题
	private String video_id;//课程id
	private String duration_hours;//课程持续
	private String id;//视频id
	private String expire_type;//观看类型
	private String expire_time;//过期时间
	/**
	 * Kept separately from expire_time; the class never derives one from the other.
	 */
	private String my_expire_time;
	
	
	public String getMy_expire_time() {
		return my_expire_time;
	}
	public void setMy_expire_time(String my_expire_time) {
		this.my_expire_time = my_expire_time;
	}
	public String getExpire_time() {
		return expire_time;
	}
	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}
	public String getExpire_type() {
		return expire_type;
	}
	public void setExpire_type(String expire_type) {
		this.expire_type = expire_type;
	}
	/**
	 * All nine parameters are Strings taken in field order, so swapping two arguments still
	 * compiles and stores the values in the wrong fields.
	 */
	public CourseBuiedUtils01(String imgurl, String jieNum, String video_title,
			String video_id, String duration_hours, String id,String expire_type,String expire_time,String my_expire_time) {
		super();
		this.imgurl = imgurl;
		this.jieNum = jieNum;
		this.video_title = video_title;
		this.video_id = video_id;
		this.duration_hours = duration_hours;
		this.id = id;
		this.expire_type = expire_type;
		this.expire_time = expire_time;
		this.my_expire_time = my_expire_time;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getJieNum() {
		return jieNum;
	}
	public void setJieNum(String jieNum) {
		this.jieNum = jieNum;
	}
	public String getVideo_title() {
		return video_title;
	}
	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}
	public String getVideo_id() {
		return video_id;
	}
	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDuration_hours() {
		return duration_hours;
	}
	public void setDuration_hours(String duration_hours) {
		this.duration_hours = duration_hours;
	}
}
