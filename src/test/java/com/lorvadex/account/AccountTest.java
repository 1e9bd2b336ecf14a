/*
 * Drives the account screens against the StubServer: registration with a verification code,
 * password recovery, login, profile edits, avatar upload and logout. Screens are built directly
 * with Robolectric, and next follows each start. waitFor and settle let replies from worker
 * threads land before checks are made.
 */
package com.lorvadex.account;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.AppTest;
import com.lorvadex.R;
import com.lorvadex.activity.LoginActivity;
import com.lorvadex.activity.LoginSuccessActivity;
import com.lorvadex.activity.MainActivity;
import com.lorvadex.activity.Register2Activity;
import com.lorvadex.activity.RegisterActivity;
import com.lorvadex.activity.RegisterSetPsdActivity;
import com.lorvadex.activity.ResetPwdActivity;
import com.lorvadex.activity.RmPasswdActivity;
import com.lorvadex.activity.UpdateNickname;
import com.lorvadex.fragment.DrawerFragment;
import com.lorvadex.service.UploadFileService;
import com.lorvadex.stubserver.StubServer;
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
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
	/**
	 * One phone number shared by every test; each test gets a fresh server, so accounts do not
	 * collide.
	 */
	private static final String PHONE = "13800000001";

	@Test
	public void registerThenLogIn() throws Exception {
		// Registration runs phone, code, then password screens, each built from the Intent the
		// previous screen started.
		RegisterActivity phone = open(RegisterActivity.class, null);
		type(phone, R.id.regiest_telp, PHONE);
		phone.findViewById(R.id.rg_setup_bt).performClick();
		Register2Activity code = open(Register2Activity.class, next(phone));
		String first = server.lastCode(PHONE);
		// The resend must produce a different code, and only the latest code is typed.
		code.findViewById(R.id.resend_tv).performClick(); // a new code is sent
		// settle waits for the resend request to finish, so lastCode already reflects it.
		settle();
		assertNotEquals(first, server.lastCode(PHONE));
		type(code, R.id.input_yanz, server.lastCode(PHONE));
		code.findViewById(R.id.rg_setuppwto_bt).performClick();
		RegisterSetPsdActivity pwd = open(RegisterSetPsdActivity.class, next(code));
		type(pwd, R.id.setpwd, "secret1");
		type(pwd, R.id.setpwd_cum, "secret1");
		pwd.findViewById(R.id.rg_setuppwtoo_bt).performClick();
		LoginActivity login = open(LoginActivity.class, next(pwd));
		// After registration, the login screen arrives with the phone and password already filled
		// in.
		assertEquals(PHONE, text(login, R.id.login_admin));
		assertEquals("secret1", text(login, R.id.login_pwd));
		login.findViewById(R.id.login_bt).performClick();
		assertEquals(LoginSuccessActivity.class.getName(), next(login).getComponent().getClassName());
		// The logged-in user id must be the one the server assigned to this phone.
		assertEquals(server.byPhone(PHONE).id, LorvaDexApplication.mLogin.getUserId());
	}

	@Test
	public void malformedPhoneAndDifferingPasswordsAreRefused() throws Exception {
		RegisterActivity phone = open(RegisterActivity.class, null);
		// A seven-digit number is refused with a toast, and the field is cleared.
		type(phone, R.id.regiest_telp, "1380000");
		phone.findViewById(R.id.rg_setup_bt).performClick();
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(phone, R.id.regiest_telp));

		// The password screen is opened directly with only a tel extra, to test the mismatch check
		// on its own.
		RegisterSetPsdActivity pwd = open(RegisterSetPsdActivity.class, new Intent().putExtra("tel", PHONE));
		type(pwd, R.id.setpwd, "secret1");
		type(pwd, R.id.setpwd_cum, "secret2");
		pwd.findViewById(R.id.rg_setuppwtoo_bt).performClick();
		assertEquals("请输入与首次输入相同的密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recoverForgottenPassword() throws Exception {
		// Recovery needs an existing account; RmPasswdActivity tags the code step with type
		// resetpwd so the same screens reset the password instead of registering.
		server.addUser(PHONE, "oldpass1");
		RmPasswdActivity phone = open(RmPasswdActivity.class, null);
		type(phone, R.id.regiest_telp, PHONE);
		phone.findViewById(R.id.rg_setup_bt).performClick();
		Intent toCode = next(phone);
		assertEquals("resetpwd", toCode.getStringExtra("type"));
		Register2Activity code = open(Register2Activity.class, toCode);
		type(code, R.id.input_yanz, server.lastCode(PHONE));
		code.findViewById(R.id.rg_setuppwto_bt).performClick();
		RegisterSetPsdActivity pwd = open(RegisterSetPsdActivity.class, next(code));
		type(pwd, R.id.setpwd, "newpass1");
		type(pwd, R.id.setpwd_cum, "newpass1");
		pwd.findViewById(R.id.rg_setuppwtoo_bt).performClick();
		LoginActivity login = open(LoginActivity.class, next(pwd));

		// The old password must now fail: the error view becomes visible instead of a screen being
		// started.
		type(login, R.id.login_pwd, "oldpass1");
		login.findViewById(R.id.login_bt).performClick();
		waitFor(() -> login.findViewById(R.id.error_ts).getVisibility() == View.VISIBLE);
		type(login, R.id.login_pwd, "newpass1");
		login.findViewById(R.id.login_bt).performClick();
		assertEquals(LoginSuccessActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void logInShowsProfileAndIsRestoredAtNextLaunch() throws Exception {
		// The nickname is set on the server record before login, so the profile must show it from
		// the login reply.
		StubServer.User user = server.addUser(PHONE, "secret1");
		user.nickName = "小明";
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.drawer_portrait).performClick();
		LoginActivity login = open(LoginActivity.class, next(main));
		type(login, R.id.login_admin, PHONE);
		type(login, R.id.login_pwd, "secret1");
		login.findViewById(R.id.login_bt).performClick();
		LoginSuccessActivity profile = open(LoginSuccessActivity.class, next(login));
		assertEquals(PHONE, text(profile, R.id.account));
		assertEquals("小明", text(profile, R.id.nc_name));
		assertTrue(text(profile, R.id.sn_tv).contains(user.sn));
		// The saved admin entry must not hold the plain password.
		assertFalse(profile.getSharedPreferences("lorvadex", 0).getString("admin", "").contains("secret1"));

		// Clearing the static login and opening MainActivity again checks that the login is
		// restored from storage with the same token.
		LorvaDexApplication.mLogin = null;
		open(MainActivity.class, null);
		assertEquals(user.token, LorvaDexApplication.mLogin.getToken());
		assertEquals(PHONE, DrawerFragment.name_tv.getText().toString());
		ResetPwdActivity reset = open(ResetPwdActivity.class, null); // the old password is still known
		type(reset, R.id.old_pwd, "secret1");
		type(reset, R.id.new_pwd, "newpass1");
		type(reset, R.id.renew_pwd, "newpass1");
		reset.findViewById(R.id.rg_setup_bt).performClick();
		next(reset);
		// The password change is checked on the server record itself.
		assertEquals("newpass1", user.pwd);
	}

	@Test
	public void changeNicknameAndPassword() throws Exception {
		StubServer.User user = logIn(PHONE);
		LoginSuccessActivity profile = profile();
		profile.findViewById(R.id.edit_login).performClick();
		// Seventeen characters is over the limit: the field gets an error, the edit button stays
		// enabled and the server keeps its empty nickname.
		type(profile, R.id.edit_nikename, "12345678901234567"); // too long: refused, the editor stays open
		profile.findViewById(R.id.edit_login).performClick();
		assertNotNull(((EditText) profile.findViewById(R.id.edit_nikename)).getError());
		assertTrue(profile.findViewById(R.id.edit_login).isEnabled());
		assertEquals("", user.nickName);
		type(profile, R.id.edit_nikename, "小红");
		profile.findViewById(R.id.edit_login).performClick();
		waitFor(() -> text(profile, R.id.nc_name).equals("小红"));
		assertEquals("小红", user.nickName);
		// A change made through UpdateNickname must reach both the server and the already open
		// profile screen.
		UpdateNickname other = open(UpdateNickname.class, null);
		type(other, R.id.comment, "阿华");
		other.findViewById(R.id.update_confirm).performClick();
		waitFor(other::isFinishing);
		assertEquals("阿华", user.nickName);
		assertEquals("阿华", text(profile, R.id.nc_name));

		profile.findViewById(R.id.reset_pwd).performClick();
		ResetPwdActivity reset = open(ResetPwdActivity.class, next(profile));
		// A wrong old password is refused locally with a toast, before any screen is started.
		type(reset, R.id.old_pwd, "wrong12");
		type(reset, R.id.new_pwd, "newpass1");
		type(reset, R.id.renew_pwd, "newpass1");
		reset.findViewById(R.id.rg_setup_bt).performClick();
		assertEquals("输入旧密码错误", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.old_pwd, "secret1");
		reset.findViewById(R.id.rg_setup_bt).performClick();
		// On success the next screen receives the phone number as admin, and the server holds the
		// new password.
		assertEquals(PHONE, next(reset).getStringExtra("admin"));
		assertEquals("newpass1", user.pwd);
	}

	@Test
	public void changeAvatarWithCameraAndCrop() throws Exception {
		StubServer.User user = logIn(PHONE);
		LoginSuccessActivity profile = profile();
		ShadowActivity host = shadowOf(profile);
		profile.findViewById(R.id.login_header).performClick();
		// A cancelled camera result must not start the crop step.
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		ShadowActivity.IntentForResult shot = host.getNextStartedActivityForResult();
		host.receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertNull(host.getNextStartedActivityForResult());

		// The photo is written to the path the app asked the camera to use, so the second result
		// finds a real 80x60 JPEG there.
		File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		host.receiveResult(shot.intent, Activity.RESULT_OK, null);
		Intent toCrop = host.getNextStartedActivityForResult().intent;
		// A copy of the Intent is used, because the original is also needed to deliver the crop
		// result back.
		CropImageActivity crop = open(CropImageActivity.class, new Intent(toCrop));
		crop.findViewById(com.youku.cropdemo.R.id.save).performClick();
		// The crop's own result code and Intent are handed back, as the framework would.
		host.receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other services may have been started first; the loop skips until the upload service
		// appears.
		while (!upload.getComponent().getClassName().equals(UploadFileService.class.getName())) {
			upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// The service is created and started by hand, since Robolectric does not run started
		// services on its own.
		Robolectric.buildService(UploadFileService.class, upload).create().startCommand(0, 1);
		SharedPreferences prefs = profile.getSharedPreferences("lorvadex", 0);
		// The upload is done when the server has a face and the saved admin JSON holds the same
		// value.
		waitFor(() -> user.face.length() > 0 && user.face.equals(new JSONObject(prefs.getString("admin", "{}")).optString("face")));
		assertEquals(user.face, LorvaDexApplication.mLogin.getFace());
		ImageView face = (ImageView) profile.findViewById(R.id.login_header);
		// The header shows the cropped square: min(80, 60) gives a width of 60.
		assertEquals(60, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void logOutShowsLoggedOutDrawer() throws Exception {
		StubServer.User user = logIn(PHONE);
		LoginSuccessActivity profile = profile();
		profile.findViewById(R.id.exitlogin).performClick();
		Intent toLogin = next(profile);
		settle();
		// Logging out clears the token on the server, and the drawer's static views switch to the
		// logged-out text.
		assertNull(user.token);
		assertEquals("请登录", DrawerFragment.name_tv.getText().toString());
		assertEquals("", DrawerFragment.xuliehao.getText().toString());
		// Toasts are reset so the count below covers only the opening of the login screen.
		ShadowToast.reset();
		open(LoginActivity.class, toLogin);
		assertNull(LorvaDexApplication.mLogin);
		assertEquals(0, ShadowToast.shownToastCount()); // opening the login screen says nothing

		// A fresh MainActivity must not restore the login that was cleared.
		open(MainActivity.class, null); // the next start stays logged out
		assertNull(LorvaDexApplication.mLogin);
		assertEquals("请登录", DrawerFragment.name_tv.getText().toString());
	}

	/** Opens the profile as the drawer's portrait does for a logged-in user. */
	private static LoginSuccessActivity profile() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.drawer_portrait).performClick();
		return open(LoginSuccessActivity.class, next(main));
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity to start the next one, as replies arrive; forgets all earlier starts. */
	private static Intent next(Activity from) throws Exception {
		// Peeking first leaves the Intent in place until a start has happened; after it is taken,
		// the queue is cleared so later calls see only newer starts.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent started = shadowOf(from).getNextStartedActivity();
		shadowOf(from).clearNextStartedActivities();
		return started;
	}

	/** Lets every request sent so far finish and its reply reach the main thread. */
	private static void settle() throws Exception {
		// SERIAL_EXECUTOR runs tasks in order, so this marker completes only after every AsyncTask
		// queued before it.
		FutureTask<Boolean> marker = new FutureTask<Boolean>(() -> true);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		waitFor(marker::isDone);
		// One more idle delivers the main-thread callbacks that those tasks posted as they
		// finished.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text directly, without key events; any text watchers still run.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the current text of a TextView as a plain String, so it can be compared with equals.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
