/*
 * Exercises MainActivity's course school pager against BackendServer: the banner dots, the web
 * page a banner opens, and four list pages (all, written, interview, albums) whose first pages
 * must equal the fixed title lists below. The static helpers find a page's TotiPotentListView and
 * wait for its request task to finish before reading rows or the footer, scrolling to the end or
 * pulling down; MainTabsTest reuses them. Network loss is simulated by clearing the active network
 * and routing HTTP through a closed local proxy, and the @After hook restores both. Several tests
 * start MainActivity more than once, so a later start reads what an earlier one cached.
 */
package com.example.doxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.example.doxue.stubs.BackendServer;
import com.renraro.version.doxue.activity.ImageAdapterWebview;
import com.renraro.version.doxue.activity.MainActivity;
import com.renraro.zdgymba.listview.TotiPotentListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The course school tab of MainActivity: banners and the four course lists (cache, paging, refresh). */
public class CourseSchoolTest extends AppTest {

	static final List<String> WRITTEN = Arrays.asList("联考数学精讲", "联考逻辑精讲", "写作高分模板（图文）", "英语二阅读精讲");
	static final List<String> INTERVIEW = Arrays.asList("面试全程指导", "个人陈述与自我介绍", "小组讨论实战", "英语口语面试");
	/**
	 * All-courses page 1 is the four written titles, then the four interview titles, then two
	 * more: ten in all. It is copied into an ArrayList because the Arrays.asList list has a fixed
	 * size and cannot be appended to in the static block.
	 */
	static final List<String> ALL_PAGE1 = new ArrayList<>(WRITTEN);
	static final List<String> ALBUMS = Arrays.asList("联考笔试全科套餐", "面试冲刺礼包");
	static {
		ALL_PAGE1.addAll(INTERVIEW);
		ALL_PAGE1.addAll(Arrays.asList("管理学基础", "院校选择指南"));
	}
	/** Page 1 of each list, in pager order. */
	static final List<List<String>> LISTS = Arrays.asList(ALL_PAGE1, WRITTEN, INTERVIEW, ALBUMS);

	/**
	 * The real active network, saved the first time goOffline runs so networkBack can restore it.
	 * Being static, it outlives a single test. The null check keeps a second goOffline from saving
	 * the null that the first one set.
	 */
	private static NetworkInfo online;
	private MainActivity main;

	/** No network: the phone reports none and every connection fails (through a proxy port nobody listens on). */
	static void goOffline(Context app) {
		online = online == null ? connectivity(app).getActiveNetworkInfo() : online;
		shadowOf(connectivity(app)).setActiveNetworkInfo(null);
		// Setting the JDK's http.proxyHost and http.proxyPort properties sends plain HTTP
		// connections through the proxy, so requests fail instead of reaching BackendServer.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
	}

	static void networkBack(Context app) {
		// Clearing the host is enough, because the JDK's default proxy selection ignores
		// http.proxyPort when no host is set.
		System.clearProperty("http.proxyHost");
		shadowOf(connectivity(app)).setActiveNetworkInfo(online);
	}

	private static ConnectivityManager connectivity(Context app) {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@After
	public void networkBack() {
		networkBack(app);
	}

	/** The load-more list of a list screen, once its latest load is over. */
	static ListView list(View screen) {
		TotiPotentListView view = screen.findViewById(R.id.loaddataview);
		// Rows are read only after the request task is FINISHED, so titles and footer see the
		// loaded page rather than an empty or stale one.
		waitFor(() -> view.getRequestDataAsyncTask().getStatus() == AsyncTask.Status.FINISHED);
		return view.getLoadMoreListView();
	}

	/** The titles the rows show. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// The adapter's last row is the footer, so only count - 1 rows hold titles. A ten-title
		// page has getCount() 11.
		for (int i = 0; i < list.getCount() - 1; i++) {
			// getView with a null convertView builds a fresh row, so a title can be read even if
			// its row is not laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.text_info_02)).getText().toString());
		}
		return titles;
	}

	/** The text of the list's footer row ("" when hidden). */
	static String footer(ListView list) {
		TextView text = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.list_status_text);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	/** Scrolls to the last row until the list tells there is no more (5 pages at most). */
	static void scrollToEnd(ListView list) {
		// Each round asks for one more page. The cap of five rounds keeps a list that never
		// reports its end from hanging the test.
		for (int pages = 0; pages < 5 && !footer(list).equals("没有更多了"); pages++) {
			int rows = list.getCount();
			// Selecting the second-to-last row, the last title above the footer, brings the end of
			// the list into view, which is what triggers the next page load.
			list.setSelection(rows - 2);
			// The round ends when rows were added or the footer reports the end. A list with a
			// single page ends on the footer condition alone.
			waitFor(() -> list.getCount() > rows || footer(list).equals("没有更多了"));
		}
	}

	/** Drags the list down from its top; waits for the reload. */
	static void pullDown(ListView list) {
		list.setSelection(0);
		// A pull only counts from the top, so the test waits until row 0 is the first one visible.
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		ViewGroup view = (ViewGroup) list.getParent();
		int[] moves = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// Down at y 10, then move and up at y 400, 50 ms apart at x 50, sent to the list's
			// parent: a 390-pixel downward drag.
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, moves[i], 50, i == 0 ? 10 : 400, 0));
		}
		// Read right after the gesture and before the reload ends, to prove the pull started a
		// refresh.
		assertEquals("正在刷新…", ((TextView) view.findViewById(R.id.list_status_text)).getText().toString());
		// The parent of the list's parent is the view that contains loaddataview, so list() waits
		// there for the reload's request task to finish.
		list((View) view.getParent());
	}

	/** The pager's page once it is the current one and on screen. */
	static View page(Activity screen, int index) {
		ViewPager pager = screen.findViewById(R.id.viewpager);
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
		// The pager switch and the fragment's view creation are both asynchronous, so current
		// item, view and visibility are polled together.
		waitFor(() -> pager.getCurrentItem() == index && page.getView() != null && page.getView().isShown());
		return page.getView();
	}

	/** Taps the pager's tab; that page once on screen. */
	static View tab(Activity screen, int index) {
		int[] tabs = { R.id.layout_bottom_tv_guid1, R.id.layout_bottom_tv_guid2, R.id.layout_bottom_tv_guid3, R.id.layout_bottom_tv_guid4 };
		screen.findViewById(tabs[index]).performClick();
		return page(screen, index);
	}

	private void open() {
		main = start(MainActivity.class, new Intent());
	}

	private int dots() {
		return ((ViewGroup) main.findViewById(R.id.ll_focus_indicator_container)).getChildCount();
	}

	@Test
	public void showsTheBannersAndTheFourCourseLists() {
		open();
		// Two dots means both banners from the backend have loaded.
		waitFor(() -> dots() == 2);
		Gallery gallery = main.findViewById(R.id.banner_gallery);
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		Intent banner = nextStarted(main);
		assertEquals(ImageAdapterWebview.class.getName(), banner.getComponent().getClassName());
		assertEquals("春季班开课", banner.getStringExtra("title"));
		assertEquals("http://m.eduportal.example/index/page/chunjiban", banner.getStringExtra("url"));
		for (int i = 0; i < 4; i++) {
			assertEquals(LISTS.get(i), titles(list(tab(main, i))));
		}
	}

	@Test
	public void offlineTheBannersComeFromTheLastAnswer() {
		goOffline(app);
		open();
		// On the first offline start nothing is cached yet: the no-network toast shows and there
		// are no banner dots.
		assertEquals("没有连接网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dots());
		networkBack();
		open();
		waitFor(() -> dots() == 2);
		goOffline(app);
		open();
		// The offline start after an online one shows the two banners from the stored answer.
		assertEquals(2, dots());
	}

	@Test
	public void theListsShowTheirCachedPageWhileTheNetworkFailsThenReplaceIt() {
		open();
		// Visiting each tab while online loads, and so caches, page 1 of each list.
		for (int i = 0; i < 4; i++) {
			list(tab(main, i));
		}
		goOffline(app);
		open();
		for (int i = 0; i < 4; i++) {
			ListView list = list(tab(main, i));
			// Offline, each list shows its cached page 1 with the end footer, so no next page is
			// asked for.
			assertEquals("没有更多了", footer(list));
			assertEquals(LISTS.get(i), titles(list));
		}
		networkBack();
		open();
		for (int i = 0; i < 4; i++) {
			assertEquals(LISTS.get(i), titles(list(tab(main, i))));
		}
	}

	/** A reply that is not the list (an error page) keeps each list's cached page on screen and in the cache. */
	@Test
	public void anErrorReplyIsNeitherShownNorCached() {
		open();
		for (int i = 0; i < 4; i++) {
			list(tab(main, i));
		}
		// The two list paths now return something that is not a list. Each list's cached page must
		// survive both this reply and the offline start after it, which can only read the cache.
		BackendServer.breakPath("/port/video/get_video_list");
		BackendServer.breakPath("/port/video/get_album_list");
		open();
		for (int i = 0; i < 4; i++) {
			assertEquals(LISTS.get(i), titles(list(tab(main, i))));
		}
		goOffline(app);
		open();
		for (int i = 0; i < 4; i++) {
			assertEquals(LISTS.get(i), titles(list(tab(main, i))));
		}
	}

	@Test
	public void theEndOfAListLoadsTheNextPageAndPullingDownReloadsPage1() {
		open();
		List<String> all = new ArrayList<>(ALL_PAGE1);
		// The all-courses list has a second page holding one more title.
		all.add("备考规划");
		ListView list = list(tab(main, 0));
		scrollToEnd(list);
		assertEquals(all, titles(list));
		// Only page 1 is cached: the second page's title must not appear in the stored
		// all_course_info.
		assertFalse(prefs().getString("all_course_info", "").contains("备考规划"));
		pullDown(list);
		// Pulling down drops the loaded pages and shows page 1 alone; scrolling again reloads page
		// 2.
		assertEquals(ALL_PAGE1, titles(list));
		scrollToEnd(list);
		assertEquals(all, titles(list));
		// The other three lists have one page each, so scrolling to the end adds nothing and a
		// reload shows the same titles.
		for (int i = 1; i < 4; i++) {
			list = list(tab(main, i));
			scrollToEnd(list);
			assertEquals(LISTS.get(i), titles(list));
			pullDown(list);
			assertEquals(LISTS.get(i), titles(list));
		}
	}
}
