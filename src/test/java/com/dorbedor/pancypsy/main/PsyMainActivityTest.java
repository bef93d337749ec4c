/*
 * Exercises the tabbed main screen against the stub server. It covers the home tab's recommended
 * articles, banner and Q&A entry, and the fourth tab's switch between a login form and the person
 * centre. Several tests destroy the activity while a login or profile request is still pending,
 * then check that the stored login state, the broadcast or the profile still arrive. Each test
 * clears the stub's overrides first. The step, sent and waitForToast helpers poll with real sleeps
 * plus looper time, because replies come back asynchronously.
 */
package com.dorbedor.pancypsy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.pancypsy.news.PsyNewsDetailActivity;
import com.dorbedor.pancypsy.q_and_a.PsyQuestionAndAnswerActivity;
import com.dorbedor.pancypsy.util.PsyBrocastAction;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PsyMainActivityTest {
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Clears any route overrides so that each test starts from the stub's default replies.
		server.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Sleeps 50 ms of real time, then advances the main looper's clock by 50 ms so both posted and
	 * delayed tasks run; callers loop it up to 100 times.
	 */
	static void step() throws InterruptedException {
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Scans every broadcast the application has sent so far, so a broadcast sent by a destroyed
	 * activity still counts.
	 */
	private boolean sent(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the profile command 1003 on user.do gets an empty body; other commands keep their
	 * default replies.
	 */
	private void emptyProfile() {
		server.override("/xlzx/client/user.do", "1003", new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "";
			}
		});
	}

	/**
	 * Waits up to 100 steps for the latest toast to match, then asserts, so a timeout reports the
	 * last toast seen.
	 */
	private static void waitForToast(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) step();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Opens the fourth tab and, for a guest, logs in as zhangsan there. */
	private static void loginOnFourthTab(PsyMainActivity a) throws InterruptedException {
		a.findViewById(R.id.tab3_ll).performClick();
		step();
		// account_et exists only while the login form is showing, so a user who is already logged
		// in is left on the person centre.
		if (a.findViewById(R.id.account_et) != null) {
			((EditText) a.findViewById(R.id.account_et)).setText("zhangsan");
			((EditText) a.findViewById(R.id.password_et)).setText("123456");
			a.findViewById(R.id.login_bt).performClick();
		}
	}

	@Test
	public void homeShowsTheBannerAndRecommendedArticlesAndOpensThem() throws Exception {
		PsyMainActivity a = Robolectric.buildActivity(PsyMainActivity.class).setup().get();
		View home = a.findViewById(R.id.scrollview);
		ListView lv = (ListView) home.findViewById(R.id.recommentKnowloge_lv);
		// Polls until the recommended list holds three rows, which takes about five seconds at
		// most.
		for (int i = 0; i < 100 && lv.getCount() < 3; i++) step();
		assertEquals(3, lv.getCount());
		assertEquals("愤怒管理", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.kl_title_tv)).getText());
		assertTrue(((TextView) home.findViewById(R.id.text_tv)).getText().length() > 0);
		// Row 1 must open the news detail with article id 5 and the news.do address.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PsyNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(5, detail.getIntExtra("id", -1));
		assertEquals(server.base() + "/xlzx/client/news.do", detail.getStringExtra("uriPort"));
		// the banner's adapter holds the application context: a tap must still open the link
		ViewPager banner = (ViewPager) home.findViewById(R.id.viewPager);
		banner.getChildAt(0).performClick();
		// Because the start goes through the application context, it is recorded on the
		// application's shadow, not on the activity's.
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("link").startsWith(server.base() + "/xlzx/img/h"));
		home.findViewById(R.id.psy_qAndA_ll).performClick();
		assertEquals(PsyQuestionAndAnswerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fourthTabShowsLoginToAGuestAndThePersonCentreAfterLoginAndLogout() throws Exception {
		PsyToolUtil.setLoginStatu(app, false);
		PsyMainActivity a = Robolectric.buildActivity(PsyMainActivity.class).setup().get();
		a.findViewById(R.id.tab3_ll).performClick();
		step();
		assertEquals(3, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
		// The selected tab's label is tinted #40AF51.
		assertEquals(Color.parseColor("#40AF51"), ((TextView) a.findViewById(R.id.tab3_tv)).getCurrentTextColor());
		// A guest sees no logout button; it appears only once the person centre replaces the form.
		assertNull(a.findViewById(R.id.cancelLogin_bt));
		((EditText) a.findViewById(R.id.account_et)).setText("zhangsan");
		((EditText) a.findViewById(R.id.password_et)).setText("123456");
		a.findViewById(R.id.login_bt).performClick();
		// The login reply arrives asynchronously, so the swap of views is polled.
		for (int i = 0; i < 100 && a.findViewById(R.id.cancelLogin_bt) == null; i++) step();
		assertNotNull(a.findViewById(R.id.cancelLogin_bt));
		assertNull(a.findViewById(R.id.account_et));
		// Logging out must bring the form back and remove the logout button.
		a.findViewById(R.id.cancelLogin_bt).performClick();
		for (int i = 0; i < 100 && a.findViewById(R.id.account_et) == null; i++) step();
		assertNotNull(a.findViewById(R.id.account_et));
		assertNull(a.findViewById(R.id.cancelLogin_bt));
	}

	@Test
	public void loginTabReportsAnEmptyProfile() throws Exception {
		PsyToolUtil.setLoginStatu(app, false);
		emptyProfile();
		loginOnFourthTab(Robolectric.buildActivity(PsyMainActivity.class).setup().get());
		waitForToast("没有用户信息");
	}

	@Test
	public void loginFinishedAfterLeavingTheScreenIsKept() throws Exception {
		PsyToolUtil.setLoginStatu(app, false);
		ActivityController<PsyMainActivity> c = Robolectric.buildActivity(PsyMainActivity.class).setup();
		loginOnFourthTab(c.get());
		// The activity is destroyed right after the login click, before the reply arrives; the
		// stored status and the person-centre broadcast must still follow.
		c.pause().stop().destroy();
		for (int i = 0; i < 100 && !sent(PsyBrocastAction.ACTION_NEWPESONCENTER_CHANGE); i++) step();
		assertTrue(PsyToolUtil.getLoginStatu(app));
		assertTrue(sent(PsyBrocastAction.ACTION_NEWPESONCENTER_CHANGE));
	}

	@Test
	public void personCentreTabReportsAnEmptyProfileAndKeepsOneThatArrivesAfterLeaving() throws Exception {
		// A logged-in user with an empty password, so the fourth tab shows the person centre and
		// requests the profile.
		PsyToolUtil.setLoginMessage(app, "zhangsan", "", 1, "");
		PsyToolUtil.setLoginStatu(app, true);
		emptyProfile();
		loginOnFourthTab(Robolectric.buildActivity(PsyMainActivity.class).setup().get());
		waitForToast("没有用户信息");

		// a slow profile reply, so the screen is gone when it comes
		server.override("/xlzx/client/user.do", "1003", new StubServer.Route() {
			public Object handle(StubServer.Req r) throws Exception {
				// The two-second delay holds the reply back until after the activity below has
				// been destroyed.
				Thread.sleep(2000);
				return "{\"id\": 1, \"nickName\": \"张三\", \"icon\": \"\", \"type\": 1}";
			}
		});
		ActivityController<PsyMainActivity> c = Robolectric.buildActivity(PsyMainActivity.class).setup();
		c.get().findViewById(R.id.tab3_ll).performClick();
		// Runs the main looper's pending tasks from the tab click before the screen is torn down.
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().stop().destroy();
		// 100 steps of at least 50 ms each outlast the 2000 ms delay; the reply's nickName must
		// become the stored account.
		for (int i = 0; i < 100 && !"张三".equals(PsyToolUtil.getUserLoginView(app).getAccount()); i++) step();
		assertEquals("张三", PsyToolUtil.getUserLoginView(app).getAccount());
	}
}
