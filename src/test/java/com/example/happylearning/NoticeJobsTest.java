/*
 * Tests for the notice list, the notice detail, deleting notices in edit mode, and a teacher's
 * classes with their students. The helpers row and column read the on-screen child views of a
 * ListView, not fresh adapter views. They therefore see state the adapter set on bound rows, such
 * as the visibility of red dots and delete buttons. column joins one view per data row with "|",
 * so a single assertion covers the whole list. Screens are reached through the intents that
 * MainActivity or the Me tab really start.
 */
package com.example.happylearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.example.happylearning.activity.BanJiXueShengActivity;
import com.example.happylearning.activity.SuoZaiBanJiActivity;
import com.example.happylearning.activity.TongZhiActivity;
import com.example.happylearning.activity.TongZhiXiangQingActivity;
import com.example.happylearning.util.CommonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Notices, and the teacher's classes. */
public class NoticeJobsTest extends AppTestSupport {

	@Test
	public void openingANoticeShowsItMarksItReadAndTheBadgeFollows() throws Exception {
		saveLogin("2", "student01", "123456");
		// Controllers let the test pause main while child screens run and resume it later, as
		// leaving and coming back would.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = mc.get();
		waitFor(() -> m.findViewById(R.id.tv_tongzhishuliang) != null && "2".equals(text(m.findViewById(R.id.tv_tongzhishuliang))));
		m.findViewById(R.id.ll_tongzhi).performClick();
		mc.pause().stop();
		// The notice list is built from the exact intent the home entry started.
		ActivityController<TongZhiActivity> tc = Robolectric.buildActivity(TongZhiActivity.class, nextStarted(m)).setup();
		ListView lv = (ListView) tc.get().findViewById(R.id.lv_tongzhi);
		assertEquals("期中考试安排|家长会通知|春游活动", column(lv, R.id.tv_tz_username));
		// Visibility values are View constants: 0 is VISIBLE and 8 is GONE. The two unread notices
		// show their dot.
		assertEquals("0|0|8", column(lv, R.id.xhd)); // red dot on the unread ones
		row(lv, 0).performClick();
		tc.pause().stop();
		TongZhiXiangQingActivity x = start(TongZhiXiangQingActivity.class, nextStarted(tc.get()));
		String ctime = server.store().find("notices", "id", "1").get("ctime").getAsString();
		assertEquals("期中考试安排|" + CommonUtil.getStrTime(ctime) + "|下周三上午进行期中考试，请带好文具。", text(x.findViewById(R.id.tv_tzxq_name))
				+ "|" + text(x.findViewById(R.id.tv_tzxq_time)) + "|" + text(x.findViewById(R.id.tv_tzxq_content)));
		// Opening the detail marks the notice read on the server. The test polls the store until
		// zt becomes 1.
		waitFor(() -> server.store().find("notices", "id", "1").get("zt").getAsInt() == 1);
		x.findViewById(R.id.ib_return).performClick();
		tc.restart().resume();
		// Resuming the list reloads it, and the first notice's dot is now GONE.
		waitFor(() -> "8|0|8".equals(column(lv, R.id.xhd)));
		tc.get().findViewById(R.id.ib_return).performClick();
		assertTrue(tc.get().isFinishing());
		mc.restart().resume();
		// Resuming main refreshes the badge from two unread notices to one.
		waitFor(() -> "1".equals(text(m.findViewById(R.id.tv_tongzhishuliang))));
	}

	@Test
	public void editModeDeletesANotice() throws Exception {
		TongZhiActivity t = start(TongZhiActivity.class, ProfileJobsTest.fromMe("2", "student01", R.id.ll_me_stu_tz));
		ListView lv = (ListView) t.findViewById(R.id.lv_tongzhi);
		// Delete buttons are GONE outside edit mode.
		assertEquals("8|8|8", column(lv, R.id.ll_tzsc));
		View edit = t.findViewById(R.id.tv_bianji_gwc);
		edit.performClick();
		assertEquals("完成", text(edit));
		// Edit mode shows every row's delete button, and the same button switches back to leaving
		// edit mode.
		waitFor(() -> "0|0|0".equals(column(lv, R.id.ll_tzsc)));
		row(lv, 1).findViewById(R.id.tv_tz_del).performClick();
		waitFor(() -> "期中考试安排|春游活动".equals(column(lv, R.id.tv_tz_username)));
		// The deletion reached the server: notice 2 is no longer in the store.
		assertNull(server.store().find("notices", "id", "2"));
		edit.performClick();
		assertEquals("编辑", text(edit));
		waitFor(() -> "8|8".equals(column(lv, R.id.ll_tzsc)));
	}

	@Test
	public void editBeforeTheListArrives() throws Exception {
		Intent i = ProfileJobsTest.fromMe("2", "student01", R.id.ll_me_stu_tz);
		// The socket listens but never answers. With the HTTP proxy port aimed at it, the list
		// request stays pending while edit mode is switched on over an empty list.
		try (ServerSocket held = new ServerSocket(0)) { // the list's reply is held back
			System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
			TongZhiActivity t = start(TongZhiActivity.class, i);
			t.findViewById(R.id.tv_bianji_gwc).performClick();
			assertEquals("完成", text(t.findViewById(R.id.tv_bianji_gwc)));
		}
		// Closing the socket ends the pending request. settle lets its failure be handled before
		// the test ends.
		settle();
	}

	@Test
	public void twoNoticesDeletedBeforeTheReplies() throws Exception {
		TongZhiActivity t = start(TongZhiActivity.class, ProfileJobsTest.fromMe("2", "student01", R.id.ll_me_stu_tz));
		ListView lv = (ListView) t.findViewById(R.id.lv_tongzhi);
		t.findViewById(R.id.tv_bianji_gwc).performClick();
		waitFor(() -> "0|0|0".equals(column(lv, R.id.ll_tzsc)));
		// Both delete buttons are taken before any deletion, so the third row's button belongs to
		// the list as it was first shown.
		View second = row(lv, 1).findViewById(R.id.tv_tz_del), third = row(lv, 2).findViewById(R.id.tv_tz_del);
		second.performClick();
		// Polls for up to 500 × 20 ms, that is 10 s, until the server has removed notice 2.
		for (int k = 0; k < 500 && server.store().find("notices", "id", "2") != null; k++) {
			Thread.sleep(20); // the first is deleted on the server, its reply not yet handled
		}
		// The second deletion is sent while the first reply is still unhandled. Both must take
		// effect, leaving only the first notice.
		third.performClick();
		waitFor(() -> "期中考试安排".equals(column(lv, R.id.tv_tz_username)));
		assertNull(server.store().find("notices", "id", "3"));
	}

	@Test
	public void teacherClassesShowCountsAndOpenTheirStudents() throws Exception {
		SuoZaiBanJiActivity s = start(SuoZaiBanJiActivity.class, ProfileJobsTest.fromMe("1", "teacher01", R.id.rl_me_tea_bottom));
		ListView lv = ((PullToRefreshListView) s.findViewById(R.id.plv_my_class1)).getRefreshableView();
		// Each class shows its name, its head teacher and its student count.
		assertEquals("三年级2班|三年级3班", column(lv, R.id.tv_bj_name));
		assertEquals("王丽|王丽", column(lv, R.id.tv_bj_bzrname));
		assertEquals("1人|1人", column(lv, R.id.tv_bj_bzrshu));
		row(lv, 1).findViewById(R.id.tv_bj_chakan).performClick();
		Intent i = nextStarted(s);
		assertEquals(BanJiXueShengActivity.class.getName(), i.getComponent().getClassName());
		// The students screen is started from the intent the view button built, and it lists the
		// one student of that class.
		ListView stu = (ListView) start(BanJiXueShengActivity.class, i).findViewById(R.id.lv_xuesheng);
		assertEquals("张华", column(stu, R.id.tv_xs_name));
	}

	@Test
	public void classesWithoutTeacherIdAreRefused() throws Exception {
		// An intent without a teacher id must be refused with a toast.
		start(SuoZaiBanJiActivity.class, new Intent());
		waitForToast("老师的id获取失败！");
	}

	/** The on-screen row of the list once its data arrived (header rows skipped). */
	private static View row(ListView lv, int pos) throws Exception {
		// Waits until the row is laid out. The child index is offset by the header rows and by the
		// first visible position, because children exist only for rows on screen.
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > pos + lv.getHeaderViewsCount());
		return lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** Each data row's view of that id, as its text or (other views) its visibility, joined by "|". */
	private static String column(ListView lv, int id) throws Exception {
		// Waits until every adapter item, headers included, has a child view, so each data row can
		// be read.
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() >= lv.getAdapter().getCount());
		StringBuilder b = new StringBuilder();
		// Header and footer rows are removed from the adapter count to leave only the data rows.
		int n = lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
		for (int i = 0; i < n; i++) {
			View v = row(lv, i).findViewById(id);
			b.append(i == 0 ? "" : "|").append(v instanceof android.widget.TextView ? text(v) : String.valueOf(v.getVisibility()));
		}
		return b.toString();
	}
}
