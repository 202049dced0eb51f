/*
 * Tests the shopping cart screen opened from the Me tab: listing items, ticking rows, the running
 * total, select-all, checkout, deletion, moving to favourites and opening detail screens. Each
 * test opens the cart, waits until all three rows are laid out, then clicks real row checkboxes
 * and buttons and reads the total label or the stub server's store. Row views are fetched from the
 * ListView's on-screen children, so the tall screen set in @Config keeps every row laid out at
 * once. The cart and plv fields are set by openCart and shared by the helpers within one test.
 */
package com.example.happylearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.example.happylearning.activity.GouWuCheActivity;
import com.example.happylearning.activity.PayActivity;
import com.example.happylearning.activity.VideoDetailActivity_py;
import com.example.happylearning.activity.VideoDetailActivity_zb;
import com.example.happylearning.modle.GouMaiParam;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The shopping cart, opened from the Me tab (student01's cart: py 1002, py 1003, live 4002). */
@Config(qualifiers = "w480dp-h1280dp") // room for every row of a page
public class CartJobsTest extends AppTestSupport {

	/** The on-screen row of the list (after its data arrived). */
	static View row(PullToRefreshListView plv, int pos) throws Exception {
		// Waits until the adapter is set and enough children are laid out to include the row.
		final ListView lv = plv.getRefreshableView();
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > pos + lv.getHeaderViewsCount());
		// getChildAt counts only on-screen views, so headers are added and the first visible
		// position subtracted: with one header and nothing scrolled, row 2 is child 3.
		return lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	static int rows(PullToRefreshListView plv) {
		ListView lv = plv.getRefreshableView();
		// Returns -1 while no adapter is set, so a test waiting for 0 rows can tell an empty list
		// from one that has not loaded.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private GouWuCheActivity cart;
	private PullToRefreshListView plv;

	private void openCart() throws Exception {
		Intent i = ProfileJobsTest.fromMe("2", "student01", R.id.rl_me_stu_gouwuche);
		assertEquals(GouWuCheActivity.class.getName(), i.getComponent().getClassName());
		cart = start(GouWuCheActivity.class, i);
		plv = (PullToRefreshListView) cart.findViewById(R.id.plv_my_class);
		// Waiting for row 2 makes sure all three items are on screen before a test starts ticking.
		row(plv, 2);
	}

	private void check(int pos) throws Exception {
		row(plv, pos).findViewById(R.id.gouwuche_box).performClick();
		// A condition that is true at once still idles the main looper one time, so work posted by
		// the click runs before the next assertion.
		waitFor(() -> true);
	}

	private String total() {
		return text(cart.findViewById(R.id.tv_gwc_jg));
	}

	private void click(int id) throws Exception {
		cart.findViewById(id).performClick();
		waitFor(() -> true);
	}

	@Test
	public void listsTutoringCoursesAndLiveLessons() throws Exception {
		openCart();
		assertEquals(3, rows(plv));
		assertEquals("三年级语文培优班（第1期）", text(row(plv, 0).findViewById(R.id.gouwuche_text_title)));
		assertEquals("三年级英语培优班（第1期）", text(row(plv, 1).findViewById(R.id.gouwuche_text_title)));
		View live = row(plv, 2);
		assertEquals("语文直播：阅读理解方法", text(live.findViewById(R.id.gouwuche_text_title)));
		assertEquals("三年级", text(live.findViewById(R.id.gouwuche_text_nianji)));
		assertEquals("语文", text(live.findViewById(R.id.gouwuche_text_kecheng)));
		assertEquals("￥30.0", text(live.findViewById(R.id.gouwuche_price)));
	}

	/**
	 * Row prices follow from the totals: row 0 gives 120, adding row 2 gives 150, so the live item
	 * is 30; select-all gives 300, so row 1 is 150.
	 */
	@Test
	public void totalFollowsSelectionAndSelectAll() throws Exception {
		openCart();
		check(0);
		assertEquals("合计：￥120.0", total());
		check(2);
		assertEquals("合计：￥150.0", total());
		check(0);
		assertEquals("合计：￥30.0", total());
		// Select-all here turns every row on, and the next click turns every row off, leaving a
		// total of 0.
		click(R.id.ll_checkall); // the live row stays checked, the others join it
		assertEquals("合计：￥300.0", total());
		click(R.id.ll_checkall);
		assertEquals("合计：￥0.0", total());
		check(1);
		assertEquals("合计：￥150.0", total());
	}

	@Test
	public void checkoutOpensPayWithTheSelectedItemsTotalledToTheCent() throws Exception {
		// Sets the three items' prices in the store before the cart loads them.
		float[] prices = { 88.8f, 66.6f, 65.4f }; // summed as floats: 220.79999
		String[][] items = { { "peiyou", "1002" }, { "peiyou", "1003" }, { "live", "4002" } };
		for (int k = 0; k < 3; k++) {
			server.store().find(items[k][0], "id", items[k][1]).addProperty("price", prices[k]);
		}
		openCart();
		check(2);
		// Row 2 is ticked first and select-all then adds the other two, so all three must be in
		// the order.
		click(R.id.ll_checkall); // the redraw of select-all must not drop the selection
		assertEquals("合计：￥220.8", total());
		click(R.id.tv_gwc_js);
		Intent pay = shadowOf(cart).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		GouMaiParam gm = (GouMaiParam) pay.getSerializableExtra("gmParam");
		// The order uses GM code 3 and carries student01's user id 101 and all three cart items.
		assertEquals(3, gm.getGMcode());
		assertEquals("220.8", String.valueOf(gm.getPrice()));
		assertEquals(101, gm.getUserid());
		List<Integer> ids = new ArrayList<Integer>();
		for (GouWuInfo g : gm.getGlist()) {
			ids.add(g.getId());
		}
		// The ids may come in any order, but there must be exactly these three.
		assertTrue(ids.toString(), ids.containsAll(Arrays.asList(1002, 1003, 4002)) && ids.size() == 3);
		check(1);
		// Unticking row 1 must leave 220.8 − 66.6 = 154.2.
		assertEquals("合计：￥154.2", total());
	}

	/**
	 * Checkout with nothing ticked must toast and start nothing; ticking all and unticking all
	 * must bring back the same refusal.
	 */
	@Test
	public void checkoutWithNothingSelectedIsRefused() throws Exception {
		openCart();
		click(R.id.tv_gwc_js);
		waitForToast("请选择要结算的课程");
		assertNull(shadowOf(cart).getNextStartedActivity());
		click(R.id.ll_checkall);
		click(R.id.ll_checkall);
		click(R.id.tv_gwc_js);
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	/**
	 * Edit mode shows the delete button; deleting row 0 must leave two rows on screen and two cart
	 * records for sid 101 in the store.
	 */
	@Test
	public void deletesSelectedItemsUntilEmpty() throws Exception {
		openCart();
		click(R.id.tv_bianji_gwc);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_gwc_scs).getVisibility());
		check(0);
		click(R.id.tv_gwc_scs);
		waitForToast("删除成功");
		waitFor(() -> rows(plv) == 2);
		assertEquals("三年级英语培优班（第1期）", text(row(plv, 0).findViewById(R.id.gouwuche_text_title)));
		assertEquals(2, server.store().filter("cart", "sid", "101").size());
		click(R.id.ll_checkall);
		click(R.id.tv_gwc_scs);
		// Deleting everything shows the empty-cart toast and leaves no rows and no records.
		waitForToast("空空如也~~~!");
		assertEquals(0, rows(plv));
		assertEquals(0, server.store().filter("cart", "sid", "101").size());
		// Leaving edit mode with an empty cart must show a zero total.
		click(R.id.tv_bianji_gwc);
		assertEquals("合计：￥0.0", total());
	}

	@Test
	public void movesSelectedItemsToFavourites() throws Exception {
		openCart();
		click(R.id.tv_bianji_gwc);
		check(0);
		check(2);
		// Each selected item gives its own toast, so two selected rows give two toasts per move.
		final int shown = ShadowToast.shownToastCount();
		click(R.id.tv_gwc_sc);
		waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The store is expected to reach six type "2" favourites for sid 101, including one for
		// each moved item with its own leixing.
		waitFor(() -> server.store().filter("favourites", "sid", "101", "type", "2").size() == 6);
		assertEquals(1, server.store().filter("favourites", "sid", "101", "leixing", "3", "vid", "1002").size());
		assertEquals(1, server.store().filter("favourites", "sid", "101", "leixing", "4", "vid", "4002").size());
		// Moving the same items again must give the already-saved toast for both and add no
		// favourite.
		click(R.id.tv_gwc_sc);
		waitFor(() -> ShadowToast.shownToastCount() == shown + 4);
		assertEquals("您已收藏该课程", ShadowToast.getTextOfLatestToast());
		assertEquals(6, server.store().filter("favourites", "sid", "101", "type", "2").size());
	}

	/**
	 * The delete reply must still remove row 0 even though its box was unticked before the reply
	 * arrived, and the total must then be 0.
	 */
	@Test
	public void deletesAnItemUntickedBeforeTheReply() throws Exception {
		openCart();
		click(R.id.tv_bianji_gwc);
		check(0);
		View box = row(plv, 0).findViewById(R.id.gouwuche_box);
		cart.findViewById(R.id.tv_gwc_scs).performClick();
		box.performClick(); // unticked before the reply
		waitFor(() -> rows(plv) == 2);
		assertEquals("合计：￥0.0", total());
	}

	/**
	 * Deletes two ticked items when the second is already gone from the store; the list must
	 * reload and show only the remaining live item.
	 */
	@Test
	public void deleteOfTwoWhereOneIsAlreadyGoneReloadsTheRest() throws Exception {
		openCart();
		click(R.id.tv_bianji_gwc);
		check(0);
		check(1);
		server.store().list("cart").remove(server.store().find("cart", "vid", "1003")); // removed on another device
		click(R.id.tv_gwc_scs);
		waitFor(() -> rows(plv) == 1);
		assertEquals("语文直播：阅读理解方法", text(row(plv, 0).findViewById(R.id.gouwuche_text_title)));
	}

	/**
	 * After select-all, then unticking each row by hand and then the select-all box, fresh ticks
	 * must still work: rows 0 and 1 ticked and row 1 unticked leaves only row 0, 120.
	 */
	@Test
	public void untickingAfterSelectAllWasClearedKeepsTheOtherTicks() throws Exception {
		openCart();
		click(R.id.ll_checkall);
		check(0);
		check(1);
		check(2); // every row unticked by hand
		click(R.id.ll_checkall); // then the select-all box too
		check(0);
		check(1);
		check(1);
		assertEquals("合计：￥120.0", total());
	}

	/**
	 * The favourite for row 0 must still be saved even though its box was unticked before the
	 * replies came.
	 */
	@Test
	public void favouritesAnItemUntickedBeforeTheReply() throws Exception {
		openCart();
		click(R.id.tv_bianji_gwc);
		check(0);
		View box = row(plv, 0).findViewById(R.id.gouwuche_box);
		cart.findViewById(R.id.tv_gwc_sc).performClick();
		box.performClick(); // unticked before the replies
		waitFor(() -> server.store().filter("favourites", "sid", "101", "leixing", "3", "vid", "1002").size() == 1);
		waitForToast("收藏成功");
	}

	/**
	 * Row 0 must open the 培优 detail screen with its item, user id and cid, and row 2 must open the
	 * live detail screen; each detail screen is built to check that it shows the item's title.
	 */
	@Test
	public void itemsOpenTheirDetailScreens() throws Exception {
		openCart();
		row(plv, 0).performClick();
		Intent py = shadowOf(cart).getNextStartedActivity();
		assertEquals(VideoDetailActivity_py.class.getName(), py.getComponent().getClassName());
		assertEquals(1002, ((GouWuInfo) py.getSerializableExtra("peiyoudata")).getId());
		assertEquals(101, py.getIntExtra("userid", 0));
		assertEquals("1", py.getStringExtra("cid"));
		Activity d = start(VideoDetailActivity_py.class, py);
		assertEquals("三年级语文培优班（第1期）", text(d.findViewById(R.id.tv_classname)));
		row(plv, 2).performClick();
		Intent zb = shadowOf(cart).getNextStartedActivity();
		assertEquals(VideoDetailActivity_zb.class.getName(), zb.getComponent().getClassName());
		assertEquals(4002, ((GouWuInfo) zb.getSerializableExtra("zhibodata")).getId());
		d = start(VideoDetailActivity_zb.class, zb);
		assertEquals("语文直播：阅读理解方法", text(d.findViewById(R.id.tv_classname)));
	}
}
