/*
 * Builds each activity that the current one starts until none is started. It then prints the
 * visible texts of the last one and renders it to a PNG.
 */
package com.lorvadex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvadex.activity.WelcomeActivity;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn test -Dtest=Start): does the host's part and no more. It starts the server
 * stand-in, points the app at it, launches the launcher activity and each activity that it starts,
 * prints the texts on screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		RequestUrl.ip = server.address();
		Activity top = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (Intent next; (next = shadowOf(top).getNextStartedActivity()) != null;) {
			// asSubclass throws if the started component is not an Activity, which fails the run.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			top = Robolectric.buildActivity(type, next).setup().get();
		}
		View root = top.getWindow().getDecorView();
		System.out.println("Screen: " + top.getClass().getSimpleName());
		printTexts(root);
		// The decor view is measured and laid out at exactly 720 by 1280 px, because a view must
		// have a size before it can be drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop();
	}

	/**
	 * Depth-first walk: a view that is not VISIBLE skips its whole subtree, and empty TextViews
	 * print nothing.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
