/*
 * Drives the personal-info flow end to end under Robolectric. Each test logs student01 in through
 * saved credentials and reaches a screen either from the Me tab or by a hand-built intent. It then
 * clicks through dialogs and result intents and checks both the shown text and the account record
 * in server.store(). fromMe is the shared entry path, also used by SettingsJobsTest: it waits for
 * the home fragment tagged SHOUYE and for the Me tab's name label to fill before tapping a row.
 * openInfo keeps the GeRenInfoActivity controller in info, so a test can pause and resume it to
 * make the screen reload after the record changes.
 */
package com.example.happylearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.happylearning.activity.DetailPhoneActivity;
import com.example.happylearning.activity.GeRenInfoActivity;
import com.example.happylearning.activity.SheZhiActivity;
import com.example.happylearning.activity.UpPhoneActivity;
import com.example.happylearning.activity.UpdatePassActivity;
import com.google.gson.JsonObject;

/** Personal info, the avatar, password and phone changes. */
public class ProfileJobsTest extends AppTestSupport {

	/** Logs in, opens the Me tab once its login filled the name, and taps the entry; returns the intent it starts. */
	static Intent fromMe(String type, String user, int entry) throws Exception {
		// Uses 123456, the password student01's record holds before any test changes it;
		// passwordRefusals checks that a refused change keeps it.
		return fromMe(type, user, "123456", entry);
	}

	static Intent fromMe(String type, String user, String password, int entry) throws Exception {
		// The login is saved before MainActivity is built, because setup() runs the activity's
		// startup at once.
		saveLogin(type, user, password);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the home fragment tagged SHOUYE is attached before switching to the Me tab
		// (radio4).
		waitFor(() -> m.getSupportFragmentManager().findFragmentByTag("SHOUYE") != null);
		m.findViewById(R.id.radio4).performClick();
		// Type 1 shows the teacher layout and any other type shows the student one, so the wait
		// watches the name label of the layout in use; for type 2 that is tv_me_stu_name.
		int name = "1".equals(type) ? R.id.tv_me_tea_name : R.id.tv_me_stu_name;
		// The name appears only after the Me tab's login has answered;
		// meRowsWaitForTheLoginButSettings shows that a row tapped earlier starts nothing.
		waitFor(() -> text(m.findViewById(name)).length() > 0);
		m.findViewById(entry).performClick();
		return nextStarted(m);
	}

	/**
	 * Controller of the info screen opened last, kept so a test can drive its lifecycle (pause,
	 * then resume) and make it read the account again.
	 */
	private ActivityController<GeRenInfoActivity> info;

	/** Personal info of student01 from the Me tab, once its login shows the name. */
	private GeRenInfoActivity openInfo() throws Exception {
		return openInfo("123456");
	}

	private GeRenInfoActivity openInfo(String password) throws Exception {
		// Starts the info screen with the intent that the student's personal-info row
		// (rl_me_stu_geren) fired, so it carries the extras the Me tab puts there.
		info = Robolectric.buildActivity(GeRenInfoActivity.class, fromMe("2", "student01", password, R.id.rl_me_stu_geren)).setup();
		GeRenInfoActivity g = info.get();
		// The name label fills only after the screen's own request answers, so every test starts
		// from a loaded profile.
		waitFor(() -> text(g.findViewById(R.id.tv_grinfo_nameinfo)).length() > 0);
		return g;
	}

	private JsonObject account() {
		// Tests both read and edit this record; an addProperty on it, such as emptying tel,
		// changes what the app gets on its next load.
		return server.store().account("2", "student01");
	}

	@Test
	public void infoShowsProfileMaskedPhoneAndLeadsToPhone() throws Exception {
		GeRenInfoActivity g = openInfo();
		// The phone is masked: 13912345678 keeps its first 3 and last 2 digits and shows the
		// middle six as stars, giving 139******78.
		assertEquals("李明|男|2008-5-3|139******78", text(g.findViewById(R.id.tv_grinfo_nameinfo)) + "|"
				+ text(g.findViewById(R.id.sex_s)) + "|" + text(g.findViewById(R.id.date)) + "|" + text(g.findViewById(R.id.num_n)));
		// The avatar address is the account's relative pic path joined to the server address;
		// after an upload, /upload/1.jpg shows the same way.
		assertEquals("http://www.study-server.example/upload/head/s101.jpg", imageUri(g.findViewById(R.id.head_photo)));
		g.findViewById(R.id.rl_grinfo_phone).performClick();
		DetailPhoneActivity d = start(DetailPhoneActivity.class, nextStarted(g));
		// The detail screen shows the full, unmasked number.
		assertEquals("13912345678", text(d.findViewById(R.id.tv_phone)));
		d.findViewById(R.id.button_genghuan).performClick();
		Intent up = nextStarted(d);
		assertEquals(UpPhoneActivity.class.getName(), up.getComponent().getClassName());
		// The change-phone screen gets the account as type and name extras; tests that start it
		// directly build the same two extras by hand.
		assertEquals("2|student01", up.getStringExtra("type") + "|" + up.getStringExtra("name"));
		// no phone bound
		account().addProperty("tel", "");
		// Pausing and resuming reloads the profile, so the emptied tel shows without reopening the
		// screen.
		info.pause().resume();
		waitFor(() -> "未绑定".equals(text(g.findViewById(R.id.num_n))));
		g.findViewById(R.id.rl_grinfo_phone).performClick();
		assertEquals("未绑定", text(start(DetailPhoneActivity.class, nextStarted(g)).findViewById(R.id.tv_phone)));
	}

	@Test
	public void avatarFromCameraOrAlbumIsCroppedUploadedAndSaved() throws Exception {
		GeRenInfoActivity g = openInfo();
		// Any non-empty bitmap works here; the app uploads it as the crop result, and the server
		// then holds a non-empty file.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// camera: it writes the photo where asked, then the crop gets that file
		g.findViewById(R.id.head_photo).performClick();
		// Clicking the avatar opens a popup window rather than an activity, so its buttons are
		// reached through the application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.takePhotoBtn).performClick();
		Intent take = nextStarted(g);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		Uri out = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new FileOutputStream(new File(out.getPath())).close();
		shadowOf(g).receiveResult(take, Activity.RESULT_OK, null);
		Intent crop = nextStarted(g);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(out, crop.getData());
		shadowOf(g).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("修改成功");
		// Uploads are numbered in order: the camera one becomes /upload/1.jpg and the album one
		// below becomes /upload/2.jpg.
		assertEquals("/upload/1.jpg", account().get("pic").getAsString());
		assertTrue(server.store().files.get("/upload/1.jpg").length > 0);
		assertEquals("http://www.study-server.example/upload/1.jpg", imageUri(g.findViewById(R.id.head_photo)));
		// album: the picked picture goes to the crop
		ShadowToast.reset();
		g.findViewById(R.id.head_photo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pickPhotoBtn).performClick();
		Intent pick = nextStarted(g);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Any content Uri will do; the test only checks that it reaches the crop unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop = nextStarted(g);
		assertEquals(picked, crop.getData());
		shadowOf(g).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("修改成功");
		assertEquals("/upload/2.jpg", account().get("pic").getAsString());
	}

	@Test
	public void nameSexAndBirthdayChangeAndShow() throws Exception {
		account().addProperty("password", "wf+2&4 #%"); // Me and the info screen send it encoded
		// Passes the same password to fromMe, so both the Me tab and the info screen log in with
		// it; the name label fills only if that login succeeds.
		GeRenInfoActivity g = openInfo("wf+2&4 #%");
		g.findViewById(R.id.rl_grinfo_name).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.xiugai_name)).setText("李小明");
		// Confirming sends the new name, and the label changes only after the server answers,
		// hence the wait.
		d.findViewById(R.id.button_qd_butt).performClick();
		waitFor(() -> "李小明".equals(text(g.findViewById(R.id.tv_grinfo_nameinfo))));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		g.findViewById(R.id.rl_grinfo_gander).performClick();
		Dialog s = ShadowDialog.getLatestDialog();
		((RadioButton) s.findViewById(R.id.btn_nv)).setChecked(true);
		s.findViewById(R.id.btn_upsex).performClick();
		waitFor(() -> "女".equals(text(g.findViewById(R.id.sex_s))));
		g.findViewById(R.id.rl_grinfo_chushengdate).performClick();
		DatePickerDialog b = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so 2009, 0, 2 is 2 January and shows as 2009-1-2, with no
		// zero padding.
		b.updateDate(2009, 0, 2);
		b.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2009-1-2".equals(text(g.findViewById(R.id.date))));
		// All three edits must reach the stored account, not only the labels.
		assertEquals("李小明|女|2009-1-2", account().get("name").getAsString() + "|" + account().get("sex").getAsString() + "|"
				+ account().get("birthday").getAsString());
	}

	@Test
	public void emptyNameAndNoSexAreRefused() throws Exception {
		GeRenInfoActivity g = openInfo();
		g.findViewById(R.id.rl_grinfo_name).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.xiugai_name)).setText("  ");
		d.findViewById(R.id.button_qd_butt).performClick();
		assertEquals("请输入要修改的姓名！", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		g.findViewById(R.id.rl_grinfo_gander).performClick();
		// Confirming with neither sex button checked is refused with its own toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_upsex).performClick();
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordChanges() throws Exception {
		GeRenInfoActivity g = openInfo();
		g.findViewById(R.id.rl_grinfo_pass).performClick();
		UpdatePassActivity p = start(UpdatePassActivity.class, nextStarted(g));
		pass(p, "123456", "abc789", "abc789");
		waitForToast("修改成功");
		// On success the password screen closes itself.
		assertTrue(p.isFinishing());
		assertEquals("abc789", account().get("password").getAsString());
		// Neither the old nor the new password may remain in the stored keys that
		// LoginJobsTest.keysHold inspects.
		assertFalse(LoginJobsTest.keysHold("123456") || LoginJobsTest.keysHold("abc789"));
	}

	@Test
	public void meRowsWaitForTheLoginButSettings() throws Exception {
		saveLogin("2", "student01", "123456");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> m.getSupportFragmentManager().findFragmentByTag("SHOUYE") != null);
		m.findViewById(R.id.radio4).performClick();
		m.getSupportFragmentManager().executePendingTransactions(); // the Me tab's login has not answered
		// A row that needs the login (rl_me_stu_paxy) starts nothing yet, while settings opens at
		// once.
		m.findViewById(R.id.rl_me_stu_paxy).performClick();
		assertNull(shadowOf(m).getNextStartedActivity());
		m.findViewById(R.id.rl_me_stu_shezhi).performClick();
		assertEquals(SheZhiActivity.class.getName(), nextStarted(m).getComponent().getClassName());
	}

	@Test
	public void passwordRefusals() throws Exception {
		// Opens the password screen directly with type and name extras, skipping the Me tab,
		// because only its checks are tested here.
		Intent i = new Intent().putExtra("type", "2").putExtra("name", "student01");
		UpdatePassActivity p = start(UpdatePassActivity.class, i);
		// Each problem is refused locally with its own toast, checked in order: empty old, empty
		// new, empty confirm, then new and confirm differing.
		assertEquals("请输入原始密码！", pass(p, "", "abc789", "abc789"));
		assertEquals("请输入新密码！", pass(p, "123456", "", "abc789"));
		assertEquals("请输入确认的新密码！", pass(p, "123456", "abc789", ""));
		assertEquals("输入的新密码两次不一致，请检查后重新输入！", pass(p, "123456", "abc789", "abc780"));
		// Clears toasts so that the null result below proves the wrong-old-password case showed
		// nothing until the server answered.
		ShadowToast.reset();
		assertNull(pass(p, "654321", "abc789", "abc789"));
		waitForToast("修改失败，原始密码输入有误，请重新输入！"); // -4
		assertTrue(!p.isFinishing());
		// A refused change leaves the stored password as it was.
		assertEquals("123456", account().get("password").getAsString());
	}

	/**
	 * Fills the three fields, taps confirm and returns the latest toast text at that moment, which
	 * is null if no toast has been shown since the last reset.
	 */
	private static String pass(UpdatePassActivity p, String old, String nw, String confirm) {
		((EditText) p.findViewById(R.id.old_pass_E)).setText(old);
		((EditText) p.findViewById(R.id.new_pass_E)).setText(nw);
		((EditText) p.findViewById(R.id.confir_pass_E)).setText(confirm);
		p.findViewById(R.id.button_qd_b).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void phoneChangesWithSmsCode() throws Exception {
		GeRenInfoActivity g = openInfo();
		g.findViewById(R.id.rl_grinfo_phone).performClick();
		DetailPhoneActivity d = start(DetailPhoneActivity.class, nextStarted(g));
		d.findViewById(R.id.button_genghuan).performClick();
		UpPhoneActivity u = start(UpPhoneActivity.class, nextStarted(d));
		// Asks for a code first; the server keeps the code it sends for each number in smsCodes.
		requestCode(u, "13700001111");
		confirm(u, smsCode("13700001111"));
		waitForToast("修改成功");
		assertTrue(u.isFinishing());
		assertEquals("13700001111", account().get("tel").getAsString());
		info.pause().resume(); // back on personal info
		// The new number is masked the same way: 137, six stars, then 11.
		waitFor(() -> "137******11".equals(text(g.findViewById(R.id.num_n))));
		g.findViewById(R.id.rl_grinfo_phone).performClick();
		assertEquals("13700001111", text(start(DetailPhoneActivity.class, nextStarted(g)).findViewById(R.id.tv_phone)));
	}

	@Test
	public void invalidNumberWrongCodeAndOtherNumberAreRefused() throws Exception {
		UpPhoneActivity u = start(UpPhoneActivity.class, new Intent().putExtra("type", "2").putExtra("name", "student01"));
		// 1370000111 has ten digits, one short, so it is refused before any code is requested.
		requestCode(u, "1370000111");
		assertEquals("请输入手机号或有效的手机号！", ShadowToast.getTextOfLatestToast());
		// Confirming after a refused number gives the same number toast, so the number is checked
		// before the code.
		confirm(u, "12345");
		assertEquals("请输入手机号或有效的手机号！", ShadowToast.getTextOfLatestToast());
		requestCode(u, "13700001111");
		String code = smsCode("13700001111");
		// Picks a five-digit code that surely differs from the one sent.
		confirm(u, code.equals("99999") ? "10000" : "99999");
		assertEquals("请保证输入的验证码有效......", ShadowToast.getTextOfLatestToast());
		confirm(u, "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		((EditText) u.findViewById(R.id.new_num_E)).setText("13700002222");
		confirm(u, code);
		assertEquals("请确认是否和获取验证码的手机号一致......", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store().smsCodes.size()); // no code went to the invalid number
		// None of the refusals changed the stored phone.
		assertEquals("13912345678", account().get("tel").getAsString());
	}

	private static void requestCode(UpPhoneActivity u, String tel) {
		((EditText) u.findViewById(R.id.new_num_E)).setText(tel);
		// code_img requests the SMS code for the number currently in the field.
		u.findViewById(R.id.code_img).performClick();
	}

	/** The code the stand-in logged, once the app got the SMS page's answer (HttpUtil keeps it under its URL). */
	private String smsCode(String tel) throws Exception {
		// The number is matched anywhere in the string form of the key set, so this is a plain
		// substring search over all keys in config.
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getAll().keySet().toString()
				.contains("tels.html?tel=" + tel));
		return server.store().smsCodes.get(tel);
	}

	private static void confirm(UpPhoneActivity u, String code) {
		((EditText) u.findViewById(R.id.code_E)).setText(code);
		// button_qd submits the number and the code together.
		u.findViewById(R.id.button_qd).performClick();
	}

}
