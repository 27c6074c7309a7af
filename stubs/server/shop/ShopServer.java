/*
 * Stand-in for the laundry shop's server, which can't be had here. It answers the app's GET
 * requests on 127.0.0.1, checks each request's token as the app signs it (parameters sorted,
 * joined with "&", the app secret appended, MD5), and keeps its state in memory from a small
 * seed: staff, garments with their prices, colours, flaws, accessories, extra services and
 * orders. Taking, paying and delivering change the orders.
 *
 * On its own, on port 8080: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=shop.ShopServer
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {

	static final String APP_SECRET = "app_secret=YOUR_APP_SECRET";
	static final int PAGE_SIZE = 10;
	// Order status: 1 to pick up, 2 taken, 5 to deliver, 6 delivered.
	static final int TO_TAKE = 1, TAKEN = 2, TO_GIVE = 5, GIVEN = 6;

	private HttpServer server;
	final List<JSONObject> staff = new ArrayList<JSONObject>();
	final List<JSONObject> clothes = new ArrayList<JSONObject>();
	final Map<String, List<JSONObject>> prices = new HashMap<String, List<JSONObject>>();
	final Map<String, List<String>> names = new HashMap<String, List<String>>();
	final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private int placeNumber = 100;

	public ShopServer() {
		try {
			seed();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void seed() throws JSONException {
		staff.add(new JSONObject().put("userid", "1").put("name", "张三").put("phone", "13800000001")
				.put("password", "123456").put("shop_id", "1").put("shop_name", "幸福路店")
				.put("shop_brand", "净衣坊").put("shop_address", "幸福路1号").put("shop_tel", "0571-88880001"));
		staff.add(new JSONObject().put("userid", "2").put("name", "李四").put("phone", "13800000002")
				.put("password", "654321").put("shop_id", "2").put("shop_name", "解放路店")
				.put("shop_brand", "").put("shop_address", "解放路2号").put("shop_tel", "0571-88880002"));
		// garment id, name, then per price: id, type, price, bargain, is_area, clean_day
		garment("1", "衬衫", "11,1,10,0,0,3", "12,2,20,0,0,5", "13,3,6,0,0,2");
		garment("2", "大衣", "21,2,0,1,0,7");
		garment("3", "地毯", "31,1,30,0,1,7");
		names.put("/goods/colorList.html", Arrays.asList("白色", "黑色", "红色", "蓝色", "灰色", "米色"));
		names.put("/goods/defectsList.html", Arrays.asList("污渍", "破损", "褪色", "起球", "染色", "变形"));
		names.put("/price/getAttachments.html", Arrays.asList("腰带", "纽扣", "帽子", "毛领", "内胆", "衣架"));
		// A null is a retired extra service: it is no longer listed, but keeps its id.
		names.put("/price/getOtherService.html", Arrays.asList("加急", null, "熨烫定型", "去渍", "防水", "消毒", "上色"));
		long day = 1796083200L; // 2026-12-01
		for (int i = 1; i <= 12; i++) {
			order("T" + (1000 + i), "1", "1", TO_TAKE, day + i * 3600, "王" + i, "1390000" + (1000 + i));
		}
		order("T2001", "2", "2", TO_TAKE, day, "赵一", "13700000001");
		JSONObject product = new JSONObject().put("clothing", "衬衫").put("service_type", "1").put("color", "白色")
				.put("flaws", "污渍").put("price", "10.0").put("other_service", "无").put("other_price", "0.0")
				.put("attachment", "无").put("areas", "0").put("prices", "10.0").put("place_number", "A88").put("is_get", "1");
		taken(order("T3001", "1", "1", TAKEN, day, "钱二", "13700000002"), product, "1");
		taken(order("T3002", "1", "1", TAKEN, day, "孙三", "13700000003"), product, "2");
		taken(order("T4001", "1", "1", TO_GIVE, day, "周四", "13700000004"), product, "1");
		taken(order("T4002", "1", "1", TO_GIVE, day, "吴五", "13700000005"), product, "2");
		taken(order("T4003", "1", "1", GIVEN, day, "郑六", "13700000006"), product, "2").put("give_time", day + 86400);
	}

	private void garment(String id, String name, String... priceRows) throws JSONException {
		clothes.add(new JSONObject().put("clothes_id", id).put("name", name));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String row : priceRows) {
			String[] f = row.split(",");
			rows.add(new JSONObject().put("id", f[0]).put("type", f[1]).put("price", f[2]).put("bargain", f[3])
					.put("is_area", f[4]).put("clean_day", f[5]));
		}
		prices.put(id, rows);
	}

	private JSONObject order(String number, String staffId, String shopId, int status, long time, String name,
			String phone) throws JSONException {
		JSONObject o = new JSONObject().put("order_number", number).put("status", status).put("take_id", staffId)
				.put("give_id", staffId).put("shop_id", shopId).put("create_time", time).put("subscribe_time", time)
				.put("subscribe_give_time", time + 3 * 86400).put("take_time", 0).put("give_time", 0)
				.put("address_info", new JSONObject().put("name", name).put("phone", phone).put("address", "文三路" + number + "号"))
				.put("products", new JSONArray()).put("original_price", "0").put("price", "0")
				.put("discount_amount", "0").put("pay_status", "1").put("pay_way", "0").put("remark", "");
		orders.put(number, o);
		return o;
	}

	private JSONObject taken(JSONObject o, JSONObject product, String payStatus) throws JSONException {
		return o.put("products", new JSONArray().put(product)).put("take_time", o.getLong("create_time") + 7200)
				.put("original_price", "10.0").put("price", "10.0").put("pay_status", payStatus)
				.put("pay_way", payStatus.equals("2") ? "2" : "0");
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		int status = 200;
		try {
			body = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
		} catch (JSONException | RuntimeException e) {
			body = "{\"code\":\"50000\",\"msg\":\"" + e + "\"}";
		}
		if (body == null) {
			status = 404;
			body = "";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The JSON answer for a path and its raw query, or null for an unknown path. */
	synchronized String answer(String path, String rawQuery) throws JSONException {
		Map<String, String> p = new HashMap<String, String>();
		if (rawQuery == null || !signed(rawQuery, p)) {
			return error("40100", "token error");
		}
		switch (path) {
		case "/user/login.html":
			for (JSONObject s : staff) {
				if (s.getString("phone").equals(p.get("phone")) && s.getString("password").equals(p.get("password"))) {
					JSONObject user = new JSONObject(s.toString());
					user.remove("password");
					return ok("10200", user);
				}
			}
			return error("10400", "wrong phone or password");
		case "/price/getClothes.html":
			return ok("90200", new JSONArray(clothes));
		case "/price/getPrice.html":
			List<JSONObject> rows = prices.get(p.get("clothes_id"));
			return rows == null ? error("90400", "no such garment") : ok("90200", new JSONArray(rows));
		case "/price/getAttachments.html":
		case "/price/getOtherService.html":
			return ok("90200", named(path));
		case "/goods/defectsList.html":
		case "/goods/colorList.html":
			return ok("80200", named(path));
		case "/order/getListByTakePage.html":
			return page(p, "take_id", p.get("type").equals("1") ? TO_TAKE : TAKEN, p.get("type").equals("1") ? TO_TAKE : GIVEN);
		case "/order/getListByGivePage.html":
			return page(p, "give_id", p.get("type").equals("1") ? TO_GIVE : GIVEN, p.get("type").equals("1") ? TO_GIVE : GIVEN);
		}
		JSONObject o = orders.get(p.get("order_number"));
		if (path.startsWith("/order/") && o == null) {
			return error("20400", "no such order");
		}
		switch (path) {
		case "/order/getInfo.html":
			return ok("20200", o);
		case "/order/enterProduct.html":
			return enterProduct(o, p);
		case "/order/moneyPay.html":
			if (!o.getString("pay_status").equals("1")) {
				return error("20400", "already paid");
			}
			o.put("pay_status", "2").put("pay_way", "2");
			return ok("20200", "");
		case "/order/overGive.html":
			if (o.getInt("status") != TO_GIVE || !o.getString("pay_status").equals("2")) {
				return error("20400", "not paid or not to deliver");
			}
			o.put("status", GIVEN).put("give_time", System.currentTimeMillis() / 1000);
			return ok("20200", "");
		}
		return null;
	}

	/** Checks the token over the other parameters and decodes them into p. */
	private boolean signed(String rawQuery, Map<String, String> p) {
		int at = rawQuery.lastIndexOf("token=");
		if (at < 0 || (at > 0 && rawQuery.charAt(at - 1) != '&')) {
			return false;
		}
		String[] params = rawQuery.substring(0, at).split("&");
		Arrays.sort(params);
		StringBuilder joined = new StringBuilder();
		for (String param : params) {
			if (!param.isEmpty()) {
				joined.append(param).append('&');
				int eq = param.indexOf('=');
				p.put(param.substring(0, eq), URLDecoder.decode(param.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return md5(joined + APP_SECRET).equals(rawQuery.substring(at + "token=".length()));
	}

	private JSONArray named(String path) throws JSONException {
		JSONArray list = new JSONArray();
		List<String> all = names.get(path);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) != null) {
				list.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", all.get(i)));
			}
		}
		return list;
	}

	/** One page of the staff member's orders in the shop whose status lies in [from, to]. */
	private String page(Map<String, String> p, String staffKey, int from, int to) throws JSONException {
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject o : orders.values()) {
			int status = o.getInt("status");
			if (o.getString(staffKey).equals(p.get(staffKey)) && o.getString("shop_id").equals(p.get("shop_id"))
					&& status >= from && status <= to) {
				matching.add(o);
			}
		}
		int start = (Integer.parseInt(p.get("page")) - 1) * PAGE_SIZE;
		return ok("20200", new JSONArray(matching.subList(Math.min(start, matching.size()),
				Math.min(start + PAGE_SIZE, matching.size()))));
	}

	private String enterProduct(JSONObject o, Map<String, String> p) throws JSONException {
		JSONArray sent = new JSONArray(p.get("products"));
		String day = p.get("subscribe_day");
		if (o.getInt("status") != TO_TAKE || sent.length() == 0 || day == null || !day.matches("[1-9][0-9]*")) {
			return error("20400", "order not to pick up, no products or no clean days");
		}
		JSONArray products = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject s = sent.getJSONObject(i);
			products.put(new JSONObject().put("clothing", s.getString("cothing")).put("service_type", s.getString("service_type"))
					.put("color", s.getString("color")).put("flaws", s.getString("flaws")).put("price", s.getString("price"))
					.put("other_service", s.getString("other_service")).put("other_price", s.getString("other_price"))
					.put("attachment", s.getString("attachment")).put("areas", s.optString("areas", "0"))
					.put("prices", s.getString("prices")).put("place_number", "A" + placeNumber++).put("is_get", "1"));
		}
		long now = System.currentTimeMillis() / 1000;
		o.put("products", products).put("status", TAKEN).put("take_time", now).put("original_price", p.get("totel_price"))
				.put("price", p.get("totel_price")).put("remark", p.get("remark")).put("clean_day", day);
		return ok("20200", "");
	}

	private static String ok(String code, Object result) throws JSONException {
		return new JSONObject().put("code", code).put("msg", "ok").put("result", result).toString();
	}

	private static String error(String code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg).toString();
	}

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = new ShopServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("shop stand-in on http://127.0.0.1:" + port + " (run the app with -Dbase.url=http://127.0.0.1:" + port + ")");
	}
}
