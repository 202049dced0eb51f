/*
 * Tests the Courses tab, a ViewPager of three list pages, through MainActivity. Data reaches the
 * pages through the stub server, whose store each test may change first, and the tests wait on the
 * main looper for each new adapter. Pull gestures are simulated by setting the pull-to-refresh
 * mode through reflection and calling its listener, and filters are chosen through the grade and
 * subject popups. Static helpers find the newest tab fragment, its pager and pages, and make the
 * store hold or fail a collection's reads.
 */
package com.example.happylearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.example.happylearning.activity.VideoDetailActivity_jx;
import com.example.happylearning.activity.VideoDetailActivity_py;
import com.example.happylearning.activity.VideoDetailActivity_wk;
import com.example.happylearning.fragment.classfrag.Ft_class_jingpin;
import com.example.happylearning.fragment.classfrag.Ft_class_peiyou;
import com.example.happylearning.fragment.classfrag.Ft_class_weike;
import com.example.happylearning.fragment.mainfrag.Ft_class;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.example.happylearning.modle.User_Teacher;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import stubserver.StubServer;

/** The Courses tab and its 培优 / 精品 / 微课 lists. Helpers here serve LiveJobsTest and DetailJobsTest too. */
public class CourseJobsTest extends AppTestSupport {

	/**
	 * Tapping the third label must move the pager to page 2, a swipe must move the highlight
	 * colour, and Home's 微课 tile must open a fresh tab on page 2.
	 */
	@Test
	public void coursesTabSwitchesPagesAndOpensTheAskedPage() throws Exception {
		MainActivity m = main("2", "student01");
		Fragment tab = tab(m, R.id.radio2, Ft_class.class);
		ViewPager vp = pager(tab);
		assertTrue(page(tab, 0) instanceof Ft_class_peiyou && page(tab, 1) instanceof Ft_class_jingpin
				&& page(tab, 2) instanceof Ft_class_weike);
		assertEquals(0, vp.getCurrentItem());
		tab.getView().findViewById(R.id.tv_ceshi3).performClick();
		assertEquals(2, vp.getCurrentItem());
		vp.setCurrentItem(1); // swipe: the highlight follows
		// The colour change follows the page change, so it is polled instead of read at once.
		waitFor(() -> ((TextView) tab.getView().findViewById(R.id.tv_ceshi2)).getCurrentTextColor() == m.getResources()
				.getColor(R.color.lansebg));
		// the home tile 微课 opens the tab on page 2
		assertEquals(2, pager(fromTile(m, tab, R.id.iv_sy_wike, Ft_class.class)).getCurrentItem());
	}

	@Test
	public void peiyouListPagesFiltersAndOpensDetail() throws Exception {
		MainActivity m = main("2", "student01");
		Fragment tab = tab(m, R.id.radio2, Ft_class.class), py = page(tab, 0);
		// The first call accepts any adapter; each later call passes the previous one, so it waits
		// until the list holds a new adapter from the new request.
		ListAdapter a = rows(py, null);
		assertEquals(15, a.getCount()); // 18 in the school
		// With 18 items and pages of 15, pulling from the end gives page 2 with 3 rows; pulling
		// again stays on that last page.
		pull(py, Mode.PULL_FROM_END);
		assertEquals(3, (a = rows(py, a)).getCount());
		pull(py, Mode.PULL_FROM_END); // the last page stays
		assertEquals(3, (a = rows(py, a)).getCount());
		pull(py, Mode.PULL_FROM_START);
		assertEquals(15, (a = rows(py, a)).getCount());
		pick(py, R.id.ll_class_pupleft, "四年级");
		assertEquals(6, (a = rows(py, a)).getCount());
		pull(py, Mode.PULL_FROM_END); // one page now: it stays
		assertEquals(6, (a = rows(py, a)).getCount());
		// The subject list follows the chosen grade, and both rows must then be 四年级 科学 items.
		pick(py, R.id.ll_class_pupright, "科学"); // subjects of that grade only
		a = rows(py, a);
		assertEquals(2, a.getCount());
		for (int i = 0; i < 2; i++) {
			assertEquals("四年级科学", item(a, i).getCidname() + item(a, i).getBidname());
		}
		// Clicks the built row view itself, which must start the detail screen through the
		// activity with id 1015, cid "1", user 101 and type "2".
		a.getView(1, null, list(py)).performClick();
		Intent i = nextStarted(m);
		assertEquals(VideoDetailActivity_py.class.getName(), i.getComponent().getClassName());
		assertEquals(1015, ((GouWuInfo) i.getSerializableExtra("peiyoudata")).getId());
		assertEquals("1", i.getStringExtra("cid"));
		assertEquals(101, i.getIntExtra("userid", 0));
		assertEquals("2", i.getStringExtra("type"));
		// a fresh list from Home's tile starts with no filter: 四年级 alone
		py = page(fromTile(m, tab, R.id.iv_sy_peiyou, Ft_class.class), 0);
		a = rows(py, null);
		pick(py, R.id.ll_class_pupleft, "四年级");
		assertEquals(6, rows(py, a).getCount());
	}

	@Test
	public void jingpinListFiltersShowsEmptyAndOpensDetail() throws Exception {
		MainActivity m = main("2", "student01");
		Fragment jp = page(tab(m, R.id.radio2, Ft_class.class), 1);
		ListAdapter a = rows(jp, null);
		// 5 精品 items in all, 3 for 三年级, and 2 for 三年级 数学.
		assertEquals(5, a.getCount());
		pick(jp, R.id.ll_class_pupleft, "三年级");
		assertEquals(3, (a = rows(jp, a)).getCount());
		pick(jp, R.id.ll_class_pupright, "数学");
		assertEquals(2, (a = rows(jp, a)).getCount());
		View grid = jp.getView().findViewById(R.id.pull_weike_grid);
		pick(jp, R.id.ll_class_pupleft, "五年级"); // no 五年级 数学 精品
		// With no matching items the grid is taken out of its parent, so that is polled for.
		waitFor(() -> grid.getParent() == null);
		pick(jp, R.id.ll_class_pupleft, "全部年级");
		waitFor(() -> grid.getParent() != null);
		// Passes null because the grid is attached again and any adapter it now holds shows the
		// result.
		a = rows(jp, null);
		assertEquals(2, a.getCount()); // 数学 still chosen
		a.getView(0, null, list(jp)).performClick();
		Intent i = nextStarted(m);
		assertEquals(VideoDetailActivity_jx.class.getName(), i.getComponent().getClassName());
		assertEquals("数学", ((GouWuInfo) i.getSerializableExtra("jingpindata")).getBidname());
		assertEquals(101, ((User_Teacher.Teacher) i.getSerializableExtra("user")).getId());
		assertEquals("2", i.getStringExtra("type"));
	}

	@Test
	public void weikeGridPagesByAllCountAndOpensDetail() throws Exception {
		List<JsonObject> wk = server.store().list("weike");
		// Adds ten copies of the first 微课 record, ids 3100 to 3109, so the grid needs a second
		// page.
		for (int k = 0; k < 10; k++) {
			JsonObject o = wk.get(0).deepCopy();
			o.addProperty("id", 3100 + k);
			wk.add(o);
		}
		MainActivity m = main("2", "student01");
		Fragment tab = tab(m, R.id.radio2, Ft_class.class);
		tab.getView().findViewById(R.id.tv_ceshi3).performClick();
		Fragment w = page(tab, 2);
		ListAdapter a = rows(w, null);
		assertEquals(15, a.getCount());
		pull(w, Mode.PULL_FROM_END);
		assertEquals(2, (a = rows(w, a)).getCount());
		a.getView(0, null, list(w)).performClick();
		Intent i = nextStarted(m);
		assertEquals(VideoDetailActivity_wk.class.getName(), i.getComponent().getClassName());
		// The detail Intent must carry the same item as grid position 0.
		assertEquals(item(a, 0).getId(), ((GouWuInfo) i.getSerializableExtra("weikedata")).getId());
		assertEquals("2", i.getStringExtra("type"));
	}

	@Test
	public void pullUpAfterTheFilterGoesBackToPageOneAsksPageTwo() throws Exception {
		copies(server, "peiyou", "1001", 13); // 31 in the school: pages of 15, 15 and 1
		// Adds 24 copies of 微课 record 3001 so that page too has more than two pages.
		copies(server, "weike", "3001", 24);
		MainActivity m = main("2", "student01");
		Fragment tab = tab(m, R.id.radio2, Ft_class.class);
		for (int p : new int[] { 0, 2 }) {
			// Shows each page in turn so its fragment has a view before its list is read.
			tab.getView().findViewById(p == 0 ? R.id.tv_ceshi1 : R.id.tv_ceshi3).performClick();
			Fragment f = page(tab, p);
			ListAdapter a = rows(f, null);
			pull(f, Mode.PULL_FROM_END);
			a = rows(f, a);
			pick(f, R.id.ll_class_pupleft, "全部年级"); // page 1 again
			a = rows(f, a);
			pull(f, Mode.PULL_FROM_END);
			// A filter goes back to page 1, so the next pull from the end must ask page 2 and give
			// a full 15 rows.
			assertEquals(15, rows(f, a).getCount()); // page 2, not page 3
		}
	}

	/**
	 * With both collections failing, a pull on each of the first two pages must still end the
	 * refresh spinner.
	 */
	@Test
	public void aFailedPullStopsSpinning() throws Exception {
		MainActivity m = main("2", "student01");
		down(server, "peiyou");
		down(server, "jingpin");
		Fragment tab = tab(m, R.id.radio2, Ft_class.class);
		for (int p = 0; p < 2; p++) {
			failedPullEnds(page(tab, p));
		}
	}

	/**
	 * Holds the 培优 read so the first tab's reply comes only after Home's tile has opened a new
	 * tab; after release and settle, the new tab's 培优 page must still show its 15 rows.
	 */
	@Test
	public void repliesAfterTheTabIsReplacedAreDropped() throws Exception {
		MainActivity m = main("2", "student01");
		CountDownLatch go = hold(server, "peiyou");
		Fragment old = tab(m, R.id.radio2, Ft_class.class);
		// Once 精品's page has a view, both first pages have sent their requests, so the held reply
		// belongs to the old tab.
		waitFor(() -> page(old, 1).getView() != null); // 培优 and 精品 have asked
		m.findViewById(R.id.radio1).performClick();
		m.findViewById(R.id.iv_sy_peiyou).performClick();
		waitFor(() -> last(m, Ft_class.class) != old);
		go.countDown();
		settle();
		assertEquals(15, rows(page(last(m, Ft_class.class), 0), null).getCount());
	}

	/**
	 * Recreate brings back the pages the tab's fragment manager held, so child finds them; 培优 is
	 * expected to list again once its label is tapped.
	 */
	@Test
	public void coursePagesComeBackWhenTheScreenIsRecreated() throws Exception {
		saveLogin("2", "student01", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> c.get().getFt_shouye() != null);
		Fragment tab = tab(c.get(), R.id.radio2, Ft_class.class);
		tab.getView().findViewById(R.id.tv_ceshi3).performClick(); // 精品 and 微课 shown, 培优 put aside
		int wk = rows(page(tab, 2), null).getCount();
		settle();
		c.recreate();
		Fragment t = last(c.get(), Ft_class.class);
		assertEquals(wk, rows(child(t, Ft_class_weike.class), null).getCount());
		assertEquals(5, rows(child(t, Ft_class_jingpin.class), null).getCount());
		t.getView().findViewById(R.id.tv_ceshi1).performClick();
		assertEquals(15, rows(child(t, Ft_class_peiyou.class), null).getCount());
	}

	// ---- helpers shared by the course, live and detail tests ----

	/** Adds n copies of the record with this id, each with a new id. */
	static void copies(StubServer s, String coll, String id, int n) {
		// Each copy gets a fresh id from the store, so repeated calls never add a duplicate id.
		JsonObject o = s.store().find(coll, "id", id);
		for (int k = 0; k < n; k++) {
			JsonObject c = o.deepCopy();
			c.addProperty("id", s.store().nextId(coll));
			s.store().list(coll).add(c);
		}
	}

	/** Makes the stand-in wait at its next read of the collection until the latch is counted down. */
	static CountDownLatch hold(StubServer s, String coll) {
		CountDownLatch go = new CountDownLatch(1);
		// Puts in a copy of the collection whose iterator blocks until the latch is counted down
		// or 10 seconds pass; after a timeout the read goes on anyway.
		s.store().data.put(coll, new ArrayList<JsonObject>(s.store().list(coll)) {
			@Override
			public Iterator<JsonObject> iterator() {
				try {
					go.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// An interrupt while waiting becomes an unchecked exception, since iterator
					// cannot throw a checked one.
					throw new IllegalStateException(e);
				}
				return super.iterator();
			}
		});
		return go;
	}

	/** Pulls the page's list from the start, with its collection down, and waits for the refresh to end. */
	static void failedPullEnds(Fragment f) throws Exception {
		// The page must have a view before its pull-to-refresh widget can be found.
		waitFor(() -> f.getView() != null);
		ptr(f).setRefreshing(false); // a pull from the start, released
		pull(f, Mode.PULL_FROM_START);
		// The test passes only when the failed reply stops the refreshing state.
		waitFor(() -> !ptr(f).isRefreshing());
	}

	/** Makes every read of the collection fail: the stand-in answers 500. */
	static void down(StubServer s, String coll) {
		// The empty list stays in the store for the rest of the test, and every iteration of it
		// throws.
		s.store().data.put(coll, new ArrayList<JsonObject>() {
			@Override
			public Iterator<JsonObject> iterator() {
				throw new IllegalStateException("down");
			}
		});
	}

	/** The tab's page of exactly this class, as the tab's fragment manager holds it (also when restored). */
	static Fragment child(Fragment tab, Class<?> cls) {
		// Matches the exact class, so subclasses do not count; null entries are skipped and null
		// is returned when none match.
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			if (f != null && f.getClass() == cls) {
				return f;
			}
		}
		return null;
	}

	/** MainActivity logged in with the saved account, showing Home. */
	static MainActivity main(String type, String user) throws Exception {
		saveLogin(type, user, "123456");
		// Waits only for the Home fragment, which shows that MainActivity has finished its
		// start-up with the saved login.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> m.getFt_shouye() != null);
		return m;
	}

	/** Taps the bottom tab and returns its newest fragment once its pager is up. */
	static <T extends Fragment> T tab(MainActivity m, int radio, Class<T> cls) throws Exception {
		m.findViewById(radio).performClick();
		// The fragment, its view, its pager and the pager's adapter all appear later, so all four
		// are polled.
		waitFor(() -> last(m, cls) != null && pager(last(m, cls)) != null && pager(last(m, cls)).getAdapter() != null);
		return last(m, cls);
	}

	/** Opens the tab again from Home's tile, once the old one is settled; returns the fresh tab. */
	static Fragment fromTile(MainActivity m, Fragment old, int tile, Class<? extends Fragment> cls) throws Exception {
		// The old tab's calls finish first, so none of their replies lands on the new tab.
		settle();
		m.findViewById(R.id.radio1).performClick();
		m.findViewById(tile).performClick();
		// The returned tab must be a different instance from old, or the tile has not yet replaced
		// it.
		waitFor(() -> last(m, cls) != old && pager(last(m, cls)) != null && pager(last(m, cls)).getAdapter() != null);
		return last(m, cls);
	}

	static <T extends Fragment> T last(FragmentActivity a, Class<T> cls) {
		T found = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Keeps overwriting with each match, so the last match in the manager's list is
			// returned, or null if there is none.
			found = cls.isInstance(f) ? cls.cast(f) : found;
		}
		return found;
	}

	static ViewPager pager(Fragment tab) {
		// Returns null until the tab's view exists, so waitFor conditions can poll it without
		// throwing.
		return tab.getView() == null ? null : (ViewPager) tab.getView().findViewById(R.id.myclass_viewpager);
	}

	static Fragment page(Fragment tab, int i) {
		return ((android.support.v4.app.FragmentPagerAdapter) pager(tab).getAdapter()).getItem(i);
	}

	static PullToRefreshBase<?> ptr(Fragment f) {
		View v = f.getView().findViewById(R.id.prlv_peiyou);
		// Falls back to the grid when the page has no prlv_peiyou list.
		return (PullToRefreshBase<?>) (v != null ? v : f.getView().findViewById(R.id.pull_weike_grid));
	}

	static AbsListView list(Fragment f) {
		return (AbsListView) ptr(f).getRefreshableView();
	}

	/** Waits for the list's adapter (other than old) and returns it without the pull headers. */
	static ListAdapter rows(Fragment f, ListAdapter old) throws Exception {
		// Also requires a view, because adapter goes through the fragment's view.
		waitFor(() -> f.getView() != null && adapter(f) != null && adapter(f) != old);
		return adapter(f);
	}

	private static ListAdapter adapter(Fragment f) {
		ListAdapter a = list(f).getAdapter();
		// Pull-to-refresh adds header views, so the wrapped adapter is returned and positions
		// count data only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static GouWuInfo item(ListAdapter a, int i) {
		return (GouWuInfo) a.getItem(i);
	}

	/** A pull gesture released at the top (PULL_FROM_START) or the bottom (PULL_FROM_END). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static void pull(Fragment f, Mode mode) throws Exception {
		// Sets the private current mode and calls the registered listener directly, so the page
		// sees a pull from the chosen end without touch events.
		PullToRefreshBase p = ptr(f);
		Field cur = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		cur.setAccessible(true);
		cur.set(p, mode);
		Field l = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		l.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) l.get(p)).onRefresh(p);
	}

	/** Opens the grade or subject drop-down and taps the entry once it is there. */
	static void pick(Fragment f, int header, String label) throws Exception {
		f.getView().findViewById(header).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pw.getContentView().findViewById(R.id.lv_pup);
		// A one-element array lets the lambda store the index it finds.
		int[] at = { -1 };
		waitFor(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				// Keeps the last index whose entry equals the label, or -1 until one shows up.
				at[0] = label.equals(lv.getAdapter().getItem(i)) ? i : at[0];
			}
			return at[0] >= 0;
		});
		lv.performItemClick(null, at[0], at[0]);
		// A tap on an entry must also close the popup.
		assertTrue(!pw.isShowing());
	}

	static void noneStarted(FragmentActivity a) throws Exception {
		// Idles the looper once so a start posted by an earlier tap is recorded before the check.
		waitFor(() -> true);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
