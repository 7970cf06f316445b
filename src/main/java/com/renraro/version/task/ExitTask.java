/*
 * POSTs a logout request in the background and hands the raw reply to the caller's handler, with
 * no dialog and no parsing.
 */
package com.renraro.version.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

public class ExitTask extends AsyncTask<MbaParameters, Integer, String> {

	private Handler handler;
	private Context context;

	public ExitTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String url = "http://m.learnsite.example/port/passport/logout";
		String result = "";
		try {
			result = HttpRequest.openUrl(context, url, "POST", params[0]);
		} catch (MbaException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// The reply goes out as message what 10 with the string as obj even when the request
		// failed, so the handler can receive an empty string.
		Message message = handler.obtainMessage(10, result);
		handler.sendMessage(message);
	}
}
