/*
 * Tests of entering and showing readings. Readings go in through ShowTestDataActivity's add tab or
 * through AddTestDataActivity, are checked on the server with detail, and come out in the month
 * table, the day chart and the month chart. Data is seeded two ways: keep stores a reading only in
 * TestUsualDao, and create posts it to the server. Seeded months are January of last year, so
 * picking one always changes the month. Views are found by a recursive search and dialogs are
 * worked by clicking their labels. dots counts what a chart draws on a counting Canvas, and settle
 * drains AsyncTask's serial queue and the main looper so screens have their answers before the
 * asserts.
 */
package com.lorvadex.readings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorvadex.AppTest;
import com.lorvadex.R;
import com.lorvadex.activity.AddTestActivity;
import com.lorvadex.activity.AddTestDataActivity;
import com.lorvadex.activity.InsightActivity;
import com.lorvadex.activity.ShowTestDataActivity;
import com.lorvadex.db.TestUsualDao;
import com.lorvadex.entity.TestInsight;
import com.lorvadex.entity.TestUsual;
import com.lorvadex.fragment.Lines2Fragment;
import com.lorvadex.fragment.LinesFragment;
import com.lorvadex.fragment.TableFragment;
import com.lorvadex.net.RequestNet;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.stubserver.StubServer;
import com.lorvadex.view.DrawChart;
import com.lorvadex.view.DrawChart1;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadingsTest extends AppTest {
	/**
	 * Colour ints compared with getCurrentTextColor. HIGH marks a flagged value cell, and TODAY
	 * must not mark today's day number in another month's table.
	 */
	private static final int HIGH = -309926, TODAY = -15096341;
	/** January of last year: always another month than today's, with 31 days. */
	private final int year = Calendar.getInstance().get(Calendar.YEAR) - 1;

	@After
	public void ownData() {
		// keep sets the activity's static gds_id, which outlives a test, so it is put back to the
		// id the other tests open with.
		ShowTestDataActivity.gds_id = "000000";
	}

	@Test
	public void addTabSavesOnceOnLeavingForTheWardAndTheTableShowsIt() throws Exception {
		logIn("13800000001");
		StubServer.User ward = server.addUser("13900000001", "secret1");
		// The logged-in user opens the ward's page by the ward's id, so the reading is saved and
		// uploaded for the ward.
		ShowTestDataActivity a = open(ward.id);
		a.findViewById(R.id.add_relat).performClick();
		fill(a, 2, "8.26");
		// Leaving with a filled form asks whether to save. Choosing to save stores the reading
		// once and uploads it, ending with the sync toast.
		a.findViewById(R.id.back).performClick();
		click(ShadowDialog.getLatestDialog(), "保存");
		waitFor(() -> "同步云端成功".equals(ShadowToast.getTextOfLatestToast()));

		// Period 2 in the add form lands on the server as period 1, periodType 2, under the ward's
		// token and today's date.
		JSONArray up = detail(server.tokenFor(ward), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 1, 2);
		assertEquals(1, up.length());
		assertEquals("米饭", up.getJSONObject(0).getString("diet"));
		// The device value 2 is what choosing OTG in fill stores.
		assertEquals("2", up.getJSONObject(0).getString("device"));
		a.findViewById(R.id.table_relat).performClick();
		// Today's row of the current month. The value 8.26 shows rounded to one decimal, 8.3, in
		// the HIGH colour.
		TextView cell = row(fragment(a, TableFragment.class), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).findViewById(R.id.textView3);
		assertEquals("8.3", cell.getText().toString());
		assertEquals(HIGH, cell.getCurrentTextColor());
	}

	@Test
	public void addTestDataActivitySavesAndUploadsTheSameWay() throws Exception {
		StubServer.User me = logIn("13800000002");
		AddTestDataActivity a = Robolectric.buildActivity(AddTestDataActivity.class,
				new Intent().putExtra("period", 0)).setup().get();
		fill(a, 7, "5.6");
		// This add screen stores period 7 as period 0, periodType 3, and uploads it the same way
		// as the add tab.
		a.findViewById(R.id.save).performClick();
		waitFor(() -> "同步云端成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, detail(me.token, new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0, 3).length());
	}

	@Test
	public void wrongValueAndMissingPeriodAreRefusedAndLeavingStillAsksToSave() {
		ShowTestDataActivity a = open("000000");
		a.findViewById(R.id.add_relat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.test_value).performClick();
		Dialog value = ShadowDialog.getLatestDialog();
		((EditText) value.findViewById(R.id.num)).setText("abc");
		// A non-number is refused with a toast, and the value dialog stays open for another try.
		value.findViewById(R.id.save).performClick();
		assertEquals("请输入正确的血糖值", ShadowToast.getTextOfLatestToast());
		assertTrue(value.isShowing());
		((EditText) value.findViewById(R.id.num)).setText("6");
		value.findViewById(R.id.save).performClick();
		// A value alone is not enough: saving with no period chosen is refused.
		a.findViewById(R.id.save).performClick();
		assertEquals("请选择时间段", ShadowToast.getTextOfLatestToast());
		// The value entered counts as a change, so leaving asks whether to save instead of
		// closing.
		a.findViewById(R.id.back).performClick();
		assertNotNull(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "数据已修改，是否保存？"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void valuesRoundTheSameUnderACommaLocale() {
		Locale locale = Locale.getDefault();
		// German writes decimals with a comma, yet all three screens must still read 7.26 and show
		// 7.3.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity add = Robolectric.buildActivity(AddTestActivity.class, new Intent().putExtra("insight", new TestInsight())).setup().get();
			Activity data = Robolectric.buildActivity(AddTestDataActivity.class, new Intent().putExtra("period", 0)).setup().get();
			ShowTestDataActivity tab = open("000000");
			tab.findViewById(R.id.add_relat).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (Activity a : new Activity[] {add, data, tab}) {
				a.findViewById(R.id.test_value).performClick();
				((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.num)).setText("7.26");
				ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
				assertEquals("7.3mmol/L", ((TextView) a.findViewById(R.id.test_value_txt)).getText().toString());
			}
		} finally {
			// Restored even when an assert fails, since the default locale is shared by the whole
			// JVM.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void tableViewMadeAgainAndDayChartShowTheDaysReading() throws Exception {
		// A before-dinner reading, kept locally for today.
		keep("0000", "000000", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 6.5, false, "");
		ShowTestDataActivity a = open("000000");
		TableFragment table = fragment(a, TableFragment.class);
		// Detaching and then attaching the table destroys and rebuilds its view; the rebuilt table
		// must still fill today's cell.
		a.getSupportFragmentManager().beginTransaction().detach(table).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		a.getSupportFragmentManager().beginTransaction().attach(table).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		TextView cell = row(table, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).findViewById(R.id.textView6);
		assertEquals("6.5", cell.getText().toString());

		// A day chart added into the page's container; its DrawChart holds the day's readings
		// keyed by slot.
		LinesFragment day = new LinesFragment();
		a.getSupportFragmentManager().beginTransaction().add(R.id.viewPager_small, day).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		View chart = find(day.getView(), DrawChart.class::isInstance);
		assertNotNull(chart);
		// DrawChart's private data map holds only the one slot, afternoon_br, with 6.5.
		assertEquals(Collections.singletonMap("afternoon_br", 6.5), ReflectionHelpers.getField(chart, "data"));
	}

	@Test
	public void wardTableMergesLocalAndServerMonthAndCellsOpenTheirSlot() throws Exception {
		StubServer.User me = logIn("13800000003");
		StubServer.User ward = server.addUser("13900000003", "secret1");
		String token = server.tokenFor(ward), day = year + "-01-10";
		// Two server readings in the same morning slot on the 10th, at 07:50 and 08:10, plus a
		// local after-dinner reading that day with a sport.
		create(token, day, "07:50", 1, 1, 6.0, "");
		create(token, day, "08:10", 1, 1, 8.2, "米饭");
		keep(me.id, ward.id, day + " 19:30:00", 9.5, true, "散步");

		ShowTestDataActivity a = open(ward.id);
		TableFragment table = fragment(a, TableFragment.class);
		// Lets the current month's request finish, then picks January of last year.
		settle();
		pickMonth(table.getView());
		// The cell shows 8.2, the 08:10 reading, not the earlier 6.0.
		waitFor(() -> "8.2".equals(((TextView) row(table, 10).findViewById(R.id.textView2)).getText().toString()));
		// January has 31 rows, one per day.
		assertEquals(31, ((ListView) table.getView().findViewById(R.id.table_lv)).getAdapter().getCount());
		View row = row(table, 10);
		assertEquals(HIGH, ((TextView) row.findViewById(R.id.textView2)).getCurrentTextColor());
		// The after-dinner cell comes from the local reading, merged into the server's month.
		assertEquals("9.5", ((TextView) row.findViewById(R.id.textView7)).getText().toString());
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// In January of last year, today's day number must not get the TODAY colour.
		assertNotEquals(TODAY, ((TextView) row(table, today).findViewById(R.id.textView1)).getCurrentTextColor());

		// Tapping the morning cell opens InsightActivity for that day and slot, which lists both
		// readings.
		row.findViewById(R.id.textView2).performClick();
		InsightActivity morning = Robolectric.buildActivity(InsightActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView times = (ListView) morning.findViewById(R.id.listView_insight);
		waitFor(() -> times.getAdapter().getCount() == 2);
		assertEquals("米饭", ((TextView) morning.findViewById(R.id.diet_tv)).getText().toString());
		// Each list item maps a time to its value; item 0 is the 08:10 reading.
		assertEquals(8.2, ((Map<?, ?>) times.getAdapter().getItem(0)).get("08:10"));
		// The evening cell's page shows the local reading's sport.
		row(table, 10).findViewById(R.id.textView7).performClick();
		InsightActivity evening = Robolectric.buildActivity(InsightActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("散步", ((TextView) evening.findViewById(R.id.sports_tv)).getText().toString());
		settle();

		UMSocialService.lastShared = null;
		table.getView().findViewById(R.id.linearl_share).performClick();
		assertNotNull(UMSocialService.lastShared.getBitmap());
	}

	@Test
	public void chartDrawsTheWholeMonthFiltersAndMoves() throws Exception {
		StubServer.User me = logIn("13800000004");
		// Four January readings: one on the 15th from the server at 07:00, two local ones that
		// same day including 23:59:30, and one on the 31st, the month's last day.
		create(me.token, year + "-01-15", "07:00", 1, 1, 5.0, "");
		keep(me.id, "000000", year + "-01-15 19:30:00", 9.0, true, "");
		keep(me.id, "000000", year + "-01-15 23:59:30", 7.0, false, "");
		keep(me.id, "000000", year + "-01-31 20:00:00", 6.5, false, "");

		ShowTestDataActivity a = open("000000");
		a.findViewById(R.id.lines_relat).performClick();
		View chart = fragment(a, Lines2Fragment.class).getView();
		settle();
		pickMonth(chart);
		// All four dots are drawn, so the chart spans the whole day and the whole month.
		waitFor(() -> dots(chart) == 4);
		chart.findViewById(R.id.tishi_tv).performClick();
		// Choosing item 1 of the filter list leaves one dot.
		shadowOf((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(1);
		waitFor(() -> dots(chart) == 1);
		ViewGroup days = (ViewGroup) ((ViewGroup) chart.findViewById(R.id.add_linear)).getChildAt(0);
		// dotX divided by a column's width gives the column under the dot; that column's label
		// must be 15.
		View column = days.getChildAt((int) dotX / days.getChildAt(0).getLayoutParams().width);
		assertEquals("15", ((TextView) column.findViewById(R.id.d)).getText().toString()); // the 15th's dot under "15"
		// Left goes back to December, and right returns to January.
		chart.findViewById(R.id.re_left).performClick();
		assertEquals("12月", ((TextView) chart.findViewById(R.id.lines_mounth)).getText().toString());
		chart.findViewById(R.id.re_right).performClick();
		assertEquals("1月", ((TextView) chart.findViewById(R.id.lines_mounth)).getText().toString());
		// Once the new requests end the filter still holds, so one dot remains.
		settle();
		assertEquals(1, dots(chart));

		UMSocialService.lastShared = null;
		chart.findViewById(R.id.linearl_share).performClick();
		assertNotNull(UMSocialService.lastShared.getBitmap());
	}

	/** A reading entered offline and kept on this device only: before or after dinner. */
	private static void keep(String userId, String gdsId, String when, double value, boolean afterDinner, String sports) throws Exception {
		// Sets the static gds_id that the activity reads; ownData puts it back after each test.
		ShowTestDataActivity.gds_id = gdsId;
		TestInsight reading = new TestInsight();
		reading.setValue(value);
		reading.setSports(sports);
		TestUsual day = new TestUsual();
		day.setUserid(userId);
		day.setGds_id(gdsId);
		// Parsed in the default zone. The day and the reading share one timestamp.
		day.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(when).getTime());
		reading.setTestTime(day.getTime());
		// After dinner fills afternoon_af; otherwise the reading goes to afternoon_br.
		if (afterDinner) {
			day.setAfternoon_af(reading);
		} else {
			day.setAfternoon_br(reading);
		}
		new TestUsualDao(RuntimeEnvironment.getApplication()).save(day);
	}

	private static ShowTestDataActivity open(String gdsId) {
		return Robolectric.buildActivity(ShowTestDataActivity.class, new Intent().putExtra("gds_id", gdsId)).setup().get();
	}

	/** Fills the add form through its dialogs: the date and time as offered, period 1..7, value, OTG, notes. */
	private static void fill(Activity a, int period, String value) {
		// Idles first so the add tab has built its form before its buttons are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		Calendar now = Calendar.getInstance();
		a.findViewById(R.id.date1).performClick();
		byClass(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class)
				.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		click(ShadowDialog.getLatestDialog(), "确定");
		a.findViewById(R.id.date2).performClick();
		TimePicker time = byClass(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TimePicker.class);
		time.setHour(now.get(Calendar.HOUR_OF_DAY));
		time.setMinute(now.get(Calendar.MINUTE));
		click(ShadowDialog.getLatestDialog(), "确定");
		a.findViewById(R.id.date3).performClick();
		// List positions start at 0, so period n is at position n - 1.
		shadowOf((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(period - 1);
		a.findViewById(R.id.test_value).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.num)).setText(value);
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		a.findViewById(R.id.device_name).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.otg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		((EditText) a.findViewById(R.id.input)).setText("米饭");
		a.findViewById(R.id.movement).performClick();
		((EditText) a.findViewById(R.id.input)).setText("散步");
	}

	/** Picks January of last year in a month title's year-month dialog. */
	private void pickMonth(View fragmentView) {
		fragmentView.findViewById(R.id.data_title).performClick();
		// Child 0 of the dialog view picks the year and child 1 the month, where 1 means January.
		ViewGroup pickers = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((NumberPicker) pickers.getChildAt(0)).setValue(year);
		((NumberPicker) pickers.getChildAt(1)).setValue(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
	}

	private static <T> T fragment(ShowTestDataActivity a, Class<T> type) {
		// Pending fragment transactions run first; the method fails with the type's name if no
		// fragment of that type is found.
		shadowOf(Looper.getMainLooper()).idle();
		for (Object f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	private static View row(TableFragment table, int day) {
		ListView lv = (ListView) table.getView().findViewById(R.id.table_lv);
		// Builds a fresh row for the day from the adapter at position day - 1, so rows off screen
		// can be read too.
		return lv.getAdapter().getView(day - 1, null, lv);
	}

	/** Where the last dot that dots() counted stands across the chart. */
	private static float dotX;

	/** The dots the chart draws now, as the next frame would draw them. */
	private static int dots(View chart) {
		// Advances one 16 ms frame so posted redraws run first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		FrameLayout frame = (FrameLayout) chart.findViewById(R.id.frame);
		final int[] n = {0};
		// A Canvas that only counts drawCircle calls and keeps the last centre x; the 4x4 bitmap
		// is never read.
		Canvas c = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				n[0]++;
				dotX = cx;
			}
		};
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof DrawChart1) {
				// The count restarts for each DrawChart1, so only the last one's dots are
				// returned.
				n[0] = 0;
				frame.getChildAt(i).draw(c);
			}
		}
		return n[0];
	}

	/** Lets the requests sent so far (one at a time, in order) come back and reach their screens. */
	private static void settle() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this task runs only after every
		// request queued earlier. Idling afterwards delivers their results on the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Fails the test if the queue has not drained within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Dialog d, String text) {
		byText(d.getWindow().getDecorView(), text).performClick();
	}

	private static <T> T byClass(View v, Class<T> type) {
		return type.cast(find(v, type::isInstance));
	}

	private static View byText(View v, String text) {
		return find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
	}

	private static View find(View v, Predicate<View> wanted) {
		// Searches depth-first, parent before children, and the first match wins. It returns null
		// when nothing matches, and byClass passes that null on.
		if (wanted.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), wanted);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static JSONObject post(String url, Map<String, Object> p) throws Exception {
		// Sends through the app's own RequestNet and parses the response body as JSON.
		return new JSONObject(RequestNet.newInstance().postAddCareHttp(url, p));
	}

	private static void create(String token, String date, String time, int period, int periodType, double value, String diet) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("token", token);
		p.put("currDate", date);
		p.put("currTimes", time);
		p.put("period", period);
		p.put("periodType", periodType);
		p.put("value", value);
		p.put("device", 1);
		p.put("diet", diet);
		// Fails unless the server answers with errCode 0000.
		assertEquals("0000", post(new RequestUrl().saveTestData(), p).getString("errCode"));
	}

	/** The server's readings of one day and slot. */
	private static JSONArray detail(String token, String date, int period, int periodType) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("token", token);
		p.put("currDate", date);
		p.put("period", period);
		p.put("periodType", periodType);
		// Returns the data array of the answer.
		return post(new RequestUrl().serviceGluDetail(), p).getJSONArray("data");
	}
}
