/*
 * Base for Robolectric tests. Before each test a fresh StubServer starts and RequestUrl.ip points
 * at its address; after each test the static login is cleared and the server stopped. logIn and
 * waitFor are helpers for subclasses.
 */
package com.lorvadex;

import android.os.Looper;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.entity.Login;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.stubserver.StubServer;
import com.lorvadex.util.MyMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		RequestUrl.ip = server.address();
	}

	@After
	public void stopServer() {
		// mLogin is static and outlives activities, so clearing it keeps one test's login from
		// carrying into the next.
		LorvaDexApplication.mLogin = null;
		server.stop();
	}

	/** Makes an account on the server and logs the app in as it, as LoginActivity does. */
	protected StubServer.User logIn(String phone) {
		StubServer.User user = server.addUser(phone, "secret1");
		Login login = new Login();
		login.setUserId(user.id);
		login.setUname(phone);
		// The stored password is the MD5 of the plain one the server account was made with.
		login.setPwd(MyMethod.MyMethodInstance().MD5(user.pwd));
		login.setSn(user.sn);
		login.setNickname(user.nickName);
		login.setFace(user.face);
		login.setToken(server.tokenFor(user));
		LorvaDexApplication.mLogin = login;
		return user;
	}

	/** Runs the main looper until the condition holds: replies arrive from worker threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The loop allows at most 200 rounds of 25 ms, about five seconds plus idle time, before
		// the test fails.
		for (int i = 0; i < 200; i++) {
			// Idling first runs the replies already posted to the main thread, so the condition
			// sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}
}
