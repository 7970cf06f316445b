/*
 * Main screen with three bottom tabs that swap fragments in one content container, plus an in-app
 * update flow. When the network check passes, onCreate reads the installed version code and runs
 * CheckVersionTask, which fetches the server's version code, download address and notes. If the
 * server is newer, or the user declined earlier, a dialog offers the update; accepting builds the
 * progress dialog and calls downFile, whose worker thread saves the APK and posts down or
 * downFailed to the main-thread handler. update installs the file only when its package name and
 * signatures match this app. DataSet is saved on state save and on destroy.
 */
package com.example.buttommenu01;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;
import com.renraro.version.doxue.activity.BaseActivity;
import com.renraro.version.doxue.activity.DownloadFragmentView;
import com.renraro.version.doxue.activity.PersonInfoFragment;
import com.renraro.doxue.download.manager.BXFileManager;
import com.renraro.doxue.localfileutils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	private int currentTabIndex;
	private int index;
	private Button[] mTabs;
	private FragmentManager fragmentManager;
	private Fragment[] fragments;
	private Drawable homeIconOn,homeIconOff,meIconOn,meIconOff,downloadIconOn,downloadIconOff;
	private RadioButton radio0, radio1, radio2;
	private RadioGroup radioGroup;
	private FragmentTransaction transaction;
	private BXFileManager bfm;
	Timer autoGallery = new Timer();
	/**
	 * Set to the most recently created MainActivity in onCreate.
	 */
	public static MainActivity instance;
	private Handler handler;
	/** 更新提示进度条值 */
	private ProgressDialog pBar;
	public static String type="";
	private Context context;
	/** 本地最新APK版本号 */
	private int mAPKVersionCode;
	/** 服务器最新APK版本号 */
	private int mServerVersionCode;
	private String extSdCardPath;
	/** 服务器最新APK更新说明 */
	private String downloadNewVersionIntroduce;
	/** 服务器最新APK下载Url */
	private String downloadNewVersionUrl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.activity_main_fragment);
		context = getBaseContext();
		// Created on the main thread, so runnables posted to it from the download thread run on
		// the UI thread.
		handler = new Handler();
		instance = this;
		bfm = BXFileManager.getInstance();
		extSdCardPath = FileUtils.getExtSdCardPath();
		DataSet.init(this);
		initView();
		
		BaseActivity baseActivity = new BaseActivity();
		if(baseActivity.checkNetWorkStatus(getBaseContext())){
			CheckVersionTask checkVersionTask = new CheckVersionTask(this);
			// The local version is read before execute so onPostExecute has a code to compare
			// against; without network no check runs and mAPKVersionCode stays 0.
			mAPKVersionCode = getAPKVersion();
			checkVersionTask.execute();
		}
	}
	/** 获取版本号 */
	private int getAPKVersion() {
		// Stays 0 when the hard-coded package name is not found, so any positive server version
		// then counts as newer.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					"com.example.doxue", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return versionCode;
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		
		homeIconOn = getResources().getDrawable(R.drawable.main_bottom_01); 

		radio0.setCompoundDrawablesRelativeWithIntrinsicBounds(null, homeIconOn, null, null);
		
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);  
		RadioButton rb = (RadioButton) radioGroup.findViewById(R.id.radio0);
		// The home tab is checked before the listener is registered, so no change callback fires
		// for it; that is why the welcome fragment below is committed directly.
		rb.setChecked(true); 
		
		homeIconOff = getResources().getDrawable(R.drawable.main_bottom_back01); 
		meIconOn = getResources().getDrawable(R.drawable.main_bottom_back02); 
		meIconOff = getResources().getDrawable(R.drawable.main_bottom_02); 
		downloadIconOn = getResources().getDrawable(R.drawable.main_bottom_back03); 
		downloadIconOff = getResources().getDrawable(R.drawable.main_bottom_03); 
		
		radio1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, meIconOff, null, null);
		radio2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, downloadIconOff, null, null);
		
		Fragment fg1 = new WelcomeFragment("");
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, fg1);
		transaction.commit();
		
		// Each case lights the chosen tab's icon, dims the other two and replaces the content
		// container with a new fragment for that tab, starting a fresh transaction each time
		// because a committed transaction cannot be reused.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio0:
					radio0.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							homeIconOn, null, null);
					radio1.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							meIconOff, null, null);
					radio2.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							downloadIconOff, null, null);
					transaction = fragmentManager.beginTransaction();
					Fragment welcomeFragment = new WelcomeFragment("");            // 首页
					transaction.replace(R.id.content, welcomeFragment);
					transaction.commit();
					break;
				case R.id.radio1:
					radio0.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							homeIconOff, null, null);
					radio1.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							meIconOn, null, null);
					radio2.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							downloadIconOff, null, null);
					transaction = fragmentManager.beginTransaction();
					Fragment personInfoFragment = PersonInfoFragment.newInstance();              // 我
					transaction.replace(R.id.content, personInfoFragment);
					transaction.commit();
					break;
				case R.id.radio2:
					radio0.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							homeIconOff, null, null);
					radio1.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							meIconOff, null, null);
					radio2.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							downloadIconOn, null, null);
					transaction = fragmentManager.beginTransaction();
					Fragment downloadFragment = DownloadFragmentView.newInstance("");           // 下载
					transaction.replace(R.id.content, downloadFragment);
					transaction.commit();
					break;
				}
				currentTabIndex = index;
			}
		});
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatchKeyEvent = false;
		// Back is consumed for both its down and up events; only the first down event, with repeat
		// count 0, counts as a press, so holding the key does not quit.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				exitApp();
			}
			dispatchKeyEvent = true;
		} else {
			dispatchKeyEvent = super.dispatchKeyEvent(event);
		}
		return dispatchKeyEvent;
	}
	
	private long exitTime = 0;
	/**
	 * Two presses within 2000 ms finish the activity. exitTime starts at 0, so the first press
	 * always shows the toast; e.g. a press at t shows it and stores t, a second at t+1500
	 * finishes, while one at t+2500 shows it again and restamps the time.
	 */
	private void exitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000){ 
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		}
		else{
			this.finish();
		}
	}
	/** 下载文件线程 */
	public void downFile(final String url) {
		// pBar must already exist; the dialog's positive button creates it just before calling
		// this.
		pBar.show();
		new Thread() {
			@Override
			public void run() {
				// Network and file work stay on this worker thread; the response body is copied in
				// 1024-byte chunks to AppUpdate.apk at the external storage root, overwriting any
				// earlier file of that name.
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"AppUpdate.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Both outcomes go back through the main-thread handler, since the progress
					// dialog and toasts belong to the UI thread.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}
			}
		}.start();
	}

	/** 下载失败：关闭进度条并提示 */
	public void downFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				Toast.makeText(MainActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 下载完成后更新 */
	public void down() {
		// Dismisses the spinner before starting the install step on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				update();
			}
		});

	}

	/** 更新操作 */
	public void update() {
		File apk = new File(Environment.getExternalStorageDirectory(), "AppUpdate.apk");
		// The downloaded package is opened only after its signature check passes; a file that
		// fails is deleted so it does not stay at this path.
		if (!hasSameSigner(apk)) {
			apk.delete();
			Toast.makeText(this, "更新包校验失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// An ACTION_VIEW intent with the package-archive MIME type hands the file to the system
		// installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        startActivity(intent);
	}

	/** 校验安装包与当前应用包名及签名一致 */
	private boolean hasSameSigner(File apk) {
		// Returns true only when the archive parses, carries at least one signature, has this
		// app's package name, and its signature set equals the installed app's set.
		if (!apk.isFile()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Sets are compared, so order is ignored but both must hold the same signatures:
			// installed {A} against archive {A, B} gives false.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
        // Persists the download list whenever the system saves state.
        DataSet.saveData();
    }
	
	
	
	 @SuppressLint("SdCardPath")
	@Override
	    protected void onDestroy() {
	        Log.i("data","save data... ...");
	        super.onDestroy();
	        // Persists the download list again as the activity is destroyed.
	        DataSet.saveData();
	    }
	 
	 /* 检查apk是否需要更新 */
		class CheckVersionTask extends AsyncTask<Void, Integer, Integer> {
			/**
			 * Holds the activity so the failure toast can be posted on its UI thread.
			 */
			private MainActivity context;

			CheckVersionTask(MainActivity con) {
				this.context = con;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// Runs on a background thread: fetches the version JSON and stores the server
				// code, address and notes in the outer activity's fields for onPostExecute to
				// read; a "flag" other than "1" only toasts the server's "msg". Network and JSON
				// errors are printed and leave those fields unset.
				HttpClient httpclient = new HttpClient();
				String url = "http://m.app-vendor.example/port/comment/get_new_version";
				GetMethod httpget = new GetMethod(url);
				try {
					httpclient.executeMethod(httpget);
					byte[] by = httpget.getResponseBody();
					String response = new String(by);
					JSONObject obj = new JSONObject(response);
					String flag = obj.getString("flag");
					final String flag_msg = obj.getString("msg");
					if (flag.equals("1")) {
						// "data" holds a JSON object as a string, and its versionCode is also a
						// string that is parsed to an int, e.g. "12" becomes 12.
						String data = obj.getString("data");
						JSONObject versionInfo = new JSONObject(data);
						mServerVersionCode = Integer.parseInt(versionInfo
								.getString("versionCode"));
						downloadNewVersionUrl = versionInfo.getString("address");

						downloadNewVersionIntroduce = versionInfo.getString("msg");
					} else {
						// Toasts must be shown from the UI thread
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, flag_msg, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}

				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The connection is released after success and after any caught failure, and the
				// task's result is always null.
				httpget.releaseConnection();
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// If the request failed, no download address was read, so no dialog shows, even when
				// type is "1".
				if (downloadNewVersionUrl != null && (mServerVersionCode > mAPKVersionCode||type.equals("1"))) {

					Dialog dialog = new AlertDialog.Builder(MainActivity.this)
							.setTitle("系统更新")
							.setMessage("发现新版本，请更新！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The progress dialog is built here, before downFile
											// calls pBar.show().
											pBar = new ProgressDialog(
													MainActivity.this);
											pBar.setTitle("正在下载");
											pBar.setMessage("请稍候...");
											pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											downFile(downloadNewVersionUrl);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Declining sets the static type flag, so later checks
											// in this process prompt again even when the versions
											// match.
											type="1";
										}
									}).create();// 创建
					// 显示对话框
					dialog.show();
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}
		}
}
