/*
 * Tests the signed-URL helper against the test server, and the order totals over the static cart.
 */
package com.dravevel.net;

import static org.junit.Assert.assertEquals;

import com.dravevel.net.entity.ClothingInfo;
import com.dravevel.net.net.HttpNet;
import com.dravevel.net.util.Encrypt;
import com.dravevel.net.util.OrderCommonBen;

import org.json.JSONObject;
import org.junit.Test;

/** The public helpers. */
public class HelpersTest extends ShopTest {

	private static String code(String url) throws Exception {
		return new JSONObject(HttpNet.getStringForGet(url)).getString("code");
	}

	@Test
	public void aSignedUrlIsAcceptedAndOneChangedAfterSigningIsRefused() throws Exception {
		String url = Encrypt.GetUrl(new String[] { "time=1", "shop_id=1", "channel=epu_android", "app_id=YOUR_APP_ID" },
				"/price/getClothes.html?");
		assertEquals("90200", code(url));
		// A shop_id changed after signing no longer matches the signature, so the server answers
		// 40100 instead of 90200.
		assertEquals("40100", code(url.replace("shop_id=1", "shop_id=2")));
	}

	private static ClothingInfo item(double price, double extra, int days) {
		ClothingInfo info = new ClothingInfo();
		info.setClothingPrice(price);
		info.setClothingAddServicePrice(extra);
		info.setClothingMaxDay(days);
		return info;
	}

	@Test
	public void theOrderPriceAddsTheExtrasAndTheCleanDaysAreTheLongest() {
		OrderCommonBen.lists.clear();
		assertEquals(0.0, OrderCommonBen.getOrderPrice(), 0);
		assertEquals(0, OrderCommonBen.getOrderMaxDay());
		OrderCommonBen.lists.add(item(10.0, 5.0, 3));
		OrderCommonBen.lists.add(item(20.0, 0.0, 7));
		OrderCommonBen.lists.add(item(6.0, 0.0, 2));
		// 10 + 5 + 20 + 0 + 6 = 41, and the longest clean time among 3, 7 and 2 days is 7.
		assertEquals(41.0, OrderCommonBen.getOrderPrice(), 0);
		assertEquals(7, OrderCommonBen.getOrderMaxDay());
		// Emptied again because other tests share the static cart.
		OrderCommonBen.lists.clear();
	}
}
