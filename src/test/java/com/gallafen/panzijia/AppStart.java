/*
 * Picks the launcher class from the app system property, then keeps the main looper running and
 * swaps in each activity the current one starts, so the last screen reached is the one dumped.
 * Visible texts are printed depth first, and the window's decor view is drawn into an ARGB bitmap
 * at its laid-out size.
 */
package com.gallafen.panzijia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: mvn -q test -Dtest=AppStart -Dapp=panzijia (or psy, cypsy). Starts the server stand-in,
 * launches the app's launcher activity, follows the screens it opens, prints the texts shown and
 * writes target/screens/APP.png. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start();
		String app = System.getProperty("app", "panzijia");
		// Any value other than psy or cypsy falls back to the panzijia splash.
		String launcher = app.equals("psy") ? "com.dorbedor.pancypsy.main.PsyMainActivity"
				: app.equals("cypsy") ? "com.dorbedor.pancypsy.main.CYPSYActivity" : "com.gallafen.panzijia.NewSplash3Activity";
		Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class)).setup().get();
		// Sixty rounds of 50 ms real sleep and 100 ms of looper time, about three seconds real and
		// six simulated. At most one started intent is followed per round, and earlier activities
		// are left as they are.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Intents with no component, such as implicit ones, are not followed.
			if (next != null && next.getComponent() != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName());
		printTexts(root);
		// Drawing needs the decor view to be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String screens = System.getProperty("build.dir", "target") + "/screens/";
		new File(screens).mkdirs();
		FileOutputStream out = new FileOutputStream(screens + app + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + screens + app + ".png");
	}

	/**
	 * An invisible or gone view hides its whole subtree; buttons and edit texts print too, being
	 * TextView subclasses.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
