/*
 * Updates the user's profile on the server off the main thread and, on success, saves the new
 * values locally and closes the calling activity. onPreExecute shows a progress dialog that
 * outside touches cannot cancel, doInBackground POSTs the first MbaParameters, and onPostExecute
 * dismisses the dialog and reads the reply's flag and msg fields. A flag of "0" counts as success;
 * any other flag only shows msg, and an empty or unreadable reply shows a retry toast.
 */
package com.renraro.version.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.renraro.version.doxue.activity.ChangePersonInfoActivity;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONObject;

public class ChangeEmailTask extends AsyncTask<MbaParameters, Integer, String> {

	private ChangePersonInfoActivity context;
	private Handler handler;
	private Editor editor;
	private String signature;
	private String email;

	public ChangeEmailTask(ChangePersonInfoActivity context, Editor editor, String signature, String email) {
		this.context = context;
		this.editor = editor;
		this.signature = signature;
		this.email = email;
	}

	private ProgressDialog mDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mDialog == null) {
			mDialog = new ProgressDialog(context);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage("正在修改...");
		}
		mDialog.show();
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String url = "https://m.learnsite.example/port/ucenter/set_info";
		// Starts empty so that a request that fails with MbaException reaches onPostExecute as an
		// empty string, which the isEmpty check there treats as a network error.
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
		mDialog.dismiss();
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				String change_msg = obj.getString("msg");
				String flag = obj.getString("flag");
				if (flag.equals("0")) {

					// The signature value is stored under the nickname key. commit writes
					// synchronously, so the values are saved before the activity finishes.
					editor.putString("nickname", signature);
					editor.putString("email", email);
					editor.commit();
					Toast.makeText(context, change_msg, Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					data.putExtra("newpath", "123");
					context.setResult(10, data);
					context.finish();
				} else {
					Toast.makeText(context, change_msg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_SHORT).show();
		}
	}
}
