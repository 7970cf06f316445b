/*
 * Launches SplashActivity, the app's launcher activity, against BackendServer and polls for the
 * screen it starts next. It then builds that screen from the intent and prints its visible text.
 * Polling alternates short sleeps with idling the main looper, because the splash only hands off
 * after queued or background work. Printing walks the view tree depth first and skips any view
 * that is not VISIBLE, together with its whole subtree.
 */
package com.example.doxue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.doxue.stubs.BackendServer;
import com.renraro.version.doxue.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's launcher (README: mvn -B -q test -Pstart): starts SplashActivity, the launcher activity, with
 * the backend stand-in running, follows it to the screen it opens and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		// Polls at most 100 times with 50 ms sleeps, about 5 s in all; if nothing was started,
		// next stays null and the getComponent call below throws a NullPointerException.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(screen, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("SplashActivity opened " + screen.getSimpleName() + ", which shows:");
		print(shown.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty TextView falls back to its hint, so input fields print their prompts; a
			// view with neither text nor hint prints nothing.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children keep the parent's indent, so the output is a flat list of texts in tree
				// order.
				print(group.getChildAt(i), indent);
			}
		}
	}
}
