/*
 * Tests the me tab of MainActivity signed out and signed in, and how ChangePersonInfoActivity
 * saves a nickname and email. openMeTab starts MainActivity, taps the me tab and waits for its
 * rows; click() returns the intent a row starts. A good save is checked through the result code 10
 * it returns, the profile in preferences, and the tab's labels after that result is delivered.
 * Refused or failed saves must leave the stored profile at the signed-in values and the screen
 * open.
 */
package com.example.doxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.doxue.stubs.BackendServer;
import com.renraro.doxue.personalcenter.AboutDoxue;
import com.renraro.version.doxue.activity.AppFeedBackActivity;
import com.renraro.version.doxue.activity.AppSetActivity;
import com.renraro.version.doxue.activity.ChangePersonInfoActivity;
import com.renraro.version.doxue.activity.EvaluationActivity;
import com.renraro.version.doxue.activity.HelpDoc;
import com.renraro.version.doxue.activity.MainActivity;
import com.renraro.version.doxue.activity.PersonalDataManager;
import com.renraro.version.doxue.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab and changing the profile. */
public class MeTabTest extends AppTest {

	private MainActivity main;

	private void openMeTab() {
		main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.main_tab_me).performClick();
		// The me fragment appears asynchronously, so the test waits for its about row before
		// reading any view.
		waitFor(() -> main.findViewById(R.id.about_item) != null);
	}

	private int shown(int id) {
		return main.findViewById(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private Intent click(int id) {
		main.findViewById(id).performClick();
		return nextStarted(main);
	}

	@Test
	public void signedOutShowsTheLoginEntry() {
		openMeTab();
		assertEquals(View.VISIBLE, shown(R.id.login_image));
		// Signed out, the user name and the rows that need an account are gone, not merely empty.
		assertEquals(View.GONE, shown(R.id.user_name));
		assertEquals(View.GONE, shown(R.id.change_info_item));
		assertEquals(View.GONE, shown(R.id.set_item));
		assertEquals(View.GONE, shown(R.id.data_manager_item));
		// The login entry and the help row still open their screens while signed out.
		assertEquals(LoginActivity.class.getName(), click(R.id.login_image).getComponent().getClassName());
		assertEquals(HelpDoc.class.getName(), click(R.id.help_item).getComponent().getClassName());
	}

	@Test
	public void signedInShowsTheUserAndRowsOpenTheirScreens() {
		signIn();
		openMeTab();
		assertEquals(View.GONE, shown(R.id.login_image));
		assertEquals("小明", text(R.id.user_name));
		assertEquals("xiaoming@example.com", text(R.id.user_email));
		int[] rows = { R.id.change_info_item, R.id.data_manager_item, R.id.set_item, R.id.feedback_item,
				R.id.evaluation_item, R.id.help_item, R.id.about_item };
		Class<?>[] screens = { ChangePersonInfoActivity.class, PersonalDataManager.class, AppSetActivity.class,
				AppFeedBackActivity.class, EvaluationActivity.class, HelpDoc.class, AboutDoxue.class };
		// rows and screens are parallel arrays: row i must open screens[i].
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), click(rows[i]).getComponent().getClassName());
		}
	}

	@Test
	public void changedProfileReachesTheBackendAndResult10RefreshesTheTab() {
		signIn();
		openMeTab();
		Intent request = click(R.id.change_info_item);
		ChangePersonInfoActivity change = start(ChangePersonInfoActivity.class, request);
		EditText nickname = change.findViewById(R.id.et_nickname);
		assertEquals("小明", nickname.getText().toString());
		nickname.setText("小红");
		((EditText) change.findViewById(R.id.et_email)).setText("xh@example.com");
		// save_info is called directly, with a null view.
		change.save_info(null);
		// The save goes to the backend before the screen closes, so finishing is what the test
		// waits for.
		waitFor(change::isFinishing);

		// Result code 10 is what the tab refreshes on, as the receiveResult call below checks.
		assertEquals(10, shadowOf(change).getResultCode());
		assertEquals("小红", prefs().getString("nickname", ""));
		assertEquals("xh@example.com", prefs().getString("email", ""));
		BackendServer.login("小红", "123456");
		// Delivering the result as a returning activity would makes the tab show the new nickname
		// and email.
		shadowOf(main).receiveResult(request, 10, shadowOf(change).getResultIntent());
		assertEquals("小红", text(R.id.user_name));
		assertEquals("xh@example.com", text(R.id.user_email));
	}

	@Test
	public void emptyNicknameAndBadEmailAreRefused() {
		signIn();
		ChangePersonInfoActivity change = start(ChangePersonInfoActivity.class, new Intent());
		EditText nickname = change.findViewById(R.id.et_nickname);
		// A nickname of only a space is refused like an empty one, and its toast is read at once,
		// without waiting.
		nickname.setText(" ");
		change.save_info(null);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

		nickname.setText("小红");
		((EditText) change.findViewById(R.id.et_email)).setText("not-an-email");
		change.save_info(null);
		// The bad-email toast is polled rather than read at once.
		waitFor(() -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
		// Neither refusal changed the stored profile: the signed-in values remain.
		assertEquals("小明", prefs().getString("nickname", ""));
		assertEquals("xiaoming@example.com", prefs().getString("email", ""));
	}

	@Test
	public void failedProfileSaveClosesTheSpinnerAndSaysSo() {
		signIn();
		// The profile save path now fails, which exercises the save's error handling.
		BackendServer.breakPath("/port/ucenter/set_info");
		ChangePersonInfoActivity change = start(ChangePersonInfoActivity.class, new Intent());
		((EditText) change.findViewById(R.id.et_nickname)).setText("小红");
		change.save_info(null);

		waitFor(() -> "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog shown for the save must be closed when the save fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(change.isFinishing());
		assertEquals("小明", prefs().getString("nickname", ""));
	}
}
