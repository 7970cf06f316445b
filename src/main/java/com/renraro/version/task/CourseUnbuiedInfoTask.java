/*
 * Fixes the shared backend request to a GET on the detail address for courses not bought; the
 * caller passes the parameters to execute, and the answer arrives as message 1.
 */
package com.renraro.version.task;

import android.content.Context;
import android.os.Handler;

import com.renraro.cuplmba.utils.Constants;

/**
 * Course detail of a course not bought yet (CourseInfo): GET Constants.course_detailURL01
 * (/port/video/get_video_view) with vid, uid; the answer goes to the handler as what 1.
 */
public class CourseUnbuiedInfoTask extends BackendTask {

	public CourseUnbuiedInfoTask(Context context, Handler handler) {
		super(context, handler, Constants.course_detailURL01, "GET", 1);
	}
}
