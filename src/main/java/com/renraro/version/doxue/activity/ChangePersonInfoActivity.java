/*
 * Loads the saved nickname and email into two text fields. On save it sends both, with the stored
 * uid and token, through ChangeEmailTask. The task also gets the preferences editor and the new
 * values, so the local copy is written by the task and not by this screen.
 */
package com.renraro.version.doxue.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.version.task.ChangeEmailTask;
import com.renraro.version.utils.MbaParameters;

/**
 * Profile screen of the me tab: edits nickname and email and saves them with ChangeEmailTask,
 * which stores them and returns result 10.
 */
public class ChangePersonInfoActivity extends BaseActivity {

	private EditText et_nickname, et_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_change_person_info);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);
		// Empty strings when nothing is saved yet, so the fields start blank.
		et_nickname.setText(preferences.getString("nickname", ""));
		et_email.setText(preferences.getString("email", ""));
	}

	/**
	 * 保存按钮
	 */
	public void save_info(View v) {
		// Trimmed, so a nickname of only spaces counts as empty and is refused.
		String nickname = et_nickname.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		// Only the nickname is required; an empty email is still sent as an empty value.
		if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		MbaParameters parameters = new MbaParameters();
		parameters.add("uid", preferences.getString("uid", ""));
		parameters.add("token", preferences.getString("token", ""));
		parameters.add("uname", nickname);
		parameters.add("email", email);
		// The editor and the new values go to the task, which stores them according to the class
		// note; nothing is written here.
		ChangeEmailTask task = new ChangeEmailTask(this, preferences.edit(), nickname, email);
		task.execute(parameters);
	}

	/**
	 * 返回键
	 */
	public void goBack(View v) {
		finish();
	}
}
