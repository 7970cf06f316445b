/*
 * Collects feedback text and submits it together with the stored user id, email and phone. The
 * input is pre-filled with a bracketed tag giving the app version and the device, and it is capped
 * at 255 characters, with a counter showing how many remain. The action bar save item hides the
 * keyboard and calls saveChange, which runs FeedBackTask with this activity and the handler. A
 * what-0 message carrying a JSON reply toasts the server's "msg", and when "flag" is "1" the
 * screen also closes.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.version.task.FeedBackTask;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈
 */
public class AppFeedBackActivity extends BaseActivity {

	/**
	 * Holds this activity so that it can be passed to FeedBackTask from saveChange.
	 */
	private AppFeedBackActivity instance;
	private TextView input_text_data;
	private EditText content_text;
	/**
	 * Current text length, used to compute the remaining-characters counter as 255 minus size.
	 */
	private int size;
	private String uid, telephone;
	private String email;
	private String name;
	private String content;
	
	/** 主线程更新UI或者其他操作使用的Handler */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// When flag is "1" the screen closes after the toast. Any other flag keeps it open so
			// the text can be edited and sent again. A reply that is not valid JSON only prints a
			// stack trace.
			case 0: {
				String result = (String) msg.obj;
				JSONObject obj;
				try {
					obj = new JSONObject(result);

					String flag = obj.getString("flag");
					String backMsg = obj.getString("msg");

					if (flag.equals("1")) {
						Toast.makeText(getApplicationContext(), backMsg,
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), backMsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// 更新UI失败，数据格式为非法格式
					e.printStackTrace();
				}

			}
			case 1:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_feedback);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		instance = this;
		// Missing values become empty strings and are sent as such.
		uid = preferences.getString("uid", "");
		telephone = preferences.getString("phone", "");
		email = preferences.getString("email", "");
		initView();
	}

	private void initView() {
		String osNumber = Build.VERSION.RELEASE;
		String brand = Build.BRAND;
		String mtype = Build.MODEL; // 手机型号
		String appVersion = getAPKVersion(); // 版本号
		int code = getAPKVersionCode();
		String contentFormat = getBaseContext().getResources().getString(
				R.string.feedbackcontent);
		// Builds "[<label> v<versionName>.<versionCode> (<brand> <model>,Android <release>)]".
		// This tag becomes the initial text, and its length drives the first counter value.
		contentFormat = "[" + contentFormat + " v" + appVersion + "." + code
				+ " (" + brand + " " + mtype + ",Android " + osNumber + ")]";
		size = contentFormat.length();
		input_text_data = (TextView) findViewById(R.id.input_text_data);
		content_text = (EditText) findViewById(R.id.content_text);
		// The length filter stops typed text from going beyond 255 characters.
		content_text.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(255) });// 只能输入255个字符
		content_text.setText(contentFormat);
		content_text.addTextChangedListener(textWatcher);
		// For example, a 60-character tag leaves the counter at 195.
		input_text_data.setText(255 - size + "");
	}

	/**
	 * 字数监听
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Recomputes the length from the whole field on each change, so the counter also
			// tracks deletions and pastes.
			size = content_text.getText().length();
			if (size <= 255) {
				input_text_data.setText(255 - size + "");
			} else {
				Toast.makeText(getBaseContext(), "文字已超过上限啦", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * 提交反馈内容
	 */
	public void saveChange() {
		// Trimming rejects whitespace-only input. An untouched pre-filled tag still counts as
		// content and passes the check.
		content = content_text.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getBaseContext(), "内容不能为空!", Toast.LENGTH_SHORT)
					.show();
		} else {
			MbaParameters parameters = new MbaParameters();
			parameters.add("uid", uid);
			parameters.add("email", email);
			parameters.add("phone", telephone);
			parameters.add("txt", content);
			FeedBackTask feedBackTask = new FeedBackTask(instance,
					handler);
			feedBackTask.execute(parameters);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:// actionbar返回事件
			this.finish();
			break;
		case R.id.save_myself:// 提交反馈
			// peekDecorView can return null when no window decor exists yet, so the keyboard is
			// only hidden when there is a view to take a token from.
			View view = getWindow().peekDecorView();// 如果键盘弹出隐藏键盘
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			saveChange();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * 获取软件的版本号
	 * 
	 * @return 版本号
	 */
	private int getAPKVersionCode() {
		// Returns 0 if the fixed package name below is not installed. Together with an empty
		// version name, the tag would then read "v.0".
		int versionCode = 0;
		try {
			versionCode = getBaseContext().getPackageManager()
					.getPackageInfo("com.example.doxue", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * 获取软件的版本名称
	 * 
	 * @return 版本名称
	 */
	private String getAPKVersion() {
		String versionName = "";
		try {
			versionName = getBaseContext().getPackageManager()
					.getPackageInfo("com.example.doxue", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
