/*
 * Lets one drawer fragment serve both sides of a DrawerLayout. Before opening, the listener fills
 * the fragment with the left or right panel's data, then the drawer view's gravity is switched to
 * the matching edge and laid out again. The constructor sizes the drawer and adds the fragment
 * synchronously. The owning activity must forward its touch events to dispatchTouchEvent for an
 * edge swipe to show the left panel.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.app.DrawerChangeListener;
import com.lorvadex.R;

/**
 * The one side drawer of MainActivity: the drawer fragment lives in R.id.drawer_content, a child of
 * the DrawerLayout. The left panel opens from the start edge, the right panel from the end edge.
 */
public class DrawerUtil {
	private Fragment drawer;
	private DrawerLayout parent;
	private View content;
	private DrawerChangeListener listener;
	private int edge;

	public DrawerUtil(Fragment drawer, DrawerLayout parent, FragmentActivity activity,
			DrawerChangeListener listener, float widthFraction) {
		this.drawer = drawer;
		this.parent = parent;
		this.listener = listener;
		content = parent.findViewById(R.id.drawer_content);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// The drawer width is a fraction of the screen width, and the edge-touch zone is a
		// twentieth of it; for example, 1080 px with a fraction of 0.8 gives an 864 px drawer and
		// a 54 px zone.
		content.getLayoutParams().width = (int) (width * widthFraction);
		edge = width / 20;
		FragmentManager fm = activity.getSupportFragmentManager();
		fm.beginTransaction().add(R.id.drawer_content, drawer).commit();
		// Runs the add at once so that drawer.getView() is set before any show call; until that
		// view exists, the show methods and the edge touch do nothing.
		fm.executePendingTransactions();
	}

	public void showLeftDrawer() {
		if (drawer.getView() == null) return;
		listener.setDrawerLeftData();
		open(GravityCompat.START);
	}

	public void showRightDrawer() {
		if (drawer.getView() == null) return;
		listener.setDrawerRightData();
		open(GravityCompat.END);
	}

	public void hideDrawer() {
		parent.closeDrawers();
	}

	/** A touch starting at the start edge while the drawer is shut shows the left panel, which the edge drag opens. */
	public void dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < edge && drawer.getView() != null
				&& !parent.isDrawerOpen(content)) {
			listener.setDrawerLeftData();
			setSide(GravityCompat.START);
		}
	}

	private void open(int gravity) {
		// The fragments put into parent_main later are added after the drawer; keep it on top.
		content.bringToFront();
		setSide(gravity);
		parent.openDrawer(content);
	}

	private void setSide(int gravity) {
		DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) content.getLayoutParams();
		// An unchanged gravity returns early, so no forced measure and layout happens for it.
		if (lp.gravity == gravity) return;
		lp.gravity = gravity;
		content.setLayoutParams(lp);
		// Lay out now so the drawer sits on its new edge before it slides in.
		if (parent.getWidth() > 0) {
			parent.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY));
			parent.layout(parent.getLeft(), parent.getTop(), parent.getRight(), parent.getBottom());
		}
	}
}
