/*
 * Shows a full-screen splash for one second, then opens LoginActivity when no uid is stored, or
 * MainActivity otherwise, and finishes itself. Alongside that delay it may start two one-off
 * background jobs whose completion is recorded in the shared preferences. CheckPhoneTask posts the
 * line-1 phone number to the server until a reply with flag "1" clears isFirst. CheckFileTask runs
 * when the version code is at least 17 and isFirstToCheckFile is still true: it passes each
 * finished download under CCDownload through EnDecodeVideo and renames it from its title to its
 * video id. The navigation thread never waits for either job.
 */
package com.renraro.version.doxue.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.bokecc.sdk.mobile.demo.util.MediaUtil;
import com.bokecc.sdk.mobile.download.Downloader;
import com.example.doxue.R;
import com.renraro.version.doxue.login.LoginActivity;
import com.renraro.cuplmba.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/***
 * 闪屏引导界面
 */
public class SplashActivity extends BaseActivity
{

	/**
	 * Stays true until the server accepts the phone number, so every launch repeats the upload
	 * while it holds.
	 */
	boolean isFirst;
	private String uid, imei;
	/**
	 * Cleared at the end of CheckFileTask's pass, after every finished download has been visited.
	 */
	boolean isFirstToCheckFile;
	private String phoneNumber;
	private SplashActivity instance;
	View view;
	/**
	 * Despite the name, CheckFileTask fills this with the downloads whose status is
	 * Downloader.FINISH.
	 */
	private List<DownloadInfo> mDownloadingInfos;
	private int apkVersion;
	private SharedPreferences preferencesPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);

		isFirst = preferences.getBoolean("isFirst", true);
		isFirstToCheckFile = preferences.getBoolean("isFirstToCheckFile", true);
		uid = preferences.getString("uid", "");
		imei = Constants.getDeviceId(SplashActivity.this.getBaseContext());
		instance = this;
		view = instance.getCurrentFocus();
		/**
		 * 获取手机号
		 */

		if (isFirst)
		{
			TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
			// getLine1Number can return null or an empty string; the value is sent as it is.
			phoneNumber = tm.getLine1Number();
			CheckPhoneTask checkPhoneTask = new CheckPhoneTask(SplashActivity.this);
			checkPhoneTask.execute();
		}
		/**
		 * 获取当前版本号
		 */

		apkVersion = getAPKVersion();

		// getAPKVersion yields 0 when the package lookup fails, which also skips this pass.
		if (apkVersion >= 17 && isFirstToCheckFile)
		{

			CheckFileTask checkFileTask = new CheckFileTask(SplashActivity.this);
			checkFileTask.execute();
		}
		// Navigation follows a fixed one-second delay whether or not the background tasks have
		// finished, and startActivity and finish are called from this worker thread.
		new Thread()
		{
			public void run()
			{
				super.run();
				try
				{
					sleep(1000);
					if (TextUtils.isEmpty(uid))
					{
						Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
						startActivity(intent);

					}
					else
					{
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(intent);
					}
					finish();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

			};
		}.start();
	}

	/***
	 * 获取当前应用程序的VersionCode
	 */

	private int getAPKVersion()
	{
		int versionCode = 0;
		try
		{
			// A NameNotFoundException for this fixed package name leaves versionCode at 0.
			PackageInfo pi = getBaseContext().getPackageManager().getPackageInfo("com.example.doxue", 0);
			versionCode = pi.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	class CheckPhoneTask extends AsyncTask<Void, Integer, Integer>
	{
		private SplashActivity context;

		CheckPhoneTask(SplashActivity context)
		{
			this.context = context;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();
			HttpPost httpPost = new HttpPost("http://m.app.example/port/preuser/add");
			NameValuePair phonePair = new BasicNameValuePair("phone", phoneNumber);
			formParams.add(phonePair);
			try
			{
				HttpEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
				httpPost.setEntity(entity);

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPost);
				String reply = EntityUtils.toString(httpResponse.getEntity());
				JSONObject replyJson = new JSONObject(reply);
				// Any other flag, a network failure or malformed JSON leaves isFirst true, so the
				// upload is retried on the next launch.
				String flag = replyJson.getString("flag");
				if (flag.equals("1"))
				{
					preferences.edit().putBoolean("isFirst", false).commit();
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// The result is unused; onPostExecute does nothing with it.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... Value)
		{

		}

		@Override
		protected void onPostExecute(Integer Result)
		{

		}

	}

	class CheckFileTask extends AsyncTask<Void, Integer, Integer>
	{
		private SplashActivity context;

		CheckFileTask(SplashActivity context)
		{
			this.context = context;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			DataSet.init(context);
			mDownloadingInfos = new ArrayList<DownloadInfo>();
			List<DownloadInfo> infos = DataSet.getDownloadInfos();
			for (DownloadInfo info : infos)
			{
				if (info.getStatus() == Downloader.FINISH)
				{
					mDownloadingInfos.add(info);
				}
			}

			for (DownloadInfo downloadInfo : mDownloadingInfos)
			{
				// Both the title-based name and the id-based name must resolve inside CCDownload;
				// if either falls outside, for example through a title containing "../", the entry
				// is skipped without any change.
				String downloadDir = Environment.getExternalStorageDirectory() + "/CCDownload/";
				if (!isInsideDownloadDir(new File(downloadDir + downloadInfo.getVideo_title() + ".mp4"))
						|| !isInsideDownloadDir(new File(downloadDir + downloadInfo.getVideoId() + ".mp4")))
				{
					continue;
				}
				File file = MediaUtil.createFile(downloadInfo.getVideo_title());
				// EnDecodeVideo is first given the same path as both arguments; renameFile then
				// moves the file to its video id and calls EnDecodeVideo again.
				if (file.exists())
				{
					String filePath = Environment.getExternalStorageDirectory() + "/CCDownload/" + downloadInfo.getVideo_title() + ".mp4";
					EnDecodeVideo(filePath, filePath);
					renameFile(downloadInfo.getVideo_title(), downloadInfo.getVideoId());
				}
			}
			preferences.edit().putBoolean("isFirstToCheckFile", false).commit();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... Value)
		{

		}

		@Override
		protected void onPostExecute(Integer Result)
		{

		}

	}

	public void renameFile(String oldfileNameTitle, String newfileNameTitle)
	{
		String fileUr = Environment.getExternalStorageDirectory() + "/CCDownload/";
		File oldfile = new File(fileUr + oldfileNameTitle + ".mp4");
		File newfile = new File(fileUr + newfileNameTitle + ".mp4");
		// Both names are checked, so neither the source nor the destination can resolve outside
		// CCDownload.
		if (!isInsideDownloadDir(oldfile) || !isInsideDownloadDir(newfile))
		{
			return;
		}
		if (oldfile.exists())
		{
			// When the target already exists, nothing is renamed and the file keeps its title
			// name.
			if (newfile.exists())
			{
				System.out.println(newfile + "已经存在！");
			}
			else
			{
				oldfile.renameTo(newfile);
				preferencesPassword = SplashActivity.this.getSharedPreferences("jiami", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// The video id is stored with the value "1" through the editor of preferences.
				editor.putString(newfileNameTitle, "1");
				editor.commit();

				String file = Environment.getExternalStorageDirectory() + "/CCDownload/" + newfileNameTitle + ".mp4";

				// Without a device id, the file path itself becomes the second argument to
				// EnDecodeVideo.
				if (TextUtils.isEmpty(imei))
				{
				 imei = file;
				}
				BaseActivity.EnDecodeVideo(file, imei);

			}
		}
	}

	private static boolean isInsideDownloadDir(File file)
	{
		try
		{
			File base = new File(Environment.getExternalStorageDirectory(), "CCDownload").getCanonicalFile();
			// Appending the separator rejects the base directory itself and a sibling such as
			// CCDownloadX. Canonical resolution removes "..", so CCDownload/../a.mp4 fails the
			// check. An IOException while resolving either path counts as outside.
			return file.getCanonicalPath().startsWith(base.getPath() + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
