/*
 * Robolectric tests of the pickup and delivery screens against the test server: paging, pulls, row
 * taps, the retry panel and the initList reload broadcast. Each test finds a tab's list through
 * ShopTest helpers, waits for asynchronous loads by polling the row count, and moves the fake
 * clock with settle so that PullToRefreshLayout's delayed reset runs. Row taps are checked through
 * the next started activity and the order number left in OrderCommonBen.commonOrderNumber.
 */
package com.dravevel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravevel.net.pulltorefresh.PullToRefreshLayout;
import com.dravevel.net.util.OrderCommonBen;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The order lists, their pulls and their error paths. */
public class OrderListsTest extends ShopTest {

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static PullToRefreshLayout pull(ListView list) {
		// PullToRefreshLayout is the list's direct parent, since the list is the content child
		// between head and footer.
		return (PullToRefreshLayout) list.getParent();
	}

	private static void settle() {
		// 1500 ms exceeds the layout's 1000 ms DONE_DELAY, so a finished pull has reset to INIT
		// with the head and footer hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	@Test
	public void pickupsListPageOneAndARowConfirmsTheCustomerThenOpensTheGarmentForm() {
		CollectClothingActivity activity = Robolectric.buildActivity(CollectClothingActivity.class).setup().get();
		ListView list = tab(activity, 0);
		// Page one holds 10 orders.
		waitUntil(() -> list.getCount() == 10);
		View first = row(list, 0);
		assertEquals("订单编号：T1001", text(first, R.id.order_number));
		assertEquals("联系人：王1", text(first, R.id.order_people_name));
		assertEquals("电话：13900001001", text(first, R.id.order_phone));
		assertTrue(text(first, R.id.order_time).startsWith("预约时间：2026年12月01号"));
		// A pickup row first asks for confirmation; the form opens only after the positive button.
		list.performItemClick(first, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("联系人：王1"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AddClothingInfoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("T1001", OrderCommonBen.commonOrderNumber);
	}

	@Test
	public void aDragUpLoadsTheNextPageADragDownReloadsPageOneAndAShortDragDoesNeither() {
		CollectClothingActivity activity = Robolectric.buildActivity(CollectClothingActivity.class).setup().get();
		ListView list = tab(activity, 0);
		PullToRefreshLayout refresh = pull(list);
		waitUntil(() -> list.getCount() == 10);
		// The list is not at its last row, so canPullUp is false and the drag only scrolls.
		drag(refresh, -400);
		settle();
		assertEquals("a pull-up away from the bottom loads nothing", 10, list.getCount());
		// Selecting row 9 brings the last row into view, so a pull-up may start.
		list.setSelection(9);
		settle();
		drag(refresh, -400);
		// The second page adds 2 rows.
		waitUntil(() -> list.getCount() == 12);
		// Each short drag is halved to 20 px, which the test expects to stay under the head and
		// footer heights, so the release returns to INIT without a request.
		drag(refresh, 40);
		drag(refresh, -40);
		settle();
		assertEquals(12, list.getCount());
		list.setSelection(0);
		settle();
		drag(refresh, 400);
		waitUntil(() -> list.getCount() == 10);
		settle();
		View head = refresh.getChildAt(0);
		// After the reset both offsets are zero, so onLayout puts the head from minus its height
		// up to 0 and the list at 0.
		assertTrue("head hidden", head.getBottom() <= 0);
		assertEquals("下拉刷新", text(head, R.id.state_tv));
		assertEquals(0, list.getTop());
	}

	@Test
	public void takenPickupsListAndARowOpensTheOrderDetails() {
		CollectClothingActivity activity = Robolectric.buildActivity(CollectClothingActivity.class).setup().get();
		// Checking the second tab makes initTabs show child 1 of vp_content.
		activity.findViewById(R.id.collected_btn).performClick();
		ListView list = tab(activity, 1);
		assertEquals(View.VISIBLE, ((View) list.getParent().getParent().getParent()).getVisibility());
		waitUntil(() -> list.getCount() == 5);
		View first = row(list, 0);
		assertEquals("订单编号：T3001", text(first, R.id.order_number));
		assertTrue(text(first, R.id.order_time).startsWith("取衣时间："));
		list.performItemClick(first, 0, 0);
		assertEquals(TakedOrderDetailsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("T3001", OrderCommonBen.commonOrderNumber);
	}

	@Test
	public void deliveriesListBothTabsAndARowOpensTheDeliveryScreen() {
		SendClothingActivity activity = Robolectric.buildActivity(SendClothingActivity.class).setup().get();
		ListView toDeliver = tab(activity, 0);
		ListView delivered = tab(activity, 1);
		waitUntil(() -> toDeliver.getCount() == 2 && delivered.getCount() == 1);
		assertEquals("订单编号：T4001", text(row(toDeliver, 0), R.id.order_number));
		assertTrue(text(row(toDeliver, 0), R.id.order_time).startsWith("配送时间："));
		assertEquals("订单编号：T4003", text(row(delivered, 0), R.id.order_number));
		assertTrue(text(row(delivered, 0), R.id.order_time).startsWith("配送完成时间："));
		toDeliver.performItemClick(row(toDeliver, 1), 1, 1);
		assertEquals(SureGiveOrderActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("T4002", OrderCommonBen.commonOrderNumber);
	}

	@Test
	public void withTheServerDownThePickupsShowTheRetryPanelWhichReloads() throws Exception {
		// With the server stopped the first load fails; startShop brings the server back before
		// the retry.
		server.stop();
		CollectClothingActivity activity = Robolectric.buildActivity(CollectClothingActivity.class).setup().get();
		View tab = ((ViewGroup) activity.findViewById(R.id.vp_content)).getChildAt(0);
		waitUntil(() -> tab.findViewById(R.id.fail_lout).getVisibility() == View.VISIBLE);
		startShop();
		tab.findViewById(R.id.reset_btn).performClick();
		waitUntil(() -> tab(activity, 0).getCount() == 10);
		assertEquals(View.GONE, tab.findViewById(R.id.fail_lout).getVisibility());
	}

	@Test
	public void aFailedPullDownEndsAndALaterPullUpAddsNoRowTwice() throws Exception {
		CollectClothingActivity activity = Robolectric.buildActivity(CollectClothingActivity.class).setup().get();
		activity.findViewById(R.id.collected_btn).performClick();
		ListView list = tab(activity, 1);
		PullToRefreshLayout refresh = pull(list);
		waitUntil(() -> list.getCount() == 5);
		server.stop();
		// The request of this pull-down fails: the retry panel appears and the head label returns
		// to its idle text.
		drag(refresh, 400);
		waitUntil(() -> ((View) refresh.getParent()).findViewById(R.id.fail_lout).getVisibility() == View.VISIBLE);
		waitUntil(() -> text(refresh, R.id.state_tv).equals("下拉刷新"));
		startShop();
		list.setSelection(list.getCount() - 1);
		settle();
		drag(refresh, -400);
		// The LOADING text is set synchronously on release, before the request finishes.
		assertEquals("正在加载…", text(refresh, R.id.loadstate_tv));
		waitUntil(() -> text(refresh, R.id.loadstate_tv).equals("上拉加载更多"));
		// The count stays 5, so no row already shown was added again.
		assertEquals(5, list.getCount());
	}

	@Test
	public void aReloadBroadcastAfterTwoPagesStillLetsThePullUpLoadPageTwo() {
		CollectClothingActivity activity = Robolectric.buildActivity(CollectClothingActivity.class).setup().get();
		ListView list = tab(activity, 0);
		PullToRefreshLayout refresh = pull(list);
		waitUntil(() -> list.getCount() == 10);
		list.setSelection(9);
		settle();
		drag(refresh, -400);
		waitUntil(() -> list.getCount() == 12);
		// The broadcast reloads page one, after which a pull-up must fetch page two again rather
		// than page three.
		activity.sendBroadcast(new Intent("initList"));
		waitUntil(() -> list.getCount() == 10);
		settle();
		list.setSelection(9);
		settle();
		drag(refresh, -400);
		waitUntil(() -> list.getCount() == 12);
	}

	@Test
	public void aListTakenOutAndPutBackTwiceStillHearsTheReloadBroadcast() {
		CollectClothingActivity activity = Robolectric.buildActivity(CollectClothingActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.vp_content);
		View taken = tabs.getChildAt(1);
		// Removing and re-adding the second tab twice must leave its handling of the reload
		// broadcast in place; the failure panel shows that the reload ran.
		for (int i = 0; i < 2; i++) {
			tabs.removeView(taken);
			tabs.addView(taken, 1);
		}
		server.stop();
		activity.sendBroadcast(new Intent("initList"));
		waitUntil(() -> taken.findViewById(R.id.fail_lout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anEmptyDeliveryPageShowsNoOrders() {
		// Signs in as a user whose delivered list comes back empty.
		signIn("2", "2");
		SendClothingActivity activity = Robolectric.buildActivity(SendClothingActivity.class).setup().get();
		View tab = ((ViewGroup) activity.findViewById(R.id.vp_content)).getChildAt(1);
		waitUntil(() -> tab.findViewById(R.id.none_order).getVisibility() == View.VISIBLE);
		assertEquals(0, tab(activity, 1).getCount());
	}
}
