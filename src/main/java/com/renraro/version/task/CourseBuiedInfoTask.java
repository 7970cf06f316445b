/*
 * Fixes the shared backend request to a GET on the bought-course detail address; the caller passes
 * the parameters to execute, and the answer arrives as message 1.
 */
package com.renraro.version.task;

import android.content.Context;
import android.os.Handler;

import com.renraro.cuplmba.utils.Constants;

/**
 * Course detail of a bought course (CourseBuiedInfo): GET Constants.course_detailURL02
 * (/port/video/get_video_view_all) with vid, uid, token; the answer goes to the handler as what 1.
 */
public class CourseBuiedInfoTask extends BackendTask {

	public CourseBuiedInfoTask(Context context, Handler handler) {
		super(context, handler, Constants.course_detailURL02, "GET", 1);
	}
}
