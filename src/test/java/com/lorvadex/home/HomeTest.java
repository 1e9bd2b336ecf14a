/*
 * Tests the home screen's announcement card and its last test strip code card, and provides the
 * text helper that the other home tests import. The stub server gets two announcements and the
 * strip code is stored with DataUtil before MainActivity is built. The test waits for the newer
 * announcement, then opens its detail screen from the Intent that the card click recorded. It
 * finally removes the network and relaunches to show that the card still comes from a cache.
 */
package com.lorvadex.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvadex.AppTest;
import com.lorvadex.R;
import com.lorvadex.activity.GongGaoActivity;
import com.lorvadex.activity.MainActivity;
import com.lorvadex.stubserver.Info;
import com.lorvadex.util.DataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

	@Test
	public void homeShowsLatestAnnouncementLiveAndFromCacheAndTheLastStripCode() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DataUtil.setCode(app, 25);
		server.area(Info.class).addAnnouncement("旧公告", "<p>旧</p>");
		// Only the later of the two announcements may appear: the card shows the latest one.
		JSONObject notice = server.area(Info.class).addAnnouncement("系统维护通知", "<p>周六停机维护</p>");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The announcement arrives asynchronously, so the test polls until the title changes.
		waitFor(() -> text(main, R.id.item_title).equals("系统维护通知"));
		assertEquals(notice.getString("editDate"), text(main, R.id.item_time));
		assertEquals("上次试纸代码号为25", text(main, R.id.code_title));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(main, R.id.code_time));

		main.findViewById(R.id.main_item1).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The detail screen is built with the captured Intent, so everything it shows must come
		// from that Intent's extras or from what the screen loads with them.
		GongGaoActivity gg = Robolectric.buildActivity(GongGaoActivity.class, open).setup().get();
		assertEquals("系统维护通知", text(gg, R.id.tangsq_title1));
		assertEquals(notice.getString("editDate"), text(gg, R.id.tangsq_date));
		// The body goes to the WebView through loadDataWithBaseURL as raw HTML, unchanged.
		assertEquals("<p>周六停机维护</p>", shadowOf((WebView) gg.findViewById(R.id.tangsq_content)).getLastLoadDataWithBaseURL().data);

		// Offline, the next launch shows the announcement from its cache.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("系统维护通知", text(again, R.id.item_title));
		again.findViewById(R.id.main_item1).performClick();
		assertEquals(GongGaoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	static String text(android.app.Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
