/*
 * Robolectric tests of the two online players and the local player. The online tests start a
 * player with a video id and title, wait until the VideoView shadow holds a URI, and compare it
 * with the address expected for the definition chosen on the settings screen. For an unknown id
 * they check that the view gets no URI and that a toast shows the backend's message. The local
 * test places an old scrambled download named by its title and lets SplashActivity rename and
 * scramble it. It then follows the file's bytes through the player's start and teardown;
 * chooseDefinition, stored and video come from BoughtCoursePageTest.
 */
package com.example.doxue;

import static com.example.doxue.BoughtCoursePageTest.chooseDefinition;
import static com.example.doxue.BoughtCoursePageTest.stored;
import static com.example.doxue.BoughtCoursePageTest.video;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.bokecc.sdk.mobile.demo.play.LocalMediaPlayActivity;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivity;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivityFree;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.renraro.version.doxue.activity.BaseActivity;
import com.renraro.version.doxue.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** The online players (address from the backend) and the local player of a downloaded file. */
public class PlayersTest extends AppTest {

	/**
	 * Gives the shadow of the player's play_videoview, whose recorded URI or path the tests read
	 * in place of real playback.
	 */
	static ShadowVideoView videoOf(Activity player) {
		return shadowOf((VideoView) player.findViewById(R.id.play_videoview));
	}

	/** The address the online player plays, with 播放清晰度 set to the label on the settings screen. */
	private String playAddress(String label) {
		chooseDefinition(R.id.play_radio01, R.id.play_radio02, label);
		MediaPlayActivity player = start(MediaPlayActivity.class, new Intent(app, MediaPlayActivity.class)
				.putExtra("videoId", "v101b").putExtra("videoTitle", "1.2 整数与分数"));
		// The address arrives from a backend answer, so the test polls until the VideoView has a
		// URI rather than reading it right after start.
		waitFor(() -> videoOf(player).getVideoURIString() != null);
		assertEquals("1.2 整数与分数", ((TextView) player.findViewById(R.id.play_title)).getText().toString());
		return videoOf(player).getVideoURIString();
	}

	/** The video SDK's definitions (backend-data.json): 10 清晰, 20 高清. */
	@Test
	public void onlinePlayerPlaysTheAddressTheBackendGivesInTheChosenDefinition() {
		// Both calls run in one test, so the second player must pick up the definition changed
		// after the first one started: 高清 gives definition 20 and 标清 gives 10.
		assertEquals("http://m.eduportal.example/sdk/video?videoid=v101b&definition=20", playAddress("高清"));
		assertEquals("http://m.eduportal.example/sdk/video?videoid=v101b&definition=10", playAddress("标清"));
	}

	@Test
	public void unknownVideoShowsTheBackendsMessage() {
		MediaPlayActivityFree player = start(MediaPlayActivityFree.class, new Intent(app, MediaPlayActivityFree.class)
				.putExtra("videoId", "nosuch").putExtra("videoTitle", "x"));
		// The message comes back asynchronously, so the test waits for any toast before comparing
		// its text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
		// A failed lookup must not hand any URI to the VideoView.
		assertNull(videoOf(player).getVideoURIString());
	}

	/** An old download (named by its title, scrambled by the file's path) that SplashActivity renames and scrambles. */
	@Test
	public void localPlayerUnscramblesWhilePlayingAndScramblesBackOnLeaving() throws IOException {
		// The splash screen's rescrambling uses the device id, which StartTest undoes with the
		// same id, so it is fixed before DataSet or any activity runs.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		DataSet.init(app);
		stored("v101b", "1.2 整数与分数", 400);
		// The seeded Random(1) gives the same 3000 bytes on every run, so plain can be compared
		// byte for byte later.
		byte[] plain = new byte[3000];
		new Random(1).nextBytes(plain);
		File old = new File(video("v101b").getParent(), "1.2 整数与分数.mp4");
		Files.write(old.toPath(), plain);
		// Scrambles the old file in place, keyed by its own path, so it looks like an old download
		// on disk.
		BaseActivity.EnDecodeVideo(old.getPath(), old.getPath());
		// Removes any file at the id-named location, so before the splash screen runs only the old
		// file exists.
		video("v101b").delete();

		SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
		// Waits for all three results of the splash screen's work: the id-named file exists, the
		// old one is gone, and its bytes differ from plain, meaning the file was scrambled again
		// rather than left decoded.
		waitFor(() -> video("v101b").exists() && !old.exists() && !Arrays.equals(read(video("v101b")), plain));
		nextStarted(splash);
		// The scrambled form on disk, kept to compare with the file after the player has left.
		byte[] stored = read(video("v101b"));

		// The activity is built with buildActivity rather than start so that the test holds the
		// controller and can drive pause, stop and destroy itself.
		ActivityController<LocalMediaPlayActivity> player = Robolectric.buildActivity(LocalMediaPlayActivity.class,
				new Intent(app, LocalMediaPlayActivity.class).putExtra("videoId", "v101b")
						.putExtra("videoTitle", "1.2 整数与分数").putExtra("isLocalPlay", true)).setup();
		// While the player is up, the file on disk holds the plain bytes, and the VideoView is
		// given that same path.
		assertArrayEquals(plain, read(video("v101b")));
		assertEquals(video("v101b").getPath(), videoOf(player.get()).getVideoPath());
		// Leaving the player must scramble the file back to exactly the bytes it held before
		// playing.
		player.pause().stop().destroy();
		assertArrayEquals(stored, read(video("v101b")));
	}

	/**
	 * Reads a whole file and gives an empty array on any IOException, so a polling condition can
	 * read a file that does not exist yet without throwing; the empty array never equals a
	 * 3000-byte expectation.
	 */
	static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
