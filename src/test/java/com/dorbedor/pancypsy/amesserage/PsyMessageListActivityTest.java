/*
 * Robolectric tests of the psychology chat against a stub server. Each test stores a login, opens
 * the session list, checks and taps its first session, and builds the chat screen from the Intent
 * that was started. The first test has one user send a message. The other side's still-open chat
 * must then show it after polling, with each row aligned by sender. The second test checks that
 * two messages with the same time both survive a poll.
 */
package com.dorbedor.pancypsy.amesserage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.pancypsy.amesserage.view.CharItemDatas;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.google.gson.JsonObject;
import com.gallafen.panzijia.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PsyMessageListActivityTest {
	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Each test starts its own stub server. The second test changes its message list before
		// any screen opens.
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Stores the login as the login screen would. */
	private void loginAs(int id, String account, int type) {
		// Can be called again mid-test to switch the stored user between the two sides.
		PsyToolUtil.setLoginStatu(app, true);
		PsyToolUtil.setLoginMessage(app, account, "", id, "");
		PsyToolUtil.setLoginType(app, type);
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static int rows(ListView lv) {
		// Only data rows count, because the pull-to-refresh list adds header and footer rows. An
		// adapter count of 4 with one header and one footer means 2 rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static void waitForRows(ListView lv, int n) throws Exception {
		// Sleeps real time so the background reply can arrive, then runs the main looper 100 ms
		// ahead. After at most 200 rounds, the exact count is asserted.
		for (int i = 0; i < 200 && rows(lv) < n; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(n, rows(lv));
	}

	/** Opens my session list and its first session, as a user does. */
	private PsyMessageItemContentActivity openFirstChat(String title) throws Exception {
		PsyMessageListActivity list = Robolectric.buildActivity(PsyMessageListActivity.class).setup().get();
		ListView lv = list(list, R.id.listView);
		waitForRows(lv, 1);
		int h = lv.getHeaderViewsCount();
		View row = lv.getAdapter().getView(h, null, lv);
		assertEquals(title, ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
		// Clicking at the header-adjusted position makes the list start the chat. The chat screen
		// is then built from that started Intent.
		lv.performItemClick(row, h, lv.getAdapter().getItemId(h));
		Intent open = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(PsyMessageItemContentActivity.class, open).setup().get();
	}

	private static int side(ListView lv, int row, View convertView) {
		View v = lv.getAdapter().getView(lv.getHeaderViewsCount() + row, convertView, lv);
		// Masks off the vertical bits so that only LEFT or RIGHT is compared.
		return ((LinearLayout) v).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	@Test
	public void oneUserSendsAndTheOthersPollShowsIt() throws Exception {
		loginAs(2, "lilaoshi", 2);
		PsyMessageItemContentActivity consultant = openFirstChat("张三");
		ListView consultantLv = list(consultant, R.id.listview);
		waitForRows(consultantLv, 2);

		loginAs(1, "zhangsan", 1);
		PsyMessageItemContentActivity user = openFirstChat("李老师");
		waitForRows(list(user, R.id.listview), 2);
		EditText input = (EditText) user.findViewById(R.id.message_et);
		input.setText("晚上十二点以后才能睡着。");
		user.findViewById(R.id.sendMessage_bt).performClick();
		for (int i = 0; i < 100 && !"发送成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());

		// Stores the consultant's login again before waiting for the consultant's still-open chat
		// to show a third row.
		loginAs(2, "lilaoshi", 2);
		waitForRows(consultantLv, 3);
		ListAdapter ad = consultantLv.getAdapter();
		int h = consultantLv.getHeaderViewsCount();
		// Row 2, counted after the header offset, is the message the user just sent.
		assertEquals("晚上十二点以后才能睡着。", ((CharItemDatas.CharItem) ad.getItem(h + 2)).details);
		// the consultant's own message on the right, 张三's on the left, also in a recycled row
		assertEquals(Gravity.RIGHT, side(consultantLv, 1, null));
		View mine = ad.getView(h + 1, null, consultantLv);
		// When the two rows share a view type, the consultant's own right-aligned row is reused as
		// convertView. This checks that a recycled row is realigned to the left.
		View convert = ad.getItemViewType(h + 2) == ad.getItemViewType(h + 1) ? mine : null;
		assertEquals(Gravity.LEFT, side(consultantLv, 2, convert));
	}

	@Test
	public void twoMessagesOfTheSameTimeBothStayAfterThePoll() throws Exception {
		// Adds a copy of the second stored message with id 3 and new text. All its other fields,
		// the time included, stay the same.
		JsonObject same = server.list("psy_chat_messages").get(1).getAsJsonObject().deepCopy();
		same.addProperty("id", 3);
		same.addProperty("details", "大概一个月了。");
		server.list("psy_chat_messages").add(same);
		loginAs(1, "zhangsan", 1);
		ListView lv = list(openFirstChat("李老师"), R.id.listview);
		waitForRows(lv, 3);
		// the poll starts 6 seconds after the first page
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Still 3 rows: the poll neither dropped one of the equal-time messages nor added a
		// duplicate.
		assertEquals(3, rows(lv));
	}
}
