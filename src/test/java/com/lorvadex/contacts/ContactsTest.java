/*
 * Robolectric tests drive the contact screens against the stub server that AppTest provides
 * through `server` and `logIn`. Each test seeds server contacts through the Contacts area and
 * local rows through DBManager. It then clicks through the activities and uses waitFor until the
 * background work has landed. Most tests check both sides: the server's list for the account and
 * the local contact rows, including each row's mid and remark. The helpers build unsent local
 * rows, write small real PNG files, render grid cells, build edit intents the way the grid does,
 * and run a confirmed delete.
 */
package com.lorvadex.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.AppTest;
import com.lorvadex.R;
import com.lorvadex.activity.AddContactActivity;
import com.lorvadex.activity.CallTelephoneActivity;
import com.lorvadex.activity.ContactEditActivity;
import com.lorvadex.db.DBHelper;
import com.lorvadex.db.DBManager;
import com.lorvadex.entity.Contact;
import com.lorvadex.service.UploadFileService;
import com.lorvadex.stubserver.Contacts;
import com.lorvadex.stubserver.StubServer;
import com.lorvadex.test.Test1;
import com.youku.cropdemo.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTest {

	/**
	 * The area is looked up on every call, so each read shows the server's state at that moment.
	 */
	private Contacts contacts() {
		return server.area(Contacts.class);
	}

	/** A local contact as the add screen leaves it when the server has not taken it yet. */
	private static void addLocal(String name, String phone, String headurl) {
		// A mid and remark of "0" leave the row unsent. Opening the list later uploads such a row
		// and stores the server's id in its mid, as the first test checks.
		Contact c = new Contact();
		c.setMid("0");
		c.setRemark("0");
		c.setName(name);
		c.setTelephone_num(phone);
		c.setHeadurl(headurl);
		new DBManager(RuntimeEnvironment.getApplication()).addContact(c);
	}

	/** A small picture, by default where the app keeps contact photos. */
	private static File photo(String name) throws Exception {
		return photo(new File(Environment.getExternalStorageDirectory(), "lorvadex/headimg/" + name));
	}

	private static File photo(File f) throws Exception {
		// The parent directories must exist before FileOutputStream can create the file in a fresh
		// storage directory.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// An 8x8 bitmap compressed as PNG gives a decodable image, so upload and crop code that
		// reads the file gets real picture data.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private static View cell(GridView grid, int position) {
		// The view is built with no view to recycle, so clicks reach the listeners the adapter
		// wires for that position.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void listSyncsOnOpenAndOnCloudButtonAndHeadCalls() throws Exception {
		StubServer.User me = logIn("13800000001");
		contacts().create(me.id, "老王", "13900000002", "");
		addLocal("小李", "13900000003", "file://" + photo("li.png").getPath());
		CallTelephoneActivity a = Robolectric.buildActivity(CallTelephoneActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.calltel_gridv);
		// The grid shows one more cell than there are contacts: three cells here for 老王 from the
		// server plus the local 小李.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		List<JSONObject> onServer = contacts().of(me.id);
		// Opening the list uploaded the local 小李 behind 老王. The server named the uploaded photo
		// after the local file, so it ends with "_li.png".
		assertEquals("小李", onServer.get(1).getString("name"));
		assertTrue(onServer.get(1).getString("face").endsWith("_li.png"));
		List<Contact> rows = new DBManager(a).selectContacts();
		// The local row now carries the server's id as its mid, which later edits and deletes rely
		// on.
		assertEquals(onServer.get(1).getString("id"), rows.get(1).getMid());

		contacts().create(me.id, "张医生", "13900000004", "");
		// The cloud button fetches again and adds 张医生. The result is 4 cells for 3 rows, keeping
		// the one-extra-cell rule.
		a.findViewById(R.id.yun_linear).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals(3, new DBManager(a).selectContacts().size());

		cell(grid, 0).findViewById(R.id.contact_header).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://13900000002", call.getDataString());
	}

	@Test
	public void addWithCameraPhotoSavesLocallyThenCreatesOnServer() throws Exception {
		StubServer.User me = logIn("13800000001");
		AddContactActivity a = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		// Request code 22 is the camera result. A cancel must start nothing, while OK starts the
		// crop screen.
		sa.callOnActivityResult(22, Activity.RESULT_CANCELED, null); // the camera was cancelled
		assertNull(sa.getNextStartedActivity());
		sa.callOnActivityResult(22, Activity.RESULT_OK, null);
		Intent crop = sa.getNextStartedActivity();
		// No camera runs under test, so a picture is written to the path the crop intent names in
		// its "iamge_uri" extra.
		photo(new File(((Uri) crop.getParcelableExtra("iamge_uri")).getPath())); // the camera's shot
		// The captured intent is retargeted to CropImageActivity so the real crop screen runs. Its
		// save result is then fed back as the add screen's result.
		CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, new Intent(crop).setClass(a, CropImageActivity.class)).setup().get();
		c.findViewById(com.youku.cropdemo.R.id.save).performClick();
		sa.receiveResult(crop, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		// The cropped picture is for the new contact. The logged-in user's face must stay empty,
		// and UploadFileService, checked below, must not start.
		assertEquals("", LorvaDexApplication.mLogin.getFace()); // the user's own face is untouched
		for (Intent s; (s = sa.getNextStartedService()) != null; ) {
			assertNotEquals(UploadFileService.class.getName(), s.getComponent().getClassName());
		}

		((EditText) a.findViewById(R.id.add_contact_user)).setText("老王");
		((EditText) a.findViewById(R.id.add_contact_phone)).setText("13900000002");
		// Saving finishes the screen only after the server call. Then the server holds a face URL,
		// and the local row holds the server id and a remark of "3".
		a.findViewById(R.id.login_bt).performClick();
		waitFor(a::isFinishing);
		JSONObject made = contacts().of(me.id).get(0);
		assertEquals("老王", made.getString("name"));
		assertTrue(made.getString("face").startsWith("http://"));
		Contact row = new DBManager(a).selectContacts().get(0);
		assertEquals(made.getString("id"), row.getMid());
		assertEquals("3", row.getRemark());
		assertEquals("", me.face); // the account's face on the server is untouched
	}

	@Test
	public void addRejectsEmptyNameAndMalformedPhone() throws Exception {
		StubServer.User me = logIn("13800000001");
		AddContactActivity a = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		((EditText) a.findViewById(R.id.add_contact_phone)).setText("1390000");
		((EditText) a.findViewById(R.id.add_contact_user)).setText("老王");
		// The 7-digit number is refused with the format toast even though the name is filled in.
		a.findViewById(R.id.login_bt).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.add_contact_phone)).setText("13900000002");
		((EditText) a.findViewById(R.id.add_contact_user)).setText(" ");
		// A name of one space counts as empty. Neither failure writes a row, calls the server or
		// closes the screen.
		a.findViewById(R.id.login_bt).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(new DBManager(a).selectContacts().isEmpty());
		assertTrue(contacts().of(me.id).isEmpty());
		assertFalse(a.isFinishing());
	}

	@Test
	public void editAndDeleteFromTheGridReachRowAndServer() throws Exception {
		StubServer.User me = logIn("13800000001");
		String id = contacts().create(me.id, "老王", "13900000002", "").getString("id");
		CallTelephoneActivity list = Robolectric.buildActivity(CallTelephoneActivity.class).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.calltel_gridv);
		// Two cells here means one contact plus the extra cell.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		cell(grid, 0).findViewById(R.id.contact_edit).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();

		ContactEditActivity e = Robolectric.buildActivity(ContactEditActivity.class, edit).setup().get();
		((EditText) e.findViewById(R.id.contact_user)).setText("王叔");
		e.findViewById(R.id.login_bt).performClick();
		waitFor(e::isFinishing);
		assertEquals("王叔", contacts().of(me.id).get(0).getString("name"));
		assertEquals("王叔", new DBManager(e).selectContacts().get(0).getName());

		// Deleting removes the contact from the server but keeps the local row, with its remark
		// set to "4" and its phone intact.
		ContactEditActivity d = delete(edit);
		waitFor(d::isFinishing);
		assertTrue(contacts().of(me.id).isEmpty());
		// The row is read straight from ylt_contact by mid, so the check does not depend on what
		// selectContacts chooses to return.
		Cursor row = new DBHelper(d).getReadableDatabase().rawQuery("select remark, telphone from ylt_contact where mid=?", new String[] {id});
		assertTrue(row.moveToFirst());
		assertEquals("4", row.getString(0));
		assertEquals("13900000002", row.getString(1));
		row.close();
	}

	/** Opens the edit screen of a contact, deletes it and confirms. */
	private static ContactEditActivity delete(Intent edit) {
		ContactEditActivity d = Robolectric.buildActivity(ContactEditActivity.class, edit).setup().get();
		d.findViewById(R.id.delete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches text that contains "删除", ignoring case. Only Buttons are
		// clicked, so a dialog message holding the same word is left alone.
		ask.getWindow().getDecorView().findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
		for (View b : found) {
			if (b instanceof Button) {
				b.performClick();
			}
		}
		return d;
	}

	private static Intent edit(Contact c) {
		// The extra keys, "poto" and "telphone" included, match what the grid hands to the edit
		// screen. An empty "poto" means the contact has no photo.
		return new Intent(RuntimeEnvironment.getApplication(), ContactEditActivity.class)
				.putExtra("id", c.get_id()).putExtra("mid", c.getMid()).putExtra("poto", "")
				.putExtra("name", c.getName()).putExtra("telphone", c.getTelephone_num()).putExtra("remark", c.getRemark());
	}

	@Test
	public void editOfContactNotOnServerCreatesItAndStoresItsId() throws Exception {
		StubServer.User me = logIn("13800000001");
		addLocal("老王", "13900000002", "");
		Contact local = new DBManager(RuntimeEnvironment.getApplication()).selectContacts().get(0);
		// The row still has mid "0". Saving it from the edit screen creates it on the server, then
		// stores the new id and a remark of "3".
		ContactEditActivity e = Robolectric.buildActivity(ContactEditActivity.class, edit(local)).setup().get();
		e.findViewById(R.id.login_bt).performClick();
		waitFor(e::isFinishing);
		Contact row = new DBManager(e).selectContacts().get(0);
		assertEquals(contacts().of(me.id).get(0).getString("id"), row.getMid());
		assertEquals("3", row.getRemark());
	}

	@Test
	public void refusedDeleteLeavesTheNextSaveAlone() throws Exception {
		logIn("13800000001");
		addLocal("老王", "13900000002", "");
		addLocal("小李", "13900000003", "");
		Contact wang = new DBManager(RuntimeEnvironment.getApplication()).selectContacts().get(0);
		Contact gone = new Contact();
		gone.set_id(999);
		// The refused delete shows 操作失败 and closes its screen. The save of 老王 after it must still
		// leave both rows, with 小李 second.
		gone.setMid("999"); // not on the server: the delete is refused
		ContactEditActivity d = delete(edit(gone));
		waitFor(d::isFinishing);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());

		ContactEditActivity e = Robolectric.buildActivity(ContactEditActivity.class, edit(wang)).setup().get();
		e.findViewById(R.id.login_bt).performClick();
		waitFor(e::isFinishing);
		List<Contact> rows = new DBManager(e).selectContacts();
		assertEquals(2, rows.size());
		assertEquals("小李", rows.get(1).getName());
	}

	@Test
	public void deleteWhileLoggedOutMarksTheRowAndCloses() throws Exception {
		// No logIn here, so the delete runs logged out.
		Contact c = new Contact();
		c.setMid("5");
		c.setRemark("3");
		c.setName("老王");
		c.setTelephone_num("13900000002");
		c.setHeadurl("");
		new DBManager(RuntimeEnvironment.getApplication()).addContact(c);
		// The row is read back so that c holds the _id the database assigned, which edit() passes
		// as "id".
		c = new DBManager(RuntimeEnvironment.getApplication()).selectContacts().get(0);
		ContactEditActivity d = delete(edit(c));
		// Logged out, the delete removes the local row and finishes at once, so no waitFor is
		// needed.
		assertTrue(d.isFinishing());
		assertTrue(new DBManager(d).selectContacts().isEmpty());
	}

	@Test
	public void test1ButtonSendsContactsAndPhotos() throws Exception {
		StubServer.User me = logIn("13800000001");
		addLocal("老王", "13900000002", "file://" + photo("wang.png").getPath());
		Test1 t = Robolectric.buildActivity(Test1.class).setup().get();
		ViewGroup content = (ViewGroup) t.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		// The wait covers both the contact and its uploaded photo, whose server name ends with the
		// local file name.
		waitFor(() -> contacts().of(me.id).size() == 1 && contacts().of(me.id).get(0).getString("face").endsWith("_wang.png"));
		assertEquals("老王", contacts().of(me.id).get(0).getString("name"));
	}
}
