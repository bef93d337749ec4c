/*
 * Exercises the panzijia news screens against the stub server: the four-tab news list with paging
 * and banner, the article detail with comments and favourites, the comment list, and how error
 * pages are reported. setUp writes the served menu file first. Each test opens activities with the
 * intent a menu row would send, then polls with waitFor until the screen reaches the expected
 * state. Several tests swap one server route for a failing or blocking one, later call
 * StubServer.start again, and expect the normal reply back.
 */
package com.gallafen.panzijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.pancypsy.consultation.PsyConsultationActivity;
import com.gallafen.panzijia.activity.NewsCommentActivity;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PzNewsTest {
	private StubServer server;
	private Application app;
	/**
	 * Sent as uriPort and expected back unchanged in the intents that open an article.
	 */
	private String newsPort;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		PanguDataUtil.getInstance().writeToLocalFile(server.fetch("/pinla/file/update_15.json"), "update_15.json", app);
		newsPort = server.base() + "/pinla/client/news.do?menu_id=2";
	}

	/**
	 * idle runs only what is due at the current looper time and does not move the clock, unlike
	 * the person tests' await; the real sleep lets replies arrive. The loop caps the wait near
	 * five seconds, and the last call turns a timeout into a failure.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static <T extends Activity> T open(Class<T> c, Intent extras) {
		return Robolectric.buildActivity(c, extras).setup().get();
	}

	/** What NewMainActivity sends for the news menu row (menu_style 2). */
	private Intent menuRow() {
		return new Intent().putExtra("uriPort", newsPort).putExtra("title", "新闻资讯");
	}

	/**
	 * Stores a signed-in panzijia user directly, so tests skip the login screen.
	 */
	private void login() {
		ToolUtil.setLoginMessage(app, "wangwu", "123456", 1, "");
		ToolUtil.setLoginStatu(app, true);
	}

	private static ListView pullList(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static int rows(ListView lv) {
		// Counts data rows only. The cast expects the list to have header or footer views, so its
		// adapter is a HeaderViewListAdapter; before loading the adapter is null and this returns
		// zero.
		return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void send(String text) {
		// Acts on the newest dialog, so it must follow the click that opened the comment dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_comment)).setText(text);
		d.findViewById(R.id.bt_commentRelease).performClick();
	}

	@Test
	public void newsShowsFourTabsLoadsPageTwoAndOpensArticles() throws Exception {
		final Activity a = open(News3Activity.class, menuRow());
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The pager builds neighbouring tabs too, so both lists can be found from the
				// activity; getCount includes header and footer views, while rows does not.
				return pager.getAdapter() != null && a.findViewById(R.id.news_lv) != null
						&& ((ListView) a.findViewById(R.id.news_lv)).getCount() == 3
						&& a.findViewById(R.id.dunamic_lv) != null && rows(pullList(a, R.id.dunamic_lv)) == 1;
			}
		});
		assertEquals("新闻资讯", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("市场行情", pager.getAdapter().getPageTitle(3));
		// a failed load-more leaves page two to be asked for again
		server.override("/pinla/client/news.do", "1001", new StubServer.Route() {
			public Object handle(StubServer.Req r) throws Exception {
				throw new Exception("down");
			}
		});
		// With the failing route this tap yields the load-failure toast. The next tap, after the
		// restart, must still fetch page two and take the count from three to four.
		a.findViewById(R.id.loadMore_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "数据加载失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		StubServer.start();
		a.findViewById(R.id.loadMore_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) a.findViewById(R.id.news_lv)).getCount() == 4;
			}
		});
		// a tab whose view is rebuilt shows its first page and its banner again
		final android.support.v4.app.Fragment info = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
		android.support.v4.app.FragmentManager fm = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager();
		fm.beginTransaction().detach(info).commit();
		// Each transaction runs before the next is committed, so the view is really torn down
		// before the attach rebuilds it.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(info).commit();
		fm.executePendingTransactions();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) info.getView().findViewById(R.id.news_lv)).getCount() == 3
						&& ((ViewPager) info.getView().findViewById(R.id.myViewPager)).getAdapter() != null;
			}
		});
		((ViewPager) a.findViewById(R.id.myViewPager)).getChildAt(0).performClick();
		// A banner page's click starts an activity whose link extra is the served image URL.
		assertEquals(server.base() + "/pinla/img/nad1.png", shadowOf(a).getNextStartedActivity().getStringExtra("link"));
		// the brand tab's article opens the panzijia article screen
		ListView brand = pullList(a, R.id.dunamic_lv);
		// The brand tab holds one data row, expected at position 1 after the list's header. The
		// stub's article there has id 5, and the intent keeps the menu's uriPort.
		brand.performItemClick(null, 1, brand.getItemIdAtPosition(1));
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(5, detail.getIntExtra("id", 0));
		assertEquals(newsPort, detail.getStringExtra("uriPort"));
	}

	@Test
	public void news2AndTheConsultationCopyOpenTheSameFourTabs() throws Exception {
		final ViewPager p2 = (ViewPager) open(News2Activity.class, menuRow()).findViewById(R.id.pager);
		final ViewPager pc = (ViewPager) open(PsyConsultationActivity.class, menuRow()).findViewById(R.id.viewPager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return p2.getAdapter() != null && pc.getAdapter() != null;
			}
		});
		assertEquals("品牌资讯", p2.getAdapter().getPageTitle(1));
		assertEquals("企业动态", pc.getAdapter().getPageTitle(2));
	}

	@Test
	public void news2TellsOfAnErrorPage() throws Exception {
		// No command is given here, unlike the other overrides, so the route is not tied to one
		// cmd value; the HTML body is expected to end in the fetch-failure toast.
		server.override("/pinla/client/news.do", null, new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "<html>error</html>";
			}
		});
		open(News2Activity.class, menuRow());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "数据获取失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void errorPagesOnTheNewsTabAndForACommentOrFavouriteAreTold() throws Exception {
		server.override("/pinla/client/news.do", "1001", new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				// Only the request with sort_id 1 gets an HTML page and the rest get an empty
				// body. The tab is expected to end with the no-more-data label on its load-more
				// view.
				return "1".equals(r.get("sort_id", "")) ? "<html>error</html>" : "";
			}
		});
		final Activity news = open(News3Activity.class, menuRow());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View more = news.findViewById(R.id.loadMore_tv);
				return more != null && "没有更多所需数据".equals(((TextView) more).getText().toString());
			}
		});

		login();
		// Waiting for a comment count of 1 ensures the article has loaded before the routes below
		// are broken.
		final Activity a = open(NewsDetailActivity.class, new Intent().putExtra("id", 1).putExtra("uriPort", newsPort));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(((TextView) a.findViewById(R.id.comment_tv)).getText().toString());
			}
		});
		StubServer.Route error = new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "<html>error</html>";
			}
		};
		// Both routes are broken before either tap, so the favourite and the comment each meet an
		// HTML page and show their own toast.
		server.override("/pinla/client/user.do", "1009", error);
		server.override("/pinla/client/news.do", "1004", error);
		a.findViewById(R.id.collection_imageView).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "服务器数据错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		a.findViewById(R.id.write_comment_bt).performClick();
		send("期待更多");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "数据加载失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void articleFavouriteWaitsForTheArticleAndAMissingArticleIsTold() throws Exception {
		login();
		final String article = server.fetch("/pinla/client/news.do?cmd=1002&id=1");
		final CountDownLatch tapped = new CountDownLatch(1);
		server.override("/pinla/client/news.do", "1002", new StubServer.Route() {
			public Object handle(StubServer.Req r) throws Exception {
				// Holds the server's reply until the test releases the latch, at most sixty
				// seconds, so the favourite tap lands while the article is still loading.
				tapped.await(60, TimeUnit.SECONDS);
				return article;
			}
		});
		Activity a = open(NewsDetailActivity.class, new Intent().putExtra("id", 1).putExtra("uriPort", newsPort));
		a.findViewById(R.id.collection_imageView).performClick();
		// The loading toast shows at once, with no waiting, since the held reply has not arrived.
		assertEquals("数据加载中...", ShadowToast.getTextOfLatestToast());
		tapped.countDown();

		// The restart is expected to drop the blocking route. Id 99 has no article, so the
		// operation bar is hidden and the load-failure toast is shown.
		StubServer.start();
		final Activity missing = open(NewsDetailActivity.class, new Intent().putExtra("id", 99).putExtra("uriPort", newsPort));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return missing.findViewById(R.id.operation_ll).getVisibility() == View.GONE;
			}
		});
		assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void articleTellsGuestToLoginThenCommentsAndFavourites() throws Exception {
		// menu_id and imageUri go along so the favourite saved later can record them; the stored
		// menu_id comes back as a string.
		Intent extras = new Intent().putExtra("id", 1).putExtra("uriPort", newsPort).putExtra("menu_id", 2)
				.putExtra("imageUri", server.base() + "/pinla/img/n1.png");
		final Activity a = open(NewsDetailActivity.class, extras);
		final TextView count = (TextView) a.findViewById(R.id.comment_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(count.getText().toString());
			}
		});
		assertEquals("陶瓷餐具出口回暖", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		a.findViewById(R.id.write_comment_bt).performClick();
		// A guest gets the login toast straight away, without a server call.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		login();
		a.findViewById(R.id.write_comment_bt).performClick();
		send("期待更多");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(count.getText().toString());
			}
		});
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.collection_imageView).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The test expects this to be the first favourite in the stub's list.
		JsonObject fav = server.list("pz_favourites").get(0).getAsJsonObject();
		assertEquals("2", fav.get("menu_id").getAsString());
		assertEquals("陶瓷餐具出口回暖", fav.get("title").getAsString());

		a.findViewById(R.id.comment_iv).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsCommentActivity.class.getName(), comments.getComponent().getClassName());
		// The comment list takes the news URL under toUri, not uriPort.
		assertEquals(newsPort, comments.getStringExtra("toUri"));
		assertEquals(1, comments.getIntExtra("id", 0));
	}

	@Test
	public void commentsListTellsGuestToLoginAndShowsANewComment() throws Exception {
		final Activity a = open(NewsCommentActivity.class, new Intent().putExtra("toUri", newsPort).putExtra("id", 1));
		final ListView lv = pullList(a, R.id.comment_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 1;
			}
		});
		a.findViewById(R.id.writeComment_bt).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		login();
		a.findViewById(R.id.writeComment_bt).performClick();
		send("同感");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 2;
			}
		});
		// The list is measured and laid out by hand so its child views exist. Child 2 is the new
		// comment, after the header and the existing one.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		assertEquals("同感", ((TextView) lv.getChildAt(2).findViewById(R.id.content_tv)).getText().toString());
	}
}
