/*
 * Shows the sign-in screen and prefills the account saved under "usernametype" from an earlier
 * login. A login tap checks the input, builds a device string from telephony data and runs
 * LoginTask with this activity's handler. The handler parses the nested JSON reply (data, then
 * user) and writes the token and profile through the shared editor. It then records the uid
 * through DBHelper and opens MainActivity. The editor and the remember flag are shared by the
 * click path and the handler, so onCreate must have run before either is used.
 */
package com.renraro.version.doxue.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.doxue.sql.DBHelper;
import com.renraro.version.bean.ClearEditText;
import com.renraro.version.doxue.activity.BaseActivity;
import com.renraro.version.doxue.activity.MainActivity;
import com.renraro.version.task.LoginTask;
import com.renraro.version.utils.MbaParameters;
import com.renraro.cuplmba.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Mba中国-登陆页面
 * 
 */
public class LoginActivity extends BaseActivity {
	// 账号，密码
	private String username, password;
	/**
	 * Filled only by the handler from the server reply and then copied into preferences; nothing
	 * else in this class reads them.
	 */
	private String uid, nickname, ctime, phone, email, location, headimg,
			signature, token;
	// 手机的唯一标识
	private String device_message;
	// 忘记密码、注册按钮
	private ImageView left_image, register_button;
	// 用户名，密码输入框
	private ClearEditText et_username, et_password;
	// 登陆按钮布局
	private RelativeLayout login_layout;
	// 显示密码和上次用户名的复选框
	private CheckBox set_passwordtype, set_usernametype;
	// 是否记住用户名的状态
	private String username_type = "1";
	// 上次登陆的账号、请求编辑器接口
	private String last_username;
	/**
	 * Created once in onCreate from the inherited preferences. The click path and the handler both
	 * write through it and call commit, so it must exist before any login tap.
	 */
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题栏
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_new_login);// 加载布局
		// Reads the account saved by an earlier login made while the remember flag was "1". The
		// empty default leaves the field blank in initView.
		last_username = preferences.getString("usernametype", "");
		editor = preferences.edit();
		initView();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		et_username = (ClearEditText) findViewById(R.id.et_username);
		if (!TextUtils.isEmpty(last_username)) {
			et_username.setText(last_username);
		}
		et_password = (ClearEditText) findViewById(R.id.et_password);
		left_image = (ImageView) findViewById(R.id.left_image);
		login_layout = (RelativeLayout) findViewById(R.id.login_layout);
		register_button = (ImageView) findViewById(R.id.register_button);

		// 设置监听
		left_image.setOnClickListener(this);
		login_layout.setOnClickListener(this);
		register_button.setOnClickListener(this);

		// 密码显示明文
		set_passwordtype = (CheckBox) findViewById(R.id.set_passwordtype);
		// 记住上次用户的复选框
		set_usernametype = (CheckBox) findViewById(R.id.set_usernametype);

		// 密码是否显示
		set_passwordtype
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Swaps between a plain transformation and the password mask without clearing
					// the text already typed.
					public void onCheckedChanged(CompoundButton v,
							boolean boo_password) {
						if (boo_password) {
							// 显示密码
							et_password
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							// 隐藏密码
							et_password
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
					}
				});

		// 上次用户名是否存储
		set_usernametype
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton v,
							boolean boo_username) {
						// onClick only tests for "1", so any other value, here "2", skips saving
						// the account. The flag starts as "1", so until the box is first toggled
						// the account is remembered whatever the box shows.
						if (boo_username) {
							// 记住上次登陆的用户名
							username_type = "1";
						} else {
							username_type = "2";
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击登陆按钮，验证用户名密码。进行登陆
		case R.id.login_layout:
			// Both values are trimmed, so input of only spaces counts as empty in the checks
			// below, and the trimmed password is what gets sent.
			username = et_username.getText().toString().trim();
			password = et_password.getText().toString().trim();
			// The checks run in the order network, account, password, and only the first failure
			// is reported.
			if (!checkNetWorkStatus(this)) {
				Toast.makeText(this, "网络没有连接!", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(username)) {
				Utils.showDialog01(this, "用户名不能为空");
			} else if (TextUtils.isEmpty(password)) {
				Utils.showDialog01(this, "密码不能为空");
			} else {
				// 获得手机的唯一标识--手机IMEI硬件编码
				TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String szImei = TelephonyMgr.getDeviceId();
				String version = TelephonyMgr.getDeviceSoftwareVersion();
				int phonetype = TelephonyMgr.getPhoneType();
				String subscriberId = TelephonyMgr.getSubscriberId();
				// String concatenation turns each null part into the text "null", so the result is
				// never null. For example, a null id, a null version, phone type 1 and a null
				// subscriber give "nullnull1null".
				device_message = String.valueOf(szImei) + version + phonetype
						+ subscriberId;

				// peekDecorView can return null before the window has a view, so the keyboard is
				// hidden only when one exists.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				// The account is saved before the request runs, so it is remembered even if the
				// login later fails.
				if (username_type.equals("1")) {
					editor.putString("usernametype", username);
					editor.commit();
				}
				MbaParameters parameters = new MbaParameters();
				parameters.add("loginname", username);
				parameters.add("password", password);
				parameters.add("device_code", device_message);
				// LoginTask is given the handler below, which expects the raw reply string in
				// msg.obj under what 0.
				LoginTask loginTask = new LoginTask(LoginActivity.this, handler);
				loginTask.execute(parameters);
			}
			break;
		// 跳转到忘记密码界面
		case R.id.left_image:
			Intent forgotPassword = new Intent(LoginActivity.this,
					ForgotPassword.class);
			startActivity(forgotPassword);
			break;
		// 注册界面
		case R.id.register_button:
			Intent registerActivity = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(registerActivity);
			break;
		}

	}

	/**
	 * 对httpClient请求返回的数据进行处理
	 */
	@SuppressLint("NewApi")
	private Handler handler = new Handler() {
		// Only what 0 is handled, and any other message is ignored. msg.obj is cast to String, so
		// any other object type there throws ClassCastException.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String result = (String) msg.obj;
				try {
					// 第一层解析
					JSONObject reply = new JSONObject(result);
					// data and user are read as strings and parsed again, so the reply must hold
					// them as JSON objects or JSON text. A missing key throws JSONException, and
					// every later read and save is skipped.
					String data = reply.getString("data");
					JSONObject dataObj = new JSONObject(data);
					String user = dataObj.getString("user");
					token = dataObj.getString("token");
					// 第二层解析
					JSONObject userObj = new JSONObject(user);
					uid = userObj.getString("uid");
					nickname = userObj.getString("uname");
					ctime = userObj.getString("ctime");
					phone = userObj.getString("phone");
					email = userObj.getString("email");
					location = userObj.getString("location");
					headimg = userObj.getString("headimg");
					signature = userObj.getString("signature");
					// 保存用户信息
					editor.putString("username", username);
					editor.putString("uid", uid);
					editor.putString("token", token);
					editor.putString("nickname", nickname);
					editor.putString("ctime", ctime);
					editor.putString("phone", phone);
					editor.putString("email", email);
					editor.putString("location", location);
					editor.putString("headimg", headimg);
					editor.putString("signature", signature);
					// All profile values go in a single commit, and DBHelper records the uid only
					// after that commit.
					editor.commit();
					// 登录的用户存入数据库，首页据此判断是否登录
					new DBHelper(LoginActivity.this).save(uid);
				} catch (JSONException e) {
					// A parse failure is only logged. Control still falls through and opens
					// MainActivity, keeping whatever was saved before the exception.
					e.printStackTrace();
				}
				// 登陆成功之后跳转到首页
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);

				startActivity(intent);
				// finish takes the login screen off the back stack, so going back from
				// MainActivity does not return here.
				finish();
				break;
			}
		};
	};

	/**
	 * 返回键
	 * 
	 * @param v
	 */
	public void goBack(View v) {
		// Closes the screen without saving anything.
		finish();
	}
}
