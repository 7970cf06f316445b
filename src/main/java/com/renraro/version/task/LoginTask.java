/*
 * Logs in by POSTing the first MbaParameters in the background behind a progress dialog, then
 * parses the JSON reply's flag and msg. Only a flag of "1" forwards the whole reply string to the
 * handler as message 0. The server's msg is shown as a toast whenever the reply parses, on success
 * and failure alike.
 */
package com.renraro.version.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<MbaParameters, Integer, String> {

	private Handler handler;
	private Context context;

	public LoginTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	private ProgressDialog mDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mDialog == null) {
			mDialog = new ProgressDialog(context);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage("正在登陆...");
		}
		mDialog.show();
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String url = "https://m.learnsite.example/port/passport/login";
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
		try {
			// An empty result from a failed request is not valid JSON, so it throws JSONException
			// and ends in the retry toast below. A missing flag or msg key ends the same way.
			JSONObject obj = new JSONObject(result);
			String flag = obj.getString("flag");
			String msg = obj.getString("msg");
			if (flag.equals("1")) {
				Message message = handler.obtainMessage(0, result);
				handler.sendMessage(message);
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_SHORT).show();
		}
		// Runs after both the parsed path and the JSONException path.
		mDialog.dismiss();
	}
}
