/*
 * Covers the news and knowledge screens against the stub server's news.do routes. It tests the
 * tabbed list screen in its two modes, load-more and pull-up paging, the article detail with
 * comments and favourites, the comment list with likes, and the reply thread. Many tests swap one
 * command's reply for an empty body, an HTML error page or a thrown exception. They then check the
 * toast or message shown and, after reset restores the defaults, that paging still works. Helpers
 * poll with real sleeps and looper idling, reach the private refresh listener by reflection, and
 * count list rows without the pull-to-refresh header and footer.
 */
package com.dorbedor.pancypsy.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PsyNewsTest {
	private StubServer server;
	private Application app;
	private String newsDo;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// The full news.do address, passed to the detail and comment screens as their uriPort or
		// toUri extra.
		newsDo = server.base() + "/xlzx/client/news.do";
	}

	/**
	 * Up to 100 rounds of a 50 ms sleep followed by a looper idle, then the condition is asserted,
	 * so a wait that times out fails right here.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Stores zhangsan with id 1 as logged in without going through the login screen.
	 */
	private void login() {
		PsyToolUtil.setLoginMessage(app, "zhangsan", "123456", 1, "");
		PsyToolUtil.setLoginStatu(app, true);
	}

	private static <T extends Activity> T open(Class<T> c, Intent extras) {
		return Robolectric.buildActivity(c, extras).setup().get();
	}

	/** Types text into the open comment dialog and sends it. */
	private static void send(String text) {
		// Uses the most recent dialog, so it must be called right after the click that opens the
		// comment dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_comment)).setText(text);
		d.findViewById(R.id.bt_commentRelease).performClick();
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static ListView list(View v, int id) {
		return ((PullToRefreshListView) v.findViewById(id)).getRefreshableView();
	}

	/**
	 * Makes the same call a pull gesture would: the private mOnRefreshListener is read from
	 * PullToRefreshBase and invoked with the list itself.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void pullUp(View list) throws Exception {
		PullToRefreshBase p = (PullToRefreshBase) list;
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) f.get(p)).onRefresh(p);
	}

	/** Gives news.do's cmd this body until the next reset. */
	private void reply(String cmd, final String body) {
		// Later overrides of the same command replace this one, and server.reset removes it.
		server.override("/xlzx/client/news.do", cmd, new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return body;
			}
		});
	}

	/** Rows of a pull-to-refresh list, without its loading header and footer. */
	private static int rows(ListView lv) {
		// A list whose adapter is not set yet counts as empty; otherwise the wrapped adapter's
		// count leaves out the header and footer that the refresh view adds.
		return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void knowledgeShowsSevenTabsAndLoadMoreShowsPageTwo() throws Exception {
		final FragmentActivity a = open(PsyNews3Activity.class, new Intent().putExtra("IS_NEWS", true));
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		// The pager's adapter and the first tab's list appear only after the category reply, so
		// both are checked for null before counting.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && a.findViewById(R.id.news_lv) != null
						&& ((ListView) a.findViewById(R.id.news_lv)).getCount() == 3;
			}
		});
		// Knowledge mode shows seven category tabs, and the second is titled 情绪管理.
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals("情绪管理", pager.getAdapter().getPageTitle(1));
		// Load more must add one row to the three already shown.
		a.findViewById(R.id.loadMore_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) a.findViewById(R.id.news_lv)).getCount() == 4;
			}
		});
		// the banner opens its link
		((ViewPager) a.findViewById(R.id.myViewPager)).getChildAt(0).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(server.base() + "/xlzx/img/nad1.png", web.getStringExtra("link"));
		// The captured intent is replayed into WebViewActivity, whose content view's first child
		// is the WebView that must load the same link.
		WebViewActivity w = open(WebViewActivity.class, web);
		WebView view = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(web.getStringExtra("link"), shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void informationShowsTheLastTwoCategories() throws Exception {
		// With IS_NEWS false, the screen must show two tabs, and the wait uses its dunamic_lv
		// list.
		final FragmentActivity a = open(PsyNews3Activity.class, new Intent().putExtra("IS_NEWS", false));
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && a.findViewById(R.id.dunamic_lv) != null
						&& rows(list(a, R.id.dunamic_lv)) > 0;
			}
		});
		assertEquals("信息动态", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("行业新闻", pager.getAdapter().getPageTitle(0));
	}

	@Test
	public void detailTellsGuestToLoginThenCommentsAndFavourites() throws Exception {
		Intent extras = new Intent().putExtra("id", 1).putExtra("menu_id", -1).putExtra("uriPort", newsDo);
		final Activity a = open(PsyNewsDetailActivity.class, extras);
		// The comment count shows 2 once the article and its comments have loaded.
		final TextView count = (TextView) a.findViewById(R.id.comment_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(count.getText().toString());
			}
		});
		assertEquals("认识焦虑", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		a.findViewById(R.id.write_comment_bt).performClick();
		// A guest's tap gives only the login toast.
		assertEquals("请先登录", toast());

		login();
		// After login the same button opens the comment dialog that send fills in.
		a.findViewById(R.id.write_comment_bt).performClick();
		send("很有帮助");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "3".equals(count.getText().toString());
			}
		});
		// A successful post raises the count from 2 to 3.
		assertEquals("发表成功", toast());
		a.findViewById(R.id.collection_imageView).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "收藏成功".equals(toast());
			}
		});
		// The stub records favourites, and the first entry in its psy_favourites list must carry
		// the article's title.
		assertEquals("认识焦虑", server.list("psy_favourites").get(0).getAsJsonObject().get("title").getAsString());

		// The comment icon opens the comment list with the same address and article id.
		a.findViewById(R.id.comment_iv).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(newsDo, comments.getStringExtra("toUri"));
		assertEquals(1, comments.getIntExtra("id", 0));
	}

	@Test
	public void commentsAreLikedUnlikedAndOpenTheirReplies() throws Exception {
		login();
		final Activity a = open(PsyNewsCommentActivity.class, new Intent().putExtra("toUri", newsDo).putExtra("id", 1));
		final ListView lv = list(a, R.id.comment_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 1;
			}
		});
		// Measuring and laying out the list makes it create child views, so getChildAt works;
		// child 0 is the refresh header, so the comment is child 1.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		final TextView good = (TextView) lv.getChildAt(1).findViewById(R.id.good_tv);
		assertEquals("1", good.getText().toString());
		// With the count at 1, the first tap removes the like (0, 点赞已取消) and the second restores
		// it (1, 真的好赞).
		good.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(good.getText().toString());
			}
		});
		assertEquals("点赞已取消", toast());
		good.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(good.getText().toString());
			}
		});
		assertEquals("真的好赞", toast());

		// Clicking the comment row must open the reply screen with commentId 1 and noteId 1.
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		Intent replies = shadowOf(a).getNextStartedActivity();
		assertEquals(PsyNewsUserCommentActivity.class.getName(), replies.getComponent().getClassName());
		assertEquals(1, replies.getIntExtra("commentId", 0));
		assertEquals(1, replies.getIntExtra("noteId", 0));
	}

	@Test
	public void aReplyToAReplyNamesItsUser() throws Exception {
		login();
		Intent extras = new Intent().putExtra("toUri", newsDo).putExtra("commentId", 1).putExtra("noteId", 1);
		final Activity a = open(PsyNewsUserCommentActivity.class, extras);
		final ListView lv = list(a, R.id.commentItem_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 2;
			}
		});
		// header row: the comment; then its one reply, by 张三
		lv.performItemClick(null, 2, lv.getItemIdAtPosition(2));
		// The dialog's hint names the author of the reply being answered.
		assertEquals("回复张三:", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comment)).getHint().toString());
		send("谢谢");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 3;
			}
		});
		lv.measure(0, 0);
		// A 2000-pixel height lays out all four children, so the new reply exists as child 3; its
		// text is prefixed with the author being replied to.
		lv.layout(0, 0, 480, 2000);
		assertEquals("回复 张三:谢谢", ((TextView) lv.getChildAt(3).findViewById(R.id.content_tv)).getText().toString());
	}

	@Test
	public void loadMoreAfterAnErrorPageAndAFailureAsksForTheNextPage() throws Exception {
		final FragmentActivity a = open(PsyNews3Activity.class, new Intent().putExtra("IS_NEWS", true));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.news_lv) != null && ((ListView) a.findViewById(R.id.news_lv)).getCount() == 3;
			}
		});
		// An HTML body where page two's JSON is expected must change the load-more label to the
		// no-more-data text.
		reply("1001", "<html>error</html>");
		final TextView more = (TextView) a.findViewById(R.id.loadMore_tv);
		more.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多所需数据".equals(more.getText().toString());
			}
		});
		// The route now throws, and the screen must answer with the load-failed toast.
		server.override("/xlzx/client/news.do", "1001", new StubServer.Route() {
			public Object handle(StubServer.Req r) throws Exception {
				throw new Exception("down");
			}
		});
		more.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "数据加载失败".equals(toast());
			}
		});
		// With the defaults back, one more click must still add the single page-two row, bringing
		// the count to 4.
		server.reset();
		more.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) a.findViewById(R.id.news_lv)).getCount() == 4;
			}
		});
	}

	@Test
	public void tooFewCategoriesAreReportedNotShown() throws Exception {
		// The category list gets only five entries, against the seven tabs that knowledge mode
		// shows, and the screen must report a mismatch toast.
		server.override("/xlzx/client/news.do", "", new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "{\"data\":[{\"id\":1,\"title\":\"a\"},{\"id\":2,\"title\":\"b\"},{\"id\":3,\"title\":\"c\"},{\"id\":4,\"title\":\"d\"},{\"id\":5,\"title\":\"e\"}]}";
			}
		});
		open(PsyNews3Activity.class, new Intent().putExtra("IS_NEWS", true));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "服务器数据不匹配".equals(toast());
			}
		});
	}

	@Test
	public void brandRowsPulledUpAfterAnEmptyFirstLoadOpenTheirArticle() throws Exception {
		// An empty first page for command 1001 must show the no-more-data message in the list.
		reply("1001", "");
		final FragmentActivity a = open(PsyNews3Activity.class, new Intent().putExtra("IS_NEWS", true));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View msg = a.findViewById(R.id.dataloadmsg_tv);
				return msg != null && "没有更多数据".equals(((TextView) msg).getText().toString());
			}
		});
		server.reset();
		// After reset, the pull-up refresh must load the default page, whose single row opens
		// article id 5.
		pullUp(a.findViewById(R.id.dunamic_lv));
		final ListView lv = list(a, R.id.dunamic_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 1;
			}
		});
		// Position 1, past the refresh header, is that row.
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		assertEquals(5, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
	}

	@Test
	public void repliesArrivingAfterTheScreenClosedAreDropped() throws Exception {
		ActivityController<PsyNews3Activity> c = Robolectric.buildActivity(PsyNews3Activity.class,
				new Intent().putExtra("IS_NEWS", true)).setup();
		final PsyNews3Activity a = c.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.dunamic_lv) != null && rows(list(a, R.id.dunamic_lv)) == 1;
			}
		});
		reply("1001", "");
		pullUp(a.findViewById(R.id.dunamic_lv));
		((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
		// The pull-up request and the tab switch are still pending when the activity is destroyed;
		// the loop below then runs their replies, and the test passes only if none of that throws.
		c.pause().stop().destroy();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void tabsWhoseViewsAreRebuiltShowTheirFirstPageAgain() throws Exception {
		final FragmentActivity a = open(PsyNews3Activity.class, new Intent().putExtra("IS_NEWS", true));
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.news_lv) != null && ((ListView) a.findViewById(R.id.news_lv)).getCount() == 3;
			}
		});
		// Selecting the third tab lets its list load before it is detached.
		pager.setCurrentItem(2);
		final Fragment info = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
		final Fragment dynamic = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dynamic.getView() != null && rows(list(dynamic.getView(), R.id.dunamic_lv)) == 1;
			}
		});
		FragmentManager fm = a.getSupportFragmentManager();
		// Detaching and reattaching destroys and recreates both fragments' views;
		// executePendingTransactions runs each transaction at once, so the detach completes before
		// the attach.
		fm.beginTransaction().detach(info).detach(dynamic).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(info).attach(dynamic).commit();
		fm.executePendingTransactions();
		// The rebuilt views must load their first page again: three rows, a banner adapter and one
		// dynamic row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) info.getView().findViewById(R.id.news_lv)).getCount() == 3
						&& ((ViewPager) info.getView().findViewById(R.id.myViewPager)).getAdapter() != null
						&& rows(list(dynamic.getView(), R.id.dunamic_lv)) == 1;
			}
		});
	}

	@Test
	public void anEmptyArticleReplyHidesTheActionsInsteadOfCrashing() throws Exception {
		// An empty reply for the article command 1002 must hide the actions bar and show the
		// no-data toast.
		reply("1002", "");
		final Activity a = open(PsyNewsDetailActivity.class, new Intent().putExtra("id", 1).putExtra("uriPort", newsDo));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.operation_ll).getVisibility() == View.GONE;
			}
		});
		assertEquals("没有更多数据", toast());
	}

	@Test
	public void repliesPulledUpAfterAnEmptyFirstLoadAreShown() throws Exception {
		// The first reply-thread load gets an empty body for command 1006.
		reply("1006", "");
		Intent extras = new Intent().putExtra("toUri", newsDo).putExtra("commentId", 1).putExtra("noteId", 1);
		final Activity a = open(PsyNewsUserCommentActivity.class, extras);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多数据".equals(toast());
			}
		});
		server.reset();
		// After reset, a pull-up must show the comment row and its reply.
		pullUp(a.findViewById(R.id.commentItem_lv));
		final ListView lv = list(a, R.id.commentItem_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 2;
			}
		});
	}

	@Test
	public void errorPagesForTheCategoriesAndEveryTabCountAsNoData() throws Exception {
		// The category request itself gets the error page and must show the no-data toast.
		reply("", "<html>error</html>");
		open(PsyNews3Activity.class, new Intent().putExtra("IS_NEWS", true));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多数据".equals(toast());
			}
		});
		server.reset();
		reply("1001", "<html>error</html>");
		final FragmentActivity a = open(PsyNews3Activity.class, new Intent().putExtra("IS_NEWS", true));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View msg = a.findViewById(R.id.dataloadmsg_tv);
				return msg != null && "没有更多数据".equals(((TextView) msg).getText().toString());
			}
		});
		// Clears the toast count so that only toasts from the tabs opened next are counted.
		ShadowToast.reset();
		// the third to fifth tabs load now
		((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three toasts must follow, matching the three tabs that load now.
				return ShadowToast.shownToastCount() == 3;
			}
		});
	}
}
