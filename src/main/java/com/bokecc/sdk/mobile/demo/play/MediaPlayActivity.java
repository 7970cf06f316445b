package com.bokecc.sdk.mobile.demo.play;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.doxue.R;
import com.renraro.cuplmba.utils.Constants;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线播放 (extras videoId, videoTitle): asks the backend for the video's play address
 * (Constants.mediaPlayURL, answer data.playurl) and plays it in a VideoView under the title.
 */
public class MediaPlayActivity extends Activity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_play);
		((TextView) findViewById(R.id.play_title)).setText(getIntent().getStringExtra("videoTitle"));
		videoView = (VideoView) findViewById(R.id.play_videoview);
		videoView.setMediaController(new MediaController(this));
		MbaParameters mbaParameters = new MbaParameters();
		mbaParameters.add("videoid", getIntent().getStringExtra("videoId"));
		new PlayUrlTask().execute(mbaParameters);
	}

	class PlayUrlTask extends AsyncTask<MbaParameters, Integer, String> {
		@Override
		protected String doInBackground(MbaParameters... params) {
			String result = "";
			try {
				result = HttpRequest.openUrl(MediaPlayActivity.this, Constants.mediaPlayURL, "GET", params[0]);
			} catch (MbaException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getString("flag").equals("1")) {
					videoView.setVideoURI(Uri.parse(obj.getJSONObject("data").getString("playurl")));
					videoView.start();
				} else {
					Toast.makeText(MediaPlayActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(MediaPlayActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
