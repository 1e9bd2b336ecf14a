/*
 * Tests the news list screen, TangsqActivity, and its DropDownListView: the first page, loading
 * more, pull-to-refresh, offline display from a cache, opening an item's detail, and refresh
 * replies that must not disturb the list. titles renders the list as "banner|row,row," so that
 * each state is compared with a single string, and pull fakes the finger drag that starts a
 * refresh. Adapter position 0 is the pull-down header, whose text acts as the spinner. Position 1
 * is the banner showing the newest item whenever more than one header exists, and the rows follow
 * the headers. The stub server holds the news, and waitFor covers the asynchronous loads.
 */
package com.lorvadex.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorvadex.AppTest;
import com.lorvadex.R;
import com.lorvadex.activity.TangsqActivity;
import com.lorvadex.activity.TangsqDetailActivity;
import com.lorvadex.entity.Tangsq;
import com.lorvadex.stubserver.Info;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.FutureTask;

import cn.trinea.android.common.view.DropDownListView;

import static com.lorvadex.home.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTest {

	@Test
	public void newsListRefreshesLoadsMoreAndShowsFromCache() throws Exception {
		for (int i = 1; i <= 7; i++) {
			server.area(Info.class).addNews("新闻" + i, "<p>" + i + "</p>", null);
		}
		TangsqActivity news = Robolectric.buildActivity(TangsqActivity.class).setup().get();
		DropDownListView list = (DropDownListView) news.findViewById(R.id.list_view);
		// Seven items on the server give the newest as the banner plus four rows, 6 down to 3.
		waitFor(() -> titles(list).equals("新闻7|新闻6,新闻5,新闻4,新闻3,"));
		// The last adapter position is the footer; clicking it appends the next page, here the
		// remaining 2 and 1.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> titles(list).equals("新闻7|新闻6,新闻5,新闻4,新闻3,新闻2,新闻1,"));

		server.area(Info.class).addNews("新闻8", "<p>8</p>", null);
		pull(list);
		// A refresh replaces the list with the first page again: 8 becomes the banner, and the
		// rows that load-more had added are dropped.
		waitFor(() -> titles(list).equals("新闻8|新闻7,新闻6,新闻5,新闻4,"));

		Context app = news.getApplicationContext();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TangsqActivity offline = Robolectric.buildActivity(TangsqActivity.class).setup().get();
		// The offline screen shows the last refreshed page at once, from its cache, with no
		// waitFor.
		assertEquals("新闻8|新闻7,新闻6,新闻5,新闻4,", titles((DropDownListView) offline.findViewById(R.id.list_view)));
	}

	@Test
	public void newsItemOpensItsDetail() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40×30 PNG serves as the picture of the middle news item.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.area(Info.class).addNews("控糖饮食", "<p>少吃多餐</p>", null);
		JSONObject item = server.area(Info.class).addNews("运动与血糖", "<p>饭后散步</p>", png.toByteArray());
		server.area(Info.class).addNews("头条", "<p>头条</p>", null);
		TangsqActivity news = Robolectric.buildActivity(TangsqActivity.class).setup().get();
		DropDownListView list = (DropDownListView) news.findViewById(R.id.list_view);
		waitFor(() -> titles(list).equals("头条|运动与血糖,控糖饮食,"));
		// Position 2 is the first row after the pull-down header and the banner, so this opens the
		// detail for "运动与血糖".
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent open = shadowOf(news).getNextStartedActivity();

		TangsqDetailActivity detail = Robolectric.buildActivity(TangsqDetailActivity.class, open).setup().get();
		waitFor(() -> text(detail, R.id.tangsq_title1).equals("运动与血糖"));
		assertEquals(item.getString("editDate"), text(detail, R.id.tangsq_date));
		assertEquals("<p>饭后散步</p>", shadowOf((WebView) detail.findViewById(R.id.tangsq_content)).getLastLoadDataWithBaseURL().data);
		ImageView img = (ImageView) detail.findViewById(R.id.tangsq_img);
		// The picture is decoded and shown asynchronously, ending as a RoundedDrawable.
		waitFor(() -> img.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

		Context app = news.getApplicationContext(); // from the cache, the picture has the same address
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TangsqActivity offline = Robolectric.buildActivity(TangsqActivity.class).setup().get();
		// Adapter position 2 of the cached list must hold the same img value that the server
		// returned for that item.
		assertEquals(item.getString("img"), ((Tangsq) ((DropDownListView) offline.findViewById(R.id.list_view)).getAdapter().getItem(2)).getImg());
	}

	@Test
	public void refusedOrUnreadableRefreshStopsTheSpinnerAndKeepsTheListAndAnEmptyOneDropsTheBanner() throws Exception {
		for (int i = 1; i <= 3; i++) {
			server.area(Info.class).addNews("新闻" + i, "<p>" + i + "</p>", null);
		}
		TangsqActivity news = Robolectric.buildActivity(TangsqActivity.class).setup().get();
		DropDownListView list = (DropDownListView) news.findViewById(R.id.list_view);
		waitFor(() -> titles(list).equals("新闻3|新闻2,新闻1,"));
		// Position 0 is the pull-down header; its text shows the refresh state.
		TextView spinner = (TextView) list.getAdapter().getView(0, null, list);
		// The three replies are an error code, a data entry holding only an id, and a body that is
		// not JSON.
		for (String reply : new String[] { "{\"errCode\":\"999999\",\"errMsg\":\"\",\"data\":null}",
				"{\"errCode\":\"0000\",\"errMsg\":\"\",\"data\":[{\"id\":\"9\"}]}", "<html>502</html>" }) {
			pull(list);
			// Each reply is fed straight into the screen's refresh callback, so every bad case is
			// tested without changing what the stub server answers.
			news.getRefreshInter().callback(reply); // the reply to that refresh
			// After each bad reply the header must be back to its idle pull-to-refresh text with
			// an update time, and the list unchanged.
			assertTrue(spinner.getText().toString().startsWith("下拉刷新\n更新时间："));
			assertEquals("新闻3|新闻2,新闻1,", titles(list));
		}
		pull(list);
		// A successful reply with an empty data array clears the rows and must also remove the
		// banner.
		news.getRefreshInter().callback("{\"errCode\":\"0000\",\"errMsg\":\"\",\"data\":[]}");
		assertEquals("", titles(list)); // no banner left whose item is gone
		// SERIAL_EXECUTOR runs tasks one at a time in order, so once sent is done, every task
		// queued before it has finished; idling the main looper then delivers whatever those tasks
		// posted.
		FutureTask<Boolean> sent = new FutureTask<Boolean>(() -> true); // the refreshes' own replies come and change nothing
		AsyncTask.SERIAL_EXECUTOR.execute(sent);
		waitFor(sent::isDone);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", titles(list));
	}

	/** Pulls the list down from its top, as a finger does to refresh it. */
	private static void pull(DropDownListView list) {
		// All three events share downTime t, so they form a single gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// The finger moves from y = 10 to y = 300, a 290 px drag down at x = 50.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/** "banner|row,row,..." as the list shows them. */
	private static String titles(DropDownListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder out = new StringBuilder();
		// The banner is there only when there is a header besides the pull-down one.
		if (list.getHeaderViewsCount() > 1) {
			View banner = adapter.getView(1, null, list);
			out.append(((TextView) banner.findViewById(R.id.title)).getText()).append('|');
		}
		// Rows are the adapter positions between the headers and the footers; each one must be a
		// Tangsq.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			out.append(((Tangsq) adapter.getItem(i)).getTitle()).append(',');
		}
		return out.toString();
	}
}
