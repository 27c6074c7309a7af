package com.dravevel.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.ShopServer;

/**
 * Each test gets a fresh shop stand-in on one port of 127.0.0.1, which the app reads from
 * base.url, and staff member 1 of shop 1 signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

	private static int port = 0;
	protected ShopServer server;

	/** The list of tab 0 or 1 of the collecting or delivering screen. */
	protected static ListView tab(Activity activity, int index) {
		return (ListView) ((ViewGroup) activity.findViewById(R.id.vp_content)).getChildAt(index).findViewById(R.id.pullrefresh);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Before
	public void startShop() throws Exception {
		server = new ShopServer();
		port = server.start(port);
		System.setProperty("base.url", "http://127.0.0.1:" + port);
		signIn("1", "1");
	}

	@After
	public void stopShop() {
		server.stop();
	}

	/** The "user" preferences that the app reads. */
	protected static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	protected static void signIn(String userId, String shopId) {
		user().edit()
				.putString("userid", userId).putString("shop_id", shopId).putString("shop_name", "幸福路店")
				.putString("shop_brand", "净衣坊").putString("name", "张三").commit();
	}

	/** Runs the main looper until the condition holds, as the app's background requests end. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A vertical drag of the given length, sent as touch events, laid out between the moves as frames. */
	protected static void drag(View view, float dy) {
		long t = 0;
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
