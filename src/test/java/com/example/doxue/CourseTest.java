/*
 * Covers CourseInfo, the course detail screen, and the two web-page course screens against
 * BackendServer. course() starts CourseInfo for vid 101 and waits for the backend's title. After
 * that, preferences hold the course under unbuied_course101. The stored-course test edits that
 * JSON to show that a new screen first displays the stored copy and then the backend's answer.
 * Sign-in state decides whether buying opens the login screen or the order screen; click() is also
 * used by BuyTest to press buttons by their label.
 */
package com.example.doxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.demo.play.MediaPlayActivityFree;
import com.example.doxue.stubs.BackendServer;
import com.renraro.version.doxue.activity.BuiedGotoOrder;
import com.renraro.version.doxue.activity.CourseInfo;
import com.renraro.version.doxue.activity.CourseWritenDetail;
import com.renraro.version.doxue.activity.CourseWritenDetail01;
import com.renraro.version.doxue.activity.DoAlipay;
import com.renraro.version.doxue.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The course page (chapters, free trial, locked section, buy needs login) and the course web pages. */
public class CourseTest extends AppTest {

	private static final String PAGE = "http://m.coursesite.example/course/get_video_view?vid=103&type=1";

	/** Clicks the view of the screen that shows the text. */
	static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		// The whole window is searched and only the first match is clicked, so the label should be
		// unique on the screen. With no match, get(0) throws IndexOutOfBoundsException.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static String text(TextView v) {
		return v.getText().toString();
	}

	private CourseInfo course() {
		CourseInfo c = start(CourseInfo.class, new Intent().putExtra("vid", "101"));
		waitFor(() -> "联考数学精讲".equals(text(c.findViewById(R.id.course_name))));
		return c;
	}

	private static String section(ExpandableListView elv, int group, int child) {
		// The child view is built from the adapter with a null convertView, so a section can be
		// read while its group is collapsed, as section(elv, 1, 1) does.
		return text(elv.getExpandableListAdapter().getChildView(group, child, false, null, elv).findViewById(R.id.childTo));
	}

	@Test
	public void chaptersFromBackendFreeSectionPlaysLockedDoesNot() {
		CourseInfo c = course();
		ExpandableListView elv = c.findViewById(R.id.expandableListView);
		assertEquals(2, elv.getExpandableListAdapter().getGroupCount());
		assertEquals("2.2 解析几何", section(elv, 1, 1));
		// Flat positions in an ExpandableListView count group rows too. With group 0 expanded,
		// position 0 is its header, 1 its first child and 2 its second.
		elv.expandGroup(0);

		elv.performItemClick(null, 1, 0);	// 1.1 课程导学, free
		Intent play = shadowOf(c).getNextStartedActivity();
		assertEquals(MediaPlayActivityFree.class.getName(), screen(play));
		assertEquals("v101a", play.getStringExtra("videoId"));
		assertEquals("课程导学", play.getStringExtra("videoTitle"));

		elv.performItemClick(null, 2, 0);	// 1.2 整数与分数, locked
		// A locked section starts nothing; it only shows the buy-first toast.
		assertNull(shadowOf(c).getNextStartedActivity());
		assertEquals("请先购买课程！", ShadowToast.getTextOfLatestToast());

		// The free-trial button plays the same free section as 1.1, v101a.
		c.findViewById(R.id.course_free_video).performClick();
		assertEquals("v101a", shadowOf(c).getNextStartedActivity().getStringExtra("videoId"));
	}

	@Test
	public void buyNeedsLogin() {
		CourseInfo out = course();
		out.findViewById(R.id.quick_buy).performClick();
		assertEquals(LoginActivity.class.getName(), screen(shadowOf(out).getNextStartedActivity()));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		signIn();
		CourseInfo in = course();
		in.findViewById(R.id.quick_buy).performClick();
		Intent buy = shadowOf(in).getNextStartedActivity();
		assertEquals(BuiedGotoOrder.class.getName(), screen(buy));
		assertEquals("101", buy.getStringExtra("course_vid_data"));
		assertEquals("联考数学精讲", buy.getStringExtra("course_title_data"));
		assertEquals("199", buy.getStringExtra("course_price_data"));
		assertEquals("http://m.eduportal.example/uploads/course/101.jpg", buy.getStringExtra("course_image_url"));
	}

	@Test
	public void storedCourseShownAtOnceThenReplacedByBackend() throws Exception {
		course();
		String stored = new JSONObject(prefs().getString("unbuied_course101", "")).toString();
		// commit() writes synchronously, so the next CourseInfo reads the edited copy.
		prefs().edit().putString("unbuied_course101", stored.replace("联考数学精讲", "旧标题").replace("课程导学", "旧小节")).commit();

		// Only create() runs here, so the assertions that follow see the screen built from the
		// stored copy. The backend's answer replaces it later, which waitFor observes.
		CourseInfo c = Robolectric.buildActivity(CourseInfo.class, new Intent().putExtra("vid", "101")).create().get();
		TextView name = c.findViewById(R.id.course_name);
		ExpandableListView elv = c.findViewById(R.id.expandableListView);
		assertEquals("旧标题", text(name));
		// Section text is the number, a space, then the title: "1.1 " plus the edited title.
		assertEquals("1.1 旧小节", section(elv, 0, 0));
		waitFor(() -> "联考数学精讲".equals(text(name)));
		assertEquals(2, elv.getExpandableListAdapter().getGroupCount());
		assertEquals("1.1 课程导学", section(elv, 0, 0));
	}

	@Test
	public void webPageWithBuyNeedsLoginThenCreatesOrderAndOpensPayment() {
		CourseWritenDetail page = start(CourseWritenDetail.class, new Intent().putExtra("vid", "103"));
		// Both web screens load the same course page URL for vid 103.
		assertEquals(PAGE, shadowOf((WebView) page.findViewById(R.id.course_introduce)).getLastLoadedUrl());
		page.findViewById(R.id.quick_buy).performClick();
		assertEquals(LoginActivity.class.getName(), screen(shadowOf(page).getNextStartedActivity()));

		signIn();
		page.findViewById(R.id.quick_buy).performClick();	// uid is read at click time
		Intent pay = nextStarted(page);
		assertEquals(DoAlipay.class.getName(), screen(pay));
		// Exactly one order is recorded under uid 1001, and it is the rechargeid the payment
		// screen receives. The price "49" does not come from this screen's intent, which carried
		// only the vid.
		assertEquals(BackendServer.orders("1001"), Arrays.asList(pay.getStringExtra("rechargeid")));
		assertEquals("49", pay.getStringExtra("price"));
	}

	@Test
	public void webPageWithoutBuy() {
		CourseWritenDetail01 page = start(CourseWritenDetail01.class, new Intent().putExtra("vid", "103"));
		assertEquals(PAGE, shadowOf((WebView) page.findViewById(R.id.course_introduce)).getLastLoadedUrl());
		// The screen without buying has no quick_buy view at all, rather than a hidden one.
		assertNull(page.findViewById(R.id.quick_buy));
	}
}
