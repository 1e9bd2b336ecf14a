/*
 * Robolectric tests of guardian mode. Here the logged-in account guards wards whose links,
 * reminders and prescriptions live in the stub server's Custody area. home() must run before
 * open(), because it sets the shared fields me, wang and main and waits until the home screen
 * shows the ward. Sub-screens are built from the intents the home screen starts, and their results
 * are fed back with receiveResult. settle() waits for queued AsyncTask work and then idles the
 * main looper. The checks compare server state with the local ylt_guards, reminder, contact and
 * prescription rows.
 */
package com.lorvadex.guardian;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvadex.AppTest;
import com.lorvadex.R;
import com.lorvadex.activity.AddContactActivity;
import com.lorvadex.activity.ContactEditActivity;
import com.lorvadex.activity.GdsAddGuardsActivity;
import com.lorvadex.activity.GdsAddtelActivity;
import com.lorvadex.activity.GdsEditNickNameActivity;
import com.lorvadex.activity.GdsListActivity;
import com.lorvadex.activity.GdsSetCFActivity;
import com.lorvadex.activity.GdsShowCFActivity;
import com.lorvadex.activity.GdsYYAlarmActivity;
import com.lorvadex.activity.MainActivity;
import com.lorvadex.activity.ShowTestDataActivity;
import com.lorvadex.db.DBHelper;
import com.lorvadex.db.DBManager;
import com.lorvadex.db.GdsContactDao;
import com.lorvadex.db.GuardsDao;
import com.lorvadex.db.YyTxDao;
import com.lorvadex.entity.Contact;
import com.lorvadex.entity.Yytx;
import com.lorvadex.fragment.GuardianshipFragment;
import com.lorvadex.fragment.TableFragment;
import com.lorvadex.net.RequestNet;
import com.lorvadex.service.UploadFileService1;
import com.lorvadex.stubserver.Contacts;
import com.lorvadex.stubserver.Custody;
import com.lorvadex.stubserver.StubServer;
import com.umeng.socialize.controller.UMSocialService;
import com.youku.cropdemo.CropImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuardianTest extends AppTest {
	/**
	 * Set by home(), which must run before open() or any test that reads main, me or wang.
	 */
	private MainActivity main;
	private StubServer.User me, wang;

	@After
	public void ownData() {
		// ShowTestDataActivity keeps the ward id in a static field that outlives the activity.
		// Restoring it after each test keeps one test's ward out of the next.
		ShowTestDataActivity.gds_id = "000000";
	}

	private Custody custody() {
		return server.area(Custody.class);
	}

	/** Logs in with ward 老王 and opens home in guardian mode through the drawer, once the ward shows. */
	private void home() throws Exception {
		me = logIn("13800000001");
		wang = ward("13900000002", "老王");
		custody().add(me, wang);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.drawer_model_guardianship).performClick();
		// The ward's name appears only after the ward fetch has landed, so later steps see a
		// loaded home screen.
		waitFor(() -> text(main, R.id.guar_name).equals("老王"));
	}

	private StubServer.User ward(String phone, String name) {
		// Every ward account gets the same password. The nickname is set on the server's user
		// object after the account is created.
		StubServer.User u = server.addUser(phone, "secret1");
		u.nickName = name;
		return u;
	}

	/** Clicks a view of the home screen and returns the screen it starts. */
	private Intent open(int id) {
		main.findViewById(id).performClick();
		// getNextStartedActivity consumes the intent, so each call returns only what this click
		// started, or null.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets every pending request finish and its reply arrive. */
	private static void settle() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this marker runs only after
		// work queued before it has finished. The latch fails the test if that takes more than 10
		// seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Idling the main looper delivers the replies that the finished tasks posted back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View byText(Dialog d, String text) {
		ArrayList<View> found = new ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Returns the first match and throws if the dialog shows no such text.
		return found.get(0);
	}

	@Test
	public void wardsAreListedFoundBySnAddedAndChosen() throws Exception {
		home();
		StubServer.User li = ward("13900000003", "老李");
		// another account on this phone guards 老李 too
		new DBHelper(main).getWritableDatabase().execSQL("insert into ylt_guards(uid,mid,first,remark) values(?,?,?,?)",
				new Object[] {"999", li.id, "false", "3"});
		Intent listIntent = open(R.id.guardianship_list);
		assertEquals(wang.id, listIntent.getStringExtra("mid"));
		GdsListActivity list = Robolectric.buildActivity(GdsListActivity.class, listIntent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.gds_list);
		settle();
		// Two items means only wang plus one trailing item, so the other account's 老李 row is not
		// listed. Position 1 is that trailing item, which opens the add screen.
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, 1);
		Intent addIntent = shadowOf(list).getNextStartedActivity();

		GdsAddGuardsActivity add = Robolectric.buildActivity(GdsAddGuardsActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.login_sn)).setText(li.sn);
		add.findViewById(R.id.button).performClick();
		// Looking up the SN fills in the ward's phone and nickname, and button_2 then links the
		// ward on the server.
		waitFor(() -> text(add, R.id.addguards_acc).equals(li.phone));
		assertEquals("老李", text(add, R.id.addguards_uname));
		add.findViewById(R.id.button_2).performClick();
		waitFor(add::isFinishing);
		assertNotNull(custody().ward(me.id, li.id));
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		// After the add, the list holds wang, 李 and the trailing item, so position 1 is now 老李.
		assertEquals(3, lv.getAdapter().getCount());

		lv.performItemClick(null, 1, 1);
		// Choosing a ward finishes the list. Home then marks 老李 first on the server, clears wang's
		// flag and shows the new name.
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(listIntent, Activity.RESULT_OK, null);
		waitFor(() -> custody().ward(me.id, li.id).getString("first").equals("true"));
		assertEquals("false", custody().ward(me.id, wang.id).getString("first"));
		assertEquals("老李", text(main, R.id.guar_name));
		// The local choice follows the server: GuardsDao now returns 老李 for this account, and the
		// other account's row still reads "false".
		assertEquals(li.id, new GuardsDao(main).selectContact(me.id).getUserId());
		Cursor other = new DBHelper(main).getReadableDatabase().rawQuery("select first from ylt_guards where uid=?", new String[] {"999"});
		assertTrue(other.moveToFirst());
		assertEquals("false", other.getString(0));
		other.close();
	}

	@Test
	public void wardIsRenamedAndGetsACroppedAlbumPhoto() throws Exception {
		home();
		Intent rename = open(R.id.guar_name);
		GdsEditNickNameActivity e = Robolectric.buildActivity(GdsEditNickNameActivity.class, rename).setup().get();
		((EditText) e.findViewById(R.id.gds_nickname)).setText("王伯");
		e.findViewById(R.id.gds_save).performClick();
		waitFor(e::isFinishing);
		// Rename saves on the server. Home takes the new name only when the rename result is
		// delivered to it.
		shadowOf(main).receiveResult(rename, Activity.RESULT_OK, null);
		assertEquals("王伯", text(main, R.id.guar_name));
		assertEquals("王伯", custody().ward(me.id, wang.id).getString("name"));

		main.findViewById(R.id.guar_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photoalbum).performClick();
		ShadowActivity sm = shadowOf(main);
		Intent album = sm.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The picture is written to the cache dir and returned as the album's pick, standing in
		// for a gallery choice.
		File picked = new File(main.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Older started services are cleared so the next one read is the upload that the crop
		// result starts.
		sm.clearStartedServices();
		sm.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = sm.getNextStartedActivity();
		CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, new Intent(crop).setClass(main, CropImageActivity.class)).setup().get();
		c.findViewById(com.youku.cropdemo.R.id.save).performClick();
		sm.receiveResult(crop, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertNotNull(((ImageView) main.findViewById(R.id.guar_header)).getDrawable());
		Intent upload = sm.getNextStartedService();
		assertEquals(UploadFileService1.class.getName(), upload.getComponent().getClassName());
		// The intent service is run by hand, because started services do not run on their own
		// under Robolectric.
		Robolectric.buildIntentService(UploadFileService1.class, upload).create().handleIntent();

		// The uploaded face becomes a URL under the stub server's face path. The same URL reaches
		// the fragment's static con and the local guard row.
		String face = custody().ward(me.id, wang.id).getString("face");
		assertTrue(face.startsWith("http://" + server.address() + "/cmp/resources/face/"));
		assertEquals(face, GuardianshipFragment.con.getFace());
		assertEquals(face, new GuardsDao(main).selectContact(me.id).getFace());
		// The photo upload also sends the name, and it must not undo the rename to 王伯.
		assertEquals("王伯", custody().ward(me.id, wang.id).getString("name"));

		// a new name without a new face goes up too
		Intent nameOnly = new Intent(main, UploadFileService1.class).putExtra("face", "").putExtra("name", "王二").putExtra("id", wang.id);
		Robolectric.buildIntentService(UploadFileService1.class, nameOnly).create().handleIntent();
		assertEquals("王二", custody().ward(me.id, wang.id).getString("name"));
	}

	@Test
	public void wardReadingsOpenFromHomeWithTheWardsServerData() throws Exception {
		home();
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("token", server.tokenFor(wang));
		p.put("currDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		p.put("currTimes", "07:30");
		p.put("period", 1);
		p.put("periodType", 1);
		p.put("value", 5.4);
		// The reading is posted with the ward's own token, as the ward's device would, so it is
		// the ward's data that the home screen must open.
		RequestNet.newInstance().postAddCareHttp("http://" + server.address() + "/cmp/service/userGluDetail/create", p);
		Intent see = open(R.id.see_data);
		assertEquals(wang.id, see.getStringExtra("gds_id"));
		ShowTestDataActivity a = Robolectric.buildActivity(ShowTestDataActivity.class, see).setup().get();
		// The looper is idled so the fragment is attached before its view is read.
		shadowOf(Looper.getMainLooper()).idle();
		TableFragment table = (TableFragment) a.getSupportFragmentManager().findFragmentByTag("fragment");
		ListView lv = (ListView) table.getView().findViewById(R.id.table_lv);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Rows are one per day of the month, starting at position 0, so today's reading sits at
		// day minus 1. On the 15th that is position 14.
		waitFor(() -> "5.4".equals(((TextView) lv.getAdapter().getView(today - 1, null, lv).findViewById(R.id.textView2)).getText().toString()));
	}

	@Test
	public void wardReminderShowsLocalThenServerIsEditedUploadedAndAsksOnBack() throws Exception {
		home();
		Yytx old = new Yytx();
		old.setUid(me.id);
		old.setGds_id(wang.id);
		old.setModel("guards");
		old.setMoringTimes("07:00");
		old.setMoringDays(5);
		old.setMoringEnable("true");
		old.setNoonEnable("false");
		old.setAfternoonEnable("false");
		// A local reminder row for this guardian, ward and "guards" mode. The screen must show it
		// before any server reply arrives.
		new YyTxDao(main).addYyTx(old);
		Intent yy = open(R.id.yongyao_alarm);
		GdsYYAlarmActivity a = Robolectric.buildActivity(GdsYYAlarmActivity.class, yy).setup().get();
		assertEquals("给老王的用药提醒", text(a, R.id.yyalarm_name));
		assertEquals("07:00", text(a, R.id.zao_time));
		assertEquals("提醒5天", text(a, R.id.zao_days));
		// The server has no reminder for wang yet, so the fetch leaves the local values in place.
		settle();

		a.findViewById(R.id.zao_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(8, 15);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// wan_kg is the switch the upload reports as afternoonEnable, which is asserted "true"
		// below.
		a.findViewById(R.id.wan_kg).performClick();
		a.findViewById(R.id.left_zao).performClick();
		Dialog content = ShadowDialog.getLatestDialog();
		// The morning content dialog is filled through whatever EditText it holds, without relying
		// on its id.
		for (View v : content.getWindow().getDecorView().getTouchables()) {
			if (v instanceof EditText) {
				((EditText) v).setText("降压药");
			}
		}
		byText(content, "确定").performClick();
		a.findViewById(R.id.download).performClick();
		// Once the server holds the reminder, settle lets its reply be written locally, giving the
		// row the server id, start date and the creator's phone.
		waitFor(() -> custody().reminder(wang.id) != null);
		settle();
		JSONObject up = custody().reminder(wang.id);
		assertEquals("08:15", up.getString("moringTimes"));
		assertEquals(5, up.getInt("moringDays"));
		assertEquals("true", up.getString("afternoonEnable"));
		assertEquals("降压药", up.getString("morContent"));
		Yytx row = new YyTxDao(a).selectYytx(me.id, wang.id, "guards");
		assertEquals(up.getString("id"), row.getMid());
		assertEquals(up.getString("startDate"), row.getStartDate());
		assertEquals(me.phone, row.getCreatorUserName());

		a.findViewById(R.id.zhong_kg).performClick();
		// A change after the upload makes back ask first. 不保存 only answers the prompt, and the
		// next back closes the screen.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		byText(ShadowDialog.getLatestDialog(), "不保存").performClick();
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** Answers the "data changed" prompt with 保存. */
	private static void save(Dialog d) {
		// Every touchable is read as a TextView, and those whose text is exactly 保存 are clicked.
		for (View v : d.getWindow().getDecorView().getTouchables()) {
			if (((TextView) v).getText().toString().equals("保存")) {
				v.performClick();
			}
		}
	}

	@Test
	public void wardReminderEditedOfflineOrRefusedIsSavedLocallyOnBack() throws Exception {
		home();
		StubServer.User stranger = ward("13900000009", "老李");
		// not a ward of mine: the server refuses the fetch and the upload
		GdsYYAlarmActivity r = Robolectric.buildActivity(GdsYYAlarmActivity.class,
				new Intent().putExtra("gds_id", stranger.id).putExtra("name", "老李")).setup().get();
		// Each settle waits for the refused fetch or upload to finish before the next step.
		settle();
		r.findViewById(R.id.download).performClick();
		settle();
		r.findViewById(R.id.zao_kg).performClick();
		r.onBackPressed();
		save(ShadowDialog.getLatestDialog());
		// Both the refused upload and, below, the offline one still save the edit locally when 保存
		// is chosen on back.
		assertEquals("true", new YyTxDao(r).selectYytx(me.id, stranger.id, "guards").getMoringEnable());

		// No active network, so the reminder row is saved without a server id and keeps mid "0".
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		GdsYYAlarmActivity a = Robolectric.buildActivity(GdsYYAlarmActivity.class, open(R.id.yongyao_alarm)).setup().get();
		a.findViewById(R.id.wan_kg).performClick();
		a.onBackPressed();
		save(ShadowDialog.getLatestDialog());
		Yytx row = new YyTxDao(a).selectYytx(me.id, wang.id, "guards");
		assertEquals("0", row.getMid());
		assertEquals("true", row.getAfternoonEnable());
	}

	@Test
	public void syncTappedOfflineClosesItsLoadingDialog() throws Exception {
		home();
		GdsShowCFActivity cf = Robolectric.buildActivity(GdsShowCFActivity.class, open(R.id.set_cf)).setup().get();
		GdsAddtelActivity tel = Robolectric.buildActivity(GdsAddtelActivity.class, open(R.id.add_tel)).setup().get();
		settle();
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		cf.findViewById(R.id.save).performClick();
		// Offline, each sync button must close its loading dialog, not leave it showing, and
		// report that the network is unavailable.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		tel.findViewById(R.id.yun).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wardContactsSyncAddAndEditReachTheWardsRows() throws Exception {
		home();
		Contacts contacts = server.area(Contacts.class);
		contacts.create(wang.id, "小王", "13900000010", "");
		// an own contact whose _id is the same as the ward contact's
		Contact own = new Contact();
		own.setMid("0");
		own.setRemark("0");
		own.setName("我的医生");
		own.setTelephone_num("13900000020");
		new DBManager(main).addContact(own);
		Intent tel = open(R.id.add_tel);
		GdsAddtelActivity list = Robolectric.buildActivity(GdsAddtelActivity.class, tel).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.gdsaddtel_lv);
		// The ward's list shows only the ward's contacts from the server, one here, with no extra
		// cell.
		waitFor(() -> lv.getAdapter().getCount() == 1);

		list.findViewById(R.id.add_lianxir).performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		// The add screen gets the ward's id, so the contact is created under wang on the server
		// and stored through GdsContactDao.
		assertEquals(wang.id, addIntent.getStringExtra("gds_id"));
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.add_contact_user)).setText("王医生");
		((EditText) add.findViewById(R.id.add_contact_phone)).setText("13900000011");
		add.findViewById(R.id.login_bt).performClick();
		waitFor(add::isFinishing);
		assertEquals("王医生", contacts.of(wang.id).get(1).getString("name"));
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(contacts.of(wang.id).get(1).getString("id"), new GdsContactDao(list).selectContacts(wang.id).get(1).getMid());

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		// The "gds_temp" extra makes the edit screen update the ward's contact. The own contact
		// 我的医生 must keep its name.
		assertEquals(wang.id, edit.getStringExtra("gds_temp"));
		ContactEditActivity e = Robolectric.buildActivity(ContactEditActivity.class, edit).setup().get();
		((EditText) e.findViewById(R.id.contact_user)).setText("王小二");
		e.findViewById(R.id.login_bt).performClick();
		waitFor(e::isFinishing);
		assertEquals("王小二", contacts.of(wang.id).get(0).getString("name"));
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("王小二", new GdsContactDao(list).selectContacts(wang.id).get(0).getName());
		assertEquals("我的医生", new DBManager(list).selectContacts().get(0).getName());
	}

	@Test
	public void wardPrescriptionIsSetShownAndShared() throws Exception {
		home();
		Intent show = open(R.id.set_cf);
		GdsShowCFActivity a = Robolectric.buildActivity(GdsShowCFActivity.class, show).setup().get();
		settle();
		a.findViewById(R.id.yyalarm_name).performClick();
		Intent set = shadowOf(a).getNextStartedActivity();
		GdsSetCFActivity s = Robolectric.buildActivity(GdsSetCFActivity.class, set).setup().get();
		pickDate(s, R.id.cf_start_date, 2);
		pickDate(s, R.id.cf_end_date, 20);
		((EditText) s.findViewById(R.id.cf_name)).setText("二甲双胍");
		((EditText) s.findViewById(R.id.cf_content)).setText("每日两次");
		s.findViewById(R.id.gds_save).performClick();
		waitFor(s::isFinishing);
		// The server stores the name and content joined by "&&".
		assertEquals("二甲双胍&&每日两次", custody().prescription(wang.id).getString("content"));
		shadowOf(a).receiveResult(set, Activity.RESULT_OK, null);
		assertTrue(text(a, R.id.yyalarm_name).contains("二甲双胍"));

		a.findViewById(R.id.save).performClick();
		settle();
		assertTrue(text(a, R.id.yyalarm_name).contains("每日两次"));
		// lastShared is cleared so that a non-null value afterwards proves this click shared.
		UMSocialService.lastShared = null;
		a.findViewById(R.id.share).performClick();
		assertNotNull(UMSocialService.lastShared);
	}

	private static void pickDate(Activity a, int id, int day) {
		a.findViewById(id).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month. Start day 2 and end day 20 of the same month keep
		// the start before the end.
		d.updateDate(2024, 2, day);
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the date listener posts before the next field is picked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noWardWhenLoggedOutAndUnknownOwnOrForeignWardsAreRefused() throws Exception {
		// With the guardian mode saved in preferences but no login, home shows 没有被监护人 and disables
		// the readings button.
		RuntimeEnvironment.getApplication().getSharedPreferences("lorvadex", 0).edit().putString("model_key", "CURATOR").commit();
		MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("没有被监护人", text(out, R.id.guar_name));
		assertFalse(out.findViewById(R.id.see_data).isEnabled());

		home();
		GdsAddGuardsActivity add = Robolectric.buildActivity(GdsAddGuardsActivity.class).setup().get();
		((EditText) add.findViewById(R.id.login_sn)).setText("SN00000000");
		add.findViewById(R.id.button).performClick();
		// An unknown SN and the account's own SN are each refused with a toast, and the add button
		// stays hidden.
		waitFor(() -> "该SN号不存在".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) add.findViewById(R.id.login_sn)).setText(me.sn);
		add.findViewById(R.id.button).performClick();
		waitFor(() -> "不能添加自己为被监护人".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, add.findViewById(R.id.button_2).getVisibility());

		// a cancelled shot of the ward opens no crop screen
		main.guardianshipFragment.onActivityResult(22, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());

		// a refused prescription fetch writes no row
		StubServer.User stranger = server.addUser("13900000009", "secret1");
		GdsShowCFActivity cf = Robolectric.buildActivity(GdsShowCFActivity.class,
				new Intent().putExtra("id", stranger.id)).setup().get();
		// The stranger is not this account's ward, so the server refuses the fetch and ylt_gdscf
		// must stay empty.
		settle();
		Cursor rows = new DBHelper(cf).getReadableDatabase().rawQuery("select count(*) from ylt_gdscf", null);
		rows.moveToFirst();
		assertEquals(0, rows.getInt(0));
		rows.close();
	}
}
