/*
 * Walks one first launch: the guide pager hides its enter button until the last page, entering
 * opens MainActivity with UseFragment in the drawer layout, and the left bar button opens the
 * drawer. A second launcher start then skips the guide.
 */
package com.lorvadex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.lorvadex.activity.MainActivity;
import com.lorvadex.activity.WelcomeActivity;
import com.lorvadex.fragment.UseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

	@Test
	public void guideOnFirstRunOpensHomeWithDrawerThenLauncherGoesStraightHome() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View enter = welcome.findViewById(R.id.wel_btn);
		// The enter button stays hidden until the last guide page, index 2, is current.
		assertEquals(View.GONE, enter.getVisibility());
		((ViewPager) welcome.findViewById(R.id.wel_viewpager)).setCurrentItem(2);
		enter.performClick();
		Intent home = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

		// The captured Intent is used to build MainActivity, as the framework would when starting
		// it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertNotNull(main.getSupportActionBar().getCustomView());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.parent_main) instanceof UseFragment);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.parent_main);
		main.findViewById(R.id.bar_left1).performClick();
		// The host draws frames; the drawer slides in as they are drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
		// Forty frames of 16 ms advance the clock about 640 ms, with a draw after each frame.
		for (int frame = 0; frame < 40; frame++) {
			shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(16));
			main.getWindow().getDecorView().draw(canvas);
		}
		View side = main.findViewById(R.id.drawer_content);
		assertTrue(drawer.isDrawerVisible(side));
		assertEquals(View.VISIBLE, side.findViewById(R.id.parent_drawer_left).getVisibility());

		// A second launch finishes at once and starts MainActivity, so the state the guide left
		// behind outlives the first activity instance.
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
