/*
 * Home screen showing the stored shop and clerk names, read through OrderCommonBen, with buttons
 * that open the pickup and delivery screens.
 */
package com.dravevel.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravevel.net.util.OrderCommonBen;

/**
 * 首页：门店与店员，收衣与送衣入口
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		((TextView) findViewById(R.id.shop_name)).setText(OrderCommonBen.getShopName(this));
		((TextView) findViewById(R.id.shop_username)).setText("店员：" + OrderCommonBen.getUserName(this));
		findViewById(R.id.collect_btn).setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view id picks the screen; any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.collect_btn:
			startActivity(new Intent(this, CollectClothingActivity.class));
			break;
		case R.id.send_btn:
			startActivity(new Intent(this, SendClothingActivity.class));
			break;
		}
	}
}
