/*
 * Submits feedback by POSTing the first MbaParameters in the background while a progress dialog is
 * shown. A non-empty reply is passed unparsed to the handler as message 0, and the handler decides
 * what the reply means. An empty reply, which is what a failed request produces, shows a retry
 * toast instead.
 */
package com.renraro.version.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

public class FeedBackTask extends AsyncTask<MbaParameters, Integer, String> {

	private Handler handler;
	private Context context;

	public FeedBackTask(Context context, Handler handler) {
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
			mDialog.setMessage("正在提交...");
		}
		mDialog.show();
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String url = "http://m.learnsite.example/port/comment/do_feedback_add";
		// onPostExecute uses this empty default to tell a failed request apart from a real reply.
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
			Message message = handler.obtainMessage(0, result);
			handler.sendMessage(message);

		} else {
			Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_SHORT).show();
		}
		// The dialog is dismissed on both branches, after the message is queued or the toast is
		// shown.
		mDialog.dismiss();
	}
}
