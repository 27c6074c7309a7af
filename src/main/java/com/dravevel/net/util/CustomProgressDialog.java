/*
 * Progress dialog built by createDialog with its own style and layout; setMessage must follow that
 * setContentView, since it finds the message view inside it, and it returns the dialog for
 * chaining.
 */
package com.dravevel.net.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dravevel.net.R;

/**
 * 加载进度框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	public CustomProgressDialog setMessage(String strMessage) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(strMessage);
		return this;
	}
}
