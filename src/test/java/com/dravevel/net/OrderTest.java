/*
 * Drives the app's order screens end to end under Robolectric against the in-memory ShopServer
 * that ShopTest starts fresh for each test, so every test begins from the server's seeded orders.
 * Each test first sets the static order number in OrderCommonBen, and for placing an order also
 * its garment list, then builds an activity. It acts through clicks, dialogs and drags and runs
 * the main looper until background requests answer. It then checks both the screen and the order
 * as the server now holds it, through info. Printing is checked through the printer.out file that
 * the GpDevice stub appends to.
 */
package com.dravevel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravevel.net.entity.ClothingInfo;
import com.dravevel.net.net.HttpNet;
import com.dravevel.net.util.Encrypt;
import com.dravevel.net.util.OrderCommonBen;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Submitting, taken order details with cash and receipts, delivering; with real text
 * measures, so that the order details leave the list its room.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTest extends ShopTest {

	/** The order as the shop stand-in holds it. */
	private static JSONObject info(String orderNumber) throws Exception {
		// The URL is built by the app's own Encrypt.GetUrl, so the server's token check sees the
		// same signing as the app's requests. The server answers getInfo with the whole order
		// under "result", and that object is what the assertions read.
		String url = Encrypt.GetUrl(new String[] { "order_number=" + orderNumber, "channel=epu_android",
				"app_id=YOUR_APP_ID", "time=1" }, "/order/getInfo.html?");
		return new JSONObject(HttpNet.getStringForGet(url)).getJSONObject("result");
	}

	/**
	 * Only name, price, extra and days differ between the test garments. A positive extra also
	 * sets the extra-service name, while zero leaves the no-extra marker, so the second garment in
	 * confirmOrder carries no extra service.
	 */
	private static ClothingInfo garment(String name, double price, double extra, int days) {
		ClothingInfo info = new ClothingInfo();
		info.setClothingName(name);
		info.setClothingServiceType("1");
		info.setClothingColor("白色");
		info.setClothingPrice(price);
		info.setClothingArea("");
		info.setClothingis_area("0");
		info.setClothingFlaw("无");
		info.setClothingGaccessory("无");
		info.setClothingAddService(extra > 0 ? "加急" : "无");
		info.setClothingAddServicePrice(extra);
		info.setClothingMaxDay(days);
		return info;
	}

	/**
	 * OrderCommonBen's fields are static and outlive a test, so the list is cleared before the two
	 * garments are added, and both fields are set before the activity is built. For these garments
	 * the screen is expected to show 2 items, 10+5+12+0 = 27.0 in total, and 4 clean days, the
	 * larger of 3 and 4. T1001 is seeded as waiting for pickup, the only status enterProduct
	 * accepts.
	 */
	private SurePlaceOrderActivity confirmOrder() {
		OrderCommonBen.commonOrderNumber = "T1001";
		OrderCommonBen.lists.clear();
		OrderCommonBen.lists.add(garment("衬衫", 10.0, 5.0, 3));
		OrderCommonBen.lists.add(garment("西裤", 12.0, 0.0, 4));
		return Robolectric.buildActivity(SurePlaceOrderActivity.class).setup().get();
	}

	/**
	 * Idling the main looper after the positive click lets the work that the click posted run
	 * before the caller checks results.
	 */
	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void visible(Activity activity, int id) {
		// The view turns visible only after the screen's load answers, so this waits through
		// waitUntil instead of checking once.
		waitUntil(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
	}

	@Test
	public void submittingTheOrderStoresItReloadsThePickupsAndOpensItsDetails() throws Exception {
		// The collecting list is opened first and waited on until it shows a full first page of 10
		// of staff 1's twelve seeded pickups, so the end of the test can see it reload after
		// submitting.
		CollectClothingActivity lists = Robolectric.buildActivity(CollectClothingActivity.class).setup().get();
		waitUntil(() -> tab(lists, 0).getCount() == 10);
		// The garment entry screen is opened only so the test can check that submitting the order
		// closes it.
		Activity form = Robolectric.buildActivity(AddClothingInfoActivity.class).setup().get();
		SurePlaceOrderActivity place = confirmOrder();
		View screen = place.getWindow().getDecorView();
		assertEquals("2 件", text(screen, R.id.order_num));
		assertEquals("27.0 元", text(screen, R.id.order_price));
		assertEquals("4", text(screen, R.id.input_clear_day));
		((EditText) place.findViewById(R.id.input_remark)).setText("轻洗 & 勿烘干");
		// The remark holds "&". The server splits the raw query on "&" before URL-decoding each
		// value, so the remark arrives whole only if the app encodes it.
		place.findViewById(R.id.sure_order_btn).performClick();
		waitUntil(place::isFinishing);
		assertTrue("the garment screen closes", form.isFinishing());
		assertEquals(TakedOrderDetailsActivity.class.getName(),
				shadowOf(place).getNextStartedActivity().getComponent().getClassName());
		// In the server's codes, status 2 means taken; the order was seeded at 1, waiting for
		// pickup.
		JSONObject order = info("T1001");
		assertEquals(2, order.getInt("status"));
		assertEquals("西裤", order.getJSONArray("products").getJSONObject(1).getString("clothing"));
		// "15" is the first garment's price of 10 plus its extra of 5, kept as the string the app
		// sent.
		assertEquals("15", order.getJSONArray("products").getJSONObject(0).getString("prices"));
		assertEquals("轻洗 & 勿烘干", order.getString("remark"));
		ListView pickups = tab(lists, 0);
		// T1001 no longer has the pickup status, so after the reload the first row is the next
		// seeded order, T1002.
		waitUntil(() -> text(pickups.getAdapter().getView(0, null, pickups), R.id.order_number).equals("订单编号：T1002"));
	}

	@Test
	public void anEmptyOrZeroCleanDaysIsRefused() throws Exception {
		SurePlaceOrderActivity place = confirmOrder();
		// Both an empty field and "0" must be refused by the app itself with the same toast,
		// before any request is sent.
		for (String days : new String[] { "", "0" }) {
			((EditText) place.findViewById(R.id.input_clear_day)).setText(days);
			place.findViewById(R.id.sure_order_btn).performClick();
			assertEquals("天数不能为空或者0哦", ShadowToast.getTextOfLatestToast());
		}
		// The looper is idled so that any request the clicks might have started has run; the order
		// must still have status 1 afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(place.isFinishing());
		assertEquals(1, info("T1001").getInt("status"));
	}

	@Test
	public void takenOrderDetailsReloadTakeCashAndPrintThreeReceipts() throws Exception {
		// The GpDevice stub appends to printer.out in the working directory, so the file is
		// removed first and only this test's receipts are read.
		File out = new File("printer.out");
		out.delete();
		// The stub opens a port only for the address of a bonded device. The permission, an
		// enabled adapter and one bonded device are therefore set up before the details screen
		// tries to print.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		shadowOf(bluetooth).setBondedDevices(Collections.singleton(bluetooth.getRemoteDevice("00:11:22:33:44:55")));
		// T3001 is seeded as taken and unpaid, with one shirt priced 10.0 whose hanger number is
		// A88.
		OrderCommonBen.commonOrderNumber = "T3001";
		TakedOrderDetailsActivity details = Robolectric.buildActivity(TakedOrderDetailsActivity.class).setup().get();
		visible(details, R.id.order_lout);
		View screen = details.getWindow().getDecorView();
		assertEquals("订单号：T3001", text(screen, R.id.order_number));
		assertEquals("1 件", text(screen, R.id.order_num));
		assertEquals("10.0 元", text(screen, R.id.order_price));
		ListView list = (ListView) details.findViewById(R.id.sure_listview);
		assertEquals("衬衫 | 普洗 | 白色", text(list.getAdapter().getView(0, null, list), R.id.clothing_name));

		View refresh = details.findViewById(R.id.refresh_view);
		// A 400-pixel drag pulls the refresh head down. Straight after the release the state text
		// shows refreshing, and it returns to the idle text once the reload ends, with the head's
		// bottom at or above the top so it is out of sight.
		drag(refresh, 400);
		assertEquals("正在刷新…", text(screen, R.id.state_tv));
		waitUntil(() -> text(screen, R.id.state_tv).equals("下拉刷新"));
		assertTrue("the head ends hidden", ((android.view.ViewGroup) refresh).getChildAt(0).getBottom() <= 0);
		// After the reload the list still has exactly one row, so a reload does not add the rows a
		// second time.
		assertEquals(1, list.getCount());

		details.findViewById(R.id.money_pay_btn).performClick();
		confirm("确认现金支付吗？");
		waitUntil(() -> "现金支付成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's moneyPay turns pay_status from "1" to "2". A second payment is refused by
		// the app with a toast straight after the click.
		assertEquals("2", info("T3001").getString("pay_status"));
		waitUntil(() -> list.getCount() == 1);
		details.findViewById(R.id.money_pay_btn).performClick();
		assertEquals("该订单已经支付了哦", ShadowToast.getTextOfLatestToast());

		details.findViewById(R.id.print_customer_coupling).performClick();
		// The receipts are read as GB18030 because the EscCommand stub encodes text that way.
		String receipts = new String(Files.readAllBytes(out.toPath()), Charset.forName("GB18030"));
		out.delete();
		// The three copy labels must appear in the order customer, store, finance, with at least
		// one character before the first. The brand and shop name come from the preferences that
		// signIn writes.
		int customer = receipts.indexOf("客户联"), store = receipts.indexOf("门店联"), finance = receipts.indexOf("财务联");
		assertTrue(receipts, 0 < customer && customer < store && store < finance);
		assertTrue(receipts.contains("净衣坊-幸福路店"));
		assertTrue(receipts.contains("1.衬衫       挂衣号：A88"));
		assertTrue(receipts.contains(" T3001\n"));
		// The text before the customer label holds no payment line, while the text between the
		// customer and store labels holds the cash payment made above.
		assertFalse("the customer's copy has no payment", receipts.substring(0, customer).contains("支付方式"));
		assertTrue(receipts.substring(customer, store).contains("支付方式：现金支付"));
	}

	@Test
	public void deliveringNeedsPaymentThenMarksTheOrderAndReloadsTheDeliveries() throws Exception {
		SendClothingActivity lists = Robolectric.buildActivity(SendClothingActivity.class).setup().get();
		// In the server seed, staff 1 has T4001 and T4002 to deliver and T4003 delivered, hence
		// counts of 2 and 1.
		waitUntil(() -> tab(lists, 0).getCount() == 2 && tab(lists, 1).getCount() == 1);
		OrderCommonBen.commonOrderNumber = "T4001";
		SureGiveOrderActivity give = Robolectric.buildActivity(SureGiveOrderActivity.class).setup().get();
		visible(give, R.id.order_lout);
		View screen = give.getWindow().getDecorView();
		assertEquals("配送订单确认", text(screen, R.id.title_content));
		// T4001 is seeded unpaid, so the app refuses delivery with a toast before any dialog
		// appears.
		give.findViewById(R.id.sure_give_btn).performClick();
		assertEquals("该订单尚未支付，请用户先支付", ShadowToast.getTextOfLatestToast());

		// After the cash payment the screen shows the payment way and hides the payment layout.
		give.findViewById(R.id.cash_pay_btn).performClick();
		confirm("确认现金支付吗？");
		visible(give, R.id.pay_way_lout);
		assertEquals("现金支付", text(screen, R.id.order_pay_way));
		assertEquals(View.GONE, give.findViewById(R.id.pay_lout).getVisibility());

		give.findViewById(R.id.sure_give_btn).performClick();
		// The server's overGive needs status 5 and pay_status "2"; it then sets status 6 and a
		// give time, and the two lists reload to 1 and 2.
		confirm("确认配送完成吗？");
		waitUntil(give::isFinishing);
		assertEquals("配送完成", ShadowToast.getTextOfLatestToast());
		assertEquals(6, info("T4001").getInt("status"));
		waitUntil(() -> tab(lists, 0).getCount() == 1 && tab(lists, 1).getCount() == 2);

		// OrderCommonBen still holds T4001, so this second screen opens the same order, now
		// delivered, with its buttons hidden and its time row shown.
		SureGiveOrderActivity delivered = Robolectric.buildActivity(SureGiveOrderActivity.class).setup().get();
		waitUntil(() -> text(delivered.getWindow().getDecorView(), R.id.title_content).equals("已配送订单详情"));
		assertEquals(View.GONE, delivered.findViewById(R.id.button_lout).getVisibility());
		assertEquals(View.VISIBLE, delivered.findViewById(R.id.time_lout).getVisibility());
	}

	@Test
	public void aRefusedDeliveryLeavesTheScreenToReload() throws Exception {
		// T4002 is seeded as due for delivery and already paid, so it passes the app's own payment
		// check.
		OrderCommonBen.commonOrderNumber = "T4002";
		SureGiveOrderActivity give = Robolectric.buildActivity(SureGiveOrderActivity.class).setup().get();
		visible(give, R.id.order_lout);
		ListView list = (ListView) give.findViewById(R.id.sure_listview);
		waitUntil(() -> list.getCount() == 1);
		// This request delivers the order on the server while the screen is open. The app's own
		// request then fails the server's status check and gets an error answer.
		HttpNet.getStringForGet(Encrypt.GetUrl(new String[] { "order_number=T4002", "shop_id=1",
				"channel=epu_android", "app_id=YOUR_APP_ID", "time=1" }, "/order/overGive.html?"));
		give.findViewById(R.id.sure_give_btn).performClick();
		confirm("确认配送完成吗？");
		waitUntil(() -> "配送失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the screen stays open, and a pull to refresh still reloads its single
		// row.
		assertFalse(give.isFinishing());
		View refresh = give.findViewById(R.id.refresh_view);
		drag(refresh, 400);
		waitUntil(() -> text(give.getWindow().getDecorView(), R.id.state_tv).equals("下拉刷新") && list.getCount() == 1);
	}
}
