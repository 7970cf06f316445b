/*
 * Tests CourseBuiedInfo, the bought-course page whose expandable chapter list plays, downloads and
 * deletes sections. Static helpers sign user 1001 in and load DataSet, and open course 101 on wifi
 * or mobile data. Others tap a chapter row or its download button, and seed or look up download
 * records. Settings are strings in the "DOUXUE" preferences. For wifi_download_yes and
 * wifi_play_yes, "2" forbids the action off wifi and "1" allows it. A download record's status is
 * 100 while queued and 400 once finished, with its file on external storage.
 */
package com.example.doxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.bokecc.sdk.mobile.demo.download.DownloadService;
import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.play.LocalMediaPlayActivity;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivity;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivityFree;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.renraro.version.doxue.activity.AppSetActivity;
import com.renraro.version.doxue.activity.CourseBuiedInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/** The bought-course page CourseBuiedInfo (course 101: 1.1 free v101a, 1.2 v101b, 2.1 v101c). */
public class BoughtCoursePageTest extends AppTest {

	@Before
	public void setUp() {
		// Runs before every test, so each starts signed in with DataSet freshly loaded.
		signInAndLoadDownloads();
	}

	/** Signs user 1001 in and loads the download list, as MainActivity does before its bought-course tab. */
	static void signInAndLoadDownloads() {
		// downloaderHashMap is static, so entries left by an earlier test are cleared before the
		// download list is loaded again.
		CourseBuiedInfo.downloaderHashMap.clear();
		signIn();
		DataSet.init(RuntimeEnvironment.getApplication());
	}

	/** Course 101's page (as its bought-course row opens it) on wifi or mobile data, chapters shown. */
	static CourseBuiedInfo openCourse(boolean wifi) {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric reports exactly this network as active, so the page's wifi check sees
		// TYPE_WIFI or TYPE_MOBILE as requested.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, wifi ? ConnectivityManager.TYPE_WIFI
						: ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// As on a first visit: no saved answer is drawn before the backend's, which would rebuild the list.
		app.getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit().remove("buied_course101").commit();
		CourseBuiedInfo page = start(CourseBuiedInfo.class, new Intent(app, CourseBuiedInfo.class)
				.putExtra("vid", "101").putExtra("courseTime", "0").putExtra("duration", "3"));
		// The adapter appears only once the backend's chapter list is drawn, so its presence marks
		// the page as ready to tap.
		waitFor(() -> ((ExpandableListView) page.findViewById(R.id.expandableListView)).getExpandableListAdapter() != null);
		return page;
	}

	/** Taps chapter row (group, child), or its download button. */
	static void tap(CourseBuiedInfo page, int group, int child, boolean downloadButton) {
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.expandableListView);
		// A child row has a view only while its group is expanded and after layout, hence the
		// expand and idle before looking it up.
		list.expandGroup(group);
		shadowOf(Looper.getMainLooper()).idle();
		// The packed position becomes a flat position that counts group rows and expanded
		// children. For example, group 0, child 1 is flat 2 when group 0 is the top row.
		// Subtracting the first visible position turns it into an index among the list's child
		// views.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		if (downloadButton) {
			row.findViewById(R.id.do_more_btn).performClick();
		} else {
			list.performItemClick(row, flat, child);
		}
	}

	static File video(String videoId) {
		// Finished downloads are files under CCDownload in external storage, named by video id
		// plus .mp4.
		return new File(Environment.getExternalStorageDirectory() + "/CCDownload", videoId + ".mp4");
	}

	/** A download as the app keeps it: its record (100 queued; 400 finished, with its file). */
	static void stored(String videoId, String title, int status) throws IOException {
		// Only a finished record gets a file, 1000 bytes, so the play and delete tests have a file
		// to open and remove.
		if (status == 400) {
			video(videoId).getParentFile().mkdirs();
			Files.write(video(videoId).toPath(), new byte[1000]);
		}
		DataSet.addDownloadInfo(new DownloadInfo("0", "", "1001", "", "", "", videoId, videoId, 0, null, status, new Date(), title, 10));
		// saveData writes the list to storage, so a later DataSet.init reads the record back.
		DataSet.saveData();
	}

	static DownloadInfo record(String videoId) {
		// Returns the first record with that video id, or null when there is none.
		for (DownloadInfo info : DataSet.getDownloadInfos()) {
			if (info.getVideoId().equals(videoId)) {
				return info;
			}
		}
		return null;
	}

	/** The last service start (Robolectric records bindService there too, without extras). */
	static Intent serviceStarted() {
		// Each start is appended, so the last entry is the newest; a bind is listed too, and such
		// an entry has no extras.
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		return all.get(all.size() - 1);
	}

	@Test
	public void downloadQueuesTheChapterOnceAndStartsTheService() {
		// Off-wifi downloads are forbidden, but the page opens on wifi, so the setting must not
		// block this download.
		prefs().edit().putString("wifi_download_yes", "2").commit();
		CourseBuiedInfo page = openCourse(true);
		// Group 0, child 1 is section 1.2 (v101b), which is not free.
		tap(page, 0, 1, true);
		waitFor(() -> ShadowToast.showedToast("文件已加入下载队列"));
		assertEquals(100, record("v101b").getStatus());
		assertEquals("1.2 整数与分数", record("v101b").getVideo_title());
		assertEquals(DownloadService.class.getName(), screen(serviceStarted()));
		assertEquals("v101b", serviceStarted().getStringExtra("title"));
		// A second tap must find the queued record and add nothing, leaving a single record.
		tap(page, 0, 1, true);
		waitFor(() -> ShadowToast.showedToast("文件已存在"));
		assertEquals(1, DataSet.getDownloadInfos().size());
	}

	@Test
	public void downloadedChapterPlaysLocallyOthersOnlineAsTheSettingAllows() throws IOException {
		// v101b is stored as finished, so tapping it plays the local file even on mobile data with
		// online play forbidden.
		stored("v101b", "1.2 整数与分数", 400);
		prefs().edit().putString("wifi_play_yes", "2").commit();
		CourseBuiedInfo page = openCourse(false);
		tap(page, 0, 1, false);
		Intent local = nextStarted(page);
		assertEquals(LocalMediaPlayActivity.class.getName(), screen(local));
		assertEquals("v101b", local.getStringExtra("videoId"));
		// Group 1, child 0 is v101c, which is not downloaded: with "2" off wifi it is refused with
		// a toast and no screen starts.
		tap(page, 1, 0, false);
		assertEquals("已禁止非wifi播放,请先设置", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());

		// Reopened with "1", online play is allowed: v101c opens MediaPlayActivity and the free
		// section 1.1 opens MediaPlayActivityFree.
		prefs().edit().putString("wifi_play_yes", "1").commit();
		page = openCourse(false);
		tap(page, 1, 0, false);
		Intent online = nextStarted(page);
		assertEquals(MediaPlayActivity.class.getName(), screen(online));
		assertEquals("v101c", online.getStringExtra("videoId"));
		tap(page, 0, 0, false);
		assertEquals(MediaPlayActivityFree.class.getName(), screen(nextStarted(page)));
	}

	@Test
	public void offWifiDownloadFollowsTheSetting() {
		prefs().edit().putString("wifi_download_yes", "2").commit();
		tap(openCourse(false), 0, 1, true);
		assertEquals("非wifi状态下不能下载，请先设置", ShadowToast.getTextOfLatestToast());
		prefs().edit().putString("wifi_download_yes", "1").commit();
		tap(openCourse(false), 0, 1, true);
		waitFor(() -> record("v101b") != null);
	}

	/** The video SDK's definitions (backend-data.json): 10 清晰, 20 高清. */
	@Test
	public void downloadTakesTheDefinitionChosenInSettings() {
		// The definition is picked by its label, so the test does not rely on which radio button
		// holds which; the record then carries 20 for one label and 10 for the other.
		chooseDefinition(R.id.download_radio01, R.id.download_radio02, "高清");
		tap(openCourse(true), 0, 1, true);
		waitFor(() -> record("v101b") != null);
		assertEquals(20, record("v101b").getDefinition());
		chooseDefinition(R.id.download_radio01, R.id.download_radio02, "标清");
		tap(openCourse(true), 1, 0, true);
		waitFor(() -> record("v101c") != null);
		assertEquals(10, record("v101c").getDefinition());
	}

	/** Picks a definition (of the download, or of play) on the settings screen by its label. */
	static void chooseDefinition(int radio01, int radio02, String label) {
		AppSetActivity settings = start(AppSetActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppSetActivity.class));
		RadioButton first = (RadioButton) settings.findViewById(radio01);
		(label.contentEquals(first.getText()) ? first : settings.findViewById(radio02)).performClick();
	}

	@Test
	public void noMoreThanSixDownloadsQueued() throws IOException {
		// Five queued records plus v101b make six; the next tap is refused with a toast and the
		// count stays at six.
		for (int i = 1; i <= 5; i++) {
			stored("q" + i, "q" + i, 100);
		}
		CourseBuiedInfo page = openCourse(true);
		tap(page, 0, 1, true);
		waitFor(() -> record("v101b") != null);
		tap(page, 1, 0, true);
		assertEquals("手机累了，等下载完成后再添加哦", ShadowToast.getTextOfLatestToast());
		assertEquals(6, DataSet.getDownloadInfos().size());
	}

	@Test
	public void deletingADownloadedChapterRemovesFileAndRecord() throws IOException {
		stored("v101b", "1.2 整数与分数", 400);
		// On a finished section the download button opens a dialog whose negative button deletes
		// the download; idling lets the deletion run.
		tap(openCourse(true), 0, 1, true);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video("v101b").exists());
		// DataSet is reloaded from storage, so the check sees what was saved, not only the list in
		// memory.
		DataSet.init(app);
		assertNull(record("v101b"));
	}

	@Test
	public void downloadQueuesTheTappedChapterThoughOtherRowsAreDrawnMeanwhile() {
		CourseBuiedInfo page = openCourse(true);
		tap(page, 0, 1, true);
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.expandableListView);
		// Drawing another row right after the tap checks that the queued download keeps the tapped
		// section, v101b, and not v101c from the last row drawn.
		list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
		waitFor(() -> ShadowToast.showedToast("文件已加入下载队列"));
		assertEquals("1.2 整数与分数", record("v101b").getVideo_title());
		assertNull(record("v101c"));
	}

	/** A saved answer whose second chapter has a section without "isStudy"; the server knows no course 999. */
	@Test
	public void aChapterWithAnIncompleteSectionIsLeftOutWhole() {
		// Left unclosed so each use finishes it: chapter C1 appends isStudy, while C2 closes
		// without it.
		String section = "{'video_id':'v1','video_title':'A','duration':'1','allow_download':'1','isfree':'0','order':'1'";
		// The answer saved under buied_course999 is drawn on opening; written with single quotes
		// and turned into double quotes, it stays readable here. Since the server has no course
		// 999, only this saved answer is shown.
		prefs().edit().putString("buied_course999", ("{'flag':'1','data':{'video':{'teacher':null,'video_title':'T','jieNum':'2',"
				+ "'imgurl':'','duration':'1','video_txt':'','t_price':'1','video_intro':'','v_price':'1'},'dir':[{'video_title':'C1',"
				+ "'order':'1','jielist':[" + section + ",'isStudy':'0'}]},{'video_title':'C2','order':'2','jielist':[" + section + "}]}]}}")
				.replace('\'', '"')).commit();
		CourseBuiedInfo page = start(CourseBuiedInfo.class, new Intent(app, CourseBuiedInfo.class).putExtra("vid", "999").putExtra("courseTime", "0"));
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.expandableListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Expanding every group makes the adapter build each chapter's children; only C1 remains,
		// so C2 is left out entirely rather than shown without its section.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			list.expandGroup(g);
		}
		assertEquals(1, adapter.getGroupCount());
	}

	@Test
	public void closingThePageUnbindsTheDownloadService() {
		Robolectric.buildActivity(CourseBuiedInfo.class, new Intent(app, CourseBuiedInfo.class).putExtra("vid", "101")
				.putExtra("courseTime", "0")).setup().destroy();
		// Destroying right after setup must release the service connection the page bound while
		// starting.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}
}
