/*
 * Robolectric tests drive the four course detail screens (精品, 微课, 培优, 直播) against the test
 * server's store, checking which fragment fills the top area, the related-course list and the
 * favourite, cart and order rows the screens write. The helpers build each detail intent from a
 * seeded store row, report the top fragment as "SimpleName path", join the pager tabs into one
 * string and confirm an order on PayActivity. BillingClient.paid is static state shared by every
 * test: pay() sets it before each confirmation, and the @After method clears it. leaveBeforeReply
 * sets the http.proxyPort system property to a bound local socket's port while a screen starts,
 * then closes the socket.
 */
package com.example.happylearning;

import static com.example.happylearning.CourseJobsTest.noneStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.example.billing.BillingClient;
import com.example.happylearning.activity.PayActivity;
import com.example.happylearning.activity.VideoDetailActivity_jx;
import com.example.happylearning.activity.VideoDetailActivity_py;
import com.example.happylearning.activity.VideoDetailActivity_wk;
import com.example.happylearning.activity.VideoDetailActivity_zb;
import com.example.happylearning.activity.ZhiBoWebView;
import com.example.happylearning.modle.GouMaiParam;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.example.happylearning.modle.User_Teacher.Teacher;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** The 精品 / 微课 / 培优 / 直播 detail screens, favourites, cart and purchase. */
public class DetailJobsTest extends AppTestSupport {

	/**
	 * Clears the static flag after each test, so a paid state set by a test
	 * (paidNotifyRecordsPeaceAndCartOrders sets it directly) never leaks into the next one.
	 */
	@After
	public void unpaid() {
		BillingClient.paid = false;
	}

	@Test
	public void jingpinDetailShowsPictureOnWifiOnlyListsRelatedAndFavourites() throws Exception {
		// With the isCheck preference on, the 精品 screen shows the course picture instead of the
		// video and raises the Wi-Fi toast awaited below.
		SharedpreferencesUtil.setBooleanSP(RuntimeEnvironment.getApplication(), "isCheck", true); // on mobile data
		Intent i = intent(VideoDetailActivity_jx.class, "jingpindata", "jingpin", 2002, "student02");
		VideoDetailActivity_jx a = start(VideoDetailActivity_jx.class, i);
		waitForToast("请在wifi状态下观看或者去更改设置！");
		// shown() returns "SimpleName path", so this one string checks both the fragment class and
		// the picture URL of course 2002.
		waitFor(() -> "FragmentPicture http://www.app-server.example/upload/course/jp2002.jpg".equals(shown(a, R.id.detail_video_jx)));
		waitFor(() -> "加入收藏".equals(text(a.findViewById(R.id.tv_shoucang_jx))));
		ListView lv = related(a);
		assertEquals(2, lv.getAdapter().getCount()); // 三年级 数学 精品: 2001, 2002
		// A click on related row 0 (view null, position 0, id 0) swaps the top fragment to course
		// 2001's picture.
		lv.performItemClick(null, 0, 0);
		waitFor(() -> shown(a, R.id.detail_video_jx).endsWith("jp2001.jpg"));
		a.findViewById(R.id.ll_vo_bm_jp).performClick();
		waitForToast("收藏成功");
		assertEquals("已收藏", text(a.findViewById(R.id.tv_shoucang_jx)));
		// fav("2", 1, 2002) is the favourite with type "2", leixing 1 for 精品 and vid 2002; the
		// other screens use leixing 2 (微课), 3 (培优) and 4 (直播).
		assertNotNull(fav("2", 1, 2002));
		assertEquals(1, shadowOf(a).getResultCode()); // back to the 精品 page
	}

	@Test
	public void weikeDetailPlaysListsRelatedAndFavourites() throws Exception {
		VideoDetailActivity_wk a = start(VideoDetailActivity_wk.class,
				intent(VideoDetailActivity_wk.class, "weikedata", "weike", 3002, "student02"));
		// Without the isCheck preference the 微课 screen plays the vertical video fragment and shows
		// the mobile-network toast instead.
		waitFor(() -> "FragmentVideoVertical http://www.study.example/video/wk3002.mp4".equals(shown(a, R.id.detail_video_jx)));
		waitForToast("当前网络是移动网络，请注意流量 ......");
		ListView lv = related(a);
		assertEquals(2, lv.getAdapter().getCount()); // 三年级 数学 微课: 3001, 3002
		lv.performItemClick(null, 0, 0);
		waitFor(() -> shown(a, R.id.detail_video_jx).endsWith("wk3001.mp4"));
		waitFor(() -> "加入收藏".equals(text(a.findViewById(R.id.tv_shoucang_jx))));
		a.findViewById(R.id.ll_vo_bm_jp).performClick();
		waitForToast("收藏成功");
		assertNotNull(fav("2", 2, 3002));
		// The 微课 screen sets result code 2, where the 精品 screen sets 1.
		assertEquals(2, shadowOf(a).getResultCode());
	}

	@Test
	public void peiyouDetailCartFavouriteAndPurchaseUnpaidThenPaid() throws Exception {
		// No student is passed, so intent() adds neither "user" nor "type"; the 培优 screen gets
		// cid, userid and type as separate extras.
		Intent i = intent(VideoDetailActivity_py.class, "peiyoudata", "peiyou", 1001, null);
		i.putExtra("cid", "1").putExtra("userid", 102).putExtra("type", "2");
		// A kept controller, rather than start(), lets the test pause and resume the screen later
		// to mimic returning from PayActivity.
		ActivityController<VideoDetailActivity_py> c = Robolectric.buildActivity(VideoDetailActivity_py.class, i).setup();
		VideoDetailActivity_py a = c.get();
		waitForToast("请购买后再点击观看");
		waitFor(() -> "FragmentPicture http://www.course-host.example/upload/course/py1001.jpg".equals(shown(a, R.id.detail_video)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ib_vo_gc1).getVisibility());
		waitFor(() -> "加入收藏".equals(text(a.findViewById(R.id.tv_shoucang))));
		a.findViewById(R.id.ll_vo_bm).performClick();
		waitForToast("收藏成功");
		assertNotNull(fav("2", 3, 1001));
		// The first tap on gc2 adds the course to the cart.
		a.findViewById(R.id.ib_vo_gc2).performClick();
		waitForToast("添加成功，请前往购物车查看和购买。");
		assertNull(fav(null, 1, 1001)); // the follow-up call stores no favourite
		// A second tap finds the course already in the cart; the store still holds exactly one
		// cart row for sid 102.
		a.findViewById(R.id.ib_vo_gc2).performClick();
		waitForToast("您已在购物车中添加本节课程，请前往购物车查看和购买。");
		assertEquals(1, server.store().filter("cart", "sid", "102").size());
		a.findViewById(R.id.ib_vo_gc1).performClick();
		// The intent that gc1 started is reused for both payment attempts below.
		Intent payIntent = nextStarted(a);
		// An unpaid confirmation must leave no order row.
		pay(payIntent, false);
		assertEquals(0, server.store().filter("orders", "sid", "102").size());
		pay(payIntent, true);
		// The order row for this 培优 course has leixing "1" and vid 1001.
		assertEquals(1, server.store().filter("orders", "sid", "102", "leixing", "1", "vid", "1001").size());
		assertEquals(0, server.store().filter("cart", "sid", "102").size()); // bought, so out of the cart
		c.pause().resume(); // back from paying: the course plays
		waitFor(() -> "FragmentVideoVertical http://www.course-host.example/video/py1001_1.mp4".equals(shown(a, R.id.detail_video)));
		assertEquals(0, shadowOf(a).getResultCode());
	}

	@Test
	public void liveDetailBuysThenEntersLiveRoom() throws Exception {
		// Extra code 1 goes with result code 1, asserted below.
		Intent i = intent(VideoDetailActivity_zb.class, "zhibodata", "live", 4002, "student02").putExtra("code", 1);
		ActivityController<VideoDetailActivity_zb> c = Robolectric.buildActivity(VideoDetailActivity_zb.class, i).setup();
		VideoDetailActivity_zb a = c.get();
		waitFor(() -> "加入收藏".equals(text(a.findViewById(R.id.tv_shoucang))));
		waitFor(() -> "FragmentPicture http://www.study.example/upload/course/zb4002.jpg".equals(shown(a, R.id.detail_video)));
		assertEquals(1, shadowOf(a).getResultCode()); // back to the past page
		a.findViewById(R.id.ll_vo_bm).performClick();
		waitForToast("收藏成功");
		assertNotNull(fav("2", 4, 4002));
		a.findViewById(R.id.ib_vo_gc2).performClick();
		waitForToast("添加成功，请前往购物车查看和购买。");
		// A live course goes into the cart with leixing "2".
		assertEquals(1, server.store().filter("cart", "sid", "102", "leixing", "2").size());
		noneStarted(a); // not bought: stays
		a.findViewById(R.id.ib_vo_gc1).performClick();
		// Pays, and succeeds, through the intent that gc1 started.
		pay(nextStarted(a), true);
		// After payment, resuming the bought live screen starts the room and finishes the detail
		// screen, as the next asserts check.
		c.pause().resume();
		Intent room = nextStarted(a);
		assertEquals(ZhiBoWebView.class.getName(), room.getComponent().getClassName());
		assertEquals("http://www.live.example/live/room4002.html", room.getStringExtra("path"));
		assertTrue(a.isFinishing());
		ActivityController<ZhiBoWebView> wc = Robolectric.buildActivity(ZhiBoWebView.class, room).setup();
		wc.recreate(); // a rotation in the room
		ZhiBoWebView w = wc.get();
		// The web view is looked up again after recreate, and its last loaded URL must still be
		// the room path.
		waitFor(() -> w.findViewById(R.id.wv_zhibo) != null);
		assertEquals("http://www.live.example/live/room4002.html",
				shadowOf((android.webkit.WebView) w.findViewById(R.id.wv_zhibo)).getLastLoadedUrl());
	}

	@Test
	public void paidNotifyRecordsPeaceAndCartOrders() throws Exception {
		BillingClient.paid = true;
		// Kind 2 with class data writes a peace_orders row; the test expects class_id 13 and
		// peace_leibie 2 from the later arguments.
		pay(new Intent().putExtra("gmParam", new GouMaiParam(2, "1", 102, 30f, "平安校园", 13, 2, "三年级", "3班")), true);
		assertEquals(1, server.store().filter("peace_orders", "sid", "102", "class_id", "13", "peace_leibie", "2").size());
		List<GouWuInfo> cart = new ArrayList<GouWuInfo>();
		// deepCopy keeps the seeded 培优 row at index 1 unchanged when leixing is added; that row is
		// expected to have id 1002.
		JsonObject row = server.store().list("peiyou").get(1).deepCopy();
		row.addProperty("leixing", 1);
		cart.add(new Gson().fromJson(row, GouWuInfo.class));
		// Kind 3 carries a cart list; paying records an order for sid 101 and vid 1002 and removes
		// the matching cart row.
		pay(new Intent().putExtra("gmParam", new GouMaiParam(3, "1", 101, 120f, cart)), true);
		assertEquals(1, server.store().filter("orders", "sid", "101", "leixing", "1", "vid", "1002").size());
		assertEquals(0, server.store().filter("cart", "sid", "101", "vid", "1002").size());
	}

	@Test
	public void jingpinAndWeikeDetailsListRelatedAgainAfterRotation() throws Exception {
		ActivityController<VideoDetailActivity_jx> c = Robolectric.buildActivity(VideoDetailActivity_jx.class,
				intent(VideoDetailActivity_jx.class, "jingpindata", "jingpin", 2002, "student02")).setup();
		related(c.get());
		c.recreate(); // rotation: the fragments come back from the saved state
		assertEquals(2, related(c.get()).getAdapter().getCount());
		// Lets pending work finish before the next activity is built.
		settle();
		ActivityController<VideoDetailActivity_wk> w = Robolectric.buildActivity(VideoDetailActivity_wk.class,
				intent(VideoDetailActivity_wk.class, "weikedata", "weike", 3002, "student02")).setup();
		related(w.get());
		w.recreate();
		assertEquals(2, related(w.get()).getAdapter().getCount());
		settle();
	}

	@Test
	public void peiyouAndLiveDetailsShowTheirTabsAgainAfterRotation() throws Exception {
		Intent i = intent(VideoDetailActivity_py.class, "peiyoudata", "peiyou", 1001, null);
		i.putExtra("cid", "1").putExtra("userid", 102).putExtra("type", "2");
		ActivityController<VideoDetailActivity_py> c = Robolectric.buildActivity(VideoDetailActivity_py.class, i).setup();
		// Expected tabs for 培优: the list tab's row count "3 " followed by the course's content
		// HTML, joined in pager order.
		String py = "3 " + server.store().find("peiyou", "id", "1001").get("content").getAsString();
		waitFor(() -> py.equals(tabs(c.get())));
		c.recreate();
		waitFor(() -> py.equals(tabs(c.get())));
		settle();
		ActivityController<VideoDetailActivity_zb> z = Robolectric.buildActivity(VideoDetailActivity_zb.class,
				intent(VideoDetailActivity_zb.class, "zhibodata", "live", 4002, "student02").putExtra("code", 1)).setup();
		JsonObject live = server.store().find("live", "id", "4002");
		// The live screen has two HTML tabs, content then tea_content, and no list tab.
		String zb = live.get("content").getAsString() + live.get("tea_content").getAsString();
		waitFor(() -> zb.equals(tabs(z.get())));
		z.recreate();
		waitFor(() -> zb.equals(tabs(z.get())));
		settle();
	}

	@Test
	public void leavingDetailsBeforeTheCatalogueRepliesIsQuiet() throws Exception {
		leaveBeforeReply(VideoDetailActivity_jx.class, intent(VideoDetailActivity_jx.class, "jingpindata", "jingpin", 2002,
				"student02"), R.id.lv_durationItem_jp);
		leaveBeforeReply(VideoDetailActivity_wk.class, intent(VideoDetailActivity_wk.class, "weikedata", "weike", 3002,
				"student02"), R.id.lv_durationItem_jp);
		Intent i = intent(VideoDetailActivity_py.class, "peiyoudata", "peiyou", 1001, null);
		leaveBeforeReply(VideoDetailActivity_py.class, i.putExtra("cid", "1").putExtra("userid", 102).putExtra("type", "2"),
				R.id.lv_durationItem_py);
	}

	/** Opens the screen with the backend's replies held back, leaves it, then lets the held requests fail. */
	private static void leaveBeforeReply(Class<? extends Activity> cls, Intent i, int listId) throws Exception {
		// Port 0 binds a free port; the socket never accepts, so requests routed through it get no
		// reply until try-with-resources closes it.
		try (ServerSocket held = new ServerSocket(0)) {
			// The property keeps this port after the method returns.
			System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
			// Once the list exists the screen has started and sent its catalogue request.
			waitFor(() -> c.get().findViewById(listId) != null);
			// The screen is taken all the way to destroyed while its request is still pending.
			c.pause().stop().destroy();
		}
		// Runs after the socket is closed, so the failed requests reach the destroyed screen
		// before the next case begins.
		settle();
	}

	/** What the tabs of the pager show, in order: a list's row count, or a page's HTML. */
	private static String tabs(FragmentActivity a) {
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.pager_duration);
		String s = "";
		// A missing pager yields the empty string.
		for (int k = 0; pager != null && k < pager.getChildCount(); k++) {
			View v = pager.getChildAt(k);
			if (v.findViewById(R.id.duration_detail) != null) {
				// For an HTML tab, appends the data last passed to loadDataWithBaseURL.
				s += shadowOf((WebView) v.findViewById(R.id.duration_detail)).getLastLoadDataWithBaseURL().data;
			} else if (v.findViewById(R.id.lv_durationItem_py) != null) {
				ListView lv = (ListView) v.findViewById(R.id.lv_durationItem_py);
				// For a list tab, appends its row count and a space, or "0 " while no adapter is
				// set; e.g. three rows give "3 ".
				s += (lv.getAdapter() == null ? 0 : lv.getAdapter().getCount()) + " ";
			}
		}
		return s;
	}

	/** The detail intent as the lists build it: the item (from the seed), the user and the type. */
	private Intent intent(Class<?> cls, String key, String coll, int id, String student) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		// The seed row is found by id as a string and converted with Gson into the same GouWuInfo
		// that the detail screens read.
		i.putExtra(key, new Gson().fromJson(server.store().find(coll, "id", "" + id), GouWuInfo.class));
		if (student != null) {
			i.putExtra("user", new Gson().fromJson(server.store().find("students", "user", student), Teacher.class));
			// The type "2" extra is added only together with a student user.
			i.putExtra("type", "2");
		}
		return i;
	}

	private JsonObject fav(String type, int leixing, int vid) {
		for (JsonObject o : server.store().filter("favourites", "leixing", "" + leixing, "vid", "" + vid)) {
			// A null type matches only rows without a "type" property, which is how the 培优 test
			// checks the cart follow-up call.
			if (type == null ? !o.has("type") : type.equals(o.get("type").getAsString())) {
				return o;
			}
		}
		return null;
	}

	private static ListView related(FragmentActivity a) throws Exception {
		// Waits for both the list and its adapter, since the related rows arrive after the screen
		// is built.
		waitFor(() -> a.findViewById(R.id.lv_durationItem_jp) != null
				&& ((ListView) a.findViewById(R.id.lv_durationItem_jp)).getAdapter() != null);
		return (ListView) a.findViewById(R.id.lv_durationItem_jp);
	}

	/** Confirms the order on PayActivity with the billing stand-in unpaid or paid. */
	private static void pay(Intent i, boolean paid) throws Exception {
		BillingClient.paid = paid;
		PayActivity p = start(PayActivity.class, i);
		// Clearing the shown toasts means the wait below sees only the toast raised by this
		// confirmation.
		ShadowToast.reset();
		p.findViewById(R.id.tv_pay_confirm).performClick();
		waitForToast(paid ? "支付成功" : "支付失败，订单未支付");
		// PayActivity finishes only when payment succeeds.
		assertEquals(paid, p.isFinishing());
	}

	/** What the top area shows: the fragment's class and the path it plays or shows. */
	private static String shown(FragmentActivity a, int id) throws Exception {
		Fragment f = a.getSupportFragmentManager().findFragmentById(id);
		if (f == null) {
			return null;
		}
		return f.getClass().getSimpleName() + " " + f.getArguments().getString("path");
	}
}
