/*
 * Requests the banner list. Before a non-empty answer goes to the handler, it is cached in the
 * app's private preferences.
 */
package com.renraro.version.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.renraro.cuplmba.utils.Constants;

/**
 * Banners of CourseSchoolFragment: GET Constants.firstPagePhotogalleryURL (/index/getbanner, a
 * JSON array of banners); a non-empty answer is saved under "advertisement1" in the "DOUXUE"
 * preferences and goes to the handler as what 3.
 */
public class GetAdvertisementTask extends BackendTask {

	public GetAdvertisementTask(Context context, Handler handler) {
		super(context, handler, Constants.firstPagePhotogalleryURL, "GET", 3);
	}

	@Override
	protected void onPostExecute(String result) {
		if (!TextUtils.isEmpty(result)) {
			// 缓存广告数据，无网络时使用
			SharedPreferences.Editor editor = context.getSharedPreferences(
					Constants.PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
			editor.putString("advertisement1", result);
			editor.commit();
		}
		// Called after caching, so the handler can already read the new copy; an empty answer
		// neither overwrites the cache nor reaches the handler.
		super.onPostExecute(result);
	}
}
