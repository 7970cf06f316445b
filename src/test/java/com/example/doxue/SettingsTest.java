/*
 * Robolectric tests of the settings screen, feedback and the rating screen. Settings are checked
 * through the preference strings the switches write, and through a fresh AppSetActivity that must
 * show them checked again. The other tests drive their screen by clicks or menu items and confirm
 * the AlertDialog where one appears. They then check files, preferences, the local user table, the
 * feedback the backend holds, or the intent that was started.
 */
package com.example.doxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.example.doxue.stubs.BackendServer;
import com.renraro.doxue.sql.DBHelper;
import com.renraro.version.doxue.activity.AppFeedBackActivity;
import com.renraro.version.doxue.activity.AppSetActivity;
import com.renraro.version.doxue.activity.EvaluationActivity;
import com.renraro.version.doxue.activity.EvaluationUrlActivity;
import com.renraro.version.doxue.activity.SplashActivity;
import com.renraro.version.doxue.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Settings, feedback and rating the app. */
public class SettingsTest extends AppTest {

	/**
	 * The five controls clicked once each in the first test; the same ids must show checked on a
	 * newly started screen.
	 */
	private static final int[] TOGGLES = { R.id.set_download, R.id.set_download_any, R.id.set_play,
			R.id.download_radio02, R.id.play_radio02 };

	/**
	 * Presses the positive button of the most recent AlertDialog, as the clear-cache and logout
	 * confirmations need.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void togglesAreSavedAndShownAgain() {
		AppSetActivity set = start(AppSetActivity.class, new Intent());
		// Before any click both wifi keys already read "2", so the clicks below must change them.
		assertEquals("2", prefs().getString("wifi_download_yes", ""));
		assertEquals("2", prefs().getString("wifi_play_yes", ""));
		for (int id : TOGGLES) {
			set.findViewById(id).performClick();
		}
		String saved = "";
		for (String key : new String[] { "wifi_download_yes", "download_anytime_yes", "wifi_play_yes", "download_clear", "play_clear" }) {
			saved += prefs().getString(key, "");
		}
		// Worked value: after one click each, the five keys read 1, 1, 1, 2, 2 in the order
		// listed, so their concatenation must be "11122", and the two wifi keys have gone from 2
		// to 1.
		assertEquals("11122", saved);

		AppSetActivity again = start(AppSetActivity.class, new Intent());
		for (int id : TOGGLES) {
			assertTrue(((CompoundButton) again.findViewById(id)).isChecked());
		}
	}

	@Test
	public void cacheSizeIsShownAndCleared() throws Exception {
		File cached = new File(app.getCacheDir(), "image.cache");
		Files.write(cached.toPath(), new byte[2048]);
		AppSetActivity set = start(AppSetActivity.class, new Intent());
		TextView size = set.findViewById(R.id.picture_cache_data);
		// The 2048 bytes written into the cache directory show as "2.0KB" (2048 / 1024 = 2.0), so
		// the screen counts this file in its size.
		assertEquals("2.0KB", size.getText().toString());
		set.findViewById(R.id.picture_cache_clear).performClick();
		confirm();
		// The label turns to "0B" only once clearing is done, so the test polls it before checking
		// that the file is gone.
		waitFor(() -> "0B".equals(size.getText().toString()));
		assertFalse(cached.exists());
	}

	@Test
	public void logoutClearsTheSessionAndTheNextStartGoesToLogin() {
		signIn();
		new DBHelper(app).save("1001");
		AppSetActivity set = start(AppSetActivity.class, new Intent());
		set.findViewById(R.id.exit_login).performClick();
		confirm();
		waitFor(set::isFinishing);
		// 200 is the result the settings screen finishes with after logout. uid and token are read
		// with the default "-", so an empty string proves they were overwritten with "" rather
		// than removed.
		assertEquals(200, shadowOf(set).getResultCode());
		assertEquals("", prefs().getString("uid", "-"));
		assertEquals("", prefs().getString("token", "-"));
		try (Cursor user = new DBHelper(app).query()) {
			assertEquals(0, user.getCount());
		}
		// With the session cleared, the splash screen's next start must open LoginActivity.
		SplashActivity splash = start(SplashActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsTheRest() {
		signIn();
		AppFeedBackActivity feedback = start(AppFeedBackActivity.class, new Intent());
		EditText content = feedback.findViewById(R.id.content_text);
		// The box starts filled with text holding the version, so the test replaces it with a
		// single space to reach the empty-text refusal.
		assertTrue(content.getText().toString().contains("v1.7.17"));
		content.setText(" ");
		shadowOf(feedback).clickMenuItem(R.id.save_myself);
		// The refusal happens locally: the toast is there at once, the screen stays open, and the
		// final feedback list holds only the second text.
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		content.setText("视频加载有点慢");
		shadowOf(feedback).clickMenuItem(R.id.save_myself);
		waitFor(feedback::isFinishing);
		assertEquals("视频加载有点慢", String.join("|", BackendServer.feedback()));
	}

	@Test
	public void ratingOpensTheStorePage() {
		EvaluationActivity rate = start(EvaluationActivity.class, new Intent());
		// Clicking the tv_xiaomi row must finish the rating screen and start
		// EvaluationUrlActivity, whose evaluation_introduce WebView must load the store page
		// address.
		rate.findViewById(R.id.tv_xiaomi).performClick();
		Intent page = nextStarted(rate);
		assertTrue(rate.isFinishing());
		EvaluationUrlActivity store = start(EvaluationUrlActivity.class, page);
		WebView web = store.findViewById(R.id.evaluation_introduce);
		assertEquals("http://app.mi.com/detail/101080", shadowOf(web).getLastLoadedUrl());
	}
}
