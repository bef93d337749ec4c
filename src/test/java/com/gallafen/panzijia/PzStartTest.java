/*
 * Robolectric tests for start-up: the splash screens download the menu and home page, the main
 * screen is built from them, and fallbacks apply when a download fails, returns an HTML page or
 * arrives late. StubServer routes are overridden with answer, which can hold a reply on a latch,
 * so a test controls when a response arrives relative to the activity's lifecycle. waitFor
 * advances the main looper's clock on each round, so delayed posts such as splash timers fire.
 * nextStarted keeps the first intent that appears. Later tests also cover the image cache service
 * and the background download started by StartActivity.
 */
package com.gallafen.panzijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.HomePageBean;
import com.gallafen.service.ImgCacheDownService;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PzStartTest {
	private StubServer s;
	private Application app;

	@Before
	public void setUp() throws Exception {
		s = StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			// idleFor moves the looper clock on by 100 ms each round, so work posted with a delay
			// runs too. A plain idle would run only tasks that are already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.call());
	}

	private Intent nextStarted(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so the first one found is
				// kept rather than polled again.
				if (next[0] == null) {
					next[0] = shadowOf(a).getNextStartedActivity();
				}
				return next[0] != null;
			}
		});
		return next[0];
	}

	private NewMainActivity openMain(Intent intent) throws Exception {
		final NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The grid gets an adapter only once the home page data is in place, so a non-null
				// adapter means the main screen has finished loading.
				return ((GridView) main.findViewById(R.id.t_first_grid1)).getAdapter() != null;
			}
		});
		return main;
	}

	@Test
	public void splashDownloadsTheMenuAndTheDrawerOpensASection() throws Exception {
		Intent next = nextStarted(Robolectric.buildActivity(NewSplash3Activity.class).setup().get());
		assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
		// The stored menu has 9 entries, while the drawer below lists 8 and the grid shows 4
		// buttons.
		assertEquals(9, PanguDataUtil.getInstance().getLeftMenuData(app).data.size());

		NewMainActivity main = openMain(next);
		GridView grid = (GridView) main.findViewById(R.id.t_first_grid1);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("游客，你好", ((TextView) main.findViewById(R.id.textView1_tv)).getText().toString());
		ListView menu = (ListView) main.findViewById(R.id.t_list_menu);
		assertEquals(8, menu.getAdapter().getCount());

		shadowOf(menu).performItemClick(0);
		Intent news = nextStarted(main);
		assertEquals(News3Activity.class.getName(), news.getComponent().getClassName());
		assertEquals("新闻资讯", news.getStringExtra("title"));
		// The section's URL is built on the server's base with that menu's menu_id.
		assertEquals(s.base() + "/pinla/client/news.do?menu_id=2", news.getStringExtra("uriPort"));
		shadowOf(menu).performItemClick(1);
		assertEquals(EnterpriseSortActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		grid.performItemClick(null, 3, 3);
		assertEquals(AboutUsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.login_bt).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// The first back press only warns with a toast; it does not finish the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		ToolUtil.setLoginMessage(app, "张三", "123456", 1, null);
		// The login-success broadcast makes the main screen replace its login button text with the
		// user name.
		app.sendBroadcast(new Intent(com.gallafen.panzijia.view.BrocastAction.ACTION_LOGINSUCCESS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("张三", ((TextView) main.findViewById(R.id.login_bt)).getText().toString());
	}

	@Test
	public void olderSplashAlsoStoresTheHomePage() throws Exception {
		Intent next = nextStarted(Robolectric.buildActivity(NewSplashActivity.class).setup().get());
		assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, PanguDataUtil.getInstance().getHomePageBean(app).data.button.size());
	}

	@Test
	public void failedFirstDownloadOffersRetry() throws Exception {
		// Points requests at port 1 so the first download fails and the retry tip appears; after
		// StubServer.start() the retry reaches the main screen.
		System.setProperty("panzijia.port", "1");
		final NewSplash3Activity splash = Robolectric.buildActivity(NewSplash3Activity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.findViewById(R.id.tipLL).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("初始化数据加载出错！请重试", ((TextView) splash.findViewById(R.id.datagetmes_tv)).getText().toString());
		StubServer.start();
		splash.findViewById(R.id.retry_bt).performClick();
		assertEquals(NewMainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void refreshReplacesTheMenuOnlyWithAReadableOne() throws Exception {
		PanguDataUtil.getInstance().writeToLocalFile(s.fetch("/pinla/file/update_15.json"), "update_15.json", app);
		ToolUtil.setFirstRun(app, false);
		// With the server's menu set to JSON null, the refresh must keep the cached company name.
		s.state.add("menu", JsonNull.INSTANCE);
		nextStarted(Robolectric.buildActivity(NewSplash3Activity.class).setup().get());
		assertEquals("盘子家信息技术有限公司", PanguDataUtil.getInstance().getLeftMenuData(app).company_name);

		// A new server whose menu has a changed company_name; this time the refresh replaces the
		// cached menu.
		StubServer.start().state.getAsJsonObject("menu").addProperty("company_name", "新公司");
		nextStarted(Robolectric.buildActivity(NewSplash3Activity.class).setup().get());
		assertEquals("新公司", PanguDataUtil.getInstance().getLeftMenuData(app).company_name);
	}

	/** The stand-in's reply, held back until the test lets it go. */
	private static StubServer.Route answer(final String body, final CountDownLatch go) {
		// Blocks the request thread until the latch opens, then returns body. The await's result
		// is ignored, so after the 60 s limit the body is sent anyway.
		return new StubServer.Route() {
			public Object handle(StubServer.Req r) throws Exception {
				go.await(60, TimeUnit.SECONDS);
				return body;
			}
		};
	}

	private void cacheMenu() throws Exception {
		PanguDataUtil.getInstance().writeToLocalFile(s.fetch("/pinla/file/update_15.json"), "update_15.json", app);
		ToolUtil.setFirstRun(app, false);
	}

	@Test
	public void anErrorPageForTheRefreshKeepsTheCachedMenu() throws Exception {
		cacheMenu();
		// A latch of 0 lets the HTML page be answered at once. Both splash versions must still
		// open the main screen with the cached menu.
		s.override("/pinla/file/update_15.json", null, answer("<html>error</html>", new CountDownLatch(0)));
		assertEquals(NewMainActivity.class.getName(), nextStarted(Robolectric.buildActivity(NewSplash3Activity.class).setup().get()).getComponent().getClassName());
		assertEquals(NewMainActivity.class.getName(), nextStarted(Robolectric.buildActivity(NewSplashActivity.class).setup().get()).getComponent().getClassName());
		assertEquals("盘子家信息技术有限公司", PanguDataUtil.getInstance().getLeftMenuData(app).company_name);
	}

	/** Runs the main looper task by task until the refreshed menu is written, then takes it away before its rename. */
	private void loseTheRefreshedMenu() throws Exception {
		// runOneTask runs the main looper one task at a time, up to 200 rounds 20 ms apart, so the
		// temp file is caught after it is written but before the rename step runs. If it never
		// appears, delete returns false and the assertion fails.
		File tmp = new File(app.getFilesDir(), "update_15.tmp");
		for (int i = 0; i < 200 && !tmp.exists(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(tmp.delete());
	}

	@Test
	public void aFailedRenameOfTheRefreshedMenuOffersRetryOrGoesOn() throws Exception {
		cacheMenu();
		String menu = s.fetch("/pinla/file/update_15.json");
		CountDownLatch go = new CountDownLatch(1);
		s.override("/pinla/file/update_15.json", null, answer(menu, go));
		final NewSplash3Activity splash = Robolectric.buildActivity(NewSplash3Activity.class).setup().get();
		// The latch is released only after the splash exists, so its request is already waiting
		// when the reply goes out.
		go.countDown();
		loseTheRefreshedMenu();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.findViewById(R.id.tipLL).getVisibility() == View.VISIBLE;
			}
		});
		// NewSplash3Activity shows the retry tip for the failed rename. NewSplashActivity, checked
		// below, goes on to the main screen instead.
		assertEquals("文件重命名失败,请重试", ShadowToast.getTextOfLatestToast());
		go = new CountDownLatch(1);
		s.override("/pinla/file/update_15.json", null, answer(menu, go));
		NewSplashActivity older = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
		go.countDown();
		loseTheRefreshedMenu();
		assertEquals(NewMainActivity.class.getName(), nextStarted(older).getComponent().getClassName());
	}

	@Test
	public void anErrorPageForTheHomeShowsTheCachedButtons() throws Exception {
		cacheMenu();
		PanguDataUtil.getInstance().writeToLocalFile(s.fetch("/pinla/client/home.do"), "homepageben.json", app);
		// writeState true marks the cached home page as usable. With it set, the HTML reply falls
		// back to the cached 4 buttons along with a toast.
		app.getSharedPreferences("hpBeanWriteState", Context.MODE_PRIVATE).edit().putBoolean("writeState", true).commit();
		s.override("/pinla/client/home.do", null, answer("<html>error</html>", new CountDownLatch(0)));
		assertEquals(4, ((GridView) openMain(null).findViewById(R.id.t_first_grid1)).getAdapter().getCount());
		assertEquals("首页实时数据获取失败,将使用缓存数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aHomeReplyAfterTheMainScreenClosedIsDropped() throws Exception {
		cacheMenu();
		CountDownLatch closed = new CountDownLatch(1);
		s.override("/pinla/client/home.do", null, answer(s.fetch("/pinla/client/home.do"), closed));
		// The main screen is destroyed before its home reply is released. cacheMenu writes no home
		// file, so if the file is still absent after 20 rounds, the late reply was not saved.
		Robolectric.buildActivity(NewMainActivity.class).setup().pause().stop().destroy();
		closed.countDown();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertFalse(new File(app.getFilesDir(), "homepageben.json").exists());
	}

	@Test
	public void mainWithoutMenuGoesBackToTheSplash() throws Exception {
		// With no cached menu, the main screen starts NewSplash3Activity.
		ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
		assertEquals(NewSplash3Activity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		main.pause().stop().destroy();
	}

	@Test
	public void sixPointHomeShowsSixButtonsInThreeColumns() throws Exception {
		// Gives the first menu entry is_home_page 8 and doubles the home buttons from 4 to 8. The
		// grid must then show 6 of them in 3 columns.
		s.state.getAsJsonObject("menu").getAsJsonArray("data").get(0).getAsJsonObject().addProperty("is_home_page", 8);
		JsonArray buttons = s.state.getAsJsonObject("home").getAsJsonObject("data").getAsJsonArray("button");
		buttons.addAll(buttons.deepCopy());
		PanguDataUtil.getInstance().writeToLocalFile(s.fetch("/pinla/file/update_15.json"), "update_15.json", app);
		GridView grid = (GridView) openMain(null).findViewById(R.id.t_first_grid1);
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(3, grid.getNumColumns());
	}

	@Test
	public void imgCacheServiceKeepsTheHomeImagesInTheFilesDir() throws Exception {
		PanguDataUtil.getInstance().writeToLocalFile(s.fetch("/pinla/client/home.do"), "homepageben.json", app);
		// Start command with flags 0 and start id 1.
		Robolectric.buildService(ImgCacheDownService.class).create().startCommand(0, 1);
		final HomePageBean bean = PanguDataUtil.getInstance().getHomePageBean(app);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < 4; i++) {
					// All 4 home buttons need a non-empty local file path for the wait to end.
					if (ToolUtil.getLocalHomePicFromFileDir(app, bean.data.button.get(i).image).isEmpty()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void startActivityDownloadsInTheBackgroundThenOpensMain() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DataDownloadIntentService.class.getName(), service.getComponent().getClassName());
		// handleIntent runs the download on this thread, so the progress broadcasts are recorded
		// by the time it returns.
		Robolectric.buildIntentService(DataDownloadIntentService.class, service).create().handleIntent();
		// Android hands a receiver registered by an activity that activity; Robolectric hands it the
		// ContextImpl, so the progress broadcasts are delivered here as Android would.
		for (Intent progress : shadowOf(app).getBroadcastIntents()) {
			new DataDownloadStateReceiver().onReceive(start, progress);
		}
		assertEquals(NewMainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
		assertEquals(4, PanguDataUtil.getInstance().getHomePageBean(app).data.button.size());
		// writeState is set to true once the home page has been written.
		assertTrue(app.getSharedPreferences("hpBeanWriteState", Context.MODE_PRIVATE).getBoolean("writeState", false));
	}
}
