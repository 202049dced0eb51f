/*
 * Robolectric tests for MyClassActivity. A teacher sees a grid of their own micro-lessons; a
 * student sees a two-page pager with bought tutoring courses and live lessons. Each test builds
 * the same entry intent the main tabs use, waits for the adapters to fill from the stub server,
 * and inspects rows made by the adapters. The tests also simulate pull-to-refresh with raw touch
 * events and set the active network and the Wi-Fi-only preference. They then check the toasts and
 * the intents that row clicks start. The static helpers entry, row, count and pullDown use no
 * instance state.
 */
package com.example.happylearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.example.happylearning.activity.MyClassActivity;
import com.example.happylearning.activity.VideoDetailActivity_py;
import com.example.happylearning.activity.VideoDetailActivity_wk;
import com.example.happylearning.activity.ZhiBoWebView;
import com.example.happylearning.adapter.AdapterMyclass;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import stubserver.Store;

/** My courses (teacher's micro-lessons; student's bought tutoring and live courses). */
public class MyClassJobsTest extends AppTestSupport {

	/** The intent Ft_me / Ft_shouye build for MyClassActivity and MyZuoYeActivity. */
	static Intent entry(AppTestSupport t, Class<? extends Activity> cls, String type, String user) {
		// The intent targets the application context, which is why FLAG_ACTIVITY_NEW_TASK is added
		// below.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		Bundle b = new Bundle();
		// The account record in the store is turned into the same serialized Teacher object the
		// app passes as "user", so the screen sees what a real login would give it.
		b.putSerializable("user", new Gson().fromJson(t.server.store().account(type, user), User_Teacher.Teacher.class));
		i.putExtras(b);
		i.putExtra("type", type);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}

	/** A row of a list or grid, made by its adapter (header views of pull lists skipped). */
	static View row(android.widget.AbsListView v, int pos) {
		// Header wrappers of pull-to-refresh lists are unwrapped, so position 0 is the first data
		// row.
		ListAdapter a = (ListAdapter) v.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		// A null convertView makes the adapter build a fresh row, which works even when the row is
		// off screen or not laid out.
		return a.getView(pos, null, v);
	}

	static int count(android.widget.AbsListView v) {
		ListAdapter a = (ListAdapter) v.getAdapter();
		// The result is -1 while no adapter is set. A wait for a given count therefore cannot pass
		// before the data arrives.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount()
				: a == null ? -1 : a.getCount();
	}

	private ListView page(MyClassActivity a, int n) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.pager_duration);
		// The fragment comes from the pager adapter's getItem, and its view is read, so getItem is
		// expected to return the live page fragment.
		Fragment f = ((AdapterMyclass) vp.getAdapter()).getItem(n);
		return (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) f.getView()
				.findViewById(R.id.plv_my_class1)).getRefreshableView();
	}

	/** A finger pulling the laid-out view down from its top and letting go. */
	static void pullDown(View v) {
		// Measuring and laying out the whole tree at 480x800 gives the view a real size. Touches
		// on a view that was never laid out would not pull it.
		View root = v.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 20 and moves in 20-pixel steps from 40 to 620 (30 moves). It
		// lifts at 620, a 600-pixel drag that is enough to trigger a refresh.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 620; y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 620, 0));
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the shadow ConnectivityManager report a connected network of the given type as the
		// active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void teacherGridShowsOwnMicroLessonsRefreshesAndOpensOne() throws Exception {
		MyClassActivity a = start(MyClassActivity.class, entry(this, MyClassActivity.class, "1", "teacher01"));
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.myclass_weike_grid);
		GridView g = pull.getRefreshableView();
		waitFor(() -> count(g) == 3); // 3001-3003 are teacher 1's; 3004-3007 another teacher's
		View cell = row(g, 0);
		assertEquals("巧算24点", text(cell.findViewById(R.id.tv_wk_gv_name)));
		assertEquals("数学", text(cell.findViewById(R.id.tv_wk_gv_lg)));

		// A copy of another teacher's lesson, with new id 3099 and owner t_id 1, becomes teacher
		// 1's fourth lesson on the next refresh.
		JsonObject added = server.store().find("weike", "id", "3004").deepCopy();
		added.addProperty("id", 3099);
		added.addProperty("t_id", 1);
		server.store().list("weike").add(added);
		pullDown(pull);
		// The refresh must both bring in the new lesson and end the refreshing state.
		waitFor(() -> count(g) == 4 && !pull.isRefreshing());
		CourseJobsTest.down(server, "weike"); // the next pull fails on the server
		pullDown(pull);
		settle();
		// A failed refresh must still clear the refreshing state.
		assertFalse(pull.isRefreshing());

		// cell is the first row view, made before both refreshes. Clicking it still opens lesson
		// 3001 with the teacher's type.
		cell.performClick();
		Intent next = nextStarted(a);
		assertEquals(VideoDetailActivity_wk.class.getName(), next.getComponent().getClassName());
		assertEquals(3001, ((GouWuInfo) next.getSerializableExtra("weikedata")).getId());
		assertEquals("1", next.getStringExtra("type"));
	}

	@Test
	public void studentTabsListBoughtCoursesWithExpiryAndLiveState() throws Exception {
		MyClassActivity a = start(MyClassActivity.class, entry(this, MyClassActivity.class, "2", "student01"));
		ViewPager vp = (ViewPager) a.findViewById(R.id.pager_duration);
		assertEquals("培优课堂", vp.getAdapter().getPageTitle(0));
		assertEquals("直播课堂", vp.getAdapter().getPageTitle(1));
		ListView py = page(a, 0), zb = page(a, 1);
		// The student has one bought tutoring course and two live lessons.
		waitFor(() -> count(py) == 1 && count(zb) == 2);

		View r = row(py, 0);
		assertEquals("三年级数学培优班（第1期）", text(r.findViewById(R.id.tv_classname)));
		// ctime holds seconds, so it is multiplied by 1000 before formatting. The expected expiry
		// adds one to the four-digit year and keeps the month and day.
		String bought = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date(1000 * Long.parseLong(Store.str(server.store().find("orders", "id", "1"), "ctime"))));
		String expiry = (Integer.parseInt(bought.substring(0, 4)) + 1) + bought.substring(4);
		assertEquals("到期时间为：" + expiry, text(r.findViewById(R.id.tv_py_price)));
		r.performClick();
		Intent next = nextStarted(a);
		assertEquals(VideoDetailActivity_py.class.getName(), next.getComponent().getClassName());
		assertEquals(1001, ((GouWuInfo) next.getSerializableExtra("peiyoudata")).getId());
		// The tutoring detail receives the course's cid and the student's user id 101.
		assertEquals("1", next.getStringExtra("cid"));
		assertEquals(101, next.getIntExtra("userid", 0));

		assertEquals("数学直播：两位数除法", text(row(zb, 0).findViewById(R.id.tv_classname)));
		// The first live lesson is running and the second has ended, as the status text shows.
		assertEquals("(正在直播)", text(row(zb, 0).findViewById(R.id.tv_zb_zt)));
		assertEquals("(已结束)", text(row(zb, 1).findViewById(R.id.tv_zb_zt)));
	}

	@Test
	public void studentTabsShowTheirCoursesAgainWhenTheScreenIsRecreated() throws Exception {
		// A controller is needed so that the activity can be recreated in place.
		ActivityController<MyClassActivity> c = Robolectric
				.buildActivity(MyClassActivity.class, entry(this, MyClassActivity.class, "2", "student01")).setup();
		waitFor(() -> count(page(c.get(), 0)) == 1 && count(page(c.get(), 1)) == 2);
		// After recreate, c.get() returns the new activity, so its pages are looked up again and
		// must refill from the server.
		c.recreate();
		ListView py = page(c.get(), 0), zb = page(c.get(), 1);
		waitFor(() -> count(py) == 1 && count(zb) == 2);
		assertEquals("三年级数学培优班（第1期）", text(row(py, 0).findViewById(R.id.tv_classname)));
	}

	@Test
	public void leavingBeforeTheRepliesArriveCrashesNothing() throws Exception {
		// Each row gives the user type, the account and the table whose reply is held: the
		// teacher's screen waits on lessons and the student's on orders.
		for (String[] u : new String[][] { { "1", "teacher01", "weike" }, { "2", "student01", "orders" } }) {
			CountDownLatch open = CourseJobsTest.hold(server, u[2]);
			// The screen is destroyed while its reply is still held. Releasing the reply
			// afterwards must throw nothing.
			Robolectric.buildActivity(MyClassActivity.class, entry(this, MyClassActivity.class, u[0], u[1])).setup()
					.pause().stop().destroy();
			open.countDown();
			settle();
		}
	}

	@Test
	public void liveLessonOpensTheRoomOnlyWithinTheWifiRule() throws Exception {
		// Mobile data with Wi-Fi-only turned on: a live lesson must be refused.
		network(ConnectivityManager.TYPE_MOBILE);
		SharedpreferencesUtil.setBooleanSP(RuntimeEnvironment.getApplication(), "isCheck", true); // Wi-Fi only
		MyClassActivity a = start(MyClassActivity.class, entry(this, MyClassActivity.class, "2", "student01"));
		ListView zb = page(a, 1);
		waitFor(() -> count(zb) == 2);
		row(zb, 0).performClick();
		assertEquals("请在wifi状态下观看或者去更改设置！", ShadowToast.getTextOfLatestToast());
		// With the refusal, no screen is started.
		assertNull(shadowOf(a).getNextStartedActivity());

		SharedpreferencesUtil.setBooleanSP(RuntimeEnvironment.getApplication(), "isCheck", false);
		MyClassActivity b = start(MyClassActivity.class, entry(this, MyClassActivity.class, "2", "student01"));
		ListView zb2 = page(b, 1);
		waitFor(() -> count(zb2) == 2);
		row(zb2, 0).performClick();
		// With Wi-Fi-only off on mobile data, the app warns about data use but still opens the
		// live room, and the stream path comes from the live record.
		assertEquals("当前网络是移动网络，请注意流量 ......", ShadowToast.getTextOfLatestToast());
		Intent next = nextStarted(b);
		assertEquals(ZhiBoWebView.class.getName(), next.getComponent().getClassName());
		assertEquals(Store.str(server.store().find("live", "id", "4001"), "video"), next.getStringExtra("path"));

		// On Wi-Fi with Wi-Fi-only on, even the ended lesson in row 1 opens the room, and no
		// warning blocks it.
		network(ConnectivityManager.TYPE_WIFI);
		SharedpreferencesUtil.setBooleanSP(RuntimeEnvironment.getApplication(), "isCheck", true);
		MyClassActivity c = start(MyClassActivity.class, entry(this, MyClassActivity.class, "2", "student01"));
		ListView zb3 = page(c, 1);
		waitFor(() -> count(zb3) == 2);
		row(zb3, 1).performClick();
		assertEquals(ZhiBoWebView.class.getName(), nextStarted(c).getComponent().getClassName());
	}
}
