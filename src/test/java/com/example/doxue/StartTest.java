/*
 * Robolectric tests of SplashActivity on a first and on a later start. The phone helper grants
 * READ_PHONE_STATE and sets the line number and device id on the TelephonyManager shadow. The
 * first test places an old download named by its title, with a DataSet record for it. It then
 * checks that the splash screen opens login, reports the number to the backend, and renames the
 * file to its video id in scrambled form. The second test stores a uid, runs one start to settle
 * the first-run work, and checks that the next start opens MainActivity without reporting again or
 * touching a newly placed old file.
 */
package com.example.doxue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.stubs.BackendServer;
import com.renraro.version.doxue.activity.BaseActivity;
import com.renraro.version.doxue.activity.MainActivity;
import com.renraro.version.doxue.activity.SplashActivity;
import com.renraro.version.doxue.login.LoginActivity;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

/** The splash screen routes, reports the phone on first run and renames old downloads. */
public class StartTest extends AppTest {

	/**
	 * The device id set on the shadow, and also used in the first test to unscramble the stored
	 * file, so the two must match.
	 */
	private static final String IMEI = "860000000000001";

	private void phone(String number) {
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number(number);
		shadowOf(tm).setDeviceId(IMEI);
	}

	@Test
	public void firstRunSignedOutReportsPhoneRenamesOldDownloadAndOpensLogin() throws Exception {
		phone("13912345678");
		// The old download sits in CCDownload on external storage under its title plus .mp4. The
		// record below carries that title and the id v101a, which the renamed file must take.
		File dir = new File(Environment.getExternalStorageDirectory(), "CCDownload");
		dir.mkdirs();
		File old = new File(dir, "课程导学.mp4");
		byte[] video = new byte[3000];
		// The seed 7 makes the 3000 video bytes the same on every run.
		new Random(7).nextBytes(video);
		Files.write(old.toPath(), video);
		DataSet.init(app);
		DataSet.addDownloadInfo(new DownloadInfo("1", "", "1001", "1", "", "联考数学精讲", "v101a", "v101a", 100,
				"100%", 400, new Date(), "课程导学", 10));
		DataSet.saveData();

		SplashActivity splash = start(SplashActivity.class, new Intent());

		// While signed out, the first screen the splash screen starts is LoginActivity.
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		waitFor(() -> BackendServer.reportedPhones().contains("13912345678"));
		File renamed = new File(dir, "v101a.mp4");
		File undone = new File(dir, "undone.bin");
		// Polls until v101a.mp4 exists and decodes back to the original. A copy is run through
		// EnDecodeVideo with the device id and then with the old file's path, and must then equal
		// video; working on the copy leaves the stored file untouched between polls.
		waitFor(() -> {
			try {
				if (!renamed.exists()) {
					return false;
				}
				Files.copy(renamed.toPath(), undone.toPath(), StandardCopyOption.REPLACE_EXISTING);
				BaseActivity.EnDecodeVideo(undone.getPath(), IMEI);
				BaseActivity.EnDecodeVideo(undone.getPath(), old.getPath());
				return Arrays.equals(video, Files.readAllBytes(undone.toPath()));
			} catch (IOException e) {
				return false;
			}
		});
		// After the rename the title-named file is gone, the stored bytes stay scrambled, and the
		// preference named by the video id reads "1".
		assertFalse(old.exists());
		assertFalse("stored scrambled", Arrays.equals(video, Files.readAllBytes(renamed.toPath())));
		assertEquals("1", prefs().getString("v101a", ""));
	}

	@Test
	public void secondRunSignedInOpensMainWithoutReportOrFileCheck() throws Exception {
		phone("13912345678");
		// With a uid in the preferences the splash screen counts as signed in and opens
		// MainActivity, as checked below.
		prefs().edit().putString("uid", "1001").commit();
		// A first start runs to the end, so its single phone report and the isFirstToCheckFile
		// flag turning false are in place before the start under test.
		nextStarted(start(SplashActivity.class, new Intent()));
		waitFor(() -> BackendServer.reportedPhones().size() == 1 && !prefs().getBoolean("isFirstToCheckFile", true));
		// The old file and its record are placed only now, so a file check on the next start would
		// rename this file.
		File old = new File(Environment.getExternalStorageDirectory(), "CCDownload/课程导学.mp4");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), new byte[100]);
		DataSet.addDownloadInfo(new DownloadInfo("1", "", "1001", "1", "", "联考数学精讲", "v101a", "v101a", 100,
				"100%", 400, new Date(), "课程导学", 10));
		DataSet.saveData();

		SplashActivity splash = start(SplashActivity.class, new Intent());

		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		waitFor(splash::isFinishing);
		// The report count stays at 1 and the old file is still there, so neither the report nor
		// the file check ran again.
		assertEquals(1, BackendServer.reportedPhones().size());
		assertTrue(old.exists());
	}
}
