/*
 * Tests the meter reading flow on TestMainActivity, using simulated meters: an AudioMeter that
 * goes through the shadowed audio encoder and track, and a UsbMeter that is attached and then
 * wired to the connection the screen opened. Readings end in a MyDialog, which is checked through
 * its title, digit images and result layout. From there, readings are saved locally, uploaded to
 * the stub server and read back with detail. The fields hold whatever meter and screen a test
 * created, so that the @After method can unplug the meters, drain the main looper and destroy the
 * screen. open must be used to build the screen, because it records the controller there.
 */
package com.lorvadex.meter;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvadex.AppTest;
import com.lorvadex.R;
import com.lorvadex.activity.AddTestActivity;
import com.lorvadex.activity.MainActivity;
import com.lorvadex.activity.ShowTestDataActivity;
import com.lorvadex.activity.TestMainActivity;
import com.lorvadex.db.TestUsualDao;
import com.lorvadex.dialog.DateDialog3;
import com.lorvadex.entity.TestInsight;
import com.lorvadex.entity.TestUsual;
import com.lorvadex.fragment.TableFragment;
import com.lorvadex.net.RequestNet;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.service.UploadTestDataService;
import com.lorvadex.stubmeter.AudioMeter;
import com.lorvadex.stubmeter.ShadowEnDeCoder;
import com.lorvadex.stubmeter.ShadowPcm16AudioTrack;
import com.lorvadex.stubmeter.UsbMeter;
import com.lorvadex.stubserver.StubServer;
import com.lorvadex.util.DataEngine;
import com.lorvadex.view.MyDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadows apply to every test in the class, so all audio meter traffic passes through them.
 */
@Config(shadows = {ShadowEnDeCoder.class, ShadowPcm16AudioTrack.class})
public class MeterTest extends AppTest {
	private AudioMeter audio;
	private UsbMeter usb;
	private ActivityController<TestMainActivity> screen;

	// The meters are unplugged first and the main looper idled, so that anything the unplug posts
	// runs while the screen still exists; the screen is destroyed last.
	@After
	public void unplugMeters() {
		if (audio != null) {
			audio.unplug(RuntimeEnvironment.getApplication());
		}
		if (usb != null) {
			usb.detach(RuntimeEnvironment.getApplication());
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (screen != null) {
			screen.pause().stop().destroy(); // its OTG message receiver outlives the test otherwise
		}
	}

	@Test
	public void usbReadingShowsInItsBandAndAnErrorFrameShowsItsTip() throws Exception {
		usb = new UsbMeter();
		// plugged in before the screen opens, which connects it in onResume
		usb.attach(RuntimeEnvironment.getApplication());
		TestMainActivity a = open();
		// The screen connects to the meter asynchronously, so the test waits until the connection
		// object exists before wiring the meter to it.
		waitFor(() -> link(a) != null);
		usb.wire(link(a));
		// Values are in tenths: 172 is 17.2, which gives the high-band title, and digit 7 as num2.
		usb.measure(172);
		waitFor(MeterTest::resultShown);
		MyDialog d = (MyDialog) ShadowDialog.getLatestDialog();
		assertEquals("血糖值偏高", text(d, R.id.title));
		assertEquals(R.drawable.test_num_7_normal, image(d, R.id.num2));
		assertFalse(a.findViewById(R.id.text).isShown()); // the meter's message log stays hidden
		// An error frame replaces the result with a tip in the screen title and must dismiss the
		// open result dialog.
		usb.error(4);
		waitFor(() -> title(a).startsWith("Tips:错误3：吸血量不足"));
		assertFalse(d.isShowing());
	}

	@Test
	public void usbMeterStaysConnectedWhenTheScreenComesBack() throws Exception {
		usb = new UsbMeter();
		usb.attach(RuntimeEnvironment.getApplication());
		TestMainActivity a = open();
		waitFor(() -> link(a) != null);
		// Pausing and resuming makes the screen look for the meter again; the measure below then
		// proves the connection still carries readings.
		screen.pause().resume();
		Thread.sleep(500); // the resumed screen looks for the meter on its own thread
		usb.wire(link(a));
		usb.measure(56);
		waitFor(MeterTest::resultShown);
	}

	@Test
	public void meterFramesBroadcastFromOutsideTheAppAreIgnored() {
		TestMainActivity a = open();
		// The frame arrives as an ordinary app-wide broadcast with the meter's action, and it must
		// neither produce a result dialog nor change the prompt in the title.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.urit.action.message.recv").putExtra("data", new byte[] {4, 33, 1, 0, 56, 28}));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof MyDialog);
		assertEquals("Tips:请插入设备", title(a));
	}

	@Test
	public void frameToTheMeterCarriesItsLengthAsAByte() {
		// The frame's second byte holds the payload length, so a 10-byte payload gives 10 at index
		// 1.
		assertEquals(10, DataEngine.formatData(new byte[10])[1]);
	}

	@Test
	public void aNormalOrHighResultAfterALowOneShowsItsTensDigit() {
		TestMainActivity a = open();
		MyDialog d = new MyDialog(a, a);
		// The same dialog is reused: first {0, 3, 0} hides num1, then each next array must make it
		// visible again, so visibility left over from the low value must be reset.
		for (int[] next : new int[][] {{0, 5, 6}, {1, 2, 0}}) {
			d.setNum(1, new int[] {0, 3, 0});
			assertEquals(View.INVISIBLE, d.findViewById(R.id.num1).getVisibility());
			d.setNum(1, next);
			assertEquals(View.VISIBLE, d.findViewById(R.id.num1).getVisibility());
		}
	}

	@Test
	public void audioReadingRepeatedAcrossFramesShowsWhenTheCountdownEnds() throws Exception {
		TestMainActivity a = open();
		audio = new AudioMeter();
		audio.plugIn(a);
		// The AsyncTask queue is busy (as after an error), so the countdown is still at 5 when the
		// value comes; the second value frame disagrees with the first, the third repeats it.
		CountDownLatch countdown = new CountDownLatch(1);
		// This task holds the serial executor until the latch is released, which keeps the
		// countdown from advancing.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> await(countdown));
		audio.measure(56, 172, 56);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && title(a).equals("Tips:请插入试纸条或代码卡"));
		MyDialog d = (MyDialog) ShadowDialog.getLatestDialog();
		// The dialog is already up, but the result stays hidden until the countdown ends.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.layout_result).getVisibility());
		countdown.countDown();
		waitFor(MeterTest::resultShown);
		// 5.6 falls in the normal band and is drawn with the high-style digit images 5 and 6.
		assertEquals("血糖值正常", text(d, R.id.title));
		assertEquals(R.drawable.test_num_5_hight, image(d, R.id.num2));
		assertEquals(R.drawable.test_num_6_hight, image(d, R.id.num3));
		// The raw resource bytes are compared, so the two digit drawables must really be different
		// pictures.
		assertFalse(Arrays.equals(picture(d, R.id.num2), picture(d, R.id.num3))); // 5 and 6 look apart
	}

	@Test
	public void okAsksThePeriodSavesUploadsAndKeepsTheServerId() throws Exception {
		StubServer.User me = logIn("13800000051");
		TestMainActivity a = open();
		measure(a, 56);
		// OK opens a dialog asking for the period; choosing breakfast saves the reading and starts
		// the upload.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.breakfast).performClick();
		waitFor(() -> "同步云端成功".equals(ShadowToast.getTextOfLatestToast()));
		// The locally saved breakfast reading must receive the id the server gave it.
		TestInsight saved = new TestUsualDao(a).queryCurrentUsual("000000").getMor_br();
		JSONObject up = detail(me.token, 1, 1).getJSONObject(0);
		assertEquals(up.getString("id"), saved.getMid());
		assertEquals(5.6, up.getDouble("value"), 0);
		// The server records device "1" for this audio meter reading.
		assertEquals("1", up.getString("device"));
	}

	@Test
	public void okLoggedOutKeepsTheReadingLocallyAndTheTableShowsIt() throws Exception {
		TestMainActivity a = open();
		measure(a, 56);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.breakfast).performClick();
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		// While logged out, the reading is saved under user id "0000".
		assertEquals("0000", new TestUsualDao(a).queryCurrentUsual("000000").getUserid());
		ShowTestDataActivity s = Robolectric.buildActivity(ShowTestDataActivity.class, new Intent().putExtra("gds_id", "000000")).setup().get();
		s.findViewById(R.id.table_relat).performClick();
		// Idling lets the fragment change run before the fragments are searched.
		shadowOf(Looper.getMainLooper()).idle();
		TableFragment table = null;
		for (Object f : s.getSupportFragmentManager().getFragments()) {
			// The loop keeps the last TableFragment it finds.
			table = f instanceof TableFragment ? (TableFragment) f : table;
		}
		ListView rows = (ListView) table.getView().findViewById(R.id.table_lv);
		// Rows are indexed by day of month minus one, so on the 15th, for example, today's row is
		// index 14.
		View today = rows.getAdapter().getView(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1, null, rows);
		assertEquals("5.6", ((TextView) today.findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void addDataOpensTheFormWhereTheReadingIsCompletedSavedAndUploaded() throws Exception {
		StubServer.User me = logIn("13800000052");
		TestMainActivity a = open();
		// Choosing after-meal and lunch before measuring sets the period that the form shows as
		// DateDialog3.periods[4].
		a.findViewById(R.id.meal_after).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lunch).performClick();
		measure(a, 56);
		ShadowDialog.getLatestDialog().findViewById(R.id.addData).performClick();
		AddTestActivity add = Robolectric.buildActivity(AddTestActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("5.6mmol/L", ((TextView) add.findViewById(R.id.test_value_txt)).getText().toString());
		assertEquals(DateDialog3.periods[4], ((TextView) add.findViewById(R.id.date3_txt)).getText().toString());
		add.findViewById(R.id.test_value).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.num)).setText("6.1");
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		add.findViewById(R.id.device_name).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.otg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		((EditText) add.findViewById(R.id.input)).setText("米饭");
		add.findViewById(R.id.movement).performClick();
		((EditText) add.findViewById(R.id.input)).setText("散步");
		add.findViewById(R.id.medication).performClick();
		((EditText) add.findViewById(R.id.input)).setText("二甲双胍");
		add.findViewById(R.id.save).performClick();
		waitFor(() -> "同步云端成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject up = detail(me.token, 2, 2).getJSONObject(0);
		assertEquals(6.1, up.getDouble("value"), 0);
		// Choosing otg in the device dialog makes the upload carry device "2".
		assertEquals("2", up.getString("device"));
		assertEquals("米饭散步二甲双胍", up.getString("diet") + up.getString("movement") + up.getString("meds"));
		assertEquals(up.getString("id"), new TestUsualDao(add).queryCurrentUsual("000000").getNoon_af().getMid());
	}

	@Test
	public void launchSyncsTheReadingsNotYetSentAndKeepsTheirIds() throws Exception {
		StubServer.User me = logIn("13800000053");
		TestInsight reading = new TestInsight();
		reading.setValue(7.3);
		reading.setDevice(2);
		reading.setTestTime(System.currentTimeMillis());
		TestUsual day = new TestUsual();
		day.setUserid(me.id);
		day.setGds_id("000000");
		day.setTime(reading.getTestTime());
		day.setNoon_br(reading);
		TestUsualDao dao = new TestUsualDao(RuntimeEnvironment.getApplication());
		// The reading is saved with no server id, which marks it as not yet sent.
		dao.save(day);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started;
		// Started services are taken in start order until the upload service appears.
		do {
			started = shadowOf(main).getNextStartedService();
		} while (!UploadTestDataService.class.getName().equals(started.getComponent().getClassName()));
		// The service is started by hand with flags 0 and start id 1, because Robolectric does not
		// run services that an activity starts.
		Robolectric.buildService(UploadTestDataService.class, started).create().startCommand(0, 1);
		// The server id is written back asynchronously, so the test polls the database.
		waitFor(() -> dao.queryCurrentUsual("000000").getNoon_br().getMid() != null);
		JSONObject up = detail(me.token, 2, 1).getJSONObject(0);
		assertEquals(up.getString("id"), dao.queryCurrentUsual("000000").getNoon_br().getMid());
		assertEquals(7.3, up.getDouble("value"), 0);
	}

	private TestMainActivity open() {
		// The controller is kept in screen so that @After destroys it; each call replaces the
		// previous one.
		screen = Robolectric.buildActivity(TestMainActivity.class, new Intent().putExtra("isbool", true)).setup();
		return screen.get();
	}

	/** Plugs an audio meter in and lets it measure until the dialog shows the value. */
	private void measure(TestMainActivity a, int tenths) throws Exception {
		audio = new AudioMeter();
		audio.plugIn(a);
		// The same value is sent twice, as two frames.
		audio.measure(tenths, tenths);
		waitFor(MeterTest::resultShown);
	}

	/** The connection the screen opened to the USB meter. */
	private static UsbDeviceConnection link(TestMainActivity a) {
		// otgDevice and its connection are read by reflection; the result stays null until the
		// screen has connected.
		Object otg = ReflectionHelpers.getField(a, "otgDevice");
		return otg == null ? null : ReflectionHelpers.getField(otg, "connection");
	}

	private static boolean resultShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Counts as shown only when the latest dialog is a MyDialog with its result layout
		// visible.
		return d instanceof MyDialog && d.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE;
	}

	private static String title(TestMainActivity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static int image(Dialog d, int id) {
		// Returns the drawable resource id that the digit image was created from.
		return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The bytes of the picture that a view of the dialog shows. */
	private static byte[] picture(Dialog d, int id) throws Exception {
		// Opens the raw bytes of the drawable resource the view shows, for comparing two pictures.
		try (InputStream in = d.getContext().getResources().openRawResource(image(d, id))) {
			return in.readAllBytes();
		}
	}

	/** The server's readings of today in one slot. */
	private static JSONArray detail(String token, int period, int periodType) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("token", token);
		p.put("currDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		p.put("period", period);
		p.put("periodType", periodType);
		// Posts the token, today's date, period and periodType to the detail service and returns
		// its data array; getJSONArray throws if data is missing.
		return new JSONObject(RequestNet.newInstance().postAddCareHttp(new RequestUrl().serviceGluDetail(), p)).getJSONArray("data");
	}

	private static void await(CountDownLatch latch) {
		try {
			latch.await();
		} catch (InterruptedException e) {
			// The checked InterruptedException is rethrown unchecked because await runs inside a
			// Runnable lambda, which cannot throw checked exceptions.
			throw new RuntimeException(e);
		}
	}
}
