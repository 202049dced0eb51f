/*
 * Robolectric tests drive MainActivity against the stub server. Each test saves a login, starts
 * the screen, and then clicks tabs, home tiles and Me entries or feeds it result codes and key
 * events. It then checks which fragment is visible, which sub-page the Courses or Live tab shows,
 * the badge texts and the intents the screen starts. The helpers main and me bring the screen to a
 * known tab before a test acts. The helpers shown, frags, count and page read the support fragment
 * manager, so that waitFor can poll fragment state. Some tests edit records in server.store()
 * before or during a run to change what the app fetches.
 */
package com.example.happylearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.example.happylearning.activity.GeRenInfoActivity;
import com.example.happylearning.activity.GouWuCheActivity;
import com.example.happylearning.activity.LoginActivity;
import com.example.happylearning.activity.MyClassActivity;
import com.example.happylearning.activity.MyZuoYeActivity;
import com.example.happylearning.activity.PinAnXiaoYuanGMActivity;
import com.example.happylearning.activity.PingAnXiaoYuanActivity;
import com.example.happylearning.activity.SheZhiActivity;
import com.example.happylearning.activity.ShouCangActivity;
import com.example.happylearning.activity.SuoZaiBanJiActivity;
import com.example.happylearning.activity.TongZhiActivity;
import com.example.happylearning.fragment.mainfrag.Ft_class;
import com.example.happylearning.fragment.mainfrag.Ft_me;
import com.example.happylearning.fragment.mainfrag.Ft_shouye;
import com.example.happylearning.fragment.mainfrag.Ft_zhibo;
import com.example.happylearning.modle.User_Teacher;
import com.google.gson.JsonObject;

/** The main screen with its tabs, Home and Me. */
public class MainJobsTest extends AppTestSupport {

	@Test
	public void mainLogsInShowsHomeAndTabsSwitch() throws Exception {
		// main returns only once the home fragment is visible, so the tab loop starts from a
		// settled screen.
		MainActivity m = main("2", "student01");
		// Each pair is a radio button id and the fragment class it must bring up. radio1 comes
		// last because the screen already starts on home, so clicking it first would prove no
		// switch; ending on it also checks the way back.
		Object[][] tabs = { { R.id.radio2, Ft_class.class }, { R.id.radio3, Ft_zhibo.class },
				{ R.id.radio4, Ft_me.class }, { R.id.radio1, Ft_shouye.class } };
		for (Object[] t : tabs) {
			m.findViewById((Integer) t[0]).performClick();
			// The switch may land after the click returns, so the test polls until that tab's
			// fragment is the visible one.
			waitFor(() -> ((Class<?>) t[1]).isInstance(shown(m)));
		}
	}

	@Test
	public void mainWithoutValidLoginOpensLogin() throws Exception {
		// The saved password does not match the server account, so the login check made at startup
		// fails.
		saveLogin("2", "student01", "bad");
		MainActivity m = start(MainActivity.class, new Intent());
		// A failed login leaves no tab shown: login is started, the re-login toast appears, the
		// screen finishes, and shown finds no visible fragment.
		assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
		assertEquals("登录信息有误，或者密码已经更改，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(m.isFinishing());
		assertNull(shown(m));
	}

	@Test
	public void childResultsSwitchTabAndPage() throws Exception {
		MainActivity m = main("2", "student01");
		// In these calls the request code picks the tab and the result code picks its sub-page:
		// request 1 with result 2 gives Courses page 2, and result 1 gives page 1. Request 2 gives
		// Live page 1, 3 gives Me, and 0 gives home.
		m.onActivityResult(1, 2, null);
		waitFor(() -> page(m, Ft_class.class) == 2);
		m.onActivityResult(1, 1, null);
		waitFor(() -> page(m, Ft_class.class) == 1);
		assertEquals(1, count(m, Ft_class.class)); // the replaced page is removed, not kept hidden
		m.onActivityResult(2, 1, null);
		waitFor(() -> page(m, Ft_zhibo.class) == 1);
		m.onActivityResult(3, 0, null);
		waitFor(() -> shown(m) instanceof Ft_me);
		m.onActivityResult(0, 0, null);
		waitFor(() -> shown(m) instanceof Ft_shouye);
	}

	@Test
	public void backTwiceExits() throws Exception {
		MainActivity m = main("2", "student01");
		// One ACTION_DOWN event is reused for both presses.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// A first press only warns with a toast and must not finish the screen.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!m.isFinishing());
		Thread.sleep(5); // a press in the same millisecond counts as a first press
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press, inside the exit window, finishes the activity.
		assertTrue(m.isFinishing());
	}

	@Test
	public void homeShowsSchoolBannersBadgesAndOpensEntries() throws Exception {
		MainActivity m = main("2", "student01");
		// The title and the logo in the header come from the school record of the logged-in
		// student.
		assertEquals("阳光实验小学", text(m.findViewById(R.id.tv_title)));
		assertEquals("http://www.school-portal.example/upload/school/logo1.png",
				imageUri(m.findViewById(R.id.ib_return)));
		LinearLayout roll = (LinearLayout) m.findViewById(R.id.LL_toutiaonewsviewpager);
		// The banner strip gets its single ViewPager child only after the banner reply arrives, so
		// the test waits for it.
		waitFor(() -> roll.getChildCount() == 1);
		ViewPager banners = (ViewPager) roll.getChildAt(0);
		LinearLayout dots = (LinearLayout) m.findViewById(R.id.LL_yuandian);
		// The three banners give exactly three dots. Selecting item 2 must move the focus drawable
		// to the third dot and reset the first, and getCreatedFromResId tells which drawable
		// resource each dot holds.
		assertEquals(3, banners.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		banners.setCurrentItem(2);
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_focus, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		// These badges count this student's unread records: two notices and one homework.
		waitFor(() -> "2".equals(text(m.findViewById(R.id.tv_tongzhishuliang)))
				&& "1".equals(text(m.findViewById(R.id.tv_zyshuliang))));

		Object[][] entries = { { R.id.ll_tongzhi, TongZhiActivity.class }, { R.id.ll_wodekecheng, MyClassActivity.class },
				{ R.id.ll_zuoye, MyZuoYeActivity.class } };
		// Each home entry must start its screen with the student's user object (id 101) and type
		// "2".
		for (Object[] e : entries) {
			m.findViewById((Integer) e[0]).performClick();
			assertUserScreen(nextStarted(m), (Class<?>) e[1], 101, "2");
		}
		m.findViewById(R.id.ll_pinganxiaoyuan).performClick();
		Intent p = nextStarted(m);
		assertEquals(PingAnXiaoYuanActivity.class.getName(), p.getComponent().getClassName());
		// All the extras are joined with "|", so one assertion shows every value when any of them
		// differs.
		assertEquals("student01|1|101|12|三年级|2班|2", p.getStringExtra("username") + "|" + p.getStringExtra("cid") + "|"
				+ p.getIntExtra("sid", 0) + "|" + p.getStringExtra("class_id") + "|" + p.getStringExtra("grade") + "|"
				+ p.getStringExtra("classs") + "|" + p.getStringExtra("type"));

		// Each row holds the tile id, the tab class it opens and the sub-page that tab must show.
		Object[][] tiles = { { R.id.iv_sy_jinpin, Ft_class.class, 1 }, { R.id.iv_sy_wike, Ft_class.class, 2 },
				{ R.id.iv_sy_peiyou, Ft_class.class, 0 }, { R.id.iv_sy_zhibo, Ft_zhibo.class, 0 } };
		for (Object[] t : tiles) {
			settle(); // no reply reaches a tab once it is replaced
			// Every tile leaves home, so the test returns to home before it clicks the next one.
			m.findViewById(R.id.radio1).performClick();
			waitFor(() -> shown(m) instanceof Ft_shouye);
			m.findViewById((Integer) t[0]).performClick();
			// page gives -1 while another tab is shown, so the wait ends only when both the tab
			// and its sub-page match.
			waitFor(() -> page(m, (Class<?>) t[1]) == (Integer) t[2]);
		}
	}

	@Test
	public void badgesHideAtZeroAndShowAgainOnResume() throws Exception {
		// Setting zt to 1 marks the three records the student has unread as read, so every badge
		// count becomes zero.
		JsonObject[] unread = { server.store().find("notices", "id", "1"), server.store().find("notices", "id", "2"),
				server.store().find("homework", "id", "1") };
		for (JsonObject o : unread) {
			o.addProperty("zt", 1);
		}
		saveLogin("2", "student01", "123456");
		// Building through a controller keeps a handle, so the test can pause and resume the same
		// activity later.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity m = c.get();
		waitFor(() -> shown(m) instanceof Ft_shouye);
		// Opening Me adds its two badges to the two home badges that visible counts.
		m.findViewById(R.id.radio4).performClick();
		int[] badges = { R.id.tv_tongzhishuliang, R.id.tv_zyshuliang, R.id.tv_me_stu_shuliang, R.id.tv_me_stu_zy_shuliang };
		// A count of zero must hide the badge, so all four must become invisible.
		waitFor(() -> visible(m, badges) == 0);
		for (JsonObject o : unread) {
			// After this the server again reports two unread notices and one unread homework.
			o.addProperty("zt", 0); // unread again
		}
		// Only a pause and resume happen here, so the badges coming back shows that the counts are
		// fetched again on resume.
		c.pause().resume();
		waitFor(() -> visible(m, badges) == badges.length);
		// The home notice badge and the Me homework badge show the restored counts.
		assertEquals("2|1", text(m.findViewById(R.id.tv_tongzhishuliang)) + "|" + text(m.findViewById(R.id.tv_me_stu_zy_shuliang)));
	}

	@Test
	public void bannersShowOnceWhenHomeIsMadeAgain() throws Exception {
		MainActivity m = main("2", "student01");
		// getFt_shouye hands back the home fragment the activity holds, so the same instance can
		// be detached and attached again.
		Fragment home = m.getFt_shouye();
		// The first banner load must finish, with three dots, before the view is torn down.
		waitFor(() -> ((LinearLayout) m.findViewById(R.id.LL_yuandian)).getChildCount() == 3);
		// Detaching destroys the fragment's view. Idling the main looper runs that commit before
		// the attach is queued.
		m.getSupportFragmentManager().beginTransaction().detach(home).commit();
		shadowOf(Looper.getMainLooper()).idle();
		m.getSupportFragmentManager().beginTransaction().attach(home).commit(); // a new view, banners asked again
		// getView stays null until the attach commit has run, so the test checks for it before it
		// looks inside.
		waitFor(() -> home.getView() != null
				&& ((LinearLayout) home.getView().findViewById(R.id.LL_toutiaonewsviewpager)).getChildCount() == 1);
		LinearLayout roll = (LinearLayout) home.getView().findViewById(R.id.LL_toutiaonewsviewpager);
		// Still three pages and three dots, not six: reloading the banners must not add a second
		// set of dots.
		assertEquals(3, ((ViewPager) roll.getChildAt(0)).getAdapter().getCount());
		assertEquals(3, ((LinearLayout) home.getView().findViewById(R.id.LL_yuandian)).getChildCount());
	}

	@Test
	public void bannersThatComeAfterMainIsClosedAreDropped() throws Exception {
		saveLogin("2", "student01", "123456");
		// The banners reply is held until the latch is counted down.
		CountDownLatch go = CourseJobsTest.hold(server, "banners");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		waitFor(() -> shown(c.get()) instanceof Ft_shouye);
		// The activity is fully destroyed while the banners reply is still pending.
		c.pause().stop().destroy();
		// The held reply is released and handled. The test passes if handling a reply for a
		// destroyed screen throws nothing.
		go.countDown();
		settle();
	}

	/**
	 * Counts how many of the given views are VISIBLE, from 0 up to ids.length; any other
	 * visibility counts as hidden.
	 */
	private static int visible(MainActivity m, int[] ids) {
		int n = 0;
		for (int id : ids) {
			n += m.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	@Test
	public void meStudentHeaderBadgesAndEntries() throws Exception {
		MainActivity m = me("2", "student01");
		assertEquals("三年级2班(向日葵班)", text(m.findViewById(R.id.tv_me_stu_bjinfo)));
		assertEquals("王丽", text(m.findViewById(R.id.tv_me_teachername)));
		assertEquals("http://www.school.example/upload/head/s101.jpg", imageUri(m.findViewById(R.id.iv_me_stu_touxiang)));
		// The Me tab shows the same unread counts as home: two notices and one homework.
		waitFor(() -> "2".equals(text(m.findViewById(R.id.tv_me_stu_shuliang)))
				&& "1".equals(text(m.findViewById(R.id.tv_me_stu_zy_shuliang))));
		Object[][] entries = { { R.id.ll_me_stu_zuoye, MyZuoYeActivity.class }, { R.id.ll_me_stu_tz, TongZhiActivity.class },
				{ R.id.ll_me_stu_kecheng, MyClassActivity.class }, { R.id.rl_me_stu_gouwuche, GouWuCheActivity.class },
				{ R.id.rl_me_stu_shoucangjia, ShouCangActivity.class }, { R.id.rl_me_stu_geren, GeRenInfoActivity.class } };
		for (Object[] e : entries) {
			m.findViewById((Integer) e[0]).performClick();
			assertUserScreen(nextStarted(m), (Class<?>) e[1], 101, "2");
		}
		m.findViewById(R.id.rl_me_stu_paxy).performClick();
		Intent p = nextStarted(m);
		assertEquals(PinAnXiaoYuanGMActivity.class.getName(), p.getComponent().getClassName());
		// The safe-campus entry on Me sends the user id as an int "userid", with its own set of
		// extras.
		assertEquals("1|101|三年级|2班|12", p.getStringExtra("cid") + "|" + p.getIntExtra("userid", 0) + "|"
				+ p.getStringExtra("grade") + "|" + p.getStringExtra("classs") + "|" + p.getStringExtra("class_id"));
		m.findViewById(R.id.rl_me_stu_shezhi).performClick();
		assertEquals(SheZhiActivity.class.getName(), nextStarted(m).getComponent().getClassName());
	}

	@Test
	public void meTeacherHeaderBadgeEntriesAndCartRefused() throws Exception {
		server.store().find("notices", "id", "5").addProperty("zt", 1); // the teacher's one unread notice is read
		MainActivity m = me("1", "teacher01");
		assertEquals("http://www.school.example/upload/head/t1.jpg", imageUri(m.findViewById(R.id.iv_me_tea_touxiang)));
		// The teacher's only unread notice was marked read above, so the Me badge must become
		// GONE.
		waitFor(() -> m.findViewById(R.id.tv_me_tea_shuliang).getVisibility() == View.GONE);
		Object[][] entries = { { R.id.ll_me_tea_zuoye, MyZuoYeActivity.class }, { R.id.ll_me_tea_tz, TongZhiActivity.class },
				{ R.id.rl_me_tea_shoucangjia, ShouCangActivity.class }, { R.id.rl_me_tea_geren, GeRenInfoActivity.class } };
		for (Object[] e : entries) {
			m.findViewById((Integer) e[0]).performClick();
			// Teacher entries carry user id 1 and type "1".
			assertUserScreen(nextStarted(m), (Class<?>) e[1], 1, "1");
		}
		// The teacher's class list receives the teacher id as "tid" and the teacher's name.
		m.findViewById(R.id.rl_me_tea_bottom).performClick();
		Intent b = nextStarted(m);
		assertEquals(SuoZaiBanJiActivity.class.getName(), b.getComponent().getClassName());
		assertEquals(1, b.getIntExtra("tid", 0));
		assertEquals("王丽", b.getStringExtra("name"));
		m.findViewById(R.id.rl_me_tea_shezhi).performClick();
		assertEquals(SheZhiActivity.class.getName(), nextStarted(m).getComponent().getClassName());
		// The student cart row, clicked while a teacher is logged in, only shows a refusal toast.
		// A null next activity proves that no screen opened.
		m.findViewById(R.id.rl_me_stu_gouwuche).performClick();
		assertEquals("对不起，目前不支持讲师的订单处理。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void meWithChangedPasswordOpensLogin() throws Exception {
		MainActivity m = main("2", "student01");
		// The password changes on the server after main has logged in, so only the Me tab's own
		// login sees the change.
		server.store().account("2", "student01").addProperty("password", "changed");
		m.findViewById(R.id.radio4).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
		assertEquals("登录信息有误，或者密码已经更改，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(m.isFinishing());
	}

	private MainActivity main(String type, String user) throws Exception {
		// Logs in with the password the stub accounts hold, so the startup login succeeds.
		saveLogin(type, user, "123456");
		MainActivity m = start(MainActivity.class, new Intent());
		waitFor(() -> shown(m) instanceof Ft_shouye);
		return m;
	}

	/** The Me tab, once its own login has filled the name. */
	private MainActivity me(String type, String user) throws Exception {
		MainActivity m = main(type, user);
		m.findViewById(R.id.radio4).performClick();
		// Teacher and student layouts use different name views. The wait ends when the Me tab's
		// login has filled in the expected name.
		int name = type.equals("1") ? R.id.tv_me_tea_name : R.id.tv_me_stu_name;
		waitFor(() -> text(m.findViewById(name)).equals(type.equals("1") ? "王丽" : "李明"));
		return m;
	}


	/**
	 * Checks the target class, the id of the serialized user and the type string that an entry
	 * intent carries.
	 */
	private static void assertUserScreen(Intent i, Class<?> cls, int id, String type) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(id, ((User_Teacher.Teacher) i.getSerializableExtra("user")).getId());
		assertEquals(type, i.getStringExtra("type"));
	}

	/** The visible top fragment of the main screen. */
	private static Fragment shown(MainActivity m) {
		// Returns the first visible fragment in the manager's list order. Null entries are
		// skipped.
		for (Fragment f : frags(m)) {
			if (f != null && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	private static int count(MainActivity m, Class<?> cls) {
		int n = 0;
		for (Fragment f : frags(m)) {
			n += cls.isInstance(f) ? 1 : 0;
		}
		return n;
	}

	private static List<Fragment> frags(MainActivity m) {
		List<Fragment> l = m.getSupportFragmentManager().getFragments();
		// An empty list replaces a null one, so callers can always loop.
		return l == null ? new ArrayList<Fragment>() : l;
	}

	/** The sub-page of the shown Courses/Live tab, or -1 when another tab shows. */
	private static int page(MainActivity m, Class<?> tab) {
		Fragment f = shown(m);
		// The sub-page is read from the tab's own ViewPager, found in the visible fragment's view.
		return tab.isInstance(f) ? ((ViewPager) f.getView().findViewById(R.id.myclass_viewpager)).getCurrentItem() : -1;
	}
}
