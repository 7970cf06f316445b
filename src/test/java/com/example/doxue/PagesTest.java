/*
 * Robolectric tests that open the help, about, registration-terms and banner screens and check
 * what each shows or gives its WebView. Each test starts an activity with the inherited start
 * helper and clicks a view. It then passes the intent that nextStarted returns for that activity
 * to start, so the checks run on the screen that was opened. The two helpers read back either all
 * text under a view or the last address a WebView was told to load.
 */
package com.example.doxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.renraro.doxue.personalcenter.AboutDoxue;
import com.renraro.version.doxue.activity.HelpDoc;
import com.renraro.version.doxue.activity.ImageAdapterWebview;
import com.renraro.version.doxue.activity.MainActivity;
import com.renraro.version.doxue.activity.RegisterInfoWebview;
import com.renraro.version.doxue.login.RegisterActivity;

import org.junit.Test;

/** Help, about and the web pages. */
public class PagesTest extends AppTest {

	/**
	 * Walks the view tree depth first and joins the text of every TextView beneath v, so a word
	 * anywhere in a document screen is found. A view that is not a TextView adds nothing itself,
	 * and the loop runs only while v is a ViewGroup.
	 */
	private static String allText(View v) {
		StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(allText(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	/**
	 * Reads the last URL the page loaded into its webview_Test_ID WebView, as recorded by
	 * Robolectric's shadow.
	 */
	private static String loaded(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview_Test_ID)).getLastLoadedUrl();
	}

	@Test
	public void helpFromTheMeTabShowsTheDocument() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.main_tab_me).performClick();
		// The me tab's rows appear after the click is handled, so the test waits for the help row
		// to exist before clicking it.
		waitFor(() -> main.findViewById(R.id.help_item) != null);
		main.findViewById(R.id.help_item).performClick();
		HelpDoc help = start(HelpDoc.class, nextStarted(main));
		assertTrue(allText(help.getWindow().getDecorView()).contains("试听"));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AboutDoxue about = start(AboutDoxue.class, new Intent());
		String name = app.getString(R.string.app_name);
		// An empty app name would make the next equality pass against an empty label, so it is
		// ruled out first.
		assertTrue(name.length() > 0);
		assertEquals(name, ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
		assertEquals("V 1.7", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void registerTermsPageLoadsItsAddress() {
		RegisterActivity register = start(RegisterActivity.class, new Intent());
		register.findViewById(R.id.text_02).performClick();
		RegisterInfoWebview page = start(RegisterInfoWebview.class, nextStarted(register));
		assertEquals("http://m.mobile-campus.example/index/page/yonghuxieyi?type=1", loaded(page));
	}

	@Test
	public void bannerPageLoadsTheBannersAddress() {
		MainActivity main = start(MainActivity.class, new Intent());
		// The indicator container gets one child per banner, so a count of 2 means both banners
		// are in place and the gallery has items to click.
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.ll_focus_indicator_container)).getChildCount() == 2);
		Gallery gallery = main.findViewById(R.id.banner_gallery);
		// Worked number: with two banners, position 3 lands on 3 mod 2 = 1, the second banner,
		// whose address the assertion below expects.
		gallery.performItemClick(null, 3, 3);	// positions wrap round the two banners
		ImageAdapterWebview page = start(ImageAdapterWebview.class, nextStarted(main));
		assertEquals("http://m.eduportal.example/index/page/mianshi", loaded(page));
	}
}
