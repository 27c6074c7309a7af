/*
 * Opens the app's launcher activity under Robolectric against a ShopServer on a free local port,
 * draws the laid-out screen into a bitmap saved as target/start.png, and prints the screen's
 * texts. Unlike ShopTest, it writes no signed-in user to the preferences.
 */
package com.dravevel.net;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import shop.ShopServer;

/**
 * The start command (see README): the launcher activity under Robolectric, against the shop
 * stand-in on 127.0.0.1. Saves target/start.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server pick a free port. base.url is set before the activity is built so
		// that the app's requests reach that port.
		int port = new ShopServer().start(0);
		System.setProperty("base.url", "http://127.0.0.1:" + port);
		// The activity class is taken from the package's launcher intent, and the intent is passed
		// on, as the system would start it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		// Under the native graphics mode, draw produces real pixels; the decor view has its size
		// from the layout done during setup.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (target/start.png)");
		print(screen);
	}

	/**
	 * Walks the view tree depth first. Any TextView, including buttons and edit fields, prints its
	 * text, or its hint in brackets when the text is empty; with no hint this prints "[null]".
	 */
	private static void print(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
