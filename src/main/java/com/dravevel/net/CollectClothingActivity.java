/*
 * Pickup screen: loads its two-list layout and lets the collecting_btn tab show the first list.
 */
package com.dravevel.net;

import android.os.Bundle;

/**
 * 收衣：待收取与已收取两个订单列表
 */
public class CollectClothingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_clothing);
		initTabs("收衣", R.id.collecting_btn);
	}
}
