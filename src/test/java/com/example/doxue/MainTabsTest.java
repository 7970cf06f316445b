/*
 * Checks tab navigation in MainActivity, MainDoxueActivity and MainActivityViewPager, reusing
 * CourseSchoolTest's pager helpers and expected title lists. MainActivity swaps fragments into
 * R.id.content from its bottom tabs, and each tab is checked for its fragment type and a view it
 * shows. The two pager screens are checked for page count and for the list on each page. They must
 * also show the tab mark of the current page only.
 */
package com.example.doxue;

import static com.example.doxue.CourseSchoolTest.ALL_PAGE1;
import static com.example.doxue.CourseSchoolTest.INTERVIEW;
import static com.example.doxue.CourseSchoolTest.WRITTEN;
import static com.example.doxue.CourseSchoolTest.list;
import static com.example.doxue.CourseSchoolTest.page;
import static com.example.doxue.CourseSchoolTest.tab;
import static com.example.doxue.CourseSchoolTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renraro.version.doxue.activity.CourseSchoolFragment;
import com.renraro.version.doxue.activity.DownloadFragmentView;
import com.renraro.version.doxue.activity.MainActivity;
import com.renraro.version.doxue.activity.MainActivityViewPager;
import com.renraro.version.doxue.activity.MainDoxueActivity;
import com.renraro.version.doxue.activity.PersonInfoFragment;
import com.renraro.version.doxue.activity.UserBuiedCourseFragment;

import org.junit.Test;

/** The bottom tabs of MainActivity and the pagers MainDoxueActivity and MainActivityViewPager. */
public class MainTabsTest extends AppTest {

	/** Taps the bottom tab; the fragment then on screen in MainActivity's content area. */
	private static Fragment tap(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		// A one-element array lets the waitFor lambda record the fragment it found, since a lambda
		// can only capture effectively final locals.
		Fragment[] f = new Fragment[1];
		// Fragment transactions and layout are asynchronous, so the fragment, its view and its
		// visibility are polled together.
		waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) != null
				&& f[0].getView() != null && f[0].getView().isShown());
		return f[0];
	}

	/** Only the mark of the selected pager tab shows. */
	private static void assertMarked(Activity screen, int index) {
		int[] marks = { R.id.image_tv_guid1, R.id.image_tv_guid2, R.id.image_tv_guid3, R.id.image_tv_guid4 };
		for (int i = 0; i < marks.length; i++) {
			assertEquals("mark " + i, i == index ? View.VISIBLE : View.GONE, screen.findViewById(marks[i]).getVisibility());
		}
	}

	@Test
	public void eachBottomTabShowsItsFragment() {
		MainActivity main = start(MainActivity.class, new Intent());
		Fragment school = tap(main, R.id.main_tab_course);
		assertTrue(school instanceof CourseSchoolFragment);
		Fragment bought = tap(main, R.id.main_tab_buied);
		assertTrue(bought instanceof UserBuiedCourseFragment);
		// This test never signs in, and the bought-courses tab then has no load-more list.
		assertNull(bought.getView().findViewById(R.id.loaddataview));
		assertTrue(tap(main, R.id.main_tab_download) instanceof DownloadFragmentView);
		assertTrue(main.findViewById(R.id.one).isShown());
		assertTrue(tap(main, R.id.main_tab_me) instanceof PersonInfoFragment);
		assertTrue(main.findViewById(R.id.login_image).isShown());
		// Going back to the first tab must show the same fragment instance, and its list still
		// shows page 1.
		assertSame(school, tap(main, R.id.main_tab_course));
		assertEquals(ALL_PAGE1, titles(list(page(main, 0))));
	}

	@Test
	public void mainDoxueShowsFourPagesAndItsTabsMoveThePager() {
		MainDoxueActivity screen = start(MainDoxueActivity.class, new Intent());
		assertEquals(4, ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(ALL_PAGE1, titles(list(page(screen, 0))));
		assertMarked(screen, 0);
		// Tapping tab 2 moves the pager to the interview list, and the mark follows.
		assertEquals(INTERVIEW, titles(list(tab(screen, 2))));
		assertMarked(screen, 2);
		// The fourth page is the me page, showing the login entry.
		assertTrue(tab(screen, 3).findViewById(R.id.login_image).isShown());
		assertMarked(screen, 3);
	}

	@Test
	public void viewPagerShowsThreePagesAndASwipeMovesTheTabMark() {
		MainActivityViewPager screen = start(MainActivityViewPager.class, new Intent());
		ViewPager pager = screen.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertMarked(screen, 0);
		// setCurrentItem without a tab tap stands in for a swipe. The mark must still move, here
		// to page 1, the written list.
		pager.setCurrentItem(1);
		assertEquals(WRITTEN, titles(list(page(screen, 1))));
		assertMarked(screen, 1);
		assertEquals(INTERVIEW, titles(list(tab(screen, 2))));
		assertMarked(screen, 2);
	}
}
