// Stand-in for the SlidingMenu library (no registry serves it): only the type of MainActivity.menu, which nothing assigns or reads.
package com.jeremyfeinstein.slidingmenu.lib;

/**
 * Empty and not a View, unlike the library's SlidingMenu, which is a RelativeLayout holding the
 * menu and the content.
 */
public class SlidingMenu {
}
