/*
 * Robolectric tests of the Live tab. The tab has three pages, now, past and upcoming, with indexes
 * 0 to 2 and switched by the labels in `LABELS`. Each page's list is filtered through grade and
 * subject popups. Tapping a row opens either the live room or the detail screen, depending on the
 * user's role, whether the user owns the lesson, the "isCheck" wifi-only preference and the active
 * network. Page, row, popup and server-holding helpers come from CourseJobsTest, and `net` sets
 * the network through Robolectric's ConnectivityManager shadow.
 */
package com.example.happylearning;

import static com.example.happylearning.CourseJobsTest.child;
import static com.example.happylearning.CourseJobsTest.copies;
import static com.example.happylearning.CourseJobsTest.down;
import static com.example.happylearning.CourseJobsTest.failedPullEnds;
import static com.example.happylearning.CourseJobsTest.fromTile;
import static com.example.happylearning.CourseJobsTest.hold;
import static com.example.happylearning.CourseJobsTest.item;
import static com.example.happylearning.CourseJobsTest.last;
import static com.example.happylearning.CourseJobsTest.list;
import static com.example.happylearning.CourseJobsTest.main;
import static com.example.happylearning.CourseJobsTest.noneStarted;
import static com.example.happylearning.CourseJobsTest.page;
import static com.example.happylearning.CourseJobsTest.pick;
import static com.example.happylearning.CourseJobsTest.pull;
import static com.example.happylearning.CourseJobsTest.rows;
import static com.example.happylearning.CourseJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.example.happylearning.activity.VideoDetailActivity_zb;
import com.example.happylearning.activity.ZhiBoWebView;
import com.example.happylearning.fragment.mainfrag.Ft_zhibo;
import com.example.happylearning.fragment.zhibo.Ft_zhibo_ago;
import com.example.happylearning.fragment.zhibo.Ft_zhibo_now;
import com.example.happylearning.fragment.zhibo.Ft_zhibo_will;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

/** The Live tab (now / past / upcoming) and what tapping a lesson opens. */
public class LiveJobsTest extends AppTestSupport {

	@Test
	public void liveTabListsNowPastAndUpcomingWithFilters() throws Exception {
		MainActivity m = main("2", "student01");
		Fragment tab = tab(m, R.id.radio3, Ft_zhibo.class), now = page(tab, 0);
		ListAdapter a = rows(now, null);
		// Lessons 4001 and 4002 are live now. 三年级 keeps both of them, and adding 数学 leaves only
		// 4001.
		assertEquals("4001 4002", ids(a));
		pick(now, R.id.ll_class_pupleft, "三年级");
		a = rows(now, a);
		pick(now, R.id.ll_class_pupright, "数学");
		assertEquals("4001", ids(a = rows(now, a)));
		tab.getView().findViewById(R.id.tv_ceshi2).performClick();
		Fragment ago = page(tab, 1);
		a = rows(ago, null);
		// The past page holds 4003 and 4004, and its grade filter 四年级 keeps only 4004.
		assertEquals("4003 4004", ids(a));
		pick(ago, R.id.ll_class_pupleft, "四年级");
		assertEquals("4004", ids(rows(ago, a)));
		tab.getView().findViewById(R.id.tv_ceshi3).performClick();
		assertEquals("4005 4006", ids(rows(page(tab, 2), null)));
		// a fresh list from Home's tile starts with no filter: 三年级 alone
		now = page(fromTile(m, tab, R.id.iv_sy_zhibo, Ft_zhibo.class), 0);
		// A tab opened again from Home's tile must not inherit the 数学 filter. Picking only the
		// grade therefore brings back both rows.
		a = rows(now, null);
		pick(now, R.id.ll_class_pupleft, "三年级");
		assertEquals("4001 4002", ids(rows(now, a)));
	}

	@Test
	public void tapOpensLiveRoomForOwnerElseDetail() throws Exception {
		// a teacher always gets the detail screen (here from the upcoming page: code 2)
		Intent i = tap(main("1", "teacher01"), 2, 0);
		assertEquals(VideoDetailActivity_zb.class.getName(), i.getComponent().getClassName());
		// In every case in this test, the "code" extra equals the index of the page that was
		// tapped: 2, then 1, then 0.
		assertEquals(2, i.getIntExtra("code", -1));
		assertEquals(4005, ((GouWuInfo) i.getSerializableExtra("zhibodata")).getId());
		// student01 owns 4003 (past page): straight into the live room, warned about mobile data
		i = tap(main("2", "student01"), 1, 0);
		assertEquals(ZhiBoWebView.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.live.example/live/room4003.html", i.getStringExtra("path"));
		assertEquals(1, i.getIntExtra("code", -1));
		// The default test network is mobile data, so opening the room shows the data-usage
		// warning.
		waitForToast("当前网络是移动网络，请注意流量 ......");
		// student02 owns nothing: the detail screen, to buy
		i = tap(main("2", "student02"), 0, 0);
		assertEquals(VideoDetailActivity_zb.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("code", -1));
	}

	@Test
	public void wifiOnlySettingAndNetworkDecideTheLiveRoom() throws Exception {
		// With "isCheck" set, a tap on mobile data is refused with a toast and nothing is started.
		SharedpreferencesUtil.setBooleanSP(RuntimeEnvironment.getApplication(), "isCheck", true);
		MainActivity m = main("2", "student01"); // on mobile data
		click(m, 0, 0);
		waitForToast("请在wifi状态下观看或者去更改设置！");
		noneStarted(m);
		net(ConnectivityManager.TYPE_WIFI);
		assertEquals(ZhiBoWebView.class.getName(), tap(main("2", "student01"), 0, 0).getComponent().getClassName());
		SharedpreferencesUtil.setBooleanSP(RuntimeEnvironment.getApplication(), "isCheck", false);
		// With the setting off and no active network, the tap is also refused, this time with a
		// request to check the network.
		net(-1);
		m = main("2", "student01");
		click(m, 0, 0);
		waitForToast("请检查网络 ......");
		noneStarted(m);
	}

	@Test
	public void liveRoomGoesByTheNetworkAndSettingAtTheTap() throws Exception {
		JsonObject o = server.store().find("orders", "id", "2").deepCopy();
		// A copy of order 2 under a new id, 90, makes student01 the owner of the upcoming lesson
		// 4005 as well.
		o.addProperty("id", 90);
		o.addProperty("vid", 4005); // student01 owns an upcoming lesson too
		server.store().list("orders").add(o);
		SharedpreferencesUtil.setBooleanSP(RuntimeEnvironment.getApplication(), "isCheck", true);
		MainActivity m = main("2", "student01"); // the lists open on mobile data
		tab(m, R.id.radio3, Ft_zhibo.class);
		// The network changes after the lists have loaded, so the taps below check that the
		// network is read at tap time rather than when the list opened.
		net(ConnectivityManager.TYPE_WIFI); // Wi-Fi comes after
		for (int p : new int[] { 0, 1 }) { // 即将 opens beside 往期 now
			assertEquals(ZhiBoWebView.class.getName(), tap(m, p, 0).getComponent().getClassName());
		}
		SharedpreferencesUtil.setBooleanSP(RuntimeEnvironment.getApplication(), "isCheck", false);
		net(ConnectivityManager.TYPE_MOBILE); // wifi-only off, back on mobile data
		for (int p : new int[] { 2, 1 }) {
			// The toast is reset each time, so every tap must produce its own warning.
			ShadowToast.reset();
			assertEquals(ZhiBoWebView.class.getName(), tap(m, p, 0).getComponent().getClassName());
			waitForToast("当前网络是移动网络，请注意流量 ......");
		}
	}

	@Test
	public void pullUpAfterPullDownAsksPageTwo() throws Exception {
		for (String id : new String[] { "4001", "4003", "4005" }) {
			// With the 29 copies each kind has 31 rows. At 15 per page, that is pages of 15, 15
			// and 1 rows.
			copies(server, "live", id, 29); // 31 of each kind: pages of 15, 15 and 1
		}
		Fragment tab = tab(main("2", "student01"), R.id.radio3, Ft_zhibo.class);
		for (int p = 0; p < 3; p++) {
			tab.getView().findViewById(LABELS[p]).performClick();
			Fragment f = page(tab, p);
			ListAdapter a = rows(f, null);
			pull(f, Mode.PULL_FROM_END);
			a = rows(f, a);
			pull(f, Mode.PULL_FROM_START); // page 1 again
			a = rows(f, a);
			pull(f, Mode.PULL_FROM_END);
			// Had the pull-down not reset the page counter, this pull-up would ask for page 3, and
			// its single row would give a count of 1.
			assertEquals(15, rows(f, a).getCount()); // page 2, not page 3
		}
	}

	@Test
	public void aFailedPullStopsSpinning() throws Exception {
		MainActivity m = main("2", "student01");
		// The "live" requests are made to fail before the tab opens, so each page's first load and
		// its pull both fail.
		down(server, "live");
		Fragment tab = tab(m, R.id.radio3, Ft_zhibo.class);
		for (int p = 0; p < 3; p++) {
			tab.getView().findViewById(LABELS[p]).performClick();
			failedPullEnds(page(tab, p));
		}
	}

	@Test
	public void repliesAfterTheTabIsReplacedAreDropped() throws Exception {
		MainActivity m = main("2", "student01");
		// The returned latch holds every "live" reply until `countDown`, so the replies arrive
		// only after the tab has been replaced.
		CountDownLatch go = hold(server, "live");
		Fragment old = tab(m, R.id.radio3, Ft_zhibo.class);
		old.getView().findViewById(R.id.tv_ceshi3).performClick(); // all three pages ask
		// Clicking the third label creates the last page. Once its view exists, all three pages
		// have sent their requests.
		waitFor(() -> page(old, 2).getView() != null);
		Fragment tab = replace(m, old);
		go.countDown();
		settle();
		// a tap whose answer comes after the tab is replaced
		Fragment now = page(tab, 0);
		ListAdapter a = rows(now, null);
		// The tap's own lookup goes to "orders". Holding that reply lets the tab be replaced while
		// the tap is still waiting.
		go = hold(server, "orders");
		a.getView(0, null, list(now)).performClick();
		replace(m, tab);
		go.countDown();
		settle();
		// The late reply to the tap from the replaced tab must not start any screen.
		noneStarted(m);
	}

	@Test
	public void livePagesComeBackWhenTheScreenIsRecreated() throws Exception {
		saveLogin("2", "student01", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> c.get().getFt_shouye() != null);
		Fragment tab = tab(c.get(), R.id.radio3, Ft_zhibo.class);
		// Only the past and upcoming pages are shown, so the "now" page has no view when the
		// activity is recreated.
		tab.getView().findViewById(R.id.tv_ceshi3).performClick(); // 往期 and 即将 shown, 正在 put aside
		rows(page(tab, 2), null);
		settle();
		c.recreate();
		Fragment t = last(c.get(), Ft_zhibo.class);
		// After `recreate` the rebuilt tab's child fragments are found by class, and each one
		// reloads its rows.
		assertEquals("4003 4004", ids(rows(child(t, Ft_zhibo_ago.class), null)));
		assertEquals("4005 4006", ids(rows(child(t, Ft_zhibo_will.class), null)));
		t.getView().findViewById(R.id.tv_ceshi1).performClick();
		assertEquals("4001 4002", ids(rows(child(t, Ft_zhibo_now.class), null)));
	}

	/**
	 * Indexed by page: 0 now, 1 past, 2 upcoming.
	 */
	private static final int[] LABELS = { R.id.tv_ceshi1, R.id.tv_ceshi2, R.id.tv_ceshi3 };

	/** Opens the Live tab again from Home's tile; returns the fresh tab. */
	private static Fragment replace(MainActivity m, Fragment old) throws Exception {
		// radio1 returns to Home, and the tile there opens a new Live tab.
		m.findViewById(R.id.radio1).performClick();
		m.findViewById(R.id.iv_sy_zhibo).performClick();
		// The wait ends only when the newest Live tab differs from the one passed in.
		waitFor(() -> last(m, Ft_zhibo.class) != old);
		return last(m, Ft_zhibo.class);
	}

	private static String ids(ListAdapter a) {
		String s = "";
		for (int i = 0; i < a.getCount(); i++) {
			// Joins the item ids with single spaces, for example "4001 4002", so a whole list is
			// compared in one assertion.
			s += (i > 0 ? " " : "") + item(a, i).getId();
		}
		return s;
	}

	private static void click(MainActivity m, int page, int row) throws Exception {
		Fragment tab = tab(m, R.id.radio3, Ft_zhibo.class);
		tab.getView().findViewById(new int[] { R.id.tv_ceshi1, R.id.tv_ceshi2, R.id.tv_ceshi3 }[page]).performClick();
		Fragment f = page(tab, page);
		// The click listener is on the row view, so the adapter builds that view with the list as
		// its parent and the test clicks it.
		rows(f, null).getView(row, null, list(f)).performClick();
	}

	private static Intent tap(MainActivity m, int page, int row) throws Exception {
		click(m, page, row);
		return nextStarted(m);
	}

	/** Makes Wi-Fi (or mobile data) the active network; -1 = no network. */
	private static void net(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null network info leaves no active network. Otherwise a connected network of the given
		// type is installed.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}
}
