/*
 * Base for the shop screens: initTabs fills the shared title bar, hides its right button, makes
 * its left button finish the screen, and turns a tab group into a two-page switch over the
 * children of R.id.vp_content. It looks views up by id, so a subclass calls it only after
 * setContentView.
 */
package com.dravevel.net;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {

	/**
	 * The shared title bar with back, and two tabs that show the first or the second view of
	 * R.id.vp_content.
	 */
	protected void initTabs(String title, final int firstTabId) {
		((TextView) findViewById(R.id.title_content)).setText(title);
		findViewById(R.id.title_right_btn).setVisibility(View.GONE);
		findViewById(R.id.title_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final FrameLayout vp_content = (FrameLayout) findViewById(R.id.vp_content);
		((RadioGroup) findViewById(R.id.tab_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean first = checkedId == firstTabId;
				// Index 0 belongs to firstTabId; every other checked id shows index 1.
				vp_content.getChildAt(0).setVisibility(first ? View.VISIBLE : View.GONE);
				vp_content.getChildAt(1).setVisibility(first ? View.GONE : View.VISIBLE);
			}
		});
	}
}
