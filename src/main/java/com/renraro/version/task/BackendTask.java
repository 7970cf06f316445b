/*
 * Runs one request through HttpRequest on the AsyncTask worker thread, using the first parameter
 * object. Back on the main thread it forwards a non-empty answer to the handler with the
 * configured what. Subclasses fix only the address, the method and what.
 */
package com.renraro.version.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

/**
 * The backend request of CourseBuiedInfoTask, CourseUnbuiedInfoTask, GetAdvertisementTask and
 * RequestOrderInfoTask: a non-empty answer goes to the handler as message `what`,
 * obj = the answer's text.
 */
public class BackendTask extends AsyncTask<MbaParameters, Integer, String> {

	protected Context context;
	private Handler handler;
	private String url;
	private String method;
	private int what;

	public BackendTask(Context context, Handler handler, String url, String method, int what) {
		this.context = context;
		this.handler = handler;
		this.url = url;
		this.method = method;
		this.what = what;
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String result = "";
		try {
			// Only params[0] is used, so execute must get one MbaParameters; it may be null for no
			// parameters.
			result = HttpRequest.openUrl(context, url, method, params[0]);
		} catch (MbaException e) {
			e.printStackTrace();
		}
		// A failed request returns an empty string, which onPostExecute drops, so the handler
		// hears nothing when a request fails.
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!TextUtils.isEmpty(result)) {
			Message message = handler.obtainMessage(what, result);
			handler.sendMessage(message);
		}
	}
}
