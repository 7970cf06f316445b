/*
 * A settings screen that mirrors download and playback options to shared preferences, shows and
 * clears the cache size, and logs the user out. Each check box stores "1" when checked and "2"
 * when not, and each radio group stores "1" or "2" for its first or second button, committing on
 * every change. initData runs after initView, so its setChecked calls can fire those listeners,
 * which write back the value just read. After confirmation, logout sends a device string through
 * ExitTask. A what-10 JSON reply with flag "1" blanks the stored login fields, clears the database
 * through DBHelper, sets result 200 and finishes.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.doxue.personalcenter.DataCleanManager;
import com.renraro.doxue.sql.DBHelper;
import com.renraro.version.task.ExitTask;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSetActivity extends BaseActivity{

	private RadioButton download_radio01,download_radio02,play_radio01,play_radio02;
	private CheckBox set_download,set_download_any,set_play;		// 设置是否「用wifi下载」,设置是否「任何网络状态下也要下载」,用wifi自动播放
	private RadioGroup download_radioGroup,play_radioGroup;
	private TextView picture_cache_data,video_cache_data;//图片缓存//视频缓存
	private RelativeLayout exit_login,picture_cache_clear;//退出登陆//清空图片缓存
	private String uid;
	private SharedPreferences.Editor editor;
	private String wifi_download_yes,download_anytime_yes,wifi_play_yes;//是否「用wifi下载」：1是2否,是否「任何网络状态下也要下载」：1是2否,是否「用wifi自动播放」：1是2否
	private String download_clear,play_clear;//选项：1或2
	private String download_cache_size,picture_cache_size;//下载缓存大小//图片缓存大小
	private String device_message;					// 设备信息
	/**
	 * One builder field is shared by the logout and clear-cache dialogs, and each click replaces
	 * it with a new builder.
	 */
	AlertDialog.Builder dialog;

	/** 主线程更新UI或者其他操作使用的Handler */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Handles the logout reply. A flag other than "1" only toasts the server message,
				// and a reply that is not valid JSON only prints a stack trace.
				case 10: {
					String result = (String) msg.obj;
					JSONObject obj;
					try {
						obj = new JSONObject(result);

						String flag = obj.getString("flag");
						String backMsg = obj.getString("msg");

						if (flag.equals("1")) {
							// 清空登录信息
							editor.putString("username", "");
							editor.putString("uid", "");
							editor.putString("token", "");
							editor.putString("nickname", "");
							editor.putString("ctime", "");
							editor.putString("phone", "");
							editor.putString("email", "");
							editor.putString("location", "");
							editor.putString("headimg", "");
							editor.putString("signature", "");
							editor.putString("buied_allcourse_list", "");
							editor.commit();
							new DBHelper(AppSetActivity.this).clear();
							Intent data = new Intent();
							// Reports code 200 with an empty intent to whatever started this
							// activity for a result, then closes the screen.
							setResult(200, data);
							
							finish();
						} else {
							Toast.makeText(getBaseContext(), backMsg, Toast.LENGTH_SHORT)
							.show();
						}
					} catch (JSONException e) {
						// 更新UI失败，数据格式为非法格式
						e.printStackTrace();
					}
				}
				case 1: {

					break;
				}
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_app_set);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		uid = preferences.getString("uid", "");
		editor = preferences.edit();
		initView();
		initData();
	}



	private void initView() {
		set_download = (CheckBox) findViewById(R.id.set_download);
		download_radioGroup = (RadioGroup) findViewById(R.id.download_radioGroup);
		download_radio01 = (RadioButton) findViewById(R.id.download_radio01);
		download_radio02 = (RadioButton) findViewById(R.id.download_radio02);
		set_download_any = (CheckBox) findViewById(R.id.set_download_any);
		set_play = (CheckBox) findViewById(R.id.set_play);
		play_radioGroup = (RadioGroup) findViewById(R.id.play_radioGroup);
		play_radio01 = (RadioButton) findViewById(R.id.play_radio01);
		play_radio02 = (RadioButton) findViewById(R.id.play_radio02);
		picture_cache_data = (TextView) findViewById(R.id.picture_cache_data);
		video_cache_data = (TextView) findViewById(R.id.video_cache_data);
		exit_login = (RelativeLayout) findViewById(R.id.exit_login);
		picture_cache_clear = (RelativeLayout) findViewById(R.id.picture_cache_clear);
		// Check box listeners map the checked state to "1" and unchecked to "2", committing
		// straight away so that the choice survives without a save step.
		set_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					editor.putString("wifi_download_yes", "1");
				}else {
					editor.putString("wifi_download_yes", "2");
				}
				editor.commit();
			}
		});
		set_download_any.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					editor.putString("download_anytime_yes", "1");
				}else {
					editor.putString("download_anytime_yes", "2");
				}
				editor.commit();
			}
		});
		set_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					editor.putString("wifi_play_yes", "1");
				}else {
					editor.putString("wifi_play_yes", "2");
				}
				editor.commit();
			}
		});
		download_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Compares the checked id with the two buttons. An id that matches neither writes
				// nothing, but the commit still runs.
				if(checkedId == download_radio01.getId()){
					editor.putString("download_clear", "1");
				} else if (checkedId == download_radio02.getId()) {
					editor.putString("download_clear", "2");
				}
				editor.commit();
			}  
		});
		play_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == play_radio01.getId()){
					editor.putString("play_clear", "1");
				} else if (checkedId == play_radio02.getId()) {
					editor.putString("play_clear", "2");
				}
				editor.commit();
			}  
		});
		exit_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new AlertDialog.Builder(AppSetActivity.this);
				dialog.setTitle("提示");
				dialog.setMessage("确认退出？");	
				dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// device_id  
						String szImei = TelephonyMgr.getDeviceId();  
						// software version  
						String version = TelephonyMgr.getDeviceSoftwareVersion();  
						// phone type  
						int phonetype = TelephonyMgr.getPhoneType(); 
						// subscriber id  
						String subscriberId = TelephonyMgr.getSubscriberId();  
						 // Concatenates the device id, software version, phone type and subscriber
						 // id into one string. Java string concatenation turns a null part into
						 // the text "null", so the string is never null itself.
						 device_message = szImei + version + phonetype + subscriberId;
						 
						MbaParameters parameters = new MbaParameters();
						parameters.add("device_code", device_message);
						ExitTask exitTask = new ExitTask(getBaseContext(),
								handler);
						// The handler's case 10 processes the JSON reply to this request.
						exitTask.execute(parameters);
					}
				});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						});
				dialog.create().show();
			}
		});
		picture_cache_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new AlertDialog.Builder(AppSetActivity.this);
				dialog.setTitle("提示");
				dialog.setMessage("确认清除？");	
				dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the cache, then recomputes the size so the label reflects the
						// result. If the size lookup throws, the old label text stays.
						DataCleanManager.clearAllCache(getBaseContext());
						try {
							String cacheSize = DataCleanManager.getTotalCacheSize(getBaseContext());
							
							picture_cache_data.setText(cacheSize);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				dialog.create().show();
			}
		});
	}

	private void initData() {
		wifi_download_yes = preferences.getString("wifi_download_yes", "");
		// On first run "2" is stored, but the local variable stays "". Since that is not "1", the
		// box starts unchecked, which matches the stored value.
		if (TextUtils.isEmpty(wifi_download_yes)) {
			editor.putString("wifi_download_yes", "2");
			editor.commit();
		}
		if (wifi_download_yes.equals("1")) {
			set_download.setChecked(true);
		} else {
			set_download.setChecked(false);
		}
		download_clear = preferences.getString("download_clear", "");
		// An empty or "1" value selects the first button and anything else selects the second.
		// Checking a button fires the group listener, which then stores the matching "1" or "2".
		if (download_clear.equals("1")||TextUtils.isEmpty(download_clear)) {
			download_radio01.setChecked(true);
			
		} else {
			download_radio02.setChecked(true);
		}
		// Unlike the other two check boxes, no default is written here, so the key stays absent
		// until the box is toggled.
		download_anytime_yes = preferences.getString("download_anytime_yes", "");
		if (download_anytime_yes.equals("1")) {
			set_download_any.setChecked(true);
		} else {
			set_download_any.setChecked(false);
		}
		wifi_play_yes = preferences.getString("wifi_play_yes", "");
		if (TextUtils.isEmpty(wifi_play_yes)) {
			editor.putString("wifi_play_yes", "2");
			editor.commit();
		}
		if (wifi_play_yes.equals("1")) {
			set_play.setChecked(true);
		} else {
			set_play.setChecked(false);
		}
		play_clear = preferences.getString("play_clear", "");
		if (play_clear.equals("1")||TextUtils.isEmpty(play_clear)) {
			play_radio01.setChecked(true);
			
		} else {
			play_radio02.setChecked(true);
		}
		// If the lookup throws, picture_cache_size stays null. TextUtils.isEmpty treats null as
		// empty, so the label is left as the layout set it.
		try {
			picture_cache_size = DataCleanManager.getTotalCacheSize(getBaseContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(picture_cache_size)) {
			picture_cache_data.setText(picture_cache_size);
		}
	}
	

	// actionBar 响应选择事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The action bar up button only closes this screen, and any other item is left to the
		// superclass.
		case android.R.id.home:
			this.finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}




}
