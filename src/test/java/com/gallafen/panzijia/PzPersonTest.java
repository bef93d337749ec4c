/*
 * Exercises the panzijia personal centre against the stub server: login from the centre, renaming,
 * avatar upload, logout, error replies, collections, comments, addresses and sharing. Tests store
 * a login directly or go through the login screen, and drive screens with clicks and dialog
 * buttons. They then check both the views and the stub's record lists, which the server changes in
 * place. await advances the looper clock each round, so delayed posts also run while waiting.
 */
package com.gallafen.panzijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.pansharesdk.PanShareSDKActivity;
import com.gallafen.panzijia.activity.AddressEditActivity;
import com.gallafen.panzijia.activity.AddressManagerActivity;
import com.gallafen.panzijia.activity.AddressNewAddActivity;
import com.gallafen.panzijia.activity.LoginActivity_;
import com.gallafen.panzijia.activity.MyCollectionActivity;
import com.gallafen.panzijia.activity.MyCollectionItenInfoActivity;
import com.gallafen.panzijia.activity.MyCommentItemActivity;
import com.gallafen.panzijia.activity.MyRecruitReleaseItemActivity;
import com.gallafen.panzijia.personal_center.ShopAddressViewS.ShopAddress;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.BrocastAction;
import com.gallafen.panzijia.view.MyReleaseView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PzPersonTest {
	private StubServer s;
	private Application app;

	/**
	 * A one-method condition polled by await.
	 */
	interface Cond {
		boolean ok();
	}

	/**
	 * Each round sleeps 50 ms real time and advances the main looper 50 ms; after a hundred rounds
	 * the final check fails the test.
	 */
	static void await(Cond c) throws Exception {
		for (int i = 0; i < 100 && !c.ok(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(c.ok());
	}

	@Before
	public void setUp() throws Exception {
		s = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// The served menu file is written locally before any screen opens.
		PanguDataUtil.getInstance().writeToLocalFile(s.fetch("/pinla/file/update_15.json"), "update_15.json", app);
	}

	private void storeLogin() {
		ToolUtil.setLoginMessage(app, "wangwu", "123456", 1, "");
		ToolUtil.setLoginStatu(app, true);
	}

	/**
	 * The intent is given this class before building, so an intent captured from another screen
	 * opens the wanted activity; the intent passed in is changed, not copied.
	 */
	private <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i.setClass(app, c)).setup().get();
	}

	/**
	 * Lists the action of every broadcast the application has sent so far in the test.
	 */
	private List<String> broadcasts() {
		List<String> out = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			out.add(i.getAction());
		}
		return out;
	}

	private static int rows(ListView lv) {
		// Counts data rows for any adapter type by taking header and footer views off the count.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	@Test
	public void withNoUserThePersonCentreLeadsToLoginWhichStoresTheUser() throws Exception {
		// With no stored login, the centre finishes during setup and starts the login screen.
		PersonCenterActivity pc = open(PersonCenterActivity.class, new Intent());
		assertTrue(pc.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(pc).getNextStartedActivity().getComponent().getClassName());
		final LoginActivity a = open(LoginActivity_.class, new Intent());
		((EditText) a.findViewById(R.id.account_et)).setText("wangwu");
		((EditText) a.findViewById(R.id.password_et)).setText("bad");
		a.findViewById(R.id.login_bt).performClick();
		await(new Cond() { public boolean ok() { return "密码错误".equals(ShadowToast.getTextOfLatestToast()); } });
		// A wrong password leaves nothing stored.
		assertFalse(ToolUtil.getLoginStatu(app));
		((EditText) a.findViewById(R.id.password_et)).setText("123456");
		a.findViewById(R.id.login_bt).performClick();
		await(new Cond() { public boolean ok() { return a.isFinishing(); } });
		assertTrue(ToolUtil.getLoginStatu(app));
		// The stub's user 1 logs in. The avatar path is stored with the server base, the password
		// is not kept, and the token matches the server's record.
		assertEquals(1, ToolUtil.getLoginUserId(app));
		assertEquals(s.base() + "/pinla/img/u1.png", ToolUtil.getUserLoginView(app).getImgPath());
		assertNull(ToolUtil.getUserLoginView(app).getPassword());
		assertEquals(PzUser(s).get("token").getAsString(), ToolUtil.getLoginUserToken(app));
		assertTrue(broadcasts().contains(BrocastAction.ACTION_LOGINSUCCESS));
	}

	/**
	 * Looks the record up on every call, so it shows server-side edits made since the last check.
	 */
	private static JsonObject PzUser(StubServer s) {
		return StubServer.find(s.list("pz_users"), "id", "1");
	}

	@Test
	public void personCentreRenamesChangesTheAvatarOpensItsRowsAndLogsOut() throws Exception {
		storeLogin();
		final PersonCenterActivity a = open(PersonCenterActivity.class, new Intent());
		final TextView name = (TextView) a.findViewById(R.id.username_tv);
		await(new Cond() { public boolean ok() { return "王五".equals(name.getText().toString()); } });
		ListView menu = (ListView) a.findViewById(R.id.menu_lv);
		// Five menu rows; the taps below expect row 3 to open sharing and row 4 the address
		// manager.
		assertEquals(5, menu.getCount());
		menu.performItemClick(null, 3, 3);
		assertEquals(PanShareSDKActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(null, 4, 4);
		assertEquals(AddressManagerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.name_et).performClick();
		((EditText) a.findViewById(R.id.name_et)).setText("王小五");
		// Tapping the edit icon submits the typed name; the server record, the view and the stored
		// account all take the new name.
		a.findViewById(R.id.edit_imgview).performClick();
		await(new Cond() { public boolean ok() { return "王小五".equals(name.getText().toString()); } });
		assertEquals("王小五", PzUser(s).get("nickName").getAsString());
		assertEquals("王小五", ToolUtil.getUserLoginView(app).getAccount());
		assertTrue(broadcasts().contains(BrocastAction.ACTION_NICKNAME_CHANGE));

		pickFace(a);
		await(new Cond() { public boolean ok() { return broadcasts().contains(BrocastAction.ACTION_USER_FACE_CHANGE); } });
		// The uploaded avatar gets a URL under the server's upload path, and the same URL is
		// stored locally.
		assertTrue(PzUser(s).get("icon").getAsString().startsWith(s.base() + "/upload/"));
		assertEquals(PzUser(s).get("icon").getAsString(), ToolUtil.getUserLoginView(app).getImgPath());

		a.findViewById(R.id.cancelLogin_bt).performClick();
		// Logout finishes the screen, clears the login flag, resets the stored id to -1 and
		// broadcasts.
		await(new Cond() { public boolean ok() { return a.isFinishing(); } });
		assertFalse(ToolUtil.getLoginStatu(app));
		assertEquals(-1, ToolUtil.getLoginUserId(app));
		assertTrue(broadcasts().contains(BrocastAction.ACTION_CANCEL_LOGIN));
	}

	private static void toast(final String text) throws Exception {
		await(new Cond() { public boolean ok() { return text.equals(ShadowToast.getTextOfLatestToast()); } });
	}

	/**
	 * Writes an 8 by 6 PNG to the cache dir, opens the avatar dialog and taps its picture button.
	 * It then returns the file's URI as the result of the activity that button started and
	 * confirms the alert. The result must answer the started intent, so these steps keep this
	 * order.
	 */
	private void pickFace(Activity a) throws Exception {
		File face = new File(app.getCacheDir(), "face.png");
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(face));
		a.findViewById(R.id.face_imageview).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bucketBt).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(face)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void unreadableRepliesInThePersonCentreAndCollectionsAreTold() throws Exception {
		storeLogin();
		StubServer.Route error = new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "<html>error</html>";
			}
		};
		// Only the profile read, command 1003, gets an HTML page, so the centre reports no user
		// info.
		s.override("/pinla/client/user.do", "1003", error);
		PersonCenterActivity a = open(PersonCenterActivity.class, new Intent());
		toast("没有用户信息");
		// the avatar is stored, the detail read after it is not
		pickFace(a);
		toast("修改成功");
		// Extra rounds let the follow-up read finish before the whole path is broken below.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}

		// With no command given, the rename, the upload and the logout all meet the HTML page.
		// Each has its own toast, and a failed logout keeps the user signed in.
		s.override("/pinla/client/user.do", null, error);
		a.findViewById(R.id.name_et).performClick();
		((EditText) a.findViewById(R.id.name_et)).setText("王小五");
		a.findViewById(R.id.edit_imgview).performClick();
		toast("服务器数据错误");
		pickFace(a);
		toast("服务器数据出错");
		a.findViewById(R.id.cancelLogin_bt).performClick();
		toast("注销失败，请检查网络");
		assertTrue(ToolUtil.getLoginStatu(app));
		// A hand-made menu with id 2 is passed straight in, and the screen is expected to report
		// no more data.
		MyReleaseView menu = new MyReleaseView();
		menu.id = 2;
		open(MyCollectionItenInfoActivity.class, new Intent().putExtra("MyReleaseView", menu));
		toast("没有更多数据");
	}

	@Test
	public void myCollectionsListTheCollectedArticleWhichOpensItsDetail() throws Exception {
		storeLogin();
		// Adds one favourite for user 1: article 2 under menu 2.
		JsonObject fav = new JsonObject();
		fav.addProperty("user_id", "1");
		fav.addProperty("id", "2");
		fav.addProperty("menu_id", "2");
		s.list("pz_favourites").add(fav);
		final MyReleaseActivity m = open(MyReleaseActivity.class, new Intent().putExtra("title", "我的收藏"));
		final ListView menus = (ListView) m.findViewById(R.id.release_lv);
		await(new Cond() { public boolean ok() { return menus.getCount() == 1; } });
		menus.performItemClick(null, 0, 0);
		Intent next = shadowOf(m).getNextStartedActivity();
		final MyCollectionItenInfoActivity c = open(MyCollectionItenInfoActivity.class, next);
		final ListView lv = list(c, R.id.lv_myreleaseItem);
		await(new Cond() { public boolean ok() { return rows(lv) == 1; } });
		// The first data row sits after the header views. Its detail intent carries id 2 and a
		// news URL built from menu 2.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(c).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("id", -1));
		assertEquals(s.base() + "/pinla/client/news.do?menu_id=2", detail.getStringExtra("uriPort"));
		final MyReleaseActivity r = open(MyReleaseActivity.class, new Intent().putExtra("title", "我的发布"));
		final ListView rl = (ListView) r.findViewById(R.id.release_lv);
		// My releases shows two rows, and row 1 opens the recruit release screen.
		await(new Cond() { public boolean ok() { return rl.getCount() == 2; } });
		rl.performItemClick(null, 1, 1);
		assertEquals(MyRecruitReleaseItemActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		// the collection menus (cmd 1007) arrive, so no "no more data"
		ShadowToast.reset();
		open(MyCollectionActivity.class, new Intent());
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myCommentsOpenTheArticleAndALongPressDeletesOne() throws Exception {
		storeLogin();
		final MyCommentItemActivity a = open(MyCommentItemActivity.class, new Intent().putExtra("title", "我的评论"));
		assertEquals("我的评论", ((TextView) a.findViewById(R.id.title)).getText().toString());
		final ListView lv = list(a, R.id.lv_myCommentItem);
		await(new Cond() { public boolean ok() { return rows(lv) == 1; } });
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("id", -1));
		// The long-press listener is called directly. The delete button sits in the popup it
		// opens, and the comment is then gone from both the list and the stub.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, lv.getHeaderViewsCount(), 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delBt).performClick();
		await(new Cond() { public boolean ok() { return rows(lv) == 0; } });
		assertEquals(0, s.list("pz_news_comments").size());
	}

	@Test
	public void addressesAreAddedMadeDefaultAndDeleted() throws Exception {
		storeLogin();
		final AddressManagerActivity a = open(AddressManagerActivity.class, new Intent().putExtra("title", "地址管理"));
		final ListView lv = (ListView) a.findViewById(R.id.address_lv);
		await(new Cond() { public boolean ok() { return lv.getCount() == 2; } });
		// getView with no convert view builds a fresh row whose buttons are wired to the adapter,
		// so its click acts on that position.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.setIsDeafault_ll).performClick();
		await(new Cond() { public boolean ok() { return ((ShopAddress) lv.getAdapter().getItem(1)).status == 1; } });
		assertEquals(0, ((ShopAddress) lv.getAdapter().getItem(0)).status);
		assertEquals(1, StubServer.find(s.list("pz_addresses"), "id", "2").get("status").getAsInt());
		// Making the second address the default clears the flag on the first, both in the list and
		// in the stub's records.
		assertEquals(0, StubServer.find(s.list("pz_addresses"), "id", "1").get("status").getAsInt());

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.deleteAddress_tv).performClick();
		// Deleting asks for confirmation in a dialog before the row goes.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_bt).performClick();
		await(new Cond() { public boolean ok() { return lv.getCount() == 1; } });

		a.findViewById(R.id.add_Address_bt).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		// A copy of the started intent opens the add screen, leaving the original for the result
		// below.
		final AddressNewAddActivity n = open(AddressNewAddActivity.class, new Intent(add));
		assertEquals("wangwu", ((EditText) n.findViewById(R.id.shopReceiverName_et)).getText().toString());
		n.findViewById(R.id.type_tv).performClick();
		// With the address still empty the save tap is refused and the screen stays open.
		assertFalse(n.isFinishing());
		((EditText) n.findViewById(R.id.address_et)).setText("佛山市3号");
		n.findViewById(R.id.type_tv).performClick();
		await(new Cond() { public boolean ok() { return n.isFinishing(); } });
		assertEquals(200, shadowOf(n).getResultCode());
		// The manager gets result 200 for the same intent it started and reloads, listing the new
		// address second.
		shadowOf(a).receiveResult(add, 200, null);
		await(new Cond() { public boolean ok() { return lv.getCount() == 2; } });
		assertEquals("佛山市3号", ((ShopAddress) lv.getAdapter().getItem(1)).receive_address);
	}

	@Test
	public void theDefaultAddressIsEditedAndTheAppIsShared() throws Exception {
		storeLogin();
		AddressEditActivity e = open(AddressEditActivity.class, new Intent().putExtra("default_address", "深圳"));
		((EditText) e.findViewById(R.id.address_et)).setText("东莞");
		e.findViewById(R.id.type_tv).performClick();
		// The user record has no address key until the edit is saved, so await polls for the key.
		await(new Cond() { public boolean ok() { return PzUser(s).has("address"); } });
		assertEquals("东莞", PzUser(s).get("address").getAsString());

		PanShareSDKActivity p = open(PanShareSDKActivity.class, new Intent().putExtra("title", "分        享"));
		p.findViewById(R.id.sharebutton).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保洁网APP", shadowOf(d).getTitle().toString());
		// The share dialog's message carries the download link, and the share logo is written to
		// the files dir.
		assertTrue(shadowOf(d).getMessage().toString().contains("http://download.example/qr/422.html"));
		assertTrue(new File(app.getFilesDir(), "share_logo.png").exists());
	}
}
