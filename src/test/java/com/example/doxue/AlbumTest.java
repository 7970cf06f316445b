/*
 * Exercises the album screen LibaoIntroduce, reusing the list, tab, footer and network helpers of
 * CourseSchoolTest. One test enters an album from the main screen's album tab. It checks the texts
 * and rows, then follows a course row and the buy action to the screens they start. The other test
 * shows that, offline, each album id draws only the answer it kept for itself. Going offline
 * affects the whole application, so the network is always restored after each test.
 */
package com.example.doxue;

import static com.example.doxue.CourseSchoolTest.INTERVIEW;
import static com.example.doxue.CourseSchoolTest.WRITTEN;
import static com.example.doxue.CourseSchoolTest.footer;
import static com.example.doxue.CourseSchoolTest.list;
import static com.example.doxue.CourseSchoolTest.scrollToEnd;
import static com.example.doxue.CourseSchoolTest.tab;
import static com.example.doxue.CourseSchoolTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.widget.ListView;
import android.widget.TextView;

import com.renraro.version.doxue.activity.BuiedCarLibaoNext;
import com.renraro.version.doxue.activity.CourseInfo;
import com.renraro.version.doxue.activity.LibaoIntroduce;
import com.renraro.version.doxue.activity.MainActivity;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;

/** The album page (LibaoIntroduce, "aid"), opened from the album list of the course school. */
public class AlbumTest extends AppTest {

	private LibaoIntroduce album;
	private ListView rows;

	/**
	 * Runs after every test, failed ones included, so an offline state set by goOffline cannot
	 * carry into the next test.
	 */
	@After
	public void networkBack() {
		CourseSchoolTest.networkBack(app);
	}

	/**
	 * Each call starts a fresh activity and rebinds both fields, so album and rows always point at
	 * the screen opened last.
	 */
	private void open(Intent intent) {
		album = start(LibaoIntroduce.class, intent);
		rows = list(album.getWindow().getDecorView());
	}

	private String text(int id) {
		return ((TextView) album.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row anew through the adapter and clicks its main_top_bar child, the view whose
	 * click starts the next screen in these tests.
	 */
	private static void tapRow(ListView list, int index) {
		list.getAdapter().getView(index, null, list).findViewById(R.id.main_top_bar).performClick();
	}

	@Test
	public void anAlbumRowOpensItsPageWhoseCourseRowsOpenTheCourse() {
		MainActivity main = start(MainActivity.class, new Intent());
		// Tab 3 of the main screen holds the album list; row 1 is the album whose buy intent below
		// carries aid 9002.
		tapRow(list(tab(main, 3)), 1);
		open(nextStarted(main));
		assertEquals("面试冲刺礼包", text(R.id.libao_title));
		assertEquals("面试四门课程一次拿下", text(R.id.libao_info));
		assertEquals("549", text(R.id.taocan_text_data));
		assertEquals("676", text(R.id.yuanjia_text_data));
		// The original price must be drawn struck through; masking with STRIKE_THRU_TEXT_FLAG
		// ignores any other paint flags that are set.
		assertTrue((((TextView) album.findViewById(R.id.yuanjia_text_data)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// Rows arrive page by page, so scrolling to the end lets every page load before the titles
		// are compared with the whole INTERVIEW list.
		scrollToEnd(rows);
		assertEquals(INTERVIEW, titles(rows));

		tapRow(rows, 0);
		Intent course = nextStarted(album);
		assertEquals(CourseInfo.class.getName(), course.getComponent().getClassName());
		assertEquals("201", course.getStringExtra("vid"));
		// The buy screen must receive the album id and the package price, the same 549 shown in
		// taocan_text_data.
		album.goto_buy(null);
		Intent buy = nextStarted(album);
		assertEquals(BuiedCarLibaoNext.class.getName(), buy.getComponent().getClassName());
		assertEquals("9002", buy.getStringExtra("aid"));
		assertEquals("549", buy.getStringExtra("price"));
	}

	@Test
	public void withoutNetworkAnAlbumShowsItsOwnLastAnswer() {
		// The first open, online, fetches album 9001; the second, after goOffline, must redraw
		// from what that first visit kept.
		Intent first = new Intent(app, LibaoIntroduce.class).putExtra("aid", "9001");
		open(first);
		CourseSchoolTest.goOffline(app);
		open(first);
		assertEquals("没有更多了", footer(rows));
		assertEquals("联考笔试全科套餐", text(R.id.libao_title));
		assertEquals(WRITTEN, titles(rows));
		// Album 9002 was never fetched in this test, so offline it shows an empty title and no
		// rows, not 9001's data.
		open(new Intent(app, LibaoIntroduce.class).putExtra("aid", "9002"));
		assertEquals("", text(R.id.libao_title));
		assertEquals(Collections.emptyList(), titles(rows));

		// With the network back, the same intent loads WRITTEN again, so the offline state does
		// not stick to the album.
		networkBack();
		open(first);
		assertEquals(WRITTEN, titles(rows));
	}
}
