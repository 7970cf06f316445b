/*
 * Tests the older bottom-menu MainActivity: its update dialog, and the home list of albums
 * followed by courses, with refresh and load-more paging. It also covers the double back-press
 * exit and what a row tap opens when signed out or signed in. Most tests first wait until the list
 * shows a known course title, which means the backend's reply has been drawn. Some tests touch
 * state that outlives one activity: the static MainActivity.type, a folder in external storage and
 * the user saved through DBHelper.
 */
package com.example.doxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.buttommenu01.MainActivity;
import com.example.buttommenu01.WelcomeFragment;
import com.example.doxue.stubs.BackendServer;
import com.renraro.doxue.sql.DBHelper;
import com.renraro.version.doxue.activity.CourseInfo;
import com.renraro.version.doxue.activity.LibaoIntroduce;
import com.renraro.version.doxue.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The older bottom-menu main screen: update check, home list of albums and courses, double back. */
public class BottomMenuMainTest extends AppTest {

	/** The titles the home list shows, in order. */
	private static List<String> titles(ListView list) {
		// The home list carries header views, so the wrapped adapter is read directly; its
		// positions count data rows only, starting at 0.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(((TextView) rows.getView(i, null, list).findViewById(R.id.text_info_02)).getText().toString());
		}
		return titles;
	}

	private MainActivity startWithList() {
		MainActivity main = start(MainActivity.class, new Intent());
		// The list fills asynchronously; courses follow the albums, so seeing a course title means
		// the reply has been drawn.
		waitFor(() -> titles((ListView) main.findViewById(R.id.mainpage_listview)).contains("联考数学精讲"));
		return main;
	}

	@Test
	public void offersNewerVersionAndListsAlbumsThenCourses() {
		MainActivity main = startWithList();

		// The update check runs apart from the list, so its dialog is waited for on its own.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统更新", shadowOf(update).getTitle().toString());
		assertTrue(update.isShowing());
		List<String> titles = titles((ListView) main.findViewById(R.id.mainpage_listview));
		assertEquals("联考笔试全科套餐", titles.get(0));
		assertEquals("面试冲刺礼包", titles.get(1));
	}

	@Test
	public void refreshShowsPageOneAndLoadMoreAppendsTheNextPage() {
		MainActivity main = startWithList();
		ListView list = (ListView) main.findViewById(R.id.mainpage_listview);
		List<String> first = titles(list);
		List<String> both = new ArrayList<>(first);
		both.add("备考规划");	// page 2: the eleventh course
		WelcomeFragment home = (WelcomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// Ten rounds of load-more then refresh show that refresh resets the paging. Each load adds
		// exactly the second page, here one title, and each refresh returns to page one, without
		// growing or repeating.
		for (int i = 0; i < 10; i++) {
			home.onLoad();
			waitFor(() -> titles(list).size() != first.size());
			assertEquals(both, titles(list));
			home.onRefresh();
			waitFor(() -> titles(list).size() != both.size());
			assertEquals(first, titles(list));
		}
	}

	@Test
	public void failedCheckAfterADeclineOffersNoUpdate() {
		MainActivity.type = "1";	// the user declined an update before
		// The next request to the version path fails with the given message, which the screen must
		// show as a toast without offering an update.
		BackendServer.failNext("/port/comment/get_new_version", "服务器维护中");
		try {
			startWithList();
			assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			MainActivity.type = "";
		}
	}

	@Test
	public void failedUpdateDownloadEndsTheProgressAndSaysSo() {
		// a folder where the update file goes: the download cannot be written
		new File(Environment.getExternalStorageDirectory(), "AppUpdate.apk").mkdirs();
		start(MainActivity.class, new Intent());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Accepting the update starts the download with a progress dialog; the download cannot be
		// written because a folder stands where the file goes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is the progress dialog, which must be closed once the failure toast
		// appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eachReplyKeepsItsOwnPageWhenRefreshAndLoadMoreOverlap() {
		MainActivity main = startWithList();
		ListView list = (ListView) main.findViewById(R.id.mainpage_listview);
		List<String> first = titles(list);
		WelcomeFragment home = (WelcomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// Both requests are sent without waiting, so their replies may arrive in either order.
		// After a fixed wait, page one must still lead the list and no title may appear twice.
		home.onRefresh();
		home.onLoad();
		long end = System.currentTimeMillis() + 3000;	// both replies are in by then
		waitFor(() -> System.currentTimeMillis() > end);
		List<String> shown = titles(list);
		assertEquals(first, shown.subList(0, first.size()));
		// A set of the titles has the list's size only when no title is repeated.
		assertEquals(shown.size(), new HashSet<>(shown).size());
	}

	@Test
	public void backOnceWarnsTwiceExits() {
		MainActivity main = start(MainActivity.class, new Intent());
		// The second press must follow the first closely, so the two events are dispatched back to
		// back.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void rowTapSignedOutAsksLogin() {
		MainActivity main = startWithList();
		ListView list = (ListView) main.findViewById(R.id.mainpage_listview);
		// List positions count the header at 0: 1 and 2 are the albums, 3 the first course. Signed
		// out, the tap leads to login with the row's course kind.
		list.performItemClick(null, 3, 0);

		Intent next = nextStarted(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("一般课程", next.getStringExtra("course_type"));
	}

	@Test
	public void rowTapSignedInOpensAlbumByAidAndCourseByVid() {
		// Saving user 1001 through DBHelper is what separates this test from the signed-out one;
		// try-with-resources closes the helper before the screen starts.
		try (DBHelper db = new DBHelper(app)) {
			db.save("1001");
		}
		MainActivity main = startWithList();
		ListView list = (ListView) main.findViewById(R.id.mainpage_listview);

		// Position 1 is the first album, aid 9001; position 3 is course 101, opened by vid.
		list.performItemClick(null, 1, 0);
		Intent album = nextStarted(main);
		assertEquals(LibaoIntroduce.class.getName(), album.getComponent().getClassName());
		assertEquals("9001", album.getStringExtra("aid"));

		list.performItemClick(null, 3, 0);
		Intent course = nextStarted(main);
		assertEquals(CourseInfo.class.getName(), course.getComponent().getClassName());
		assertEquals("101", course.getStringExtra("vid"));
	}
}
