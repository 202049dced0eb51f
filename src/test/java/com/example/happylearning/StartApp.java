/*
 * Walks the app's screens from WelcomeActivity, at most five of them, and saves a 480x800 PNG of
 * each. Setting -Dlogin=user:password:type saves that login first, so the walk can get past the
 * login screen.
 */
package com.example.happylearning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): brings up the backend stand-in, launches the launcher activity under
 * Robolectric, follows the activities that it starts and saves a PNG of each screen in target/screens/.
 * Skipped by the default test run; selected with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		String login = System.getProperty("login", "");
		if (login.length() > 0) {
			String[] l = login.split(":");
			// The property is ordered user:password:type while saveLogin takes the type first; a
			// value with fewer than three parts throws here.
			saveLogin(l[2], l[0], l[1]);
		}
		Class<? extends Activity> cls = WelcomeActivity.class;
		Intent intent = new Intent();
		for (int step = 1; cls != null && step <= 5; step++) {
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			waitFor(() -> true);
			shot(a, step + "-" + cls.getSimpleName());
			// Cleared first, so that when nextStarted fails with an AssertionError the intent
			// stays null and the loop ends.
			intent = null;
			try {
				intent = nextStarted(a);
			} catch (AssertionError timedOut) {
			}
			cls = intent == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (intent != null) {
				System.out.println("StartApp: " + a.getClass().getSimpleName() + " -> " + cls.getSimpleName());
			}
		}
	}

	private static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// A fixed 480x800 layout makes the view exactly the size of the bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		System.out.println("StartApp: saved " + f);
	}
}
