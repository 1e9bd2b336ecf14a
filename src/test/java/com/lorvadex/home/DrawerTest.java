/*
 * Robolectric tests for the main screen's side drawers and the screens they lead to. Each test
 * builds MainActivity, slides a drawer in with openDrawer, clicks an item, and then either reads
 * the Intent the shadow activity recorded or builds the target screen fresh with open. The mode
 * switch and settings tests rebuild activities to show that a choice outlives the instance that
 * made it. The feedback tests use logIn and the stub server from AppTest, and poll with waitFor
 * because the reply toast does not appear during the click.
 */
package com.lorvadex.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lorvadex.AppTest;
import com.lorvadex.R;
import com.lorvadex.activity.AppInfoActivity;
import com.lorvadex.activity.FeedbackActivity;
import com.lorvadex.activity.MainActivity;
import com.lorvadex.activity.ServerActivity;
import com.lorvadex.activity.SetupActivity;
import com.lorvadex.activity.UseActivity;
import com.lorvadex.activity.WeWillBuyBuyActivity;
import com.lorvadex.fragment.GuardianshipFragment;
import com.lorvadex.fragment.UseFragment;
import com.lorvadex.stubserver.Info;
import com.lorvadex.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static com.lorvadex.home.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTest {

	@Test
	public void drawerItemsOpenGuideTermsAndAbout() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View side = openDrawer(main, R.id.bar_right1);
		// items and screens are parallel arrays: the click on items[i] must start screens[i], so
		// any reordering has to be done in both.
		int[] items = { R.id.drawer_use, R.id.drawer_server, R.id.drawer_feedback, R.id.drawer_info, R.id.drawer_setup, R.id.drawer_buy };
		Class<?>[] screens = { UseActivity.class, ServerActivity.class, FeedbackActivity.class, AppInfoActivity.class,
				SetupActivity.class, WeWillBuyBuyActivity.class };
		for (int i = 0; i < items.length; i++) {
			side.findViewById(items[i]).performClick();
			// getNextStartedActivity removes the Intent it returns, so each pass checks only the
			// Intent of its own click, in click order.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// The guide adapter holds 18 drawables. The first one is selected on open, and getItem
		// returns a drawable resource id, so index 17 holds per_18.
		Gallery guide = (Gallery) open(UseActivity.class).findViewById(R.id.gridView);
		assertEquals(18, guide.getAdapter().getCount());
		assertEquals(R.drawable.per_1, shadowOf(((ImageView) guide.getSelectedView()).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.per_18, guide.getAdapter().getItem(17));
		WebView terms = (WebView) open(ServerActivity.class).findViewById(R.id.server_web);
		assertEquals("file:///android_asset/serverweb.html", shadowOf(terms).getLastLoadedUrl());
		// AssetManager.open throws if the asset is missing, so this proves that the URL loaded
		// above points at a real file; close releases the stream.
		main.getAssets().open("serverweb.html").close();
		// text comes from HomeTest and casts the view to TextView.
		assertTrue(text(open(AppInfoActivity.class), R.id.web).startsWith("示例信息"));
	}

	@Test
	public void modeSwitchIsKeptForTheNextLaunch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openDrawer(main, R.id.bar_left1).findViewById(R.id.drawer_model_guardianship).performClick();
		// Idling the main looper lets the fragment change posted by the click run before the
		// fragment manager is checked.
		shadowOf(main.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.parent_main) instanceof GuardianshipFragment);
		// A brand-new MainActivity already shows the guardianship fragment, so the mode must be
		// stored outside the activity instance.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.parent_main) instanceof GuardianshipFragment);
		// Switching back to use mode is checked the same way, on a third fresh instance.
		openDrawer(next, R.id.bar_left1).findViewById(R.id.drawer_model_use).performClick();
		MainActivity last = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(last.getSupportFragmentManager().findFragmentById(R.id.parent_main) instanceof UseFragment);
	}

	@Test
	public void drawerItemsWorkAfterTheScreenIsRecreated() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// recreate destroys the activity and builds a new one, and get() then returns the new one,
		// so the drawer listeners under test are the ones attached after re-creation.
		controller.recreate();
		MainActivity main = controller.get();
		View side = openDrawer(main, R.id.bar_right1);
		side.findViewById(R.id.drawer_use).performClick();
		assertEquals(UseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentWithTheMode() throws Exception {
		StubServer.User user = logIn("13800000010");
		FeedbackActivity feedback = open(FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feedback_editText)).setText("  希望增加夜间模式 ");
		feedback.findViewById(R.id.feedback_send).performClick();
		waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> got = server.area(Info.class).feedback;
		assertEquals(1, got.size());
		assertEquals(user.id, got.get(0).getString("userId"));
		assertEquals("希望增加夜间模式", got.get(0).getString("content"));
		// type carries the mode that the app sends with feedback; no mode is chosen in this test,
		// and it expects WARD.
		assertEquals("WARD", got.get(0).getString("type"));
	}

	@Test
	public void emptyFeedbackFailsAndLoggedOutFeedbackIsNotSent() throws Exception {
		FeedbackActivity out = open(FeedbackActivity.class);
		((EditText) out.findViewById(R.id.feedback_editText)).setText("好用");
		// While logged out, the click shows the login toast and finishes the screen at once, which
		// is why there is no waitFor here.
		out.findViewById(R.id.feedback_send).performClick();
		assertEquals("您未登录，请登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(out.isFinishing());

		logIn("13800000011");
		// The text field is left empty, so the send must fail and nothing may reach the server's
		// feedback list.
		open(FeedbackActivity.class).findViewById(R.id.feedback_send).performClick();
		waitFor(() -> "反馈失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.area(Info.class).feedback.isEmpty());
	}

	@Test
	public void settingsClearTheCacheAndKeepTheUpdateSwitch() throws Exception {
		SetupActivity setup = open(SetupActivity.class);
		File cached = new File(setup.getCacheDir(), "img.tmp");
		assertTrue(cached.createNewFile());
		// The toast history is reset so that the count below covers only the clear-cache click.
		ShadowToast.reset();
		setup.findViewById(R.id.delete_cacel).performClick();
		assertFalse(cached.exists());
		assertEquals("清除缓存完毕", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		View toggle = setup.findViewById(R.id.setup_checkupdate);
		toggle.performClick();
		assertEquals(R.drawable.togglebutton_on, shadowOf(toggle.getBackground()).getCreatedFromResId());
		// Each open builds a new SetupActivity, so the toggle background it shows must come from
		// stored state: on after the first click, off after the second.
		View again = open(SetupActivity.class).findViewById(R.id.setup_checkupdate);
		assertEquals(R.drawable.togglebutton_on, shadowOf(again.getBackground()).getCreatedFromResId());
		again.performClick();
		assertEquals(R.drawable.togglebutton_off, shadowOf(open(SetupActivity.class).findViewById(R.id.setup_checkupdate).getBackground()).getCreatedFromResId());
	}

	@Test
	public void buyShowsTheServersPage() throws Exception {
		WebView page = (WebView) open(WeWillBuyBuyActivity.class).findViewById(R.id.buy_webview);
		// The URL is set asynchronously, so the test polls until the shadow WebView has recorded a
		// load.
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// Under Robolectric the WebView only records URLs, so the page is fetched directly to
		// prove that the URL serves the purchase text.
		try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("血糖仪与试纸"));
		}
	}

	private static <T extends Activity> T open(Class<T> type) {
		// Each call runs a new instance through create, start, resume and visible with an empty
		// Intent, so nothing carries over between calls except stored state.
		return Robolectric.buildActivity(type, new Intent()).setup().get();
	}

	/** Presses a bar button and draws frames until the drawer has slid in; returns the drawer. */
	private static View openDrawer(MainActivity main, int button) {
		// R.id.parent_main is cast to DrawerLayout, so the layout's root must stay a DrawerLayout
		// for this helper to work.
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.parent_main);
		main.findViewById(button).performClick();
		// createBitmap throws for a zero width or height, so this relies on setup() having laid
		// out the drawer.
		Canvas canvas = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
		// 40 frames of 16 ms each give 640 ms of looper time. The decor view is drawn each frame
		// because the drawer's slide advances only when it is drawn.
		for (int frame = 0; frame < 40; frame++) {
			shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(16));
			main.getWindow().getDecorView().draw(canvas);
		}
		View side = main.findViewById(R.id.drawer_content);
		assertTrue(drawer.isDrawerOpen(side));
		return side;
	}
}
