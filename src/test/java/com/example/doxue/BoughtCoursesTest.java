/*
 * Tests the signed-in user's bought-course lists: the bought tab of MainActivity, the
 * UserBuiedCourse01 screen, and the older UserBuiedCourse screen with its course pages. Each row
 * shows hours and sections, the title, and an expiry that is a date, the expired text or nothing.
 * An expired row passes courseTime "1" to the course page, which then refuses to play. The newer
 * screens keep the first page under buied_allcourse_list and draw it at once on a later visit. A
 * reply that is not the list must leave that kept page as it was.
 */
package com.example.doxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.demo.play.MediaPlayActivityFree;
import com.example.doxue.stubs.BackendServer;
import com.renraro.version.doxue.activity.CourseBuiedInfo;
import com.renraro.version.doxue.activity.CourseWritenDetail01;
import com.renraro.version.doxue.activity.MainActivity;
import com.renraro.version.doxue.activity.UserBuiedCourse;
import com.renraro.version.doxue.activity.UserBuiedCourse01;
import com.renraro.version.doxue.activity.UserBuiedCourseFragment;
import com.renraro.zdgymba.listview.TotiPotentListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The signed-in user's bought courses (main tab, both screens) and the expiry rule of their rows. */
public class BoughtCoursesTest extends AppTest {

	private static String day(long ms) {
		// Expected dates use the default time zone and the yyyy-MM-dd pattern; a millisecond
		// instant is formatted as a day.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/** The list of the screen, once it holds n data rows. */
	private static ListView rows(View screen, int n) {
		// TotiPotentListView wraps the real ListView; its footer rows are subtracted, so n counts
		// data rows only.
		ListView lv = ((TotiPotentListView) screen.findViewById(R.id.loaddataview)).getLoadMoreListView();
		waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == n);
		return lv;
	}

	private static String text(ListView lv, int i, int id) {
		// Adding the header count turns i into a data-row index, whatever headers the list
		// carries.
		View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks the row; answers the screen it opens. */
	private static Intent open(Activity host, ListView lv, int i) {
		// The row's comment_list view carries the click that opens the course; the started intent
		// is read at once and is null when nothing was started.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.comment_list).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	private static MainActivity boughtTab() {
		MainActivity main = start(MainActivity.class, new Intent());
		// The tab switch commits its fragment asynchronously, so the test waits until
		// UserBuiedCourseFragment holds the content.
		main.findViewById(R.id.main_tab_buied).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof UserBuiedCourseFragment);
		return main;
	}

	@Test
	public void mainTabListsCoursesWithExpiryAndOpensThem() {
		// user 1001 owns 101 (bought 30 days ago, for 365 days) and 102 (bought 400 days ago, for 365 days)
		signIn();
		MainActivity main = boughtTab();
		ListView lv = rows(main.findViewById(R.id.content), 2);
		assertEquals("4节/3小时", text(lv, 0, R.id.view_name));
		assertEquals("联考数学精讲", text(lv, 0, R.id.have_view));
		// Course 101 was bought 30 days ago for 365 days, so 335 days remain and the row shows
		// today plus 335 days.
		assertEquals("有效期至" + day(System.currentTimeMillis() + 335 * 86400000L), text(lv, 0, R.id.have_zhangjie));
		assertEquals("联考逻辑精讲", text(lv, 1, R.id.have_view));
		assertEquals("课程已过期", text(lv, 1, R.id.have_zhangjie));

		Intent course = open(main, lv, 0);
		assertEquals(CourseBuiedInfo.class.getName(), screen(course));
		assertEquals("101", course.getStringExtra("vid"));
		assertEquals("0", course.getStringExtra("courseTime"));
		assertEquals("1", open(main, lv, 1).getStringExtra("courseTime"));	// expired
	}

	@Test
	public void mainTabSignedOutShowsLoginPrompt() {
		View content = boughtTab().findViewById(R.id.content);
		// Signed out, the tab has no list at all, only the login prompt, which must be found
		// exactly once.
		assertNull(content.findViewById(R.id.loaddataview));
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		content.findViewsWithText(found, "您还没有登录\n登录后可查看已购买的课程", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}

	@Test
	public void fixedDateNoEndAndWrittenCourse() {
		signIn();
		BackendServer.buy("1001", "104");	// expire_type 1: until 4102358400 s
		BackendServer.buy("1001", "103");	// expire_type 0, written (no hours, no sections)
		UserBuiedCourse01 screen = start(UserBuiedCourse01.class, new Intent());
		// The two courses already owned plus 104 and 103 make four rows; the new ones come third
		// and fourth.
		ListView lv = rows(screen.getWindow().getDecorView(), 4);
		// 4102358400 seconds becomes milliseconds for the Date.
		assertEquals("有效期至" + day(4102358400000L), text(lv, 2, R.id.have_zhangjie));
		assertEquals("写作高分模板（图文）", text(lv, 3, R.id.view_name));
		// A written course has no expiry text, and its row opens CourseWritenDetail01 instead of
		// the video course page.
		assertEquals("", text(lv, 3, R.id.have_zhangjie));
		Intent page = open(screen, lv, 3);
		assertEquals(CourseWritenDetail01.class.getName(), screen(page));
		assertEquals("103", page.getStringExtra("vid"));
	}

	@Test
	public void storedFirstPageShownAtOnceThenReplacedNotDoubled() {
		signIn();
		// The first visit waits for the server's two rows, which also stores the first page.
		rows(start(UserBuiedCourse01.class, new Intent()).getWindow().getDecorView(), 2);

		// Only create runs, so the rows counted next come from the stored page. After the request
		// finishes the count must still be 2, not 4.
		UserBuiedCourse01 again = Robolectric.buildActivity(UserBuiedCourse01.class, new Intent()).create().get();
		TotiPotentListView view = again.findViewById(R.id.loaddataview);
		ListView lv = view.getLoadMoreListView();
		assertEquals(2, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		waitFor(() -> view.getRequestDataAsyncTask().getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(2, lv.getAdapter().getCount() - lv.getFooterViewsCount());
	}

	/** Opens the row's course page and taps its first section: the screen it plays on, or null. */
	private static Intent playFirstSection(UserBuiedCourse screen, ListView lv, int position, String vid) {
		// Click positions count the header at 0, so position 1 is course 101 and 2 is course 102.
		lv.performItemClick(null, position, 0);
		Intent course = shadowOf(screen).getNextStartedActivity();
		assertEquals(CourseBuiedInfo.class.getName(), screen(course));
		assertEquals(vid, course.getStringExtra("vid"));
		CourseBuiedInfo page = start(CourseBuiedInfo.class, course);
		ExpandableListView elv = page.findViewById(R.id.expandableListView);
		// Two chapter groups mean the course data is drawn; after expanding group 0, flat position
		// 1 is its first section.
		waitFor(() -> elv.getExpandableListAdapter() != null && elv.getExpandableListAdapter().getGroupCount() == 2);
		elv.expandGroup(0);
		elv.performItemClick(null, 1, 0);
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void olderScreenListsCoursesAndItsCoursePagesKeepTheExpiryCheck() {
		signIn();
		UserBuiedCourse screen = start(UserBuiedCourse.class, new Intent());
		ListView lv = screen.findViewById(R.id.loaddataview);
		waitFor(() -> lv.getAdapter().getCount() == 2 + 2);	// header and footer rows
		assertEquals("联考数学精讲", text(lv, 0, R.id.have_zhangjie));
		assertEquals("联考逻辑精讲", text(lv, 1, R.id.have_zhangjie));

		// For course 101 the first section plays, with no dialog; for expired course 102 no screen
		// starts and an alert shows the expired message.
		assertEquals(MediaPlayActivityFree.class.getName(), screen(playFirstSection(screen, lv, 1, "101")));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(playFirstSection(screen, lv, 2, "102"));	// expired
		assertEquals("课程已过期", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void olderScreenOpensStoredRowsBeforeTheFreshListComes() {
		signIn();
		ListView first = Robolectric.buildActivity(UserBuiedCourse.class, new Intent()).create().get().findViewById(R.id.loaddataview);
		waitFor(() -> first.getAdapter().getCount() == 2 + 2);
		UserBuiedCourse screen = Robolectric.buildActivity(UserBuiedCourse.class, new Intent()).create().get();	// stored rows shown
		ListView lv = screen.findViewById(R.id.loaddataview);
		lv.performItemClick(null, 0, 0);	// header
		lv.performItemClick(null, 3, 0);	// footer
		// Header and footer rows start nothing; the first data row opens course 101 from the
		// stored rows alone.
		assertNull(shadowOf(screen).getNextStartedActivity());
		lv.performItemClick(null, 1, 0);
		assertEquals("101", shadowOf(screen).getNextStartedActivity().getStringExtra("vid"));
	}

	/** A reply that is not the list (a failing gateway's page) keeps the stored first page and its rows. */
	@Test
	public void replyWithoutListKeepsStoredFirstPage() {
		signIn();
		View first = Robolectric.buildActivity(UserBuiedCourse01.class, new Intent()).create().get().getWindow().getDecorView();
		rows(first, 2);
		// The stored page is captured after a successful visit, to compare with what remains after
		// the broken reply.
		String stored = prefs().getString("buied_allcourse_list", "");
		// From here the list path answers with something other than the list. The screen must
		// still finish its request, show the two stored rows and keep the stored string unchanged.
		BackendServer.breakPath("/port/ucenter/get_myvideo_list_all");
		View screen = Robolectric.buildActivity(UserBuiedCourse01.class, new Intent()).create().get().getWindow().getDecorView();
		TotiPotentListView view = screen.findViewById(R.id.loaddataview);
		waitFor(() -> view.getRequestDataAsyncTask().getStatus() == AsyncTask.Status.FINISHED);
		rows(screen, 2);
		assertEquals(stored, prefs().getString("buied_allcourse_list", ""));

		// The bought tab, under the same broken path, must keep the stored page the same way.
		View tab = boughtTab().findViewById(R.id.content);
		TotiPotentListView tabView = tab.findViewById(R.id.loaddataview);
		waitFor(() -> tabView.getRequestDataAsyncTask().getStatus() == AsyncTask.Status.FINISHED);
		rows(tab, 2);
		assertEquals(stored, prefs().getString("buied_allcourse_list", ""));
	}
}
