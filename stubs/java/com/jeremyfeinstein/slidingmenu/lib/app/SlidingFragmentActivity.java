// Stand-in for the SlidingMenu library (no registry serves it): the base activity of MainActivity, a plain SherlockFragmentActivity; the drawers are done by DrawerUtil.
package com.jeremyfeinstein.slidingmenu.lib.app;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The library's version also builds a SlidingMenu behind the content, with setBehindContentView
 * and getSlidingMenu; this one adds nothing to its base.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {
}
