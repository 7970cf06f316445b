/*
 * Base activity that opens the shared preferences in onCreate, offers a network check, and
 * reversibly transforms a file in place by xor with a repeating key. Subclasses must call
 * super.onCreate before they read preferences. It implements an empty onClick, so any subclass can
 * act as a click listener.
 */
package com.renraro.version.doxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.renraro.cuplmba.utils.Constants;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Base of the app's screens: the "DOUXUE" preferences, the network check and the scrambling of
 * downloaded video files.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences(Constants.PREFERENCE_KEY, MODE_PRIVATE);
	}

	/** true when the phone has a connected network. */
	public boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Scrambles the file at path with the key (each byte xor-ed with the key's bytes in turn); the same
	 * call with the same key restores it.
	 */
	public static void EnDecodeVideo(String path, String key) {
		// A null or empty key leaves the file untouched; an empty key would also make the modulo
		// below divide by zero.
		if (key == null || key.length() == 0) {
			return;
		}
		// getBytes uses the platform default charset, so both runs must encode the key the same
		// way.
		byte[] keyBytes = key.getBytes();
		try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
			byte[] buf = new byte[64 * 1024];
			long pos = 0;
			// Works in 64 KB blocks: it reads a block, applies the xor, seeks back to where the
			// block began and writes it over itself, so no second copy of the file is needed.
			for (int n; (n = file.read(buf)) > 0;) {
				for (int i = 0; i < n; i++) {
					// The key index follows the absolute file offset, not the offset within the
					// block; e.g. with a 3-byte key, byte 65536 uses key byte 65536 % 3 = 1 in
					// every run.
					buf[i] ^= keyBytes[(int) ((pos + i) % keyBytes.length)];
				}
				file.seek(pos);
				file.write(buf, 0, n);
				pos += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	}
}
