/*
 * Callback contract with two hooks that fill the left and right drawer data.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

public interface DrawerChangeListener {
	public void setDrawerLeftData();
	public void setDrawerRightData();
}
