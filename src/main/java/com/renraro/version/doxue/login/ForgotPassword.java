/*
 * Password recovery in two requests. The code request appends the checked phone number to the
 * receive address and sends a GET. The reset posts the phone, the new password and the code. Both
 * run on new threads through request, which passes the raw answer to the handler with what 1 or 2.
 * The handler reads flag and msg from the JSON: any flag other than "1" shows the server's msg,
 * otherwise what picks the success text, and only a successful reset closes the screen.
 */
package com.renraro.version.doxue.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.Constants;
import com.renraro.cuplmba.utils.Utils;
import com.renraro.version.doxue.activity.BaseActivity;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码: a code sent to the phone (password_receive), then the new password with that code
 * (password_reset).
 */
public class ForgotPassword extends BaseActivity {

	private EditText phone_number, input_code, input_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_forgot_password);
		phone_number = (EditText) findViewById(R.id.et_username);
		input_code = (EditText) findViewById(R.id.et_code);
		input_password = (EditText) findViewById(R.id.et_password);
	}

	/**
	 * 获取验证码
	 */
	public void receive_code(View v) {
		final String mobileStr = phone_number.getText().toString();
		// Checked in order, empty first and then the format; only a number that passes both
		// triggers a request.
		if (TextUtils.isEmpty(mobileStr)) {
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMobileNO(mobileStr)) {
			Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), "正在获取验证码", Toast.LENGTH_SHORT).show();
			new Thread() {
				public void run() {
					// No parameters: the number is already in the address, and null gives an empty
					// query.
					request(1, Constants.password_receive + mobileStr, "GET", null);
				}
			}.start();
		}
	}

	/**
	 * 重置密码
	 */
	public void reset_password(View v) {
		// Unlike the code request, these fields are sent unchecked; a refusal comes back as a flag
		// other than 1, and its msg is shown.
		final MbaParameters params = new MbaParameters();
		params.add("phone", phone_number.getText().toString());
		params.add("password", input_password.getText().toString());
		params.add("verify", input_code.getText().toString());
		new Thread() {
			public void run() {
				request(2, Constants.password_reset, "POST", params);
			}
		}.start();
	}

	/** Runs off the main thread; hands the answer's text to the handler as message what. */
	private void request(int what, String url, String method, MbaParameters params) {
		// An empty answer after a failure still reaches the handler, where parsing fails and no
		// toast is shown.
		String result = "";
		try {
			result = HttpRequest.openUrl(getBaseContext(), url, method, params);
		} catch (MbaException e) {
			e.printStackTrace();
		}
		// Handler messages are processed on the main thread, so the toasts and finish run there
		// and not on the worker.
		handler.sendMessage(handler.obtainMessage(what, result));
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				JSONObject obj = new JSONObject((String) msg.obj);
				String flag = obj.getString("flag");
				String msg_code = obj.getString("msg");
				// For any refusal the server's msg is shown, whichever request it answers.
				if (!flag.equals("1")) {
					Toast.makeText(getApplicationContext(), "" + msg_code, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 1) {
					Toast.makeText(getApplicationContext(), "验证码获取成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "密码重置成功！", Toast.LENGTH_SHORT).show();
					// Only a successful reset closes the screen; a sent code keeps it open for the
					// reset.
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 返回键
	 */
	public void goBack(View v) {
		finish();
	}
}
