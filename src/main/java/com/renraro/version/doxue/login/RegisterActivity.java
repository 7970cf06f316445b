/*
 * Runs the sign-up screen. A code request checks the phone number, starts a 65-second countdown on
 * the code button and fetches a verification code on a background thread. The confirm tap posts
 * phone, password and code on another thread. Each runnable reduces the reply to a flag and a
 * message in a Bundle and sends it to its own handler, MyHandler or MyHandler01, each created just
 * before its thread starts. A flag other than "1" cancels the countdown and re-enables the code
 * button, and two text links open the agreement and privacy pages in RegisterInfoWebview.
 */
package com.renraro.version.doxue.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.Utils;
import com.renraro.version.doxue.activity.BaseActivity;
import com.renraro.version.doxue.activity.RegisterInfoWebview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText phone_number, input_code;
	private TextView code_btn;
	private EditText input_password;
	private RelativeLayout register_sure_btn;
	private ImageView register_button;
	/**
	 * Created right before the matching thread starts. The runnables read these fields when they
	 * finish, so each handler must be assigned before its thread is started.
	 */
	private MyHandler myHandler;
	private MyHandler01 registerHandler;
	/**
	 * Holds the number checked in code_btn_void; both runnables read the field text again instead
	 * of this value.
	 */
	private String mobileStr;
	/**
	 * Null until the first valid code request. MyHandler01 checks for null before cancelling,
	 * while MyHandler only runs after code_btn_void has created the timer.
	 */
	private TimeCount time;
	private LinearLayout menu_right;

	private TextView text_02, text_04;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity_register);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initView();

	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		phone_number = (EditText) findViewById(R.id.et_username);
		input_code = (EditText) findViewById(R.id.et_code);
		code_btn = (TextView) findViewById(R.id.receive_code);
		input_password = (EditText) findViewById(R.id.et_password);
		register_sure_btn = (RelativeLayout) findViewById(R.id.register_layout);
		register_button = (ImageView) findViewById(R.id.register_button);

		text_02 = (TextView) findViewById(R.id.text_02);
		text_04 = (TextView) findViewById(R.id.text_04);
		// 设置监听
		text_02.setOnClickListener(this);
		text_04.setOnClickListener(this);
		code_btn.setOnClickListener(this);
		register_sure_btn.setOnClickListener(this);
		register_button.setOnClickListener(this);

		// 对输入的验证码长度进行限制
		input_code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receive_code:
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			code_btn_void();
			break;

		case R.id.register_layout:
			View decorView = getWindow().peekDecorView();
			if (decorView != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
			}
			// The handler is created here on the main thread, so its handleMessage runs there even
			// though the request runs on the new thread.
			registerHandler = new MyHandler01();
			Thread thread = new Thread(registerRequest);
			thread.start();
			break;

		case R.id.text_02:
			Intent agreementIntent = new Intent(RegisterActivity.this, RegisterInfoWebview.class);
			// Both links start the same web view activity and differ only in the title and page
			// passed as extras.
			agreementIntent.putExtra("title", "用户协议");
			agreementIntent.putExtra("url", "http://m.mobile-campus.example/index/page/yonghuxieyi?type=1");
			startActivity(agreementIntent);
			break;

		case R.id.text_04:
			Intent privacyIntent = new Intent(RegisterActivity.this, RegisterInfoWebview.class);
			privacyIntent.putExtra("title", "隐私政策");
			privacyIntent.putExtra("url", "http://m.mobile-campus.example/index/page/yinsizhengce?type=1");
			startActivity(privacyIntent);
			break;

		case R.id.register_button:
			finish();
			break;
		}
	}

	// 点击触发事件,获取验证码
	public void code_btn_void() {
		// An empty number and a malformed number each get their own toast. Only a number that
		// passes Utils.isMobileNO starts the countdown and the request.
		mobileStr = phone_number.getText().toString();
		if (TextUtils.isEmpty(mobileStr)) {
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMobileNO(mobileStr)) {
			Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), "正在获取验证码", Toast.LENGTH_SHORT).show();
			// 65000 ms in 1000 ms steps. Each tick shows whole seconds left by integer division,
			// so 42500 ms left shows 42. The button stays locked until onFinish or a failed reply.
			time = new TimeCount(65000, 1000);
			time.start();
			myHandler = new MyHandler();
			Thread thread = new Thread(requestThread);
			thread.start();
		}
	}

	Runnable requestThread = new Runnable() {
		@Override
		public void run() {
			GetMethod getMethod;
			HttpClient httpClient = new HttpClient();
			// The number is read from the field again when the thread runs, not taken from
			// mobileStr.
			String url = "https://m.mobile-campus.example/port/passport/get_reg_verify?phone=" + phone_number.getText().toString();
			getMethod = new GetMethod(url);
			String result_state;
			String msg_code;
			try {
				// The request waits 700 ms before it is sent. An interrupt during this wait is
				// reported the same way as a network failure.
				Thread.sleep(700);// 让程序暂停一段时间并不是高精度的控制
				httpClient.executeMethod(getMethod);
				byte[] bResult = getMethod.getResponseBody();
				// The body bytes are decoded with the platform default charset.
				String result = new String(bResult);
				JSONObject obj = new JSONObject(result);
				// Only flag and msg are read. If either is missing, JSONException is thrown and
				// failMessage is sent instead.
				result_state = obj.getString("flag");
				msg_code = obj.getString("msg");
				Bundle bundle = new Bundle();
				bundle.putString("result_state", result_state);
				bundle.putString("msg_code", msg_code);
				android.os.Message msg = new android.os.Message();
				msg.setData(bundle);
				// The result travels in the Message's Bundle, not in what or obj, and both
				// handlers read it only through getData.
				myHandler.sendMessage(msg);
			} catch (HttpException e) {
				e.printStackTrace();
				myHandler.sendMessage(failMessage());
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendMessage(failMessage());
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.sendMessage(failMessage());
			} catch (InterruptedException e) {
				e.printStackTrace();
				myHandler.sendMessage(failMessage());
			}
		}
	};

	Runnable registerRequest = new Runnable() {
		@Override
		public void run() {
			String url = "https://m.mobile-campus.example/port/passport/reg";
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", phone_number.getText().toString()));
			params.add(new BasicNameValuePair("password", input_password.getText().toString()));
			params.add(new BasicNameValuePair("verify", input_code.getText().toString()));
			HttpEntity entity;
			try {
				// The form is URL-encoded as UTF-8, so non-ASCII characters in the fields keep
				// their encoding when sent.
				entity = new UrlEncodedFormEntity(params, "UTF-8");
				httpPost.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httpPost);
				String reply = EntityUtils.toString(response.getEntity());
				// The connection manager is shut down once the body has been read into a string,
				// since the entity is no longer needed.
				httpClient.getConnectionManager().shutdown();
				JSONObject obj = new JSONObject(reply);
				String result_state = obj.getString("flag");
				String msg_result = obj.getString("msg");
				Bundle bundle = new Bundle();
				bundle.putString("result_state", result_state);
				bundle.putString("msg_code", msg_result);
				android.os.Message msg = new android.os.Message();
				msg.setData(bundle);
				// Uses the same result_state and msg_code keys as the code request, which is why
				// failMessage can serve both handlers.
				registerHandler.sendMessage(msg);
			} catch (HttpException e) {
				e.printStackTrace();
				registerHandler.sendMessage(failMessage());
			} catch (IOException e) {
				e.printStackTrace();
				registerHandler.sendMessage(failMessage());
			} catch (JSONException e) {
				e.printStackTrace();
				registerHandler.sendMessage(failMessage());
			}

		}
	};

	/** 请求失败（网络异常或返回的不是预期的数据）时交给handler的结果 */
	private android.os.Message failMessage() {
		// "0" never equals "1", so either handler takes its failure branch and shows this fixed
		// network message.
		Bundle bundle = new Bundle();
		bundle.putString("result_state", "0");
		bundle.putString("msg_code", "网络异常，请重试");
		android.os.Message msg = new android.os.Message();
		msg.setData(bundle);
		return msg;
	}

	/**
	 * Built with the no-argument constructor on the main thread in code_btn_void, so it is bound
	 * to that thread's looper. The Looper constructor is not called anywhere shown.
	 */
	class MyHandler extends Handler {
		public MyHandler() {

		}

		public MyHandler(Looper looper) {
			super(looper);

		}

		// 接收获取验证码的结果
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result_state = bundle.getString("result_state");
			String msg_code = bundle.getString("msg_code");
			// On success the countdown keeps running, so the button stays locked until onFinish.
			// On failure the countdown is cancelled and the button is re-enabled at once.
			if (result_state.equals("1")) {
				Toast.makeText(getApplicationContext(), "验证码获取成功！", Toast.LENGTH_SHORT).show();
			} else {
				time.cancel();
				code_btn.setText("重新获取");
				code_btn.setClickable(true);// 重新获得点击
				Toast.makeText(getApplicationContext(), "" + msg_code, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 注册发送请求的handler
	 */
	class MyHandler01 extends Handler {
		public MyHandler01() {

		}

		public MyHandler01(Looper looper) {
			super(looper);

		}

		// 接收注册的结果
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result_state = bundle.getString("result_state");
			String msg_code = bundle.getString("msg_code");
			if (result_state.equals("1")) {
				// Success only shows a toast; the screen stays open and nothing navigates away
				// here.
				Toast.makeText(getApplicationContext(), "注册成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "" + msg_code, Toast.LENGTH_SHORT).show();
				// 注册失败，停止倒计时并重新启用获取验证码按钮
				if (time != null) {
					time.cancel();
				}
				code_btn.setText("重新获取");
				code_btn.setClickable(true);
			}
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长, 和计时的时间间隔
		}

		@Override
		public void onFinish() {/* 计时完毕时触发 */
			// Unlocks the button when time runs out, leaving the same state a failed reply sets.
			code_btn.setText("重新获取");
			code_btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {/* 计时过程显示 */
			// Clickability is switched off on every tick rather than once, so the button is locked
			// from the first tick, which CountDownTimer delivers right after start.
			code_btn.setClickable(false);
			code_btn.setText("倒计时" + millisUntilFinished / 1000 + "秒");

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen; any
		// other item is passed to the superclass, whose result is returned.
		boolean isFinish = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			isFinish = true;
			break;
		default:
			isFinish = super.onOptionsItemSelected(item);
		}
		return isFinish;
	}

}
