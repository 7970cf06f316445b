package com.renraro.version.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renraro.cuplmba.utils.Constants;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

/**
 * Course detail of a course not bought yet (CourseInfo): GET Constants.course_detailURL01
 * (/port/video/get_video_view) with vid, uid; a non-empty answer goes to the handler as what 1,
 * obj = the answer's text.
 */
public class CourseUnbuiedInfoTask extends AsyncTask<MbaParameters, Integer, String> {

	private Handler handler;
	private Context context;

	public CourseUnbuiedInfoTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String url = Constants.course_detailURL01;
		String result = "";
		try {
			result = HttpRequest.openUrl(context, url, "GET", params[0]);
		} catch (MbaException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!TextUtils.isEmpty(result)) {
			Message message = handler.obtainMessage(1, result);
			handler.sendMessage(message);
		}
	}
}
