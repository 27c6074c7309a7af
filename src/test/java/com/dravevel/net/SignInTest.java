/*
 * Checks signing in and the home screen against the ShopServer that ShopTest starts for each test.
 * The login helper only fills the two fields and clicks. Each test therefore waits for the
 * background request by watching for a started activity or a toast. Screens requested by the home
 * buttons are built with next, as the system would start them.
 */
package com.dravevel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sign in and home. */
public class SignInTest extends ShopTest {

	/**
	 * Returns right after the click, before the sign-in request has answered.
	 */
	private LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.person_name_text)).setText(phone);
		((EditText) login.findViewById(R.id.pwd_text)).setText(password);
		login.findViewById(R.id.submit_login_btn).performClick();
		return login;
	}

	@Test
	public void signingInSavesTheStaffMemberAndOpensHome() {
		SharedPreferences user = user();
		// The preferences that signIn wrote before the test are cleared. Every value checked below
		// must therefore come from the server's answer for staff 1, from which the server removes
		// the password.
		user.edit().clear().commit();
		LoginActivity login = login("13800000001", "123456");
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("1", user.getString("userid", ""));
		assertEquals("1", user.getString("shop_id", ""));
		assertEquals("净衣坊", user.getString("shop_brand", ""));
		assertEquals("幸福路1号", user.getString("shop_address", ""));
		assertEquals("0571-88880001", user.getString("shop_tel", ""));
		assertTrue(login.isFinishing());
		HomeActivity home = next(login);
		assertEquals("幸福路店", text(home.getWindow().getDecorView(), R.id.shop_name));
		assertEquals("店员：张三", text(home.getWindow().getDecorView(), R.id.shop_username));
	}

	@Test
	public void anEmptyFieldOrAWrongPasswordStaysOnSignIn() {
		// An empty password is refused with a toast at once, while a wrong one needs the server's
		// error answer, hence the wait.
		LoginActivity empty = login("13800000001", "");
		assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
		LoginActivity wrong = login("13800000001", "654321");
		waitUntil(() -> "登录失败，请检查手机号和密码".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(empty).peekNextStartedActivity());
		assertNull(shadowOf(wrong).peekNextStartedActivity());
		assertFalse(wrong.isFinishing());
	}

	@Test
	public void theHomeButtonsOpenCollectingAndDeliveringWithTheirFirstTabListed() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.collect_btn).performClick();
		CollectClothingActivity collect = next(home);
		// The collecting screen's first tab shows the first page of 10 of staff 1's twelve
		// pickups, and the delivering screen's first tab shows its two orders to deliver.
		waitUntil(() -> tab(collect, 0).getCount() == 10);
		home.findViewById(R.id.send_btn).performClick();
		SendClothingActivity send = next(home);
		waitUntil(() -> tab(send, 0).getCount() == 2);
	}
}
