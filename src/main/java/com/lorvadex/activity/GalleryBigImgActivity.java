/*
 * Shows the bitmaps held in the shared list AppConfig.ConfigPath.bitmapList in a full-screen
 * gallery, lets a two-finger pinch resize the selected item, and returns RESULT_OK when the button
 * is tapped. init builds the views and stores the screen size in static fields that the pinch code
 * multiplies by currentScale. onTouchEvent tracks the finger distance from pointer-down through
 * move to pointer-up, and selecting another item resets that pinch state. onDestroy passes the
 * first bitmap to MyMethod.gcBitmap and empties the shared list.
 */
package com.lorvadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorvadex.R;
import com.lorvadex.adapter.GalleryAdapter;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.MyMethod;
import com.lorvadex.view.MyGallery;

public class GalleryBigImgActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private MyGallery gallery;
	private ImageButton ibt;

	/**
	 * Set in init; an item's size during a pinch is this size times currentScale.
	 */
	public static int screenWidth; // 屏幕宽度
	public static int screenHeight; // 屏幕高度
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		setContentView(R.layout.bigimg);
		gallery = (MyGallery) findViewById(R.id.gallery);
		ibt = (ImageButton) findViewById(R.id.bigimg_ibt);
		ibt.setOnClickListener(this);

		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);

		gallery.setOnItemSelectedListener(new GalleryChangeListener());
		gallery.setAdapter(new GalleryAdapter(this,
				AppConfig.ConfigPath.bitmapList));  
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

	}

	/**
	 * Resets the pinch fields so pinching on a newly selected item starts again from scale 1.0
	 * with no stored distance.
	 */
	private class GalleryChangeListener implements
			android.widget.AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			currentScale = 1.0f;
			isScale = false;
			beforeLenght = 0.0f;
			afterLenght = 0.0f;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bigimg_ibt:
			Intent intent = new Intent();
			// Returns an empty intent with RESULT_OK; no data goes back to the caller.
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Finger distance at the last applied step; each applied step moves it to afterLenght, so the
	 * next step uses only the change since then.
	 */
	float beforeLenght = 0.0f;// 两触点距离
	float afterLenght = 0.0f;// 两触点距离
	/**
	 * Set when a second finger lands more than 5 px from the first, and cleared when any finger
	 * lifts.
	 */
	boolean isScale = false;
	float currentScale = 1.0f;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isHandle = false;
		// Masking off the pointer index lets POINTER_DOWN and POINTER_UP match whichever finger
		// caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);// 获取两点距离
			if (beforeLenght > 5f) {
				isScale = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isScale) {
				afterLenght = spacing(event);// 获取两点距离
				// Moves with the fingers under 5 px apart are skipped without changing any state.
				if (afterLenght < 5) {
					break;
				}
				float gapLenght = afterLenght - beforeLenght;// 变化的长度
				if (gapLenght == 0) {
					break;
				}
				// A change of 5 px or less leaves beforeLenght as it was, so slow movement builds
				// up until it passes 5 px.
				if (Math.abs(gapLenght) > 5f) {
					// Spreading the fingers by 85.4 px gives 0.1, so currentScale goes from 1.0 to
					// 1.1 and the item becomes 1.1 times the screen's size.
					float scaleRate = gapLenght / 854.0f;// 根据距离算出缩放值
					try {
						Animation myAnimation_Scale = new ScaleAnimation(currentScale,
								currentScale + scaleRate, currentScale, currentScale
										+ scaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						myAnimation_Scale.setDuration(100);
						myAnimation_Scale.setFillAfter(true);
						myAnimation_Scale.setFillEnabled(true);
						// Example: on a 480×800 screen, spreading from 200 to 285.4 px raises
						// currentScale from 1.0 to 1.1 and sets the item to 528×880.
						currentScale += scaleRate;
						gallery.getSelectedView()
								.setLayoutParams(
										new Gallery.LayoutParams((int) (screenWidth * currentScale),
												(int) (currentScale * screenHeight)));
						beforeLenght = afterLenght;
					} catch (Exception ex) {

					}
				}
				// Every move while scaling is consumed, including moves that were ignored as too
				// small.
				isHandle = true;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			isScale = false;
			break;
		}
		// Other actions return false, so they are not consumed here.
		return isHandle;
	}

	// 计算两点之间距离
	private float spacing(MotionEvent event) {
		// Reads pointer indexes 0 and 1. It is only called on pointer-down and on moves while
		// isScale is true, when two pointers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public void doTask(Object... obj) {
		
	}
	@Override
	public RefreshInter getRefreshInter() {
		// No network requests are made here, so doTask is empty and no callback is given.
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Only the first bitmap goes to gcBitmap, then the whole shared list is cleared, so
			// the next caller must fill it again.
			if (AppConfig.ConfigPath.bitmapList.size() > 0) {
				MyMethod.gcBitmap(AppConfig.ConfigPath.bitmapList.get(0));
				AppConfig.ConfigPath.bitmapList.clear();
			}
		}catch(Exception e){
			
		}
		finish();
	}
}
