/*
 * Tests the download screens for a signed-in user, using BoughtCoursePageTest's helpers to open a
 * bought course, tap chapters and read saved records and video files. Chapters queued from
 * CourseBuiedInfo appear in the downloading list. DownloadService is then built and started by
 * hand with the intent the app asked for, and the files on disk and DataSet's records are checked.
 * A restart is simulated by clearing the static downloader map and initialising DataSet again.
 * EditDownloadFile deletes a checked file and returns result code 20, and the screen reloads on
 * it.
 */
package com.example.doxue;

import static com.example.doxue.BoughtCoursePageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bokecc.sdk.mobile.demo.download.DownloadService;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.bokecc.sdk.mobile.demo.util.DownloadOnline;
import com.example.buttommenu01.EditDownloadFile;
import com.renraro.version.doxue.activity.CourseBuiedInfo;
import com.renraro.version.doxue.activity.MyDownloadListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The downloads screen (downloading and downloaded lists), DownloadService and EditDownloadFile. */
public class DownloadsTest extends AppTest {

	@Before
	public void setUp() {
		// Runs before every test, so each one starts from signInAndLoadDownloads.
		signInAndLoadDownloads();
	}

	static ListView queueList(MyDownloadListActivity screen) {
		return (ListView) screen.findViewById(R.id.downloading_listview);
	}

	static ListView doneList(MyDownloadListActivity screen) {
		return (ListView) screen.findViewById(R.id.downloaded_listview);
	}

	@Test
	public void queuedChapterIsDownloadedAndMovesToTheDownloadedList() {
		CourseBuiedInfo page = openCourse(true);
		tap(page, 0, 1, true);
		waitFor(() -> ShadowToast.showedToast("文件已加入下载队列"));
		// Robolectric does not run started services on its own, so the start intent is captured
		// here and the service is driven by hand below.
		Intent service = serviceStarted();
		// download_view is called directly, with null as its view argument.
		page.download_view(null);
		MyDownloadListActivity screen = start(MyDownloadListActivity.class, nextStarted(page));
		assertEquals(1, queueList(screen).getCount());
		assertEquals("1.2 整数与分数", ((DownloadOnline) queueList(screen).getItemAtPosition(0)).getTitle());
		assertEquals(0, doneList(screen).getCount());

		// Start id 1, no flags. The download then runs, and the row must move from the queue to
		// the done list.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		waitFor(() -> doneList(screen).getCount() == 1);
		assertEquals("1.2 整数与分数", doneList(screen).getItemAtPosition(0));
		assertEquals(0, queueList(screen).getCount());
		// More than 16 KB on disk shows that real video data was written, not an empty file.
		assertTrue(video("v101b").length() > 16 * 1024);
		// Initialising DataSet again reloads the saved records. The status read afterwards, 400,
		// is the same value stored() gives the downloaded files in the edit test.
		DataSet.init(app);
		assertEquals(400, record("v101b").getStatus());
	}

	@Test
	public void queuedChaptersDownloadAfterARestartWhenTheirRowIsTapped() {
		CourseBuiedInfo page = openCourse(true);
		tap(page, 0, 1, true);
		waitFor(() -> record("v101b") != null);
		tap(page, 1, 0, true);
		waitFor(() -> record("v101c") != null);
		// a restart: the static state goes, the saved records stay
		CourseBuiedInfo.downloaderHashMap.clear();
		DataSet.init(app);
		MyDownloadListActivity screen = start(MyDownloadListActivity.class, new Intent(app, MyDownloadListActivity.class));
		assertEquals(2, queueList(screen).getCount());

		// One tap on a queued row starts the service, and that single service run must download
		// both queued chapters.
		queueList(screen).performItemClick(null, 0, 0);
		Robolectric.buildService(DownloadService.class, serviceStarted()).create().startCommand(0, 1);
		waitFor(() -> doneList(screen).getCount() == 2);
		assertTrue(video("v101b").length() > 0);
		assertTrue(video("v101c").length() > 0);
	}

	@Test
	public void editDeletesTheCheckedDownloadAndTheListReloads() throws IOException {
		stored("v101a", "1.1 课程导学", 400);
		stored("v101b", "1.2 整数与分数", 400);
		MyDownloadListActivity screen = start(MyDownloadListActivity.class, new Intent(app, MyDownloadListActivity.class));
		assertEquals(2, doneList(screen).getCount());
		screen.findViewById(R.id.downloaded_edit).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
		EditDownloadFile editor = start(EditDownloadFile.class, edit.intent);
		ListView rows = (ListView) editor.findViewById(R.id.have_download_listview);
		// Row 1 is the second stored download, v101b. Clicking it checks it for deletion, so only
		// its file goes.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		editor.findViewById(R.id.do_delete_action).performClick();
		assertFalse(video("v101b").exists());
		assertTrue(video("v101a").exists());
		assertEquals(1, rows.getCount());

		editor.goBack(null);
		// goBack answers 20, the result code the downloads screen reloads on.
		assertEquals(20, shadowOf(editor).getResultCode());
		// Hands the editor's result to the screen as a returning activity would, which makes the
		// done list reload from what is left.
		shadowOf(screen).receiveResult(edit.intent, 20, shadowOf(editor).getResultIntent());
		assertEquals(1, doneList(screen).getCount());
		assertEquals("1.1 课程导学", doneList(screen).getItemAtPosition(0));
	}
}
