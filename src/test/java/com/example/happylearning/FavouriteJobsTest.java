/*
 * Robolectric tests open the favourites screen through ProfileJobsTest.fromMe, then read and tap
 * rows of its pull-to-refresh list, using CartJobsTest's row helpers. Extra favourites go straight
 * into the server store, pulls are made from synthetic touch events, and the active network is
 * switched through the ConnectivityManager shadow. The fields fav and plv hold the current screen
 * and its list: open() sets them, and a test that restarts the screen must set both again. The
 * checks cover row order and fields, the empty state, removal, 15-row paging, refresh after a
 * failure and which screen each kind of row opens.
 */
package com.example.happylearning;

import static com.example.happylearning.ProfileJobsTest.fromMe;
import static com.example.happylearning.CartJobsTest.row;
import static com.example.happylearning.CartJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.example.happylearning.activity.ShouCangActivity;
import com.example.happylearning.activity.VideoDetailActivity_jx;
import com.example.happylearning.activity.VideoDetailActivity_py;
import com.example.happylearning.activity.VideoDetailActivity_wk;
import com.example.happylearning.activity.VideoDetailActivity_zb;
import com.example.happylearning.activity.ZhiBoWebView;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Favourites, opened from the Me tab. student01 has, newest first: live 4001 (bought),
 * 微课 3001, 精品 2001, 培优 1001; teacher01 has live 4005 and 微课 3002; student02 has none.
 */
@Config(qualifiers = "w480dp-h2000dp") // room for every row of a page
public class FavouriteJobsTest extends AppTestSupport {

	/**
	 * Set by open() and replaced when a test restarts the screen; tap() reads the next started
	 * intent from it.
	 */
	private ShouCangActivity fav;
	private PullToRefreshListView plv;

	private void open(String type, String user) throws Exception {
		// Type "1" (teacher) uses the teacher's favourites row on the Me tab; any other type uses
		// the student's row.
		Intent i = fromMe(type, user, "1".equals(type) ? R.id.rl_me_tea_shoucangjia : R.id.rl_me_stu_shoucangjia);
		assertEquals(ShouCangActivity.class.getName(), i.getComponent().getClassName());
		fav = start(ShouCangActivity.class, i);
		plv = (PullToRefreshListView) fav.findViewById(R.id.plv_my_class1);
	}

	private String title(int pos) throws Exception {
		return text(row(plv, pos).findViewById(R.id.shoucangjia_text_title));
	}

	private Intent tap(int pos) throws Exception {
		// Returns the intent the row click started, taken from the current screen.
		row(plv, pos).performClick();
		return nextStarted(fav);
	}

	/** A finger pull on the list: up (from the end) or down (from the start). */
	private static void pull(View v, boolean up) throws Exception {
		// For a 1000-pixel-high list, an up pull starts at y 900 and moves by -800 to 100; a down
		// pull runs from 100 to 900, in 20 equal steps.
		int x = v.getWidth() / 2, y = up ? v.getHeight() * 9 / 10 : v.getHeight() / 10, dy = up ? -v.getHeight() * 4 / 5 : v.getHeight() * 4 / 5;
		// Every event carries the same down and event time.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 20; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * k / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes a connected network of the given type the active one, so the Wi-Fi rule sees it.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void favourite(int sid, String type, int leixing, int vid) {
		JsonObject f = new JsonObject();
		// Each added row takes the store's next favourites id and c_id "1", like the seeded rows.
		f.addProperty("id", server.store().nextId("favourites"));
		f.addProperty("c_id", "1");
		f.addProperty("sid", sid);
		f.addProperty("type", type);
		f.addProperty("leixing", leixing);
		f.addProperty("vid", vid);
		server.store().list("favourites").add(f);
	}

	@Test
	public void listsAllFourKindsNewestFirst() throws Exception {
		open("2", "student01");
		row(plv, 3);
		assertEquals(4, rows(plv));
		assertEquals("数学直播：两位数除法", title(0));
		assertEquals("巧算24点", title(1));
		assertEquals("两位数乘法精讲", title(2));
		assertEquals("三年级数学培优班（第1期）", title(3));
		assertEquals("三年级", text(row(plv, 3).findViewById(R.id.shoucangjia_text_nianji)));
		assertEquals("数学", text(row(plv, 3).findViewById(R.id.shoucangjia_text_kecheng)));
	}

	@Test
	public void emptyShowsWhenThereAreNone() throws Exception {
		open("2", "student02");
		waitForToast("空空如也~~~!");
		ViewGroup center = (ViewGroup) fav.findViewById(R.id.rl_scj_center);
		assertNull(fav.findViewById(R.id.plv_my_class1));
		assertEquals("暂无数据或加载失败，请稍后再试", text(center.getChildAt(0)));
	}

	@Test
	public void studentRemovesOneFavourite() throws Exception {
		open("2", "student01");
		row(plv, 1).findViewById(R.id.shoucangjia_text_qxsc).performClick();
		waitForToast("删除成功");
		waitFor(() -> rows(plv) == 3);
		assertEquals("两位数乘法精讲", title(1));
		// The store no longer has student01's (sid 101) 微课 3001 favourite.
		assertEquals(0, server.store().filter("favourites", "sid", "101", "type", "2", "vid", "3001").size());
	}

	@Test
	public void teacherSeesAndRemovesOnlyOwnFavourites() throws Exception {
		open("1", "teacher01");
		row(plv, 1);
		assertEquals(2, rows(plv));
		assertEquals("数学直播：期中复习", title(0));
		assertEquals("认识长方形", title(1));
		row(plv, 1).findViewById(R.id.shoucangjia_text_qxsc).performClick();
		waitForToast("删除成功");
		waitFor(() -> rows(plv) == 1);
		// Only the teacher's rows (sid 1, type "1") change; student01's four remain.
		assertEquals(1, server.store().filter("favourites", "sid", "1", "type", "1").size());
		assertEquals(4, server.store().filter("favourites", "sid", "101", "type", "2").size());
		Intent zb = tap(0); // a teacher gets the live course's detail screen, bought or not
		assertEquals(VideoDetailActivity_zb.class.getName(), zb.getComponent().getClassName());
		assertEquals(4005, ((GouWuInfo) zb.getSerializableExtra("zhibodata")).getId());
		// Adds a teacher favourite of 培优 1001 to the store; only a refresh can show it.
		favourite(1, "1", 3, 1001);
		pull(plv, false); // after the tap, a pull still asks for the teacher's page
		waitFor(() -> rows(plv) == 2);
	}

	@Test
	public void pagesOf15PulledUpAndDown() throws Exception {
		// Sixteen extra rows plus the four seeded ones make 20, so the first page holds 15 and the
		// next holds the other 5.
		for (int id = 1002; id <= 1017; id++) {
			favourite(101, "2", 3, id);
		}
		open("2", "student01");
		row(plv, 0);
		assertEquals(15, rows(plv));
		pull(plv, true);
		// After the up pull the list shows only the second page's 5 rows, ending with the oldest
		// favourite, 培优 1001, at index 4.
		waitFor(() -> rows(plv) == 5);
		assertEquals("三年级数学培优班（第1期）", title(4));
		// A down pull reloads the first page, whose row 0 is the newest of the added favourites.
		pull(plv, false);
		waitFor(() -> rows(plv) == 15);
		assertEquals("五年级英语培优班（第2期）", title(0));
	}

	@Test
	public void failedPullEndsItsRefresh() throws Exception {
		open("2", "student01");
		row(plv, 3);
		// With the server stopped the pull's request fails, and the refresh must still end.
		server.stop();
		pull(plv, false);
		// The pull has started a refresh before any reply comes.
		assertTrue(plv.isRefreshing());
		waitFor(() -> !plv.isRefreshing());
	}

	@Test
	public void itemsOpenTheirDetailScreens() throws Exception {
		open("2", "student01");
		Intent wk = tap(1);
		assertEquals(VideoDetailActivity_wk.class.getName(), wk.getComponent().getClassName());
		assertEquals(3001, ((GouWuInfo) wk.getSerializableExtra("weikedata")).getId());
		start(VideoDetailActivity_wk.class, wk);
		Intent jx = tap(2);
		assertEquals(VideoDetailActivity_jx.class.getName(), jx.getComponent().getClassName());
		assertEquals(2001, ((GouWuInfo) jx.getSerializableExtra("jingpindata")).getId());
		start(VideoDetailActivity_jx.class, jx);
		Intent py = tap(3);
		assertEquals(VideoDetailActivity_py.class.getName(), py.getComponent().getClassName());
		assertEquals(1001, ((GouWuInfo) py.getSerializableExtra("peiyoudata")).getId());
		// The 培优 intent also carries student01's user id, 101.
		assertEquals(101, py.getIntExtra("userid", 0));
		start(VideoDetailActivity_py.class, py);
	}

	@Test
	public void liveLessonOpensTheRoomOnlyWhenBoughtAndWithinWifiRule() throws Exception {
		// Added last, so the unbought live 4002 is the newest row, at index 0, ahead of the bought
		// 4001.
		favourite(101, "2", 4, 4002);
		SharedpreferencesUtil.setBooleanSP(RuntimeEnvironment.getApplication(), "isCheck", true);
		network(ConnectivityManager.TYPE_MOBILE);
		open("2", "student01");
		Intent zb = tap(0); // 4002 not bought: its detail screen
		assertEquals(VideoDetailActivity_zb.class.getName(), zb.getComponent().getClassName());
		assertEquals(4002, ((GouWuInfo) zb.getSerializableExtra("zhibodata")).getId());
		row(plv, 1).performClick(); // 4001 bought, but Wi-Fi only and on mobile
		waitForToast("请在wifi状态下观看或者去更改设置！");
		// Blocked by the Wi-Fi rule, the row starts nothing.
		assertNull(shadowOf(fav).getNextStartedActivity());
		fav.finish();
		network(ConnectivityManager.TYPE_WIFI);
		// Starts again with the same intent on Wi-Fi; plv is read again because the old list
		// belongs to the finished screen.
		fav = start(ShouCangActivity.class, fav.getIntent());
		plv = (PullToRefreshListView) fav.findViewById(R.id.plv_my_class1);
		Intent room = tap(1);
		assertEquals(ZhiBoWebView.class.getName(), room.getComponent().getClassName());
		assertEquals("http://www.live.example/live/room4001.html", room.getStringExtra("path"));
		start(ZhiBoWebView.class, room);
	}
}
