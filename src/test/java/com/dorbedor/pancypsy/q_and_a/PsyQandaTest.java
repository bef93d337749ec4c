/*
 * Robolectric tests for the question-and-answer screens: the paged question list, asking a
 * question with a picture, question and answer details, posting answers and comments, and error
 * replies. Each test builds activities against a stub server, then polls with await while idling
 * the main looper so that replies from the server are handled. A login is stored only where a
 * screen checks permissions. Type 1 acts as an ordinary user and type 2 as a consultant. Results
 * are checked in the list rows, in toasts and in the server's psy_questions table.
 */
package com.dorbedor.pancypsy.q_and_a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.pancypsy.q_and_a.smadapter.PsyImagePagerActivity;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.sendpic.Bimp;
import com.gallafen.sendpic.PicBucketActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PsyQandaTest {
	private StubServer s;
	private Application app;

	@Before
	public void setUp() throws Exception {
		s = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// Bimp.drr is static and holds the chosen picture paths, so it is emptied before each test
		// to keep one test's pictures out of the next.
		Bimp.drr = new ArrayList<String>();
	}

	interface Cond {
		/**
		 * Unlike PsyPersonCenterTest's Cond, ok declares no exception, so checks here only read
		 * views and toasts.
		 */
		boolean ok();
	}

	static void await(Cond c) throws Exception {
		// Polls up to 100 times at 50 ms, running main-looper work between checks, about 5 seconds
		// in all. The final assertion turns a timeout into a failure.
		for (int i = 0; i < 100 && !c.ok(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.ok());
	}

	static boolean toast(String text) {
		// Compares with the latest toast only. An earlier toast with the same text does not match
		// once a newer one is shown.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** What the login screen stores. */
	void login(String account, int id, int type) {
		PsyToolUtil.setLoginMessage(app, account, "x", id, "");
		PsyToolUtil.setLoginType(app, type);
		PsyToolUtil.setLoginStatu(app, true);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pullUp(Activity a, int id) throws Exception {
		// Triggers the library's private refresh listener through reflection, the same path a
		// pull-up gesture takes. It depends on the field name mOnRefreshListener.
		PullToRefreshBase p = (PullToRefreshBase) a.findViewById(id);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) f.get(p)).onRefresh(p);
	}

	static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static void tap(ListView lv, int pos) {
		// Does not return the started intent; callers read it from the activity's shadow.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
	}

	@Test
	public void questionListPagesAndOpensAQuestion() throws Exception {
		Activity a = open(PsyQuestionAndAnswerActivity.class, new Intent());
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.question_lv)).getRefreshableView();
		// Pages hold 2 rows: the first load gives 2, the second gives 3, and a third pull finds
		// nothing more and shows a toast.
		await(new Cond() { public boolean ok() { return rows(lv) == 2; } });
		pullUp(a, R.id.question_lv);
		await(new Cond() { public boolean ok() { return rows(lv) == 3; } });
		pullUp(a, R.id.question_lv);
		await(new Cond() { public boolean ok() { return toast("没有更多数据"); } });
		// Position 3 counts the list header, so it is the third and last data row.
		View last = lv.getAdapter().getView(3, null, lv);
		assertEquals("最近总是失眠怎么办", ((TextView) last.findViewById(R.id.question_title_tv)).getText().toString());
		assertEquals("回复（3）", ((TextView) last.findViewById(R.id.repeat_number_tv)).getText().toString());
		a.findViewById(R.id.type_tv).performClick();
		// Asking without a login shows a toast instead of opening the ask screen.
		assertTrue(toast("请先登录"));
		tap(lv, 3);
		// The tapped row starts the detail screen with question id 1 as the id extra.
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("id", -1));
	}

	@Test
	public void askSendsTitleDetailsAndCompressedPicture() throws Exception {
		login("zhangsan", 1, 1);
		Activity list = open(PsyQuestionAndAnswerActivity.class, new Intent());
		list.findViewById(R.id.type_tv).performClick();
		Activity a = open(AskForQuestionActivity.class, shadowOf(list).getNextStartedActivity());
		a.findViewById(R.id.releaseButton).performClick();
		// Both empty fields are rejected first. Then a filled title and detail without a picture
		// are rejected too.
		assertTrue(toast("信息不能留空"));
		((EditText) a.findViewById(R.id.et_title)).setText("总是焦虑");
		((EditText) a.findViewById(R.id.detailed_information_et)).setText("工作压力大，晚上睡不着");
		a.findViewById(R.id.releaseButton).performClick();
		assertTrue(toast("请选择图片"));

		a.findViewById(R.id.ib_addPic).performClick();
		Intent toPicker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PicBucketActivity.class.getName(), toPicker.getComponent().getClassName());
		File pic = new File(Environment.getExternalStorageDirectory(), "p.png");
		// The picture is written with ImageIO on the JVM, as a real 300x200 PNG at the path the
		// app reads.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", pic);
		Bimp.drr = new ArrayList<String>();
		Bimp.drr.add(pic.getPath());
		// The activity reads the chosen paths from Bimp.drr, not from the result intent. So
		// request code 100 and null data are enough once drr holds the file.
		shadowOf(a).receiveResult(toPicker, 100, null);
		final GridView grid = (GridView) a.findViewById(R.id.imgchoosed_gv);
		await(new Cond() { public boolean ok() { return grid.getAdapter().getCount() == 1; } });

		a.findViewById(R.id.releaseButton).performClick();
		await(new Cond() { public boolean ok() { return toast("发表成功"); } });
		// After a successful post the chosen pictures are cleared from the grid.
		assertEquals(0, grid.getAdapter().getCount());
		// Index 3 is the fourth question in the server's table, the one just posted after the
		// three already there.
		JsonObject q = s.list("psy_questions").get(3).getAsJsonObject();
		assertEquals("总是焦虑", q.get("title").getAsString());
		assertEquals(1, q.get("user_id").getAsInt());
		assertEquals(1, q.getAsJsonArray("image").size());
	}

	@Test
	public void questionDetailPagesAnswersAndOnlyAConsultantAnswers() throws Exception {
		final Activity a = open(PsyQuestionDetailActivity.class, new Intent().putExtra("id", 1));
		final ListView lv = (ListView) a.findViewById(R.id.comment_lv);
		await(new Cond() { public boolean ok() { return rows(lv) == 2; } });
		assertEquals("张三", text(a, R.id.nickName_tv));
		assertEquals("3", text(a, R.id.reply_commentCount_tv));
		// Tapping the first image opens the pager activity. Its content's first child is the
		// ViewPager, with one page per image of the question, 2 here.
		a.findViewById(R.id.recycler_imageview__rv).findViewById(R.id.imageView1).performClick();
		Intent toPager = shadowOf(a).getNextStartedActivity();
		ViewPager pager = (ViewPager) ((android.view.ViewGroup) open(PsyImagePagerActivity.class, toPager)
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		// The detail screen pages answers through its pull-to-refresh scroll view, not the list.
		pullUp(a, R.id.pull_refresh_scrollview);
		await(new Cond() { public boolean ok() { return rows(lv) == 3; } });

		login("zhangsan", 1, 1);
		a.findViewById(R.id.writeComment_bt).performClick();
		// Type 1 is refused with a toast. Type 2 then gets the comment dialog on the same screen.
		assertTrue(toast("普通用户无回答权限"));
		login("lilaoshi", 2, 2);
		a.findViewById(R.id.writeComment_bt).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_comment)).setText("保持规律作息");
		d.findViewById(R.id.bt_commentRelease).performClick();
		await(new Cond() { public boolean ok() { return "4".equals(text(a, R.id.reply_commentCount_tv)); } });
		assertTrue(toast("发表成功"));
		// After the post the count shows 4 while the list is back to 2 rows, the size of the first
		// page.
		assertEquals(2, rows(lv));
	}

	@Test
	public void answerRowOpensTheAnswerWithItsComments() throws Exception {
		Activity q = open(PsyQuestionDetailActivity.class, new Intent().putExtra("id", 1));
		final ListView answers = (ListView) q.findViewById(R.id.comment_lv);
		await(new Cond() { public boolean ok() { return rows(answers) == 2; } });
		// comment_lv here is a plain ListView with no pull header, so position 0 is the first
		// answer.
		tap(answers, 0);
		final Activity a = open(PsyAnswerDetailActivity.class, shadowOf(q).getNextStartedActivity());
		// The answer's text is checked without waiting. The answer's comments arrive later from
		// the server.
		assertEquals("睡前一小时不看手机", text(a, R.id.content_tv));
		final ListView lv = (ListView) a.findViewById(R.id.comment_lv);
		await(new Cond() { public boolean ok() { return rows(lv) == 1; } });
		assertEquals("也可以试试听轻音乐", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.content_tv)).getText().toString());

		login("lilaoshi", 2, 2);
		a.findViewById(R.id.writeComment_bt).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_comment)).setText("谢谢补充");
		d.findViewById(R.id.bt_commentRelease).performClick();
		await(new Cond() { public boolean ok() { return rows(lv) == 2; } });
		assertTrue(toast("发表成功"));
	}

	/** An error page for the question list, or a null question, shows a tip and leaves the screen standing. */
	@Test
	public void errorPageAndNullQuestionShowTips() throws Exception {
		// Each override replaces one consult.do command. Requests with an empty cmd get an HTML
		// error page, and 1001 gets the literal text null.
		s.override("/xlzx/client/consult.do", "", new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "<html>error</html>";
			}
		});
		s.override("/xlzx/client/consult.do", "1001", new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "null";
			}
		});
		Activity a = open(PsyQuestionAndAnswerActivity.class, new Intent());
		await(new Cond() { public boolean ok() { return toast("没有更多数据"); } });
		pullUp(a, R.id.question_lv);
		// Clearing the toast means the next await passes only on a toast shown again after this
		// pull.
		ShadowToast.reset();
		await(new Cond() { public boolean ok() { return toast("没有更多数据"); } });
		// answers' pages, an answer's post and an answer's comments come as error pages too
		StubServer.Route error = new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "<html>error</html>";
			}
		};
		// 1003 and 1004 fail for the answer pages, the answer post and the answer's comments. The
		// detail screen should show tips and not crash.
		s.override("/xlzx/client/consult.do", "1003", error);
		s.override("/xlzx/client/consult.do", "1004", error);
		Activity q = open(PsyQuestionDetailActivity.class, new Intent().putExtra("id", 1));
		await(new Cond() { public boolean ok() { return toast("没有更多解答"); } });
		ShadowToast.reset();
		pullUp(q, R.id.pull_refresh_scrollview);
		await(new Cond() { public boolean ok() { return toast("没有更多数据"); } });
		ShadowToast.reset();
		login("lilaoshi", 2, 2);
		q.findViewById(R.id.writeComment_bt).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_comment)).setText("保持规律作息");
		d.findViewById(R.id.bt_commentRelease).performClick();
		// The posted answer is followed by a reload of the answers. It fails against the error
		// page and shows the no-more-answers tip again.
		await(new Cond() { public boolean ok() { return toast("没有更多解答"); } });
		ShadowToast.reset();
		// The answer screen can also be opened with a PsyMyAnsewerItem extra instead of an id.
		// Only its id is set here, and loading its comments meets the error page.
		com.dorbedor.pancypsy.psypersoncenter.view.PsyMyAnsewerView.PsyMyAnsewerItem answer = new com.dorbedor.pancypsy.psypersoncenter.view.PsyMyAnsewerView.PsyMyAnsewerItem();
		answer.id = 1;
		open(PsyAnswerDetailActivity.class, new Intent().putExtra("PsyMyAnsewerItem", answer));
		await(new Cond() { public boolean ok() { return toast("没有更多数据"); } });
	}
}
