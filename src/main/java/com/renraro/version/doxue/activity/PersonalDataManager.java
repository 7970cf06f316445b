/*
 * Lets the signed-in user view nickname, phone, email and head photo from the "DOUXUE" preferences
 * and open one editor per field; the password editor is the only one started without expecting a
 * result. Returning editors send result codes that refresh one field each, and code 23 carries a
 * new photo path that is also written back to the headimg preference. The exit button asks for
 * confirmation, sends a device string through ExitTask, and the handler reads its JSON reply.
 * Leaving by back key or goBack always returns result 21, which PersonInfoFragment treats as a
 * full session reload.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.doxue.asynk.AsyncImageLoader;
import com.renraro.doxue.sql.DBHelper;
import com.renraro.version.task.ExitTask;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataManager extends BaseActivity implements View.OnClickListener {

	private String nickname;
	private String phone;
	private String headimg;
	private String email;
	private TextView user_signature;
	private TextView user_phone;
	private TextView user_email;
	private ImageView exit_button;
	private ImageView left_image;
	private SharedPreferences.Editor editor;
	private String location;
	private RelativeLayout layout01;
	private RelativeLayout layout02;
	private RelativeLayout layout03;
	private RelativeLayout layout04;
	private RelativeLayout layout07;
	AlertDialog.Builder dialog;
	private String device_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity_ziliao_manager);
		// Assigns the preferences field that this class uses but does not declare, so it comes
		// from BaseActivity; the handler and onActivityResult both read it later.
		preferences = getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
		nickname = preferences.getString("nickname", "");
		phone = preferences.getString("phone", "");
		headimg = preferences.getString("headimg", "");
		email = preferences.getString("email", "");
		location = preferences.getString("location", "");
		// One editor is kept for the activity's lifetime and used both to save a new photo path
		// and to clear everything on exit.
		editor = preferences.edit();
		initView();

	}

	private void initView() {
		user_signature = (TextView) findViewById(R.id.user_signature);
		user_signature.setText(nickname);
		user_phone = (TextView) findViewById(R.id.user_phone);
		user_phone.setText(phone);
		user_email = (TextView) findViewById(R.id.user_email);
		user_email.setText(email);
		layout01 = (RelativeLayout) findViewById(R.id.layout01);
		layout02 = (RelativeLayout) findViewById(R.id.layout02);
		layout03 = (RelativeLayout) findViewById(R.id.layout03);
		layout04 = (RelativeLayout) findViewById(R.id.layout04);
		layout07 = (RelativeLayout) findViewById(R.id.layout07);
		layout01.setOnClickListener(this);
		layout02.setOnClickListener(this);
		layout03.setOnClickListener(this);
		layout04.setOnClickListener(this);
		layout07.setOnClickListener(this);
		exit_button = (ImageView) findViewById(R.id.exit_button);
		exit_button.setOnClickListener(this);
		left_image = (ImageView) findViewById(R.id.left_image);
		// Only a non-null bitmap returned right away is set here; an empty headimg leaves the
		// layout's image.
		if (!TextUtils.isEmpty(headimg)) {
			AsyncImageLoader imageLoader = new AsyncImageLoader(getBaseContext());
			Bitmap bitmap = imageLoader.loadImage(left_image, headimg);
			if (bitmap != null) {
				left_image.setImageBitmap(bitmap);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout01:
			Intent changePhoto = new Intent(this, ChangePhoto.class);
			startActivityForResult(changePhoto, 100);
			break;
		case R.id.layout02:
			Intent changeUsername = new Intent(this, ChangeUsername.class);
			startActivityForResult(changeUsername, 100);
			break;
		case R.id.layout03:
			Intent changeMobilePhone = new Intent(this, ChangeMobilePhone.class);
			startActivityForResult(changeMobilePhone, 100);
			break;
		case R.id.layout04:
			Intent changeEmail = new Intent(this, ChangeEmail.class);
			startActivityForResult(changeEmail, 100);
			break;

		case R.id.layout07:
			Intent changePassword = new Intent(this, ChangePassword.class);
			startActivity(changePassword);
			break;
		case R.id.exit_button:
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("确认退出？");
			dialog.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {// 点击弹出提示退出信息
						public void onClick(DialogInterface dialog01,
								int which) {

							// The device string is the device ID, software version, phone type
							// number and subscriber ID joined with no separators; Java string
							// concatenation turns any null among them into the text "null".
							TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
							String szImei = TelephonyMgr.getDeviceId();
							String version = TelephonyMgr
									.getDeviceSoftwareVersion();
							int phonetype = TelephonyMgr.getPhoneType();
							String subscriberId = TelephonyMgr.getSubscriberId();
							device_message = szImei + version + phonetype
									+ subscriberId;
							MbaParameters parameters = new MbaParameters();
							parameters.add("device_code", device_message);
							// ExitTask is given the handler, so its reply is processed in
							// handleMessage under what == 10.
							ExitTask exitTask = new ExitTask(getBaseContext(),
									handler);
							exitTask.execute(parameters);

						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog01,
								int which) {

						}
					});
			dialog.create().show();
			break;

		default:
			break;
		}
	}

	public void goBack(View v) {
		Intent data = new Intent();
		// Always 21, whatever was edited, so the caller re-reads the full session rather than
		// tracking individual changes.
		setResult(21, data);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with result 21; other keys get no handling here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			setResult(21, data);
			finish();
		}
		return false;
	}

	/**
	 * Handles the ExitTask reply, a JSON string with "flag" and "msg". A reply without them (or
	 * none) shows the network error toast.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				String result = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(result);
					String flag = obj.getString("flag");
					String backMsg = obj.getString("msg");
					// The flag is compared as the string "1"; any other value shows the server's
					// msg text as a toast.
					if (flag.equals("1")) {
						// flag "1" clears every saved preference and the signed-in user, then
						// closes the main screen (MainActivity) and this screen.
						editor.clear().commit();
						new DBHelper(PersonalDataManager.this).clear();
						// Depends on the static MainActivity.instance being set before this runs.
						MainActivity.instance.finish();
						finish();
					} else {
						Toast.makeText(getBaseContext(), backMsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), "网络异常，请重试",
							Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (20 == resultCode) {
			nickname = preferences.getString("nickname", "");
			user_signature.setText(nickname);
		}
		if (22 == resultCode) {
			email = preferences.getString("email", "");
			user_email.setText(email);
		}
		if (23 == resultCode) {
			// For code 23 the path comes from the returned intent's extras rather than from
			// preferences, and is committed to headimg before loading so later readers see it.
			String newpath = data.getExtras().getString("newpath");
			if (!TextUtils.isEmpty(newpath)) {
				editor.putString("headimg", newpath);
				editor.commit();
				AsyncImageLoader imageLoader = new AsyncImageLoader(
						getBaseContext());
				Bitmap bitmap = imageLoader.loadImage(left_image, newpath);
				if (bitmap != null) {
					left_image.setImageBitmap(bitmap);
				}
			}
		}
		if (24 == resultCode) {
			phone = preferences.getString("phone", "");
			user_phone.setText(phone);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
