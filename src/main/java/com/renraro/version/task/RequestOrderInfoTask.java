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
 * Creates an order: POST Constants.create_buied_formURL (/port/video/createOrder) with the
 * caller's parameters (vids, uid, pay_type); a non-empty answer goes to the
 * handler as what 6, obj = the answer's text (flag, msg, data {rechargeid, price}).
 */
public class RequestOrderInfoTask extends AsyncTask<MbaParameters, Integer, String> {

	private Handler handler;
	private Context context;

	public RequestOrderInfoTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String url = Constants.create_buied_formURL;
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
		if (!TextUtils.isEmpty(result)) {
			Message message = handler.obtainMessage(6, result);
			handler.sendMessage(message);
		}
	}
}
