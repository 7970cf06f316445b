/*
 * Base of the single-field editors. A subclass calls initField from onCreate after super.onCreate;
 * this sets up the screen and prefills the field from preferences. save_field trims the input,
 * rejects empty text, and posts uid, token and the value through a background SetInfoTask. The
 * answer is toasted on the main thread, and only flag "0" stores the value, sets the result and
 * closes the screen.
 */
package com.renraro.version.doxue.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.Constants;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONObject;

/**
 * One field of PersonalDataManager's editors: sends it to set_info and, on flag "0", stores it under
 * its prefs key and returns the editor's result code with the value as "newpath".
 */
public abstract class ChangeFieldActivity extends BaseActivity {

	protected EditText input_field;
	private String param;	// set_info 参数名
	private String key;		// 保存的 preferences 键, null 不保存
	private int resultCode;	// 返回码, 0 不返回

	/**
	 * Called by each editor's onCreate.
	 */
	protected void initField(String title, String param, String key, int resultCode) {
		this.param = param;
		this.key = key;
		this.resultCode = resultCode;
		// initField must run before any content is set, because requesting a window feature later
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_change_field);
		((TextView) findViewById(R.id.field_title)).setText(title);
		input_field = (EditText) findViewById(R.id.input_field);
		if (key != null) {
			// A key with nothing stored shows an empty field.
			input_field.setText(preferences.getString(key, ""));
		}
	}

	/**
	 * 保存按钮
	 */
	public void save_field(View v) {
		// Trimmed, so text made only of spaces counts as empty and is rejected; the trimmed value
		// is also what gets stored.
		String value = input_field.getText().toString().trim();
		if (TextUtils.isEmpty(value)) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		MbaParameters parameters = new MbaParameters();
		parameters.add("uid", preferences.getString("uid", ""));
		parameters.add("token", preferences.getString("token", ""));
		parameters.add(param, value);
		// The value travels with the task, so onPostExecute stores exactly what was sent even if
		// the field changes meanwhile.
		new SetInfoTask(value).execute(parameters);
	}

	/**
	 * 返回键
	 */
	public void goBack(View v) {
		finish();
	}

	class SetInfoTask extends AsyncTask<MbaParameters, Integer, String> {
		private String value;

		SetInfoTask(String value) {
			this.value = value;
		}

		@Override
		protected String doInBackground(MbaParameters... params) {
			// A failed request is only logged and leaves this empty string, which onPostExecute
			// reports as a network error.
			String result = "";
			try {
				result = HttpRequest.openUrl(getBaseContext(), Constants.change_infoURl, "POST", params[0]);
			} catch (MbaException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty or unreadable result leaves the screen as it is and says so, as ChangeEmailTask does.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(getBaseContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				String flag = obj.getString("flag");
				String change_msg = obj.getString("msg");
				Toast.makeText(getBaseContext(), change_msg, Toast.LENGTH_SHORT).show();
				// Any other flag keeps the screen open after showing the server's msg.
				if (flag.equals("0")) {
					if (key != null) {
						preferences.edit().putString(key, value).commit();
					}
					// A zero code skips setResult, so the caller gets the default canceled result.
					if (resultCode != 0) {
						Intent data = new Intent();
						data.putExtra("newpath", value);
						setResult(resultCode, data);
					}
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
