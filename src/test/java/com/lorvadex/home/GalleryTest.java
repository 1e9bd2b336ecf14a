/*
 * Tests the full-screen picture viewer, which shows the bitmaps held in the static
 * AppConfig.ConfigPath.bitmapList. The list is filled before the activity is built, because the
 * adapter's count is checked right after setup. A two-finger spread is then made from MotionEvents
 * built by touch and dispatched to the activity, and the resized view's layout params are checked.
 * Finally the back button's result is checked, and so is the rule that destroying the activity
 * empties the shared list, which keeps other tests from seeing these bitmaps.
 */
package com.lorvadex.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lorvadex.AppTest;
import com.lorvadex.R;
import com.lorvadex.activity.GalleryBigImgActivity;
import com.lorvadex.sdk.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTest {

	@Test
	public void galleryShowsTheSharedPicturesAndZoomsOnPinch() {
		Bitmap first = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		AppConfig.ConfigPath.bitmapList.add(first);
		AppConfig.ConfigPath.bitmapList.add(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
		ActivityController<GalleryBigImgActivity> controller = Robolectric.buildActivity(GalleryBigImgActivity.class).setup();
		GalleryBigImgActivity big = controller.get();
		Gallery gallery = (Gallery) big.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// assertSame requires the very object that was added, so the viewer must show the list's
		// bitmap rather than a copy.
		assertSame(first, ((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable()).getBitmap());

		// Two fingers spread from 100 px to 200 px apart: the picture grows from the screen's size by 100 / 854.
		big.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		// The pointer index, 1, is packed into the action's upper bits with
		// ACTION_POINTER_INDEX_SHIFT; the second finger lands 100 px to the right of the first.
		big.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
		// Both fingers move 50 px outward, to x = 50 and x = 250, so the gap grows from 100 px to
		// 200 px, a change of 100 px.
		big.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
		Display screen = big.getWindowManager().getDefaultDisplay();
		// The expected size is truncated by the int cast. On a 480 px wide screen, for example,
		// 480 × (1 + 100 / 854) ≈ 536.2, which gives 536.
		assertEquals((int) (screen.getWidth() * (1 + 100 / 854f)), gallery.getSelectedView().getLayoutParams().width);
		assertEquals((int) (screen.getHeight() * (1 + 100 / 854f)), gallery.getSelectedView().getLayoutParams().height);

		big.findViewById(R.id.bigimg_ibt).performClick();
		// Clicking bigimg_ibt must set RESULT_OK before the activity goes away.
		assertEquals(Activity.RESULT_OK, shadowOf(big).getResultCode());
		controller.pause().stop().destroy();
		assertTrue(AppConfig.ConfigPath.bitmapList.isEmpty());
	}

	private static MotionEvent touch(int action, float... xy) {
		// Coordinates come as x,y pairs, so n is the pointer count; integer division drops a
		// trailing odd value.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0, with no meta or button state, precision 1 on both axes,
		// device 0, no edge flags and no flags; only the touchscreen source matters to the viewer.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}
