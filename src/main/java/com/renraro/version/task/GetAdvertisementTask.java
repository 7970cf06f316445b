package com.renraro.version.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renraro.cuplmba.utils.Constants;
import com.renraro.version.exception.MbaException;
import com.renraro.version.net.HttpRequest;
import com.renraro.version.utils.MbaParameters;

/**
 * Banners of CourseSchoolFragment: GET Constants.firstPagePhotogalleryURL (/index/getbanner, a
 * JSON array of banners); a non-empty answer is saved under "advertisement1" in the "DOUXUE"
 * preferences and goes to the handler as what 3, obj = the answer's text.
 */
public class GetAdvertisementTask extends AsyncTask<MbaParameters, Integer, String> {

	private Handler handler;
	private Context context;

	public GetAdvertisementTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(MbaParameters... params) {
		String url = Constants.firstPagePhotogalleryURL;
		String result = "";
		try {
			result = HttpRequest.openUrl(context, url, "GET", params[0]);
		} catch (MbaException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!TextUtils.isEmpty(result)) {
			// 缓存广告数据，无网络时使用
			SharedPreferences.Editor editor = context.getSharedPreferences(
					Constants.PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
			editor.putString("advertisement1", result);
			editor.commit();
			Message message = handler.obtainMessage(3, result);
			handler.sendMessage(message);
		}
	}
}
