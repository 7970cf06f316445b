/*
 * Base for the Robolectric app tests. Before each test it starts BackendServer, resets it and
 * captures the application. Helpers build activities through create, start and resume. They sign
 * user 1001 in by writing the session keys into the "DOUXUE" preferences. They wait for background
 * work by repeatedly idling the main looper and testing a condition. nextStarted is built on
 * waitFor, so every waiting helper shares its 10 s limit.
 */
package com.example.doxue;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.example.doxue.stubs.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the backend stand-in runs with fresh state; helpers wait for the app's
 * background work (AsyncTasks, threads) while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;

	@Before
	public void startBackend() {
		// start and then reset run before every test, so each test begins from the server's reset
		// state rather than from what an earlier test left.
		BackendServer.start();
		BackendServer.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** The app's "DOUXUE" preferences. */
	protected SharedPreferences prefs() {
		return app.getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
	}

	/** Signs user 1001 in at the backend and stores the session as LoginActivity's handler does. */
	protected static void signIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit()
				.putString("uid", "1001").putString("token", BackendServer.login("13800138000", "123456"))
				.putString("username", "13800138000").putString("nickname", "小明").putString("phone", "13800138000")
				.putString("email", "xiaoming@example.com").commit();
	}

	/** The class name of the screen (or service) an intent starts. */
	protected static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is taken once. The condition is tested right after each idle, so a
		// condition that already holds returns without sleeping. A timeout fails as an assertion
		// with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next screen the activity starts. */
	protected static Intent nextStarted(Activity activity) {
		// A one-element array lets the lambda keep the intent it read, since
		// getNextStartedActivity takes it off the shadow's queue and a second read would not
		// return it.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup drives create, start and resume, so the screen's startup work is already queued
		// when the caller begins waiting.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
