/*
 * Tests the 平安校园 camera lists, the purchase screen, payment and the camera screens by driving real
 * activities under Robolectric against the stub server. Each test saves a login or builds the
 * launching Intent, starts a screen, waits on the main looper for the HTTP replies, and then reads
 * list rows through the adapter or taps views. Robolectric only records the activities a screen
 * starts, so each next screen is built from the recorded Intent through nextStarted and start.
 * Payment success is read from the static BillingClient.paid flag, which every test shares, so it
 * is reset after each test.
 */
package com.example.happylearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.example.billing.BillingClient;
import com.example.happylearning.activity.CameraActivity;
import com.example.happylearning.activity.CameraHorizontalActivity;
import com.example.happylearning.activity.PayActivity;
import com.example.happylearning.activity.PinAnXiaoYuanGMActivity;
import com.example.happylearning.activity.PingAnXiaoYuanActivity;
import com.example.happylearning.modle.GouMaiParam;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.entity.Camera;

/** 平安校园 lists, the purchase screen, payment and the camera view. */
public class CameraJobsTest extends AppTestSupport {

	/**
	 * Runs after every test so that a test setting paid to true cannot make a later test's payment
	 * succeed.
	 */
	@After
	public void unpaid() {
		BillingClient.paid = false;
	}

	/**
	 * teacher01 (type "1") is expected to see only the two classes given in the assertion; tapping
	 * row 1 must open CameraActivity with that class's camera serial and uid 2.
	 */
	@Test
	public void teacherSeesTheCamerasOfTheirClassesAndOpensTheTappedOne() throws Exception {
		PingAnXiaoYuanActivity p = fromHome("1", "teacher01");
		// The rows arrive with an HTTP reply on another thread, so the test polls until both are
		// present before it reads them.
		waitFor(() -> rows(p).size() == 2);
		assertEquals(Arrays.asList("三年级2班", "三年级3班"), rows(p)); // not 四年级1班, another teacher's
		tap(p, 1);
		assertCamera(nextStarted(p), "36010000013", 2);
	}

	/**
	 * student01 (type "2") is expected to list only cameras whose bought period is still running,
	 * and row 1 must open serial 36010000021 with uid 3.
	 */
	@Test
	public void studentSeesTheCamerasTheyBoughtAndOpensTheTappedOne() throws Exception {
		PingAnXiaoYuanActivity p = fromHome("2", "student01");
		waitFor(() -> rows(p).size() == 2);
		assertEquals(Arrays.asList("三年级2班", "四年级1班"), rows(p)); // not 三年级3班, its month is over
		tap(p, 1);
		assertCamera(nextStarted(p), "36010000021", 3);
	}

	/**
	 * student02 owns nothing, so the list area is hidden and only the jump button leads on; the
	 * purchase screen it opens must be filled with the student's own class and price.
	 */
	@Test
	public void studentWithNoneBoughtGetsTheToastAndTheButtonToThePurchaseForTheirClass() throws Exception {
		PingAnXiaoYuanActivity p = fromHome("2", "student02");
		waitForToast("请前往购买页面购买需要的视频！");
		assertEquals(View.GONE, p.findViewById(R.id.rl_scj_center).getVisibility());
		p.findViewById(R.id.btn_tiaozhuan).performClick();
		// Robolectric does not launch the started activity, so the purchase screen is built from
		// the Intent the list screen recorded.
		PinAnXiaoYuanGMActivity gm = start(PinAnXiaoYuanGMActivity.class, nextStarted(p));
		// The price text is filled from an HTTP reply, so the test waits for it before it reads
		// the period and class labels.
		waitFor(() -> text(gm.findViewById(R.id.paxy_jgc)).equals("30.0"));
		assertEquals("一个学期", text(gm.findViewById(R.id.paxy_sjc)));
		assertEquals("三年级3班", text(gm.findViewById(R.id.paxy_njc)) + text(gm.findViewById(R.id.paxy_bjc)));
	}

	/**
	 * Reaches the purchase screen through the Me tab instead of Home; there it lists the bought
	 * cameras and refuses the student's own class.
	 */
	@Test
	public void purchaseFromMeListsTheBoughtCamerasAndRefusesAnOwnedClass() throws Exception {
		saveLogin("2", "student01", "123456");
		MainActivity main = start(MainActivity.class, new Intent());
		// radio4 is tapped only once both the view and the Home fragment exist, because the Me
		// fragment is added after that.
		waitFor(() -> main.findViewById(R.id.radio4) != null && main.getFt_shouye() != null);
		main.findViewById(R.id.radio4).performClick();
		// Waits until the Me fragment has a view and its name field holds the text from the server
		// reply; before that the 平安校园 row would be tapped too early.
		waitFor(() -> main.getFt_me() != null && main.getFt_me().getView() != null
				&& text(main.getFt_me().getView().findViewById(R.id.tv_me_stu_name)).equals("李明"));
		main.getFt_me().getView().findViewById(R.id.rl_me_stu_paxy).performClick();
		PinAnXiaoYuanGMActivity gm = start(PinAnXiaoYuanGMActivity.class, nextStarted(main));
		waitFor(() -> rows(gm).size() == 2 && text(gm.findViewById(R.id.paxy_jgc)).equals("30.0"));
		assertEquals(Arrays.asList("三年级2班", "四年级1班"), rows(gm));
		tap(gm, 1);
		assertCamera(nextStarted(gm), "36010000021", 3);
		gm.findViewById(R.id.imb_paxy_gm).performClick(); // own class 12, already bought
		waitForToast("你已拥有该班视频，不用再次购买！");
		// The refusal must start nothing, so no Intent is recorded after the toast.
		assertNull(shadowOf(gm).getNextStartedActivity());
		// Picking a grade and then a class switches the order to class 13, whose period is over,
		// so buying goes on to PayActivity with GM code 2.
		pick(gm, R.id.ll_class_pupleft, "三年级");
		pick(gm, R.id.ll_class_pupright, "3班");
		gm.findViewById(R.id.imb_paxy_gm).performClick(); // 3班's month is over: it can be bought again
		GouMaiParam order = order(nextStarted(gm));
		assertEquals(2, order.getGMcode());
		assertEquals(13, order.getClassid());
	}

	/**
	 * Adds class 22 to grade 四年级 with an empty name, so the class picker has an entry that must be
	 * refused.
	 */
	@Test
	public void pickersSwitchTheClassToBuyAndRefuseAnEmptyClass() throws Exception {
		server.store().list("classes").add(JsonParser.parseString(
				"{\"id\":22,\"c_id\":\"1\",\"grade\":\"四年级\",\"name\":\"\"}").getAsJsonObject());
		PinAnXiaoYuanGMActivity gm = startPurchase();
		// popupRows opens the picker, reads its entries and closes it again.
		assertEquals(Arrays.asList("三年级", "四年级"), popupRows(gm, R.id.ll_class_pupleft));
		pick(gm, R.id.ll_class_pupleft, "四年级");
		// a grade alone does not change the class to buy
		gm.findViewById(R.id.imb_paxy_gm).performClick();
		// Only a grade was picked, so the order still names class 13 from the launching extras.
		GouMaiParam order = order(nextStarted(gm));
		assertEquals(13, order.getClassid());
		assertEquals("三年级3班", order.getNianji() + order.getBanji());
		// After picking 四年级, the class picker lists that grade's classes: "1班" and the empty-named
		// class 22.
		assertEquals(Arrays.asList("1班", ""), popupRows(gm, R.id.ll_class_pupright));
		pick(gm, R.id.ll_class_pupright, "");
		waitForToast("请选择一个头有效的班级");
		// The refused pick leaves the class label at its earlier "3班".
		assertEquals("3班", text(gm.findViewById(R.id.paxy_bjc)));
		gm.findViewById(R.id.imb_paxy_gm).performClick(); // the refused pick left the order as it was
		order = order(nextStarted(gm));
		assertEquals("三年级3班", order.getNianji() + order.getBanji());
		// A valid class in the new grade finally changes both labels and the order, which now
		// names class 21.
		pick(gm, R.id.ll_class_pupright, "1班");
		assertEquals("四年级1班", text(gm.findViewById(R.id.paxy_njc)) + text(gm.findViewById(R.id.paxy_bjc)));
		gm.findViewById(R.id.imb_paxy_gm).performClick();
		order = order(nextStarted(gm));
		assertEquals(21, order.getClassid());
		assertEquals("四年级1班", order.getNianji() + order.getBanji());
	}

	/**
	 * Keeps the ActivityController so pause and resume can make the list screen load again after
	 * each payment attempt.
	 */
	@Test
	public void unpaidBuysNothingPaidShowsTheCameraInTheList() throws Exception {
		Intent i = new Intent(); // as the Home tile builds it
		i.putExtra("type", "2").putExtra("username", "student02").putExtra("cid", "1").putExtra("sid", 102)
				.putExtra("class_id", "13").putExtra("grade", "三年级").putExtra("classs", "3班");
		ActivityController<PingAnXiaoYuanActivity> pc = Robolectric.buildActivity(PingAnXiaoYuanActivity.class, i).setup();
		PingAnXiaoYuanActivity p = pc.get();
		waitForToast("请前往购买页面购买需要的视频！");
		p.findViewById(R.id.btn_tiaozhuan).performClick();
		PinAnXiaoYuanGMActivity gm = start(PinAnXiaoYuanGMActivity.class, nextStarted(p));
		waitFor(() -> text(gm.findViewById(R.id.paxy_jgc)).equals("30.0"));
		gm.findViewById(R.id.imb_paxy_gm).performClick();
		PayActivity pay = start(PayActivity.class, nextStarted(gm));
		// The pay screen lists the item as class name, a full-width space and the period, built
		// from the order it was given.
		assertEquals("三年级3班　一个学期", text(pay.findViewById(R.id.tv_pay_items)));
		pay.findViewById(R.id.tv_pay_confirm).performClick();
		// BillingClient.paid is still false here, so payment fails and the pay screen must stay
		// open for another try.
		waitForToast("支付失败，订单未支付");
		assertFalse(pay.isFinishing());
		// Pausing and resuming reloads the list; the toast shows again because nothing was bought.
		pc.pause().resume();
		waitForToast("请前往购买页面购买需要的视频！"); // still none bought
		// Once paid is true the same confirm succeeds and finishes the pay screen; the next resume
		// must show the new camera as the only row.
		BillingClient.paid = true;
		pay.findViewById(R.id.tv_pay_confirm).performClick();
		waitForToast("支付成功");
		assertTrue(pay.isFinishing());
		pc.pause().resume();
		waitFor(() -> rows(p).size() == 1);
		assertEquals("三年级3班", rows(p).get(0));
		assertEquals(View.VISIBLE, p.findViewById(R.id.rl_scj_center).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.btn_tiaozhuan).getVisibility());
		tap(p, 0);
		assertCamera(nextStarted(p), "36010000013", 2);
	}

	/**
	 * Checks the portrait camera screen end to end: the video view, the four controls, the bar
	 * slide, opening full screen and leaving both screens with their back buttons.
	 */
	@Test
	public void cameraPlaysWithItsControlsAndOpensFullscreen() throws Exception {
		Intent i = new Intent().putExtra("sn", "36010000012").putExtra("uid", 1); // as the lists build it
		CameraActivity a = start(CameraActivity.class, i);
		// The screen puts a CameraVideoView as the first child of its video layout.
		assertTrue(((ViewGroup) a.findViewById(R.id.video_layout_p)).getChildAt(0) instanceof CameraVideoView);
		// Advances the main looper clock by 600 ms so delayed work due by then runs; after that
		// the loading view must be hidden and the retry view too.
		idle(600);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.loading).getVisibility()); // playing
		assertEquals(View.INVISIBLE, a.findViewById(R.id.retry_p).getVisibility());
		controls(a, R.id.paxyxqy_middle1_r, R.id.paxyxqy_middle2_r, R.id.paxyxqy_end_luxiang, R.id.paxyxqy_end_jieping);
		slides(a, R.id.upper_layout, R.id.rl_camera_top);
		a.findViewById(R.id.iv_camera_video).performClick();
		Intent full = nextStarted(a);
		// Full screen receives a Camera object in place of the sn and uid extras, so the serial is
		// read from that.
		assertEquals("36010000012", ((Camera) full.getSerializableExtra("camera")).getSn());
		CameraHorizontalActivity h = start(CameraHorizontalActivity.class, full);
		idle(600);
		assertEquals(View.INVISIBLE, h.findViewById(R.id.loading_h).getVisibility());
		controls(h, R.id.paxyxqy_middle1_rh, R.id.paxyxqy_middle2_rh, R.id.paxyxqy_h_luxiang, R.id.paxyxqy_h_jieping);
		slides(h, R.id.upper_layouth, R.id.rl_camera_toph, R.id.ll_paxy_ch, R.id.ll_paxy_h_rth);
		h.findViewById(R.id.iv_back_fanhuih).performClick();
		assertTrue(h.isFinishing());
		a.findViewById(R.id.iv_back_fanhui).performClick();
		assertTrue(a.isFinishing());
	}

	/**
	 * An empty serial is expected to fail to connect, so both the portrait and the full-screen
	 * screen must offer retry.
	 */
	@Test
	public void offlineCameraShowsRetryWhichConnectsAgain() throws Exception {
		retries(start(CameraActivity.class, new Intent().putExtra("sn", "").putExtra("uid", 1)), R.id.loading, R.id.retry_p);
		retries(start(CameraHorizontalActivity.class, new Intent().putExtra("camera", new Camera(""))), R.id.loading_h,
				R.id.retry_ph);
	}

	/**
	 * After recreate, each rebuilt screen must connect again on its own and hide its loading view.
	 */
	@Test
	public void cameraScreensPlayAgainWhenRecreated() throws Exception {
		ActivityController<CameraActivity> p = Robolectric
				.buildActivity(CameraActivity.class, new Intent().putExtra("sn", "36010000012").putExtra("uid", 1)).setup();
		ActivityController<CameraHorizontalActivity> l = Robolectric
				.buildActivity(CameraHorizontalActivity.class, new Intent().putExtra("camera", new Camera("36010000012"))).setup();
		p.recreate();
		l.recreate();
		idle(600);
		assertEquals(View.INVISIBLE, p.get().findViewById(R.id.loading).getVisibility()); // playing
		assertEquals(View.INVISIBLE, l.get().findViewById(R.id.loading_h).getVisibility());
	}

	/**
	 * Expects retry to be shown after 600 ms; a tap must show loading at once and hide retry, and
	 * since the same serial fails again, retry must come back after another 600 ms.
	 */
	private static void retries(Activity a, int loading, int retry) {
		idle(600);
		assertEquals(View.VISIBLE, a.findViewById(retry).getVisibility());
		a.findViewById(retry).performClick();
		// idle(0) runs only what is already due, so the state right after the tap can be checked
		// before any delayed failure.
		idle(0);
		assertEquals(View.VISIBLE, a.findViewById(loading).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(retry).getVisibility());
		idle(600);
		assertEquals(View.VISIBLE, a.findViewById(retry).getVisibility());
	}

	/** Sound toggles, quality cycles, record starts and stops into a file, snapshot saves a picture. */
	private static void controls(Activity a, int sound, int quality, int record, int snap) throws Exception {
		// The toast text is read straight after each click, so each control must show its toast at
		// once.
		for (String t : new String[] { "声音开启", "声音关闭" }) {
			a.findViewById(sound).performClick();
			assertEquals(t, ShadowToast.getTextOfLatestToast());
		}
		// Quality steps through three states and wraps, so four clicks end on the first state
		// again.
		for (String t : new String[] { "超清", "高清", "流畅", "超清" }) {
			a.findViewById(quality).performClick();
			assertEquals(t, ShadowToast.getTextOfLatestToast());
		}
		// Files are counted before and after, because the directory can still hold files from
		// earlier tests.
		File dir = new File(Environment.getExternalStorageDirectory(), "360CameraDemo");
		int before = files(dir, ".mp4");
		a.findViewById(record).performClick();
		assertEquals("开始录像", ShadowToast.getTextOfLatestToast());
		// Starting a recording is expected to create the .mp4 file at once, before it is stopped.
		assertEquals(before + 1, files(dir, ".mp4"));
		// Lets 1.1 seconds of looper time pass between starting and stopping the recording.
		idle(1100);
		a.findViewById(record).performClick();
		assertEquals("结束录像", ShadowToast.getTextOfLatestToast());
		before = files(dir, ".jpg");
		a.findViewById(snap).performClick();
		assertEquals(before + 1, files(dir, ".jpg"));
	}

	/** A tap on the overlay slides the bars out (gone) and the next one back in. */
	private static void slides(Activity a, int overlay, int... bars) throws Exception {
		// The first tap must hide every bar and the second must show them again; idle(600) lets
		// the slide finish before the visibility is read.
		for (int shown : new int[] { View.GONE, View.VISIBLE }) {
			a.findViewById(overlay).performClick();
			idle(600);
			for (int bar : bars) {
				assertEquals(shown, a.findViewById(bar).getVisibility());
			}
		}
	}

	/**
	 * Counts the directory's entries with the extension; dir.list() returns null when the
	 * directory does not exist, so the loop then yields 0.
	 */
	private static int files(File dir, String ext) {
		String[] l = dir.list();
		int n = 0;
		for (int k = 0; l != null && k < l.length; k++) {
			n += l[k].endsWith(ext) ? 1 : 0;
		}
		return n;
	}

	/** Logs in, opens Home's 平安校园 tile and starts the screen it opens. */
	private static PingAnXiaoYuanActivity fromHome(String type, String user) throws Exception {
		saveLogin(type, user, "123456");
		MainActivity main = start(MainActivity.class, new Intent());
		waitFor(() -> main.getFt_shouye() != null && main.getFt_shouye().getView() != null);
		main.getFt_shouye().getView().findViewById(R.id.ll_pinganxiaoyuan).performClick();
		return start(PingAnXiaoYuanActivity.class, nextStarted(main));
	}

	/**
	 * Moves the paused main looper's clock forward by ms and runs every task that is due by then.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The purchase screen for student02 (class 13, owns nothing) with the extras Me builds. */
	private static PinAnXiaoYuanGMActivity startPurchase() throws Exception {
		// Uses the same extras the Me tab passes, for student02 whose own class is 13.
		Intent i = new Intent().putExtra("cid", "1").putExtra("userid", 102).putExtra("grade", "三年级")
				.putExtra("classs", "3班").putExtra("class_id", "13");
		PinAnXiaoYuanGMActivity gm = start(PinAnXiaoYuanGMActivity.class, i);
		waitFor(() -> text(gm.findViewById(R.id.paxy_jgc)).equals("30.0"));
		return gm;
	}

	private static ListView list(Activity a) {
		// The list sits inside a pull-to-refresh wrapper; the rows belong to its inner ListView.
		return ((PullToRefreshListView) a.findViewById(R.id.plv_my_class1)).getRefreshableView();
	}

	/** The rows' texts as the user sees them. */
	private static List<String> rows(Activity a) {
		ListView lv = list(a);
		// Pull-to-refresh adds header views, so the adapter is unwrapped and positions count data
		// rows only.
		ListAdapter ad = lv.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int k = 0; ad != null && k < ad.getCount(); k++) {
			// With a null convertView, getView builds a fresh row, so the text comes from the data
			// even for rows that are off screen.
			out.add(text(ad.getView(k, null, lv).findViewById(R.id.tv_paxy_lb)));
		}
		return out;
	}

	/** Taps a row: the list's position counts its header views. */
	private static void tap(Activity a, int row) {
		ListView lv = list(a);
		// The ListView's positions include headers: with one header, row 1 is position 2.
		int pos = row + lv.getHeaderViewsCount();
		lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
	}

	/** Opens a picker (grade on the left, class on the right) once it has entries. */
	private static ListView popup(PinAnXiaoYuanGMActivity gm, int picker) throws Exception {
		// Clicking the picker header shows a popup; its entries come from an HTTP reply, so the
		// test waits until there is at least one.
		gm.findViewById(picker).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView lv = (ListView) pw.getContentView().findViewById(R.id.lv_pup);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv;
	}

	private static List<String> entries(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			out.add((String) lv.getAdapter().getItem(k));
		}
		return out;
	}

	private static List<String> popupRows(PinAnXiaoYuanGMActivity gm, int picker) throws Exception {
		ListView lv = popup(gm, picker);
		// The header toggles the popup, so a second click closes it and later picks can open it
		// fresh.
		gm.findViewById(picker).performClick(); // closes it
		return entries(lv);
	}

	/** Opens a picker and taps the entry with that text. */
	private static void pick(PinAnXiaoYuanGMActivity gm, int picker, String entry) throws Exception {
		ListView lv = popup(gm, picker);
		// indexOf gives -1 when the entry is missing, and that position is then handed to the list
		// as it is.
		int k = entries(lv).indexOf(entry);
		lv.performItemClick(null, k, k);
	}

	private static GouMaiParam order(Intent pay) {
		// Checks that the order goes to PayActivity before reading its GouMaiParam.
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		return (GouMaiParam) pay.getSerializableExtra("gmParam");
	}

	private static void assertCamera(Intent i, String sn, int uid) {
		assertEquals(CameraActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(sn, i.getStringExtra("sn"));
		// getIntExtra falls back to 0, so a missing uid fails against any of the expected uids.
		assertEquals(uid, i.getIntExtra("uid", 0));
	}
}
