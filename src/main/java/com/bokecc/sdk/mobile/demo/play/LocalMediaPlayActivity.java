/*
 * Plays a downloaded video from external storage. When the stored flag for that video id is "1",
 * it calls EnDecodeVideo with the same path and key once on opening and once on leaving. Both
 * calls must use the same key, which is why it is kept in a field.
 */
package com.bokecc.sdk.mobile.demo.play;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.Constants;
import com.renraro.version.doxue.activity.BaseActivity;

/**
 * 本地播放 (extras videoId, videoTitle, isLocalPlay): plays CCDownload/<videoId>.mp4. A file SplashActivity
 * scrambled (prefs key <videoId> = "1") is restored for playing and scrambled again on leaving.
 */
public class LocalMediaPlayActivity extends BaseActivity {
	private String path;
	/**
	 * Stays null when the file was not marked, which tells onDestroy to leave the file alone.
	 */
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_play);
		String videoId = getIntent().getStringExtra("videoId");
		((TextView) findViewById(R.id.play_title)).setText(getIntent().getStringExtra("videoTitle"));
		// The same path MediaUtil.createFile gives for this video id, where the service puts
		// finished downloads.
		path = Environment.getExternalStorageDirectory() + "/CCDownload/" + videoId + ".mp4";
		// SplashActivity用设备号(没有时用文件路径)加密过的文件, 先解密
		if (preferences.getString(videoId, "").equals("1")) {
			key = Constants.getDeviceId(getBaseContext());
			if (TextUtils.isEmpty(key)) {
				key = path;
			}
			EnDecodeVideo(path, key);
		}
		VideoView videoView = (VideoView) findViewById(R.id.play_videoview);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(path);
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// 离开时重新加密
		if (key != null) {
			EnDecodeVideo(path, key);
		}
		super.onDestroy();
	}
}
