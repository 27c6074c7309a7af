/*
 * Delivery screen: loads its two-list layout and lets the sending_btn tab show the first list.
 */
package com.dravevel.net;

import android.os.Bundle;

/**
 * 送衣：待配送与已配送两个订单列表
 */
public class SendClothingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_clothing);
		initTabs("送衣", R.id.sending_btn);
	}
}
