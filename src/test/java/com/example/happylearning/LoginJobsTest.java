/*
 * Robolectric tests of the splash screen's automatic login, the teacher and student login pages,
 * binding a phone and resetting a forgotten password, run against a stub server. Saved login data
 * lives in shared preferences and is read back with `sp`. The login pages are taken from
 * LoginActivity's private "list" field by reflection, with 0 for teacher and 1 for student. A
 * successful login ends in System.exit, which the test support surfaces as ExitException.
 * `loginExits` waits for that exception and then returns the screen started before it. SMS codes
 * are taken from the store's `smsCodes` once the screen's private "code" field reads "1".
 */
package com.example.happylearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.example.happylearning.activity.BundlePhone;
import com.example.happylearning.activity.ForgetPass;
import com.example.happylearning.activity.LoginActivity;
import com.example.happylearning.activity.SmsCodeActivity;
import com.example.happylearning.base.BasePager;
import com.example.happylearning.util.SharedpreferencesUtil;

/** Splash auto-login, the login pages, bind phone and forgot password. */
public class LoginJobsTest extends AppTestSupport {

	@Test
	public void splashWithValidSavedLoginOpensMain() throws Exception {
		// The saved password matches the account, so the splash opens Main and finishes itself.
		saveLogin("2", "student01", "123456");
		WelcomeActivity w = start(WelcomeActivity.class, new Intent());
		assertEquals(MainActivity.class.getName(), nextStarted(w).getComponent().getClassName());
		assertTrue(w.isFinishing());
	}

	@Test
	public void splashWithChangedPasswordToastsAndOpensLogin() throws Exception {
		// The saved password no longer matches the account, so the splash sends the user to login
		// with a toast.
		saveLogin("2", "student01", "old-password");
		WelcomeActivity w = start(WelcomeActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), nextStarted(w).getComponent().getClassName());
		assertEquals("登录信息有误，或者密码已经更改，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginValidationAndWrongPassword() throws Exception {
		LoginActivity a = start(LoginActivity.class, new Intent());
		View page = page(a, 1);
		// Empty fields are rejected on the device, before any request, so the toast can be read at
		// once.
		login(page, "", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login(page, "student01", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		loginRejected(page, "student01", "bad");
		loginRejected(page(a, 0), "teacher01", "bad");
		// Rejected logins save no username.
		assertEquals("", sp("login_username"));
	}

	@Test
	public void splashAndMainWithTheServerDownOpenLogin() throws Exception {
		saveLogin("2", "student01", "123456");
		// With the server stopped, both the splash and Main fall back to the login screen.
		server.stop();
		WelcomeActivity w = start(WelcomeActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), nextStarted(w).getComponent().getClassName());
		MainActivity m = start(MainActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
	}

	@Test
	public void studentLoginSavesAndOpensMain() throws Exception {
		Intent next = loginExits(page(start(LoginActivity.class, new Intent()), 1), "student01", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("student01", sp("login_username"));
		assertEquals("123456", sp("login_password"));
		assertEquals("2", sp("type"));
		// Cached replies are saved under their URLs. The password must not appear in any saved
		// key.
		assertFalse(keysHold("123456"));
	}

	@Test
	public void teacherWithoutMobileBindsPhoneThenMain() throws Exception {
		// A blank "tel" is what sends the teacher to the bind-phone screen instead of Main.
		server.store().account("1", "teacher01").addProperty("tel", "");
		LoginActivity a = start(LoginActivity.class, new Intent());
		login(page(a, 0), "teacher01", "123456");
		Intent i = nextStarted(a);
		assertEquals(BundlePhone.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("type"));
		assertEquals("teacher01", i.getStringExtra("username"));
		assertEquals("1", sp("type"));

		BundlePhone b = start(BundlePhone.class, i);
		set(b, R.id.bp_tel, "13711112222");
		b.findViewById(R.id.bp_confirm).performClick();
		// Confirming before any code has been requested is refused.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		b.findViewById(R.id.bp_getcode).performClick();
		String code = smsCode(b, "13711112222");
		set(b, R.id.bp_code, "1" + code);
		b.findViewById(R.id.bp_confirm).performClick();
		assertEquals("请保证输入的验证码有效......", ShadowToast.getTextOfLatestToast());
		set(b, R.id.bp_code, code);
		b.findViewById(R.id.bp_confirm).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(b).getComponent().getClassName());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// Binding writes the new number to the account in the store.
		assertEquals("13711112222", server.store().account("1", "teacher01").get("tel").getAsString());
	}

	@Test
	public void forgotPasswordResetsAndNewPasswordLogsIn() throws Exception {
		LoginActivity a = start(LoginActivity.class, new Intent());
		View page = page(a, 1);
		// The reset's new password does not log in before the reset, so the later success is due
		// to the reset.
		loginRejected(page, "student01", "654321"); // not yet the password
		page.findViewById(R.id.login_forward).performClick();
		Intent i = nextStarted(a);
		assertEquals(ForgetPass.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("type"));

		ForgetPass f = start(ForgetPass.class, i);
		assertEquals("student01", text(f.findViewById(R.id.fp_user)));
		set(f, R.id.fp_newpass, "654321");
		set(f, R.id.fp_confirmpass, "654321");
		set(f, R.id.fp_tel, "13700000000"); // a mobile, but not the account's
		f.findViewById(R.id.fp_getcode).performClick();
		set(f, R.id.fp_code, smsCode(f, "13700000000"));
		f.findViewById(R.id.fp_confirm).performClick();
		waitForToast("重置失败，请确认用户名和绑定的手机号！");
		set(f, R.id.fp_tel, "13912345678");
		f.findViewById(R.id.fp_getcode).performClick();
		set(f, R.id.fp_code, smsCode(f, "13912345678"));
		set(f, R.id.fp_confirmpass, "654320");
		f.findViewById(R.id.fp_confirm).performClick();
		// A mismatched confirmation is caught on the device, and the toast appears without waiting
		// for a reply.
		assertEquals("输入的新密码两次不一致，请检查后重新输入！", ShadowToast.getTextOfLatestToast());
		set(f, R.id.fp_confirmpass, "654321");
		f.findViewById(R.id.fp_confirm).performClick();
		waitForToast("密码已重置，请用新密码登录");
		assertTrue(f.isFinishing());

		// After the reset the old password is refused and the new one logs in.
		loginRejected(page, "student01", "123456");
		assertEquals(MainActivity.class.getName(), loginExits(page, "student01", "654321").getComponent().getClassName());
	}

	@Test
	public void backTwiceOnLoginClearsSavedDataAndExits() throws Exception {
		saveLogin("2", "student01", "123456");
		LoginActivity a = start(LoginActivity.class, new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only warns, and the saved login stays.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertEquals("student01", sp("login_username"));
		Thread.sleep(5); // a press in the same millisecond counts as a first press
		try {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("no exit");
		} catch (ExitException expected) {
		}
		// The second press clears the saved username before exiting.
		assertEquals("", sp("login_username"));
		assertTrue(a.isFinishing());
	}

	/** The login page view: 0 teacher, 1 student. */
	@SuppressWarnings("unchecked")
	static View page(LoginActivity a, int i) throws Exception {
		// The pages are kept in the activity's private "list" field; `getRootView` gives each
		// page's view.
		Field f = LoginActivity.class.getDeclaredField("list");
		f.setAccessible(true);
		return ((List<BasePager>) f.get(a)).get(i).getRootView();
	}

	static void login(View page, String user, String password) {
		((EditText) page.findViewById(R.id.login_user)).setText(user);
		((EditText) page.findViewById(R.id.login_passwd)).setText(password);
		page.findViewById(R.id.login_confirm).performClick();
	}

	/** Logs in on a page and waits for the refusal's toast: nothing opens. */
	static void loginRejected(View page, String user, String password) throws Exception {
		ShadowToast.reset();
		login(page, user, password);
		waitForToast("登录失败，请检查用户名和密码");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Logs in and returns the screen opened before the page's System.exit. */
	static Intent loginExits(View page, String user, String password) throws Exception {
		login(page, user, password);
		try {
			// The condition never becomes true, so waiting continues until the login's System.exit
			// throws ExitException.
			waitFor(() -> false);
		} catch (ExitException expected) {
			return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// Reached when the wait ends without an exit.
		throw new AssertionError("no exit");
	}

	/** Waits until the screen got the SMS reply, and returns the code the stand-in logged. */
	String smsCode(SmsCodeActivity a, String tel) throws Exception {
		Field code = SmsCodeActivity.class.getDeclaredField("code");
		code.setAccessible(true);
		// The screen sets its private "code" field to "1" once the SMS reply has come.
		waitFor(() -> "1".equals(code.get(a)));
		return server.store().smsCodes.get(tel);
	}

	static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Whether a saved key (replies are kept under their URLs) holds the text. */
	static boolean keysHold(String text) {
		// Joins every key of the "config" preferences into one string and searches it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getAll().keySet().toString().contains(text);
	}

	static String sp(String key) {
		// A missing key reads as "", so a cleared login and one never saved look the same.
		return SharedpreferencesUtil.getStringSP(RuntimeEnvironment.getApplication(), key, "");
	}
}
