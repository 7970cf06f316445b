/*
 * Robolectric tests of PersonalDataManager, opened for a result from the me tab, and of the
 * ChangeFieldActivity editors its rows open. Before each test, openManager signs in, stores uid
 * 1001 locally, opens the manager from MainActivity and keeps the request it started. The edit
 * helper builds whatever editor a row started and saves a value there. The save helper checks the
 * editor's result code and passes its data back to the manager through receiveResult, and the
 * manager's own result is passed on to MainActivity the same way. BackendServer.login throws
 * unless the backend answers flag "1", so the tests call it to prove that a name, phone or
 * password is stored there.
 */
package com.example.doxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.doxue.stubs.BackendServer;
import com.renraro.doxue.sql.DBHelper;
import com.renraro.version.doxue.activity.ChangeFieldActivity;
import com.renraro.version.doxue.activity.MainActivity;
import com.renraro.version.doxue.activity.PersonalDataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** PersonalDataManager from the me tab, its five editors and the result codes between them. */
public class ProfileEditorTest extends AppTest {

	/**
	 * main, the request that opened the manager, and the manager itself are set by openManager
	 * before each test and used by the helpers.
	 */
	private MainActivity main;
	private ShadowActivity.IntentForResult opened;
	private PersonalDataManager manager;

	/** Signed in, the me tab's 个人资料 row opens the manager for a result. */
	@Before
	public void openManager() {
		signIn();
		// Stores 1001 in the local database; the logout test expects this row to be gone
		// afterwards.
		new DBHelper(app).save("1001");
		main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.main_tab_me).performClick();
		waitFor(() -> main.findViewById(R.id.data_manager_item) != null);
		main.findViewById(R.id.data_manager_item).performClick();
		opened = shadowOf(main).getNextStartedActivityForResult();
		// The mask keeps the low 16 bits of the request code. An activity started from a support
		// fragment carries the fragment's index above those bits, so the raw value could differ
		// from 100.
		assertEquals(100, opened.requestCode & 0xffff);
		manager = start(PersonalDataManager.class, opened.intent);
	}

	/** Opens the editor of the row and saves the value there. */
	private ChangeFieldActivity edit(int row, String value) throws Exception {
		manager.findViewById(row).performClick();
		Intent request = nextStarted(manager);
		// The started intent names a ChangeFieldActivity subclass, so its class is loaded by name
		// and built with the intent; asSubclass throws if the row opened any other kind of
		// activity.
		ChangeFieldActivity editor = (ChangeFieldActivity) Robolectric
				.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(ChangeFieldActivity.class), request)
				.setup().get();
		((EditText) editor.findViewById(R.id.input_field)).setText(value);
		// save_field is the editor's save handler, called directly with a null view rather than
		// through its button.
		editor.save_field(null);
		return editor;
	}

	/** Saves through the editor, checks its result code and hands the result back to the manager. */
	private void save(int row, String value, int code) throws Exception {
		ChangeFieldActivity editor = edit(row, value);
		// The editor finishes only after its save is handled, so the test waits for isFinishing
		// before reading the result code.
		waitFor(editor::isFinishing);
		assertEquals(code, shadowOf(editor).getResultCode());
		// Code 0 (RESULT_CANCELED) carries no data and is not passed back; the password row is
		// saved this way in the first test.
		if (code != 0) {
			Intent data = shadowOf(editor).getResultIntent();
			assertEquals(value, data.getStringExtra("newpath"));
			// receiveResult delivers the result to the manager, using the editor's own intent to
			// match the request the manager started.
			shadowOf(manager).receiveResult(editor.getIntent(), code, data);
		}
	}

	private String text(int id) {
		return ((TextView) manager.findViewById(id)).getText().toString();
	}

	@Test
	public void eachEditorSavesAtTheBackendAndTheManagerShowsTheNewValue() throws Exception {
		// Worked codes per row: layout02 name gives 20, layout03 phone 24, layout04 email 22,
		// layout01 photo 23, and layout07 password 0. The photo address is an expected string that
		// the saved headimg must equal.
		assertEquals("小明", text(R.id.user_signature));
		save(R.id.layout02, "小红", 20);
		save(R.id.layout03, "13900139000", 24);
		save(R.id.layout04, "xh@example.com", 22);
		String photo = "http://m.eduportal.example/uploads/avatar/new.png";
		save(R.id.layout01, photo, 23);
		save(R.id.layout07, "654321", 0);

		assertEquals("小红", text(R.id.user_signature));
		assertEquals("13900139000", text(R.id.user_phone));
		assertEquals("xh@example.com", text(R.id.user_email));
		// Email and photo must also reach the app's preferences, not only the screen.
		assertEquals("xh@example.com", prefs().getString("email", ""));
		assertEquals(photo, prefs().getString("headimg", ""));
		// Signing in by the new name and by the new phone, both with the new password, throws
		// unless the backend stored all three.
		BackendServer.login("小红", "654321");
		BackendServer.login("13900139000", "654321");

		// Back finishes the manager with code 21. MainActivity then receives that result and must
		// show the new name and email in its header.
		manager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(21, shadowOf(manager).getResultCode());
		assertTrue(manager.isFinishing());
		shadowOf(main).receiveResult(opened.intent, 21, shadowOf(manager).getResultIntent());
		assertEquals("小红", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals("xh@example.com", ((TextView) main.findViewById(R.id.user_email)).getText().toString());
	}

	@Test
	public void emptyAndRefusedValuesKeepTheOldOne() throws Exception {
		// A lone space counts as empty, and the editor refuses it at once, since the toast is read
		// without waiting.
		ChangeFieldActivity editor = edit(R.id.layout03, " ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) editor.findViewById(R.id.input_field)).setText("12345");
		editor.save_field(null);
		waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the editor stays open, and the stored phone and the original password
		// 123456 still sign in.
		assertFalse(editor.isFinishing());
		assertEquals("13800138000", prefs().getString("phone", ""));
		BackendServer.login("13800138000", "123456");
	}

	@Test
	public void logoutClearsTheSessionAndClosesTheMainScreen() {
		// The exit button asks for confirmation first, and the dialog's positive button carries
		// out the logout.
		manager.findViewById(R.id.exit_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(manager::isFinishing);
		// Logout must finish MainActivity as well, empty uid and token in the preferences, and
		// delete the local user row.
		assertTrue(main.isFinishing());
		assertEquals("", prefs().getString("uid", ""));
		assertEquals("", prefs().getString("token", ""));
		try (Cursor user = new DBHelper(app).query()) {
			assertEquals(0, user.getCount());
		}
	}
}
