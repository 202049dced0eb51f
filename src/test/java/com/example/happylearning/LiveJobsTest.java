package com.example.happylearning;

import static com.example.happylearning.CourseJobsTest.fromTile;
import static com.example.happylearning.CourseJobsTest.item;
import static com.example.happylearning.CourseJobsTest.list;
import static com.example.happylearning.CourseJobsTest.main;
import static com.example.happylearning.CourseJobsTest.noneStarted;
import static com.example.happylearning.CourseJobsTest.page;
import static com.example.happylearning.CourseJobsTest.pick;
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.example.happylearning.activity.VideoDetailActivity_zb;
import com.example.happylearning.activity.ZhiBoWebView;
import com.example.happylearning.fragment.mainfrag.Ft_zhibo;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.example.happylearning.util.SharedpreferencesUtil;

/** Issue 6: the Live tab (now / past / upcoming) and what tapping a lesson opens. */
public class LiveJobsTest extends AppTestSupport {

	@Test
	public void liveTabListsNowPastAndUpcomingWithFilters() throws Exception {
		MainActivity m = main("2", "student01");
		Fragment tab = tab(m, R.id.radio3, Ft_zhibo.class), now = page(tab, 0);
		ListAdapter a = rows(now, null);
		assertEquals("4001 4002", ids(a));
		pick(now, R.id.ll_class_pupleft, "三年级");
		a = rows(now, a);
		pick(now, R.id.ll_class_pupright, "数学");
		assertEquals("4001", ids(a = rows(now, a)));
		tab.getView().findViewById(R.id.tv_ceshi2).performClick();
		Fragment ago = page(tab, 1);
		a = rows(ago, null);
		assertEquals("4003 4004", ids(a));
		pick(ago, R.id.ll_class_pupleft, "四年级");
		assertEquals("4004", ids(rows(ago, a)));
		tab.getView().findViewById(R.id.tv_ceshi3).performClick();
		assertEquals("4005 4006", ids(rows(page(tab, 2), null)));
		// a fresh list from Home's tile starts with no filter: 三年级 alone
		now = page(fromTile(m, tab, R.id.iv_sy_zhibo, Ft_zhibo.class), 0);
		a = rows(now, null);
		pick(now, R.id.ll_class_pupleft, "三年级");
		assertEquals("4001 4002", ids(rows(now, a)));
	}

	@Test
	public void tapOpensLiveRoomForOwnerElseDetail() throws Exception {
		// a teacher always gets the detail screen (here from the upcoming page: code 2)
		Intent i = tap(main("1", "teacher01"), 2, 0);
		assertEquals(VideoDetailActivity_zb.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("code", -1));
		assertEquals(4005, ((GouWuInfo) i.getSerializableExtra("zhibodata")).getId());
		// student01 owns 4003 (past page): straight into the live room, warned about mobile data
		i = tap(main("2", "student01"), 1, 0);
		assertEquals(ZhiBoWebView.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.live.example/live/room4003.html", i.getStringExtra("path"));
		assertEquals(1, i.getIntExtra("code", -1));
		waitForToast("当前网络是移动网络，请注意流量 ......");
		// student02 owns nothing: the detail screen, to buy
		i = tap(main("2", "student02"), 0, 0);
		assertEquals(VideoDetailActivity_zb.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("code", -1));
	}

	@Test
	public void wifiOnlySettingAndNetworkDecideTheLiveRoom() throws Exception {
		SharedpreferencesUtil.setBooleanSP(RuntimeEnvironment.getApplication(), "isCheck", true);
		MainActivity m = main("2", "student01"); // on mobile data
		click(m, 0, 0);
		waitForToast("请在wifi状态下观看或者去更改设置！");
		noneStarted(m);
		net(ConnectivityManager.TYPE_WIFI);
		assertEquals(ZhiBoWebView.class.getName(), tap(main("2", "student01"), 0, 0).getComponent().getClassName());
		SharedpreferencesUtil.setBooleanSP(RuntimeEnvironment.getApplication(), "isCheck", false);
		net(-1);
		m = main("2", "student01");
		click(m, 0, 0);
		waitForToast("请检查网络 ......");
		noneStarted(m);
	}

	private static String ids(ListAdapter a) {
		String s = "";
		for (int i = 0; i < a.getCount(); i++) {
			s += (i > 0 ? " " : "") + item(a, i).getId();
		}
		return s;
	}

	private static void click(MainActivity m, int page, int row) throws Exception {
		Fragment tab = tab(m, R.id.radio3, Ft_zhibo.class);
		tab.getView().findViewById(new int[] { R.id.tv_ceshi1, R.id.tv_ceshi2, R.id.tv_ceshi3 }[page]).performClick();
		Fragment f = page(tab, page);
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
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}
}
