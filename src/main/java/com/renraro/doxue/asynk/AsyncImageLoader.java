/*
 * Returns a cached bitmap for an address at once, or else starts a thread that downloads and
 * decodes it, caches it and sets it on the given ImageView from the main thread. The cache is
 * static and shared by every instance. It holds soft references, so the system may drop bitmaps
 * under memory pressure, and a later call simply loads them again.
 */
package com.renraro.doxue.asynk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a picture from its address in the background and sets it on an ImageView; pictures
 * already loaded are kept in memory and handed back at once.
 */
public class AsyncImageLoader {

	/**
	 * Synchronized because download threads write it while the caller's thread reads it.
	 */
	private static final Map<String, SoftReference<Bitmap>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * Bound to the main looper, so the bitmap is set on the UI thread whichever thread built this
	 * loader.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
	}

	/**
	 * 返回缓存的图片；没有缓存时返回null，在后台下载，完成后设置到imageView上
	 */
	public Bitmap loadImage(final ImageView imageView, final String imageUrl) {
		SoftReference<Bitmap> reference = imageCache.get(imageUrl);
		// A soft reference whose bitmap was cleared counts as a miss.
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		// Each miss starts a new thread, so repeated calls for one address before it is cached
		// each download it.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				// A failed download or undecodable data caches nothing and leaves the view
				// unchanged.
				if (bitmap != null) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
		return null;
	}

	private static Bitmap loadImageFromUrl(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			// Allows 15 s to connect and 30 s between reads; a timeout surfaces as an IOException
			// and yields null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
