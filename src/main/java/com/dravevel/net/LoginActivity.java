/*
 * Sign-in screen: a tap checks the phone and password fields, builds a signed login URL through
 * Encrypt.GetUrl and fetches it on a background thread. The reply comes back as a Bundle string to
 * cHandler, which on code 10200 copies the result fields into the private "user" preferences and
 * opens the home screen; any other outcome shows a failure toast.
 */
package com.dravevel.net;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravevel.net.net.HttpNet;
import com.dravevel.net.util.Encrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：成功后把店员与门店信息存入 "user"，再进入首页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText person_name_text, pwd_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		person_name_text = (EditText) findViewById(R.id.person_name_text);
		pwd_text = (EditText) findViewById(R.id.pwd_text);
		findViewById(R.id.submit_login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = person_name_text.getText().toString().trim();
		String password = pwd_text.getText().toString();
		if (phone.equals("") || password.equals("")) {
			Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			// The password is percent-encoded because it goes into a query string; if UTF-8 were
			// unsupported the raw text would be sent.
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		long TIME = System.currentTimeMillis() / 1000;
		String[] array = { "phone=" + phone, "password=" + password,
				"channel=" + Encrypt.Channel, "app_id=" + Encrypt.AppId, "time=" + TIME };
		final String url = Encrypt.GetUrl(array, "/user/login.html?");
		// The request runs off the main thread; its string, null on any HTTP failure, is handed
		// back through cHandler.
		new Thread() {
			public void run() {
				Message message = cHandler.obtainMessage();
				Bundle localBundle = new Bundle();
				localBundle.putString("str", HttpNet.getStringForGet(url));
				message.setData(localBundle);
				cHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed, so its messages run on the main thread, where
	 * views may be touched.
	 */
	Handler cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = msg.getData().getString("str");
			try {
				if (str != null) {
					JSONObject jb = new JSONObject(str);
					if (jb.getString("code").equals("10200")) {
						JSONObject jr = jb.getJSONObject("result");
						SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
						String[] keys = { "userid", "name", "phone", "shop_id", "shop_name",
								"shop_brand", "shop_address", "shop_tel" };
						for (String key : keys) {
							// A missing key throws before commit, so nothing is stored and the
							// failure toast shows.
							editor.putString(key, jr.getString(key));
						}
						editor.commit();
						startActivity(new Intent(LoginActivity.this, HomeActivity.class));
						finish();
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(LoginActivity.this, "登录失败，请检查手机号和密码", Toast.LENGTH_LONG).show();
		}
	};
}
