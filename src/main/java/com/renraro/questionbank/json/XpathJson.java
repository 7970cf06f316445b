/*
 * Parses backend JSON arrays into typed lists with one shared Gson instance. Each method passes a
 * TypeToken subclass so Gson learns the element type, which type erasure would otherwise hide.
 */
package com.renraro.questionbank.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renraro.cuplmba.utils.CourseBuiedUtils01;
import com.renraro.version.bean.Advertisement;
import com.renraro.version.bean.CourseAlbumBean;
import com.renraro.version.bean.InterviewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the JSON arrays of the backend into bean lists (gson); null for an empty text, and gson's
 * JsonSyntaxException for text that is no such array.
 */
public class XpathJson {

	private static XpathJson instance;
	private Gson gson = new Gson();

	/**
	 * Synchronized lazy creation, so concurrent first calls get the same instance.
	 */
	public static synchronized XpathJson getInstance() {
		if (instance == null) {
			instance = new XpathJson();
		}
		return instance;
	}

	/** 课程列表 */
	public List<InterviewBean> getInterviewBean(String json) {
		// Gson matches JSON keys to the bean's field names, so a key with no matching field is
		// skipped and a field with no key stays null.
		return gson.fromJson(json, new TypeToken<List<InterviewBean>>() {}.getType());
	}

	/** 课程专辑列表 */
	public List<CourseAlbumBean> getCourseAlbumBean(String json) {
		return gson.fromJson(json, new TypeToken<List<CourseAlbumBean>>() {}.getType());
	}

	/** 已购买课程列表 */
	public List<CourseBuiedUtils01> getCourseBuiedUtils01(String json) {
		return gson.fromJson(json, new TypeToken<List<CourseBuiedUtils01>>() {}.getType());
	}

	/** 广告列表 */
	public ArrayList<Advertisement> getAdvertisement(String json) {
		return gson.fromJson(json, new TypeToken<ArrayList<Advertisement>>() {}.getType());
	}
}
