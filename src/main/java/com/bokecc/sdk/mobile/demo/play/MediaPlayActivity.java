/*
 * Asks the video SDK for the video's definitions and adds the chosen one to the request
 * parameters. It then fetches the play address from the backend on a background task and plays it.
 * The definition callback, or the exception callback without a definition, is what starts the
 * request, so getDefinitionMap must run after the listener is set.
 */
package com.bokecc.sdk.mobile.demo.play;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.download.OnProcessDefinitionListener;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.example.doxue.R;
import com.renraro.cuplmba.utils.Constants;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 在线播放 (extras videoId, videoTitle): asks the backend for the video's play address in the
 * definition set as 播放清晰度 (Constants.mediaPlayURL, answer data.playurl) and plays it in a
 * VideoView under the title.
 */
public class MediaPlayActivity extends Activity {
	/**
	 * Set in onCreate before the request starts, so onPostExecute always finds it.
	 */
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_play);
		((TextView) findViewById(R.id.play_title)).setText(getIntent().getStringExtra("videoTitle"));
		videoView = (VideoView) findViewById(R.id.play_videoview);
		videoView.setMediaController(new MediaController(this));
		final MbaParameters mbaParameters = new MbaParameters();
		mbaParameters.add("videoid", getIntent().getStringExtra("videoId"));
		// Read once here; an empty or missing setting counts like any value other than "1".
		final String play_clear = getSharedPreferences("DOUXUE", MODE_PRIVATE).getString("play_clear", "");
		// 播放清晰度: the video's definitions in the video SDK's order, taken as the download side
		// takes download_clear ("1" the first, otherwise the second)
		Downloader downloader = new Downloader(getIntent().getStringExtra("videoId"), "PAID_USER_ID_PLACEHOLDER", "PAID_API_KEY_PLACEHOLDER");
		downloader.setOnProcessDefinitionListener(new OnProcessDefinitionListener() {
			public void onProcessDefinition(HashMap<Integer, String> definitionMap) {
				Integer[] keys = definitionMap.keySet().toArray(new Integer[0]);
				// With definitions keyed 10 and 20 in that order, play_clear "1" picks 10 and any
				// other value picks 20; a single definition is always taken.
				mbaParameters.add("definition", String.valueOf(play_clear.equals("1") || keys.length < 2 ? keys[0] : keys[1]));
				new PlayUrlTask().execute(mbaParameters);
			}

			public void onProcessException(DreamwinException exception) {
				// Falls back to asking without a definition parameter.
				new PlayUrlTask().execute(mbaParameters);
			}
		});
		downloader.getDefinitionMap();
	}

	class PlayUrlTask extends AsyncTask<MbaParameters, Integer, String> {
		@Override
		protected String doInBackground(MbaParameters... params) {
			// A failed request leaves the empty string, which the JSON parse in onPostExecute
			// rejects, so the network toast is shown.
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
				// A flag of "1" means success; otherwise the backend's msg is shown and nothing
				// plays.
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
