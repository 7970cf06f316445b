/*
 * Robolectric tests that drive the login, registration and password-reset screens by typing into
 * fields and clicking. They then check toasts, dialogs, started activities, saved preferences, the
 * local database, and whether the backend accepts a login. Answers from worker threads are awaited
 * until the latest toast shows the expected text. The helpers start a new activity each time, so
 * every test builds its own screen state.
 */
package com.example.doxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.example.doxue.stubs.BackendServer;
import com.renraro.doxue.sql.DBHelper;
import com.renraro.version.doxue.activity.MainActivity;
import com.renraro.version.doxue.login.ForgotPassword;
import com.renraro.version.doxue.login.LoginActivity;
import com.renraro.version.doxue.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, registration and password reset against the backend stand-in, with their input checks. */
public class AccountTest extends AppTest {

	private static final String NEW_PHONE = "13912345678";

	/**
	 * Finds the view by id in the given activity and sets its text; the view must be a TextView or
	 * a subclass such as EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void toast(String text) {
		// Waits for the text instead of reading it once, because the answers arrive from worker
		// threads.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private LoginActivity login(String name, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_username, name);
		type(login, R.id.et_password, password);
		// Clicks the login layout, so its click handler runs as if the user had tapped it.
		login.findViewById(R.id.login_layout).performClick();
		return login;
	}

	private String signedInUid() {
		// try-with-resources closes both the helper and the cursor; the result is null when no row
		// is stored, and otherwise the first row's uid.
		try (DBHelper db = new DBHelper(app); Cursor c = db.query()) {
			return c.moveToFirst() ? c.getString(c.getColumnIndex("uid")) : null;
		}
	}

	/**
	 * Asks the backend directly, so the result does not depend on the app's screens; an
	 * IllegalStateException means the login was refused.
	 */
	private static boolean canLogin(String name, String password) {
		try {
			BackendServer.login(name, password);
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private static String wrongCode(String phone) {
		// Picks a code that differs from the last one sent: 1111 when that was 0000, and 0000
		// otherwise.
		return BackendServer.lastCode(phone).equals("0000") ? "1111" : "0000";
	}

	// ---- login

	@Test
	public void loginStoresSessionAndOpensMain() {
		// The account 13800138000 with password 123456 is expected to be uid 1001 with the
		// nickname 小明.
		LoginActivity login = login("13800138000", "123456");

		// A login must both open the main screen and finish itself.
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("1001", prefs().getString("uid", ""));
		assertEquals("小明", prefs().getString("nickname", ""));
		assertFalse(prefs().getString("token", "").isEmpty());
		assertEquals("1001", signedInUid());
	}

	@Test
	public void wrongPasswordKeepsUserSignedOut() {
		LoginActivity login = login("13800138000", "654321");

		// The toast is awaited first, so the checks below run after the answer was handled.
		toast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// An empty uid and no database row show that no part of the session was written.
		assertEquals("", prefs().getString("uid", ""));
		assertNull(signedInUid());
	}

	@Test
	public void emptyFieldsAreRefusedWithAMessage() {
		// An empty name is caught before the password is looked at; each case shows a dialog, not
		// a toast.
		login("", "123456");
		assertEquals("用户名不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		LoginActivity login = login("13800138000", "");
		assertEquals("密码不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void noNetworkIsToldBeforeAnyRequest() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app must refuse before sending anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = login("13800138000", "123456");

		// Read at once, without waiting, because this refusal happens before any request.
		assertEquals("网络没有连接!", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	// ---- registration

	private RegisterActivity askCode(String phone) {
		RegisterActivity reg = start(RegisterActivity.class, new Intent());
		type(reg, R.id.et_username, phone);
		reg.findViewById(R.id.receive_code).performClick();
		return reg;
	}

	@Test
	public void registerWithTheSmsCode() {
		RegisterActivity reg = askCode(NEW_PHONE);
		// The code is read only after this toast, when the backend has issued it.
		toast("验证码获取成功！");
		type(reg, R.id.et_code, BackendServer.lastCode(NEW_PHONE));
		type(reg, R.id.et_password, "abc123");
		reg.findViewById(R.id.register_layout).performClick();

		toast("注册成功！");
		assertTrue(canLogin(NEW_PHONE, "abc123"));
	}

	@Test
	public void registrationWithWrongCodeIsRefused() {
		RegisterActivity reg = askCode(NEW_PHONE);
		toast("验证码获取成功！");
		type(reg, R.id.et_code, wrongCode(NEW_PHONE));
		type(reg, R.id.et_password, "abc123");
		reg.findViewById(R.id.register_layout).performClick();

		toast("验证码错误");
		assertFalse(canLogin(NEW_PHONE, "abc123"));
	}

	@Test
	public void failedRegistrationRequestIsTold() {
		RegisterActivity reg = askCode(NEW_PHONE);
		toast("验证码获取成功！");
		// Breaks only the registration path after the code was already issued, so only the final
		// request fails.
		BackendServer.breakPath("/port/passport/reg");
		type(reg, R.id.et_code, BackendServer.lastCode(NEW_PHONE));
		type(reg, R.id.et_password, "abc123");
		reg.findViewById(R.id.register_layout).performClick();

		toast("网络异常，请重试");
		assertFalse(canLogin(NEW_PHONE, "abc123"));
	}

	@Test
	public void badPhoneNumberIsRefusedBeforeAnyRequest() {
		// Ten digits fail the format check; the empty case is checked afterwards.
		askCode("1391234567");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		askCode("");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
	}

	// ---- forgot password

	private ForgotPassword askResetCode() {
		ForgotPassword forgot = start(ForgotPassword.class, new Intent());
		type(forgot, R.id.et_username, "13800138000");
		// Called directly with a null view, which the method does not use.
		forgot.receive_code(null);
		toast("验证码获取成功！");
		return forgot;
	}

	@Test
	public void forgotPasswordSetsTheNewPassword() {
		ForgotPassword forgot = askResetCode();
		type(forgot, R.id.et_code, BackendServer.lastCode("13800138000"));
		type(forgot, R.id.et_password, "654321");
		forgot.reset_password(null);

		toast("密码重置成功！");
		assertTrue(forgot.isFinishing());
		// The new password works and the old one no longer does.
		assertTrue(canLogin("13800138000", "654321"));
		assertFalse(canLogin("13800138000", "123456"));
	}

	@Test
	public void resetWithWrongCodeKeepsOldPasswordAndScreen() {
		ForgotPassword forgot = askResetCode();
		type(forgot, R.id.et_code, wrongCode("13800138000"));
		type(forgot, R.id.et_password, "654321");
		forgot.reset_password(null);

		toast("验证码错误");
		assertFalse(forgot.isFinishing());
		// The old password still works after the refused reset.
		assertTrue(canLogin("13800138000", "123456"));
	}
}
