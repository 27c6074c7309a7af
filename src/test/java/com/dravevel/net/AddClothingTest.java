/*
 * Robolectric tests of the add-garment form: each one clears the shared cart, sets order number
 * T1001 and opens the form. The pick helper drives a picker the way a user would: it clicks the
 * form row, builds the started picker from the captured intent, waits for its grid to load, taps
 * items by their text, confirms, and passes the result back to the form. Choices live in static
 * fields of ClothingCommonBen and OrderCommonBen, so tests read them directly and reset them where
 * an earlier choice would leak into the next picker.
 */
package com.dravevel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dravevel.net.util.ClothingCommonBen;
import com.dravevel.net.util.OrderCommonBen;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Recording garments through the pickers' own screens. */
public class AddClothingTest extends ShopTest {

	private AddClothingInfoActivity form;

	@Before
	public void openForm() {
		// The cart is static and outlives each test, so it is emptied before the form is built.
		OrderCommonBen.lists.clear();
		OrderCommonBen.commonOrderNumber = "T1001";
		form = Robolectric.buildActivity(AddClothingInfoActivity.class).setup().get();
	}

	/** Opens the picker of the form's row, taps the named items, confirms and hands the result back. */
	private Activity pick(int rowId, String... names) {
		form.findViewById(rowId).performClick();
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity picker = open(request);
		GridView grid = (GridView) picker.findViewById(R.id.mygridview);
		for (String name : names) {
			for (int i = 0; i < grid.getCount(); i++) {
				// A fresh row view for each index; its item_lout carries the adapter's click
				// listener for that position, so clicking it selects the item as a tap would.
				View item = grid.getAdapter().getView(i, null, grid);
				if (text(item, R.id.item_text).equals(name)) {
					item.findViewById(R.id.item_lout).performClick();
				}
			}
		}
		picker.findViewById(R.id.sure_select_btn).performClick();
		// The picker was built apart from the form, so its result code and intent are handed over
		// here.
		shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picker;
	}

	private static Activity open(Intent request) {
		try {
			Activity picker = Robolectric.buildActivity(
					Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
			// Pickers fill their grid asynchronously, as SelectColorActivity does with its
			// AsyncTask, so tapping waits for the first items.
			waitUntil(() -> ((GridView) picker.findViewById(R.id.mygridview)).getCount() > 0);
			return picker;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private String field(int id) {
		return text(form.getWindow().getDecorView(), id);
	}

	private void type(int id, String value) {
		((EditText) form.findViewById(id)).setText(value);
	}

	private String add() {
		form.findViewById(R.id.chothing_add_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void garmentsChosenThroughThePickersGoToTheCartWithCountAndTotal() {
		pick(R.id.add_clothing_lout, "衬衫");
		pick(R.id.add_servicetype_lout, "精洗");
		assertEquals("20", field(R.id.unit_price));
		assertFalse("a fixed price is locked", form.findViewById(R.id.unit_price).isFocusable());
		pick(R.id.add_color_lout, "蓝色");
		assertEquals("4", ClothingCommonBen.clothingColorId);
		pick(R.id.add_flaw_lout, "污渍", "起球");
		pick(R.id.add_accessory_lout, "腰带");
		pick(R.id.add_additionalservice_lout, "加急");
		assertEquals("蓝色", field(R.id.clothing_color));
		assertEquals("污渍/起球", field(R.id.chothing_flaw));
		assertEquals("腰带", field(R.id.clothing_accessory));
		assertEquals("加急", field(R.id.clothing_add_service));
		// No taps: the earlier flaws stay marked, and confirming keeps the same ids.
		pick(R.id.add_flaw_lout);
		assertEquals("an unchanged flaw choice keeps its ids", "1/4", ClothingCommonBen.clothingFlawId);
		type(R.id.addservice_price, "5");
		add();
		assertEquals("", field(R.id.clothing_name));
		assertEquals("1", field(R.id.clothing_num));
		// A unit price of 20 plus the typed extra of 5 gives 25.0 for the first garment.
		assertEquals("￥ 25.0", field(R.id.order_price));
		// Clearing the shared colour keeps the earlier blue from being marked and confirmed again
		// in the next colour picker.
		ClothingCommonBen.clothingColorId = null;
		pick(R.id.add_clothing_lout, "地毯");
		pick(R.id.add_servicetype_lout, "普洗");
		assertTrue("a per-area price takes an area", form.findViewById(R.id.area_num).isFocusable());
		pick(R.id.add_color_lout, "灰色");
		type(R.id.area_num, "4.1");
		add();
		assertEquals("2", field(R.id.clothing_num));
		// The order total then sums both items: 25 + 123 = 148.
		assertEquals("area times unit price, rounded", 123.0, OrderCommonBen.lists.get(1).getClothingPrice(), 0);
		assertEquals("￥ 148.0", field(R.id.order_price));
		form.findViewById(R.id.shop_lout).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.pop).getVisibility());
		ListView cart = (ListView) form.findViewById(R.id.clothing_listview);
		View row = cart.getAdapter().getView(0, null, cart);
		assertEquals("衬衫 | 精洗 | 蓝色", text(row, R.id.clothing_name));
		assertEquals("衣物瑕疵：污渍/起球", text(row, R.id.clothing_flaw));
		assertEquals("小计:￥25.0", text(row, R.id.clothing_subtotal));
		form.findViewById(R.id.next_btn).performClick();
		assertEquals(SurePlaceOrderActivity.class.getName(),
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addingChecksEachFieldInTurn() {
		// Each add stops at the first missing field, so this walk shows the order of the checks:
		// garment, service, colour, price, extra price, area.
		assertEquals("请添加衣物", add());
		pick(R.id.add_clothing_lout, "大衣");
		assertEquals("请选择服务类型", add());
		pick(R.id.add_servicetype_lout, "精洗");
		assertTrue("a bargain price is typed", form.findViewById(R.id.unit_price).isFocusable());
		assertEquals("请选择颜色", add());
		pick(R.id.add_color_lout, "黑色");
		assertEquals("请输入价格", add());
		type(R.id.unit_price, ".");
		assertEquals("a lone dot is no price", "请输入价格", add());
		type(R.id.unit_price, "88");
		pick(R.id.add_additionalservice_lout, "去渍");
		assertEquals("请输入附加服务价格", add());
		pick(R.id.add_clothing_lout, "地毯");
		pick(R.id.add_servicetype_lout, "普洗");
		pick(R.id.add_color_lout, "黑色");
		// Zero and a lone dot both count as no area.
		type(R.id.area_num, "0");
		assertEquals("请输入面积", add());
		type(R.id.area_num, ".");
		assertEquals("请输入面积", add());
		// No refused add reached the cart.
		assertEquals(0, OrderCommonBen.lists.size());
	}

	@Test
	public void theAreaKeepsOneDecimal() {
		// The area field keeps its text only up to where it stops being a number with one decimal,
		// so 12.34 reads 12.3 and 1..5 reads 1.
		type(R.id.area_num, "12.34");
		assertEquals("12.3", field(R.id.area_num));
		type(R.id.area_num, "1..5");
		assertEquals("1.", field(R.id.area_num));
		type(R.id.area_num, "2.5");
		assertEquals("2.5", field(R.id.area_num));
	}

	@Test
	public void aPickerTakesAtMostFiveItems() {
		// Six flaws are tapped; the sixth is refused with a toast, and the first five are
		// confirmed with ids 1 to 5.
		Activity picker = pick(R.id.add_flaw_lout, "污渍", "破损", "褪色", "起球", "染色", "变形");
		assertEquals("最多可选五种瑕疵", ShadowToast.getTextOfLatestToast());
		assertEquals("污渍/破损/褪色/起球/染色", field(R.id.chothing_flaw));
		assertEquals("1/2/3/4/5", ClothingCommonBen.clothingFlawId);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void aReopenedPickerMarksTheEarlierChoiceByItsId() {
		pick(R.id.add_additionalservice_lout, "熨烫定型");
		assertEquals("3", ClothingCommonBen.clothingAddServiceId);
		// Reopening the picker without taps returns it, so its items can be checked against the
		// stored id 3.
		GridView grid = (GridView) pick(R.id.add_additionalservice_lout).findViewById(R.id.mygridview);
		for (int i = 0; i < grid.getCount(); i++) {
			Map<?, ?> item = (Map<?, ?>) grid.getItemAtPosition(i);
			assertEquals(item.get("name").toString(), item.get("id").equals("3") ? "1" : "0", item.get("select"));
		}
		assertEquals("熨烫定型", field(R.id.clothing_add_service));
	}

	@Test
	public void theCartEditsDeletesAndClears() {
		for (String garment : new String[] { "衬衫", "大衣" }) {
			pick(R.id.add_clothing_lout, garment);
			pick(R.id.add_servicetype_lout, "精洗");
			pick(R.id.add_color_lout, "白色");
			pick(R.id.add_flaw_lout, "破损");
			if (garment.equals("大衣")) {
				type(R.id.unit_price, "30");
			}
			add();
		}
		assertEquals(2, OrderCommonBen.lists.size());
		pick(R.id.add_accessory_lout, "腰带");
		ListView cart = (ListView) form.findViewById(R.id.clothing_listview);
		// Editing the first row loads it back into the form, drops the unsaved accessory, and
		// takes the row out of the cart until it is added again, after which it sits last.
		cart.getAdapter().getView(0, null, cart).findViewById(R.id.edit_btn).performClick();
		assertEquals("衬衫", field(R.id.clothing_name));
		assertEquals("20", field(R.id.unit_price));
		assertEquals("破损", field(R.id.chothing_flaw));
		assertEquals("an unsaved accessory is dropped", "", field(R.id.clothing_accessory));
		assertEquals("1", field(R.id.clothing_num));
		assertEquals("大衣", OrderCommonBen.lists.get(0).getClothingName());
		add();
		assertEquals("衬衫", OrderCommonBen.lists.get(1).getClothingName());
		// 20 for the shirt plus the typed 30 for the coat.
		assertEquals("￥ 50.0", field(R.id.order_price));
		cart.getAdapter().getView(0, null, cart).findViewById(R.id.delect_btn).performClick();
		assertEquals("1", field(R.id.clothing_num));
		assertEquals("￥ 20.0", field(R.id.order_price));
		form.findViewById(R.id.clear_btn).performClick();
		// Clearing asks for confirmation; idling the main looper lets the work of the positive
		// button finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, OrderCommonBen.lists.size());
		assertEquals("￥ 0.0", field(R.id.order_price));
		form.findViewById(R.id.next_btn).performClick();
		assertEquals("请先添加衣物哦", ShadowToast.getTextOfLatestToast());
	}
}
