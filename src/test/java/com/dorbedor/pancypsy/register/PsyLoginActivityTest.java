/*
 * Drives the psychology login screen against the stub server. Each test fills the account and
 * password fields, taps login, then pumps real time and the main looper until the screen finishes
 * or the expected toast appears. Success is checked through the stored login preferences and the
 * app broadcasts, and a failure must leave that store untouched. The static helpers are also used
 * by the register tests.
 */
package com.dorbedor.pancypsy.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.dorbedor.pancypsy.util.PsyBrocastAction;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PsyLoginActivityTest {
	/**
	 * Kept so a test can read the server's base URL and override single routes.
	 */
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Sets both fields and clicks login at once; any network reply still needs step() calls before
	 * it shows.
	 */
	static void login(android.app.Activity a, String account, String password) {
		((EditText) a.findViewById(R.id.account_et)).setText(account);
		((EditText) a.findViewById(R.id.password_et)).setText(password);
		a.findViewById(R.id.login_bt).performClick();
	}

	static void step() throws InterruptedException {
		// The real sleep gives work outside the main looper time to finish, then the looper runs
		// what it posted; callers stop after 100 rounds, about five seconds, and let the assertion
		// fail.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static List<String> broadcasts(Application app) {
		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			sent.add(i.getAction());
		}
		return sent;
	}

	@Test
	public void logsInStoresTheLoginAndTheProfileAndBroadcasts() throws Exception {
		PsyLoginActivity a = Robolectric.buildActivity(PsyLoginActivity.class).setup().get();
		login(a, "lilaoshi", "654321");
		for (int i = 0; i < 100 && !a.isFinishing(); i++) step();
		assertTrue(a.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		SharedPreferences sp = app.getSharedPreferences("PSYlogin", 0);
		assertTrue(PsyToolUtil.getLoginStatu(app));
		// The stub's record for this account has id 2 and login type 2. The avatar path is stored
		// already prefixed with the server base, and the password is not kept.
		assertEquals(2, PsyToolUtil.getLoginUserId(app));
		assertEquals("lilaoshi", sp.getString("account", null));
		assertNull(sp.getString("password", null));
		assertEquals(server.base() + "/xlzx/img/u2.png", sp.getString("imgPath", null));
		assertEquals(2, PsyToolUtil.getLoginType(app));
		List<String> sent = broadcasts(app);
		assertTrue(sent.contains(PsyBrocastAction.ACTION_USER_FACE_CHANGE));
		assertTrue(sent.contains(PsyBrocastAction.ACTION_NEWPESONCENTER_CHANGE));
	}

	@Test
	public void refusesAWrongPasswordOrAnEmptyFieldAndStoresNothing() throws Exception {
		PsyLoginActivity a = Robolectric.buildActivity(PsyLoginActivity.class).setup().get();
		// An empty field is refused before any request, so the toast is checked without stepping.
		login(a, "zhangsan", "");
		assertEquals("请完成信息输入", ShadowToast.getTextOfLatestToast());
		login(a, "zhangsan", "wrong");
		for (int i = 0; i < 100 && !"密码错误".equals(ShadowToast.getTextOfLatestToast()); i++) step();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertFalse(PsyToolUtil.getLoginStatu(app));
		// -1 is what the store reports when no user has been saved.
		assertEquals(-1, PsyToolUtil.getLoginUserId(app));
		assertEquals(null, app.getSharedPreferences("PSYlogin", 0).getString("account", null));
	}

	@Test
	public void anEmptyProfileAfterLoginIsReported() throws Exception {
		// Only command 1003 on user.do returns an empty body, so the login call itself still
		// succeeds; the final check shows the login flag is saved even though the profile read
		// fails.
		server.override("/xlzx/client/user.do", "1003", new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "";
			}
		});
		PsyLoginActivity a = Robolectric.buildActivity(PsyLoginActivity.class).setup().get();
		login(a, "lilaoshi", "654321");
		for (int i = 0; i < 100 && !"没有用户信息".equals(ShadowToast.getTextOfLatestToast()); i++) step();
		assertEquals("没有用户信息", ShadowToast.getTextOfLatestToast());
		assertTrue(PsyToolUtil.getLoginStatu(app));
	}
}
