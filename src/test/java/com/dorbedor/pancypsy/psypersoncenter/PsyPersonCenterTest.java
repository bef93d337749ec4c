/*
 * Robolectric tests for the personal-center screens against a local stub server: profile, rename,
 * avatar upload and logout, personal information, and the lists of my questions, answers,
 * collections and releases. Each test stores a login the way the login screen would, builds an
 * activity, acts on its views and then polls with await. Network replies reach the activity
 * through the main looper, which await idles between checks. Results are checked in the widgets,
 * in toasts, in stored preferences or in the server's tables. Some tests override one user.do
 * command to check how a screen handles an empty or unusual reply.
 */
package com.dorbedor.pancypsy.psypersoncenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.pancypsy.news.PsyNewsDetailActivity;
import com.dorbedor.pancypsy.q_and_a.PsyQuestionDetailActivity;
import com.dorbedor.pancypsy.register.PsyLoginActivity;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.MyReleaseItenInfoActivity;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.MyRecruitReleaseItemActivity;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PsyPersonCenterTest {
	/**
	 * Started fresh for each test in setUp; the tests read its tables and address, and can
	 * override its routes.
	 */
	private StubServer server;
	private Application app;

	/**
	 * A polled condition; ok may throw, so a check can touch the server or preferences.
	 */
	interface Cond {
		boolean ok() throws Exception;
	}

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Checks up to 100 times, sleeping 50 ms and then running queued main-looper work each time,
	 * so it waits about 5 seconds at most. The final assertTrue makes a timeout fail the test
	 * instead of passing quietly.
	 */
	static void await(Cond c) throws Exception {
		for (int i = 0; i < 100 && !c.ok(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.ok());
	}

	/** What the login screen stores. */
	void login(String account, int id, int type) {
		// The password is a placeholder. The test relies on the id, the account and the type,
		// where type 1 is an ordinary user and type 2 a consultant.
		PsyToolUtil.setLoginMessage(app, account, "x", id, "");
		PsyToolUtil.setLoginType(app, type);
		PsyToolUtil.setLoginStatu(app, true);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() runs create, start and resume, so any load the activity starts there is already
		// under way.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static int rows(ListView lv) {
		// PullToRefreshListView adds its own header and footer views, so only the data rows are
		// counted. For example, a count of 4 with one header and one footer gives 2 rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Taps the row at pos (counting the list's header) and returns the screen it starts. */
	static Intent tap(Activity a, ListView lv, int pos) {
		// The row's view is built by the adapter, because Robolectric lays out no real rows.
		// Returns null when the tap starts no activity.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
		return shadowOf(a).getNextStartedActivity();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pullUp(Activity a, int id) throws Exception {
		// Calls the refresh listener directly through the library's private mOnRefreshListener
		// field, so the load-more path runs without a drag gesture. Renaming that field would
		// break every paging test.
		PullToRefreshBase p = (PullToRefreshBase) a.findViewById(id);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) f.get(p)).onRefresh(p);
	}

	static String toast() {
		// Returns only the most recent toast, so a check sees the last message shown.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void profileRenameAvatarAndLogout() throws Exception {
		login("zhangsan", 1, 1);
		final PsyPersonCenterActivity a = open(PsyPersonCenterActivity.class, new Intent());
		final TextView name = (TextView) a.findViewById(R.id.username_tv);
		// The stored account is a login name. The displayed name comes from the profile the server
		// returns for id 1.
		await(new Cond() { public boolean ok() { return "张三".equals(name.getText().toString()); } });

		((EditText) a.findViewById(R.id.name_et)).setText("小张");
		// The click on the edit icon sends the new name from name_et. The stored account must
		// change to it as well as the label.
		a.findViewById(R.id.edit_imgview).performClick();
		await(new Cond() { public boolean ok() { return "小张".equals(name.getText().toString()); } });
		assertEquals("小张", PsyToolUtil.getUserLoginView(app).getAccount());

		// avatar from the gallery: pick, confirm, upload; the served address is stored
		File png = new File(app.getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(png);
		// A real 8x8 PNG, so the picked file can be decoded and uploaded.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		a.findViewById(R.id.face_imageview).performClick();
		// The avatar dialog's gallery button starts a picker for a result. The test answers it
		// with the file URI, as a gallery would.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bucketBt).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		// The second dialog confirms the crop or choice. Only after that is the upload sent and
		// the address saved under imgPath in the PSYlogin preferences.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(new Cond() {
			public boolean ok() {
				String img = app.getSharedPreferences("PSYlogin", 0).getString("imgPath", "");
				return img.startsWith(server.base() + "/upload/");
			}
		});

		a.findViewById(R.id.cancelLogin_bt).performClick();
		await(new Cond() { public boolean ok() { return !PsyToolUtil.getLoginStatu(app); } });
		// The finish is checked only after the paused main looper's clock moves 600 ms forward, so
		// work posted with a delay of up to that long has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(a.isFinishing());
	}

	@Test
	public void noStoredUserLeadsToLogin() throws Exception {
		// With no login stored, the center opens the login screen and closes itself instead of
		// loading a profile.
		PsyToolUtil.setLoginStatu(app, false);
		PsyPersonCenterActivity a = open(PsyPersonCenterActivity.class, new Intent());
		assertEquals(PsyLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void consultantRowsOpenMyAnswersAndReplies() throws Exception {
		login("lilaoshi", 2, 2);
		PsyPersonCenterActivity a = open(PsyPersonCenterActivity.class, new Intent());
		ListView menu = (ListView) a.findViewById(R.id.menu_lv);
		// For a consultant, menu row 0 opens the answers list, whose title comes from the intent
		// extra. Row 2 opens nothing and only shows a toast.
		Intent answers = tap(a, menu, 0);
		assertEquals("我的回答", answers.getStringExtra("title"));
		tap(a, menu, 2);
		assertEquals("功能暂未开放，敬请期待", toast());
	}

	@Test
	public void personalInformationLoadsAndSaves() throws Exception {
		login("zhangsan", 1, 1);
		final PsyPersonalInfomationActivity a = open(PsyPersonalInfomationActivity.class, new Intent());
		final EditText address = (EditText) a.findViewById(R.id.address_et);
		await(new Cond() { public boolean ok() { return "深圳".equals(address.getText().toString()); } });
		assertEquals("13800000001", ((EditText) a.findViewById(R.id.phone_et)).getText().toString());
		address.setText("");
		a.findViewById(R.id.commit_bt).performClick();
		// The empty address is rejected before any request, and the screen stays open.
		assertEquals("内容不能为空", toast());
		address.setText("深圳南山");
		a.findViewById(R.id.commit_bt).performClick();
		await(new Cond() { public boolean ok() { return a.isFinishing(); } });
		// The saved address is read back from the server's psy_users record with id 1, not from
		// the screen.
		assertEquals("深圳南山", StubServer.find(server.list("psy_users"), "id", "1").get("address").getAsString());
	}

	@Test
	public void myQuestionsPageAndOpenTheQuestion() throws Exception {
		login("zhangsan", 1, 1);
		PsyPersonCenterActivity pc = open(PsyPersonCenterActivity.class, new Intent());
		// For an ordinary user, menu row 0 gives the intent that opens the my-questions screen.
		final Activity a = open(PsyMyQuestionActivity.class, tap(pc, (ListView) pc.findViewById(R.id.menu_lv), 0));
		final ListView lv = list(a, R.id.question_lv);
		// The first page holds 2 rows, and one pull adds the single remaining row, giving 3.
		await(new Cond() { public boolean ok() { return rows(lv) == 2; } });
		pullUp(a, R.id.question_lv);
		await(new Cond() { public boolean ok() { return rows(lv) == 3; } });
		// Position 1 is the first data row after the list header. It is expected to carry question
		// id 3.
		final Intent detail = tap(a, lv, 1);
		assertEquals(3, detail.getIntExtra("id", -1));
		final Activity d = open(PsyQuestionDetailActivity.class, detail);
		await(new Cond() { public boolean ok() { return ((TextView) d.findViewById(R.id.content_tv)).getText().length() > 0; } });
	}

	@Test
	public void myAnswersPageOpenAndDelete() throws Exception {
		login("lilaoshi", 2, 2);
		final PsyMyCommentItemActivity a = open(PsyMyCommentItemActivity.class, new Intent().putExtra("title", "我的回答"));
		final ListView lv = list(a, R.id.lv_myCommentItem);
		await(new Cond() { public boolean ok() { return rows(lv) == 2; } });
		pullUp(a, R.id.lv_myCommentItem);
		await(new Cond() { public boolean ok() { return rows(lv) == 3; } });
		assertEquals(1, tap(a, lv, 1).getIntExtra("id", -1));
		// Long-clicking row 1 shows the delete popup. The test reaches the popup through the
		// activity's commentDelPopupWindow field.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, lv.getAdapter().getItemId(1));
		a.commentDelPopupWindow.getContentView().findViewById(R.id.delBt).performClick();
		await(new Cond() { public boolean ok() { return rows(lv) == 2; } });
		assertEquals("删除成功", toast());
		// The deleted answer's id 4 must be gone from the server's table, not just from the list.
		assertEquals(null, StubServer.find(server.list("psy_answers"), "id", "4"));
	}

	@Test
	public void myCollectionsPageAndOpenTheArticle() throws Exception {
		login("zhangsan", 1, 1);
		for (int id = 1; id <= 3; id++) {
			// Collects items 1 to 3 for user 1 through the server's collect command, so the
			// collection list has three entries to page through.
			server.fetch("/xlzx/client/user.do?cmd=1009&user_id=1&menu_id=1&id=" + id);
		}
		PsyPersonCenterActivity pc = open(PsyPersonCenterActivity.class, new Intent());
		final Activity r = open(PsyMyReleaseActivity.class, tap(pc, (ListView) pc.findViewById(R.id.menu_lv), 1));
		final ListView menus = (ListView) r.findViewById(R.id.release_lv);
		// A plain ListView with no header: exactly one menu of collections is expected.
		await(new Cond() { public boolean ok() { return menus.getCount() == 1; } });
		final Activity a = open(PsyMyCollectionItenInfoActivity.class, tap(r, menus, 0));
		final ListView lv = list(a, R.id.lv_myreleaseItem);
		await(new Cond() { public boolean ok() { return rows(lv) == 2; } });
		pullUp(a, R.id.lv_myreleaseItem);
		await(new Cond() { public boolean ok() { return rows(lv) == 3; } });
		// Position 3 is the last of the three data rows after the header. A collected item opens
		// the news detail screen with its id.
		Intent detail = tap(a, lv, 3);
		assertEquals(PsyNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("id", -1));
	}

	@Test
	public void myReleasesOpenSupplyAndRecruitmentLists() throws Exception {
		// Release menus are read from a locally stored update_15.json. The test fetches that file
		// from the server and writes it where PanguDataUtil keeps it, before the screen opens.
		PanguDataUtil.getInstance().writeToLocalFile(server.fetch("/pinla/file/update_15.json"), "update_15.json", app);
		// My releases use ToolUtil's login store rather than PsyToolUtil's, so the login is set
		// there.
		ToolUtil.setLoginMessage(app, "wangwu", "123456", 1, "");
		ToolUtil.setLoginStatu(app, true);
		final Activity r = open(PsyMyReleaseActivity.class, new Intent().putExtra("title", "我的发布"));
		final ListView menus = (ListView) r.findViewById(R.id.release_lv);
		await(new Cond() { public boolean ok() { return menus.getCount() == 2; } });
		Intent supply = tap(r, menus, 0);
		assertEquals(MyReleaseItenInfoActivity.class.getName(), supply.getComponent().getClassName());
		final Activity s = open(MyReleaseItenInfoActivity.class, supply);
		await(new Cond() { public boolean ok() { return rows(list(s, R.id.lv_myreleaseItem)) == 1; } });
		final Activity j = open(MyRecruitReleaseItemActivity.class, tap(r, menus, 1));
		await(new Cond() { public boolean ok() { return rows(list(j, R.id.lv_myreleaseItem)) == 1; } });
		ListView lv = list(j, R.id.lv_myreleaseItem);
		// Index 1 is the single data row, after the header.
		assertEquals("招聘销售经理", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.news_info_list_title)).getText().toString());
	}

	/** Gives user.do's cmd the body until the next reset. */
	void reply(String cmd, final String body) {
		// Replaces only the given cmd of user.do. Other commands keep their usual replies.
		server.override("/xlzx/client/user.do", cmd, new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return body;
			}
		});
	}

	@Test
	public void anEmptyProfileIsReported() throws Exception {
		login("zhangsan", 1, 1);
		// 1003 is the profile request in this test. An empty body must give the no-user toast
		// instead of a crash.
		reply("1003", "");
		open(PsyPersonCenterActivity.class, new Intent());
		await(new Cond() { public boolean ok() { return "没有用户信息".equals(toast()); } });
	}

	@Test
	public void aReleaseMenuWithoutItsOwnScreenOpensNothing() throws Exception {
		// Serves a single menu whose menu_style is 2. That style has no list screen, so tapping
		// its row starts nothing and tap returns null.
		reply("1005", "[{\"id\": 1, \"title\": \"心理知识\", \"menu_style\": 2}]");
		final Activity r = open(PsyMyReleaseActivity.class, new Intent().putExtra("title", "我的发布"));
		final ListView menus = (ListView) r.findViewById(R.id.release_lv);
		await(new Cond() { public boolean ok() { return menus.getCount() == 1; } });
		assertNull(tap(r, menus, 0));
	}

	@Test
	public void anEmptyLogoutReplyKeepsTheLoginAndLetsTheUserRetry() throws Exception {
		login("zhangsan", 1, 1);
		// An empty reply to the logout command must leave the stored login set and the button
		// usable again, so the user can retry.
		reply("1002", "");
		PsyPersonCenterActivity a = open(PsyPersonCenterActivity.class, new Intent());
		a.findViewById(R.id.cancelLogin_bt).performClick();
		await(new Cond() { public boolean ok() { return "服务器数据错误".equals(toast()); } });
		assertTrue(PsyToolUtil.getLoginStatu(app));
		assertTrue(a.findViewById(R.id.cancelLogin_bt).isClickable());
	}
}
