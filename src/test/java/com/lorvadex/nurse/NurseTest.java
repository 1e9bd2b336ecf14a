/*
 * Robolectric tests drive the nurse screens by clicks and dialogs, then check the results in the
 * local DAOs, in the server's Nurse area, in the alarms that are set and on screen. Each test gets
 * its user from logIn. Network loss is simulated by setting the ConnectivityManager's active
 * NetworkInfo to null; the saved NetworkInfo is put back before any cloud action. openNurse and
 * editPrescription start pages from the intents the app fires, pickDate and press confirm dialogs,
 * and part reaches into a dialog's layout. settle polls the fragments' static isAccessNet flags
 * until their requests end, so a request left running in one test cannot block the next.
 */
package com.lorvadex.nurse;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.AppTest;
import com.lorvadex.R;
import com.lorvadex.activity.AlarmActivity;
import com.lorvadex.activity.CFEditActivity;
import com.lorvadex.activity.MainActivity;
import com.lorvadex.activity.SmallNoonerActivity;
import com.lorvadex.db.MyCFDao;
import com.lorvadex.db.YyTxDao;
import com.lorvadex.entity.MyCF;
import com.lorvadex.entity.Yytx;
import com.lorvadex.fragment.SmallnoonCf;
import com.lorvadex.fragment.SmallnoonTx;
import com.lorvadex.service.AlarmService;
import com.lorvadex.stubserver.Nurse;
import com.lorvadex.stubserver.StubServer;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NurseTest extends AppTest {
	/**
	 * The Robolectric application cast to the app's own class. It opens the DAOs, gives the system
	 * services whose shadows the tests inspect, and exposes the wake lock that the ringing test
	 * checks.
	 */
	private final LorvaDexApplication app = (LorvaDexApplication) RuntimeEnvironment.getApplication();

	@Test
	public void prescriptionIsEditedThenSavedAndFetchedFromTheServer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before logIn this button only shows a login toast; the same click after logIn opens the
		// nurse page in openNurse.
		main.findViewById(R.id.layout_right_top).performClick();
		assertEquals("您未登录，请登录！", ShadowToast.getTextOfLatestToast());
		StubServer.User me = logIn("13800000001");
		ActivityController<SmallNoonerActivity> first = openNurse(main);
		SmallNoonerActivity page = first.get();
		// The page fetches when it is created, and waiting here keeps that fetch from racing the
		// edits below.
		settle();
		TextView shown = page.findViewById(R.id.yyalarm_name);
		MyCFDao dao = new MyCFDao(app);

		// isFinishing is true only if the editor accepted the input and closed itself.
		assertTrue(editPrescription(page, "二甲双胍", "每日两次").isFinishing());
		// The page joins start and end with 至 and puts blank lines between the dates, the name and
		// the text.
		assertEquals("2025-01-01至2025-03-01\n\n二甲双胍\n\n每日两次", shown.getText().toString().trim());
		// The upload is done once the server holds a prescription whose id equals the mid written
		// back into the local row; that id ties the two copies together.
		waitFor(() -> nurse().prescription(me.id) != null
				&& nurse().prescription(me.id).getString("id").equals(dao.selectMyCF(me.id).getMid()));
		// A second save replaces the text but keeps the dates, because editPrescription always
		// picks 1 January to 1 March.
		editPrescription(page, "二甲双胍", "每日三次");
		waitFor(() -> "二甲双胍&&每日三次".equals(nurse().prescription(me.id).getString("content")));
		assertEquals("2025-03-01", nurse().prescription(me.id).getString("endDate"));

		// The local row is made stale on purpose. With no network the reopened page can only show
		// this row, which proves the page reads the DAO.
		MyCF cf = dao.selectMyCF(me.id);
		cf.setContent("旧药&&每日一次");
		dao.updateContact(cf);
		NetworkInfo net = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		// The first page is destroyed, so only the reopened page reacts to the fetch.
		first.pause().stop().destroy();
		page = openNurse(main).get();
		TextView again = page.findViewById(R.id.yyalarm_name);
		assertTrue(again.getText().toString().contains("旧药"));
		shadowOf(connectivity()).setActiveNetworkInfo(net);
		// With the saved network back, the cloud button fetches the server copy, which overwrites
		// both the text shown and the local row.
		page.findViewById(R.id.yunccf).performClick();
		waitFor(() -> again.getText().toString().contains("每日三次"));
		assertEquals("二甲双胍&&每日三次", dao.selectMyCF(me.id).getContent());
		// Lets any request still running end before the next test starts.
		settle();
	}

	@Test
	public void aGuardianFetchWithNoPrescriptionLeavesTheOwnFetchToTheOwnPrescription() throws Exception {
		StubServer.User me = logIn("13800000006");
		SmallNoonerActivity page = Robolectric.buildActivity(SmallNoonerActivity.class).setup().get();
		settle();
		// The user's own prescription is on the server; a guardian set none.
		Map<String, String> cf = new HashMap<String, String>();
		cf.put("content", "二甲双胍&&每日两次");
		cf.put("startDate", "2025-01-01");
		cf.put("endDate", "2025-03-01");
		// Posts the prescription straight into the Nurse area as this user, without going through
		// the page.
		nurse().handle("/service/prescription/create", me, cf, null);
		// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
		// this finds the page at position 0.
		SmallnoonCf cfPage = (SmallnoonCf) page.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager_small + ":0");
		// The fetch tagged doc runs and finishes first; the user's own fetch after it must still
		// show and store the user's own prescription.
		cfPage.doTask("doc");
		settle();
		cfPage.doTask();
		settle();
		assertEquals("2025-01-01至2025-03-01\n\n二甲双胍\n\n每日两次",
				((TextView) page.findViewById(R.id.yyalarm_name)).getText().toString().trim());
		assertEquals("二甲双胍&&每日两次", new MyCFDao(app).selectMyCF(me.id).getContent());
	}

	@Test
	public void editorRefusesMissingDatesAndAnEndNotAfterTheStart() {
		StubServer.User me = logIn("13800000002");
		CFEditActivity edit = Robolectric.buildActivity(CFEditActivity.class).setup().get();
		// Saving with no dates at all is refused before any date check.
		edit.findViewById(R.id.save).performClick();
		assertEquals("选择时间不能为空", ShadowToast.getTextOfLatestToast());
		// Calendar months are zero-based, so month 5 is June; the end date, 1 June, lies before
		// the start date, 10 June.
		pickDate(edit, R.id.start_date, 2025, 5, 10);
		pickDate(edit, R.id.end_date, 2025, 5, 1);
		edit.findViewById(R.id.save).performClick();
		assertEquals("起始时间不能大于或等于截止时间", ShadowToast.getTextOfLatestToast());
		// A refused save keeps the editor open and writes no row for the user.
		assertFalse(edit.isFinishing());
		assertNull(new MyCFDao(app).selectMyCF(me.id));
	}

	@Test
	public void remindersAreKeptOnBackSentByTheCloudButtonAndFetchedBack() throws Exception {
		StubServer.User me = logIn("13800000003");
		NetworkInfo net = connectivity().getActiveNetworkInfo();
		// Offline, so every change below stays local until the cloud button is pressed.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		SmallNoonerActivity page = Robolectric.buildActivity(SmallNoonerActivity.class).setup().get();
		page.findViewById(R.id.tx_relat).performClick();
		// The morning slot is set through its dialogs: time 08:30, then the days, the content and
		// the on switch.
		page.findViewById(R.id.zao_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(8, 30);
		press(time);
		page.findViewById(R.id.zao_days).performClick();
		((NumberPicker) part(0)).setValue(4);
		// Child 1 confirms the days dialog. In the content dialog that follows, child 1 is the
		// text field and child 2 confirms it.
		part(1).performClick();
		page.findViewById(R.id.zao_b).performClick();
		((EditText) part(1)).setText("二甲双胍");
		part(2).performClick();
		page.findViewById(R.id.zao_kg).performClick();

		// Leaving with unsaved changes shows a dialog. The first child of its row at index 1
		// saves, and the page must stay open afterwards.
		page.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) part(1)).getChildAt(0).performClick();
		assertFalse(page.isFinishing());
		YyTxDao dao = new YyTxDao(app);
		// Own reminders are keyed by user id, gds id 0000 and model user, the same keys
		// setTwoDaysAgo uses.
		Yytx kept = dao.selectYytx(me.id, "0000", "user");
		assertEquals("08:30 5 true 二甲双胍 true", kept.getMoringTimes() + " " + kept.getMoringDays() + " "
				+ kept.getMoringEnable() + " " + kept.getMorContent() + " " + kept.getIson());
		// Saving starts AlarmService.
		assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		shadowOf(connectivity()).setActiveNetworkInfo(net);
		// The cloud button uploads the local reminder. The upload is done when the server's
		// reminder id equals the mid stored back in the local row.
		page.findViewById(R.id.yunccf).performClick();
		waitFor(() -> nurse().reminder(me.id) != null
				&& nurse().reminder(me.id).getString("id").equals(dao.selectYytx(me.id, "0000", "user").getMid()));
		JSONObject sent = nurse().reminder(me.id);
		assertEquals("08:30 5 true 二甲双胍", sent.getString("moringTimes") + " " + sent.getInt("moringDays") + " "
				+ sent.getString("moringEnable") + " " + sent.getString("morContent"));
		// Uploading starts AlarmService once more.
		assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Only the local copy changes to 07:00. A new page that then shows 08:30 must have
		// replaced it with the server copy.
		kept.setMoringTimes("07:00");
		dao.addYyTx(kept);
		SmallNoonerActivity again = Robolectric.buildActivity(SmallNoonerActivity.class).setup().get();
		TextView zao = again.findViewById(R.id.zao_time);
		waitFor(() -> zao.getText().toString().equals("08:30"));
		assertEquals("提醒5天", ((TextView) again.findViewById(R.id.zao_days)).getText().toString());
		settle();
	}

	@Test
	public void aReminderSavedOfflineKeepsTheDaysItShows() throws Exception {
		StubServer.User me = logIn("13800000007");
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		// Set two days ago for 5 days, so 3 are left.
		Yytx tx = setTwoDaysAgo(me, "08:30");
		tx.setNoonEnable("false");
		tx.setAfternoonEnable("false");
		new YyTxDao(app).addYyTx(tx);
		SmallNoonerActivity page = Robolectric.buildActivity(SmallNoonerActivity.class).setup().get();
		assertEquals("提醒3天", ((TextView) page.findViewById(R.id.zao_days)).getText().toString());
		// A change elsewhere, then back and save.
		page.findViewById(R.id.zhong_kg).performClick();
		page.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) part(1)).getChildAt(0).performClick();
		// A fresh page reads the saved row, so this checks what was written rather than what the
		// first page kept in memory.
		SmallNoonerActivity again = Robolectric.buildActivity(SmallNoonerActivity.class).setup().get();
		assertEquals("提醒3天", ((TextView) again.findViewById(R.id.zao_days)).getText().toString());
	}

	/** The user's own reminder, set two days ago, its morning slot on at the given time for 5 days. */
	private static Yytx setTwoDaysAgo(StubServer.User me, String morning) {
		Yytx tx = new Yytx();
		tx.setUid(me.id);
		tx.setGds_id("0000");
		tx.setModel("user");
		tx.setIson("true");
		tx.setMid("0");
		// Two days before now in the default zone, written as yyyy-MM-dd; the days left are
		// counted from this date.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, -2);
		tx.setStartDate(new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()));
		tx.setMoringTimes(morning);
		tx.setMoringDays(5);
		tx.setMoringEnable("true");
		return tx;
	}

	@Test
	public void todaysRemindersRingAtTheirTimeUntilDismissed() throws Exception {
		StubServer.User me = logIn("13800000004");
		// A zone where it is 10:00 now, so the times below lie ahead today; the clock starts at now.
		long now = System.currentTimeMillis();
		// 36000000 ms is 10 hours. offset is the zone shift that puts now at exactly 10:00 local,
		// folded into ±12 hours. Now at 03:00 UTC gives 36000000 - 10800000 = 25200000, that is +7
		// h. Now at 20:00 UTC gives floorMod 50400000, which is over 43200000, so -36000000 (-10
		// h) is used instead.
		long offset = Math.floorMod(36000000L - now, 86400000L);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "Test"));
		// The shadow clock starts at the same instant the offset was computed for, so its local
		// time reads 10:00.
		SystemClock.setCurrentTimeMillis(now);
		// From here on, alarms fire by themselves when the looper clock passes their trigger time.
		ShadowAlarmManager.setAutoSchedule(true);
		// Set two days ago: morning 5 days, noon 1 day (over), evening 3 days.
		Yytx tx = setTwoDaysAgo(me, "10:30");
		tx.setMorContent("二甲双胍");
		tx.setNoonTimes("12:00");
		tx.setNoonDays(1);
		tx.setNoonEnable("true");
		tx.setAfternoonTimes("20:00");
		tx.setAfternoonDays(3);
		tx.setAfternoonEnable("true");
		YyTxDao dao = new YyTxDao(app);
		dao.addYyTx(tx);
		// One start of AlarmService sets an alarm for each slot that is on and within its days.
		// The noon slot, one day counted from two days ago, is over.
		Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[10:30, 20:00]", reminderAlarms().toString());
		// Turning the evening slot off and starting the service again must cancel the 20:00 alarm,
		// not only add new ones.
		tx.setAfternoonEnable("false");
		dao.addYyTx(tx);
		Robolectric.buildService(AlarmService.class).create().startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[10:30]", reminderAlarms().toString());

		// 31 minutes after 10:00 passes 10:30, so the alarm fires and starts AlarmActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		ActivityController<AlarmActivity> ring = Robolectric.buildActivity(AlarmActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		// The ring text is the time followed by the content.
		assertEquals("10:30二甲双胍时间到了", ((TextView) ring.get().findViewById(R.id.alarm_tx)).getText().toString());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The application's wake lock is held while ringing. Dismissing stops the vibration at
		// once, and the lock is released by the time the activity is destroyed.
		assertTrue(app.mWakelock.isHeld());
		ring.get().findViewById(R.id.view_bt1).performClick();
		assertTrue(ring.get().isFinishing());
		assertFalse(shadowOf(vibrator).isVibrating());
		ring.pause().stop().destroy();
		assertFalse(app.mWakelock.isHeld());
	}

	@Test
	public void alarmStopsRingingWhenLeftWithTheBackKey() {
		// Built straight from an intent, with no alarm involved; ringing starts on setup.
		Intent ring = new Intent(app, AlarmActivity.class).putExtra("name", "08:30").putExtra("content", "二甲双胍");
		ActivityController<AlarmActivity> alarm = Robolectric.buildActivity(AlarmActivity.class, ring).setup();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The back key, not the dismiss button, must also stop the vibration once the activity is
		// torn down.
		alarm.get().onBackPressed();
		alarm.pause().stop().destroy();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void shareSendsThePageAsAnImage() {
		logIn("13800000005");
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		SmallNoonerActivity page = Robolectric.buildActivity(SmallNoonerActivity.class).setup().get();
		// Cleared first, so the bitmap checked comes from this click.
		UMSocialService.lastShared = null;
		page.findViewById(R.id.linearl_share).performClick();
		Bitmap shot = UMSocialService.lastShared.getBitmap();
		View pager = page.findViewById(R.id.viewPager_small);
		// The shared image is the pager drawn at its own size.
		assertEquals(pager.getWidth() + "x" + pager.getHeight(), shot.getWidth() + "x" + shot.getHeight());
	}

	private Nurse nurse() {
		// The server area that keeps prescriptions and reminders per user id. Its prescription and
		// reminder methods return null until one is stored.
		return server.area(Nurse.class);
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static ActivityController<SmallNoonerActivity> openNurse(MainActivity main) {
		// Needs a user from logIn; otherwise the click only shows a toast and no activity starts.
		main.findViewById(R.id.layout_right_top).performClick();
		return Robolectric.buildActivity(SmallNoonerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Taps the prescription, fills in the editor and saves; the page then gets the editor's result. */
	private static CFEditActivity editPrescription(SmallNoonerActivity page, String name, String text) {
		page.findViewById(R.id.yyalarm_name).performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		CFEditActivity edit = Robolectric.buildActivity(CFEditActivity.class, open).setup().get();
		((EditText) edit.findViewById(R.id.yp_name)).setText(name);
		((EditText) edit.findViewById(R.id.feedback_editText)).setText(text);
		// Months are zero-based, so this picks 1 January to 1 March 2025, the range the page then
		// shows.
		pickDate(edit, R.id.start_date, 2025, 0, 1);
		pickDate(edit, R.id.end_date, 2025, 2, 1);
		edit.findViewById(R.id.save).performClick();
		// After the save, the editor's RESULT_OK is handed to the page by hand, as it would arrive
		// when the editor returns.
		shadowOf(page).receiveResult(open, Activity.RESULT_OK, null);
		return edit;
	}

	private static void pickDate(Activity activity, int button, int year, int month, int day) {
		activity.findViewById(button).performClick();
		// The date button opens a DatePickerDialog, which is updated and then confirmed.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		press(dialog);
	}

	/** Presses an AlertDialog's positive button; its click arrives through the main looper. */
	private static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Child i of the latest dialog's own layout. */
	private static View part(int i) {
		// android.R.id.content wraps the dialog's inflated layout, whose root is child 0.
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(i);
	}

	/** The times of the reminder alarms now set, as HH:mm. */
	private List<String> reminderAlarms() {
		List<String> times = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Keeps only alarms whose PendingIntent carries the reminder action, leaving out any
			// other alarms.
			if ("com.cndatacom.mycalendarreceiver".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				// Formatted in the default zone, which the ring test sets, so the times read as
				// local clock times.
				times.add(new SimpleDateFormat("HH:mm").format(new Date(a.triggerAtTime)));
			}
		}
		// Sorted so the result does not depend on the order in which alarms were scheduled.
		Collections.sort(times);
		return times;
	}

	/** Lets the pages' requests finish: their busy flags are static and would block the next test. */
	private static void settle() throws Exception {
		waitFor(() -> !busy(SmallnoonCf.class) && !busy(SmallnoonTx.class));
	}

	private static boolean busy(Class<?> page) throws Exception {
		// Reads the private static field by reflection; getBoolean(null) works only because the
		// field is static.
		Field flag = page.getDeclaredField("isAccessNet");
		flag.setAccessible(true);
		return flag.getBoolean(null);
	}
}
