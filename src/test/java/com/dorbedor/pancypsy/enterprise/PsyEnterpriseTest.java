/*
 * Robolectric tests of the institution and consultant screens against a stub server. They cover
 * the list activities and their tab fragments with city and industry filters, reset and paging,
 * both detail screens, and error or late replies. The helpers alternate real sleeps with idling
 * the main looper, so replies from background requests get handled. Pickers are driven by building
 * the started activity from its Intent and handing its result back with receiveResult. A further
 * page is requested by calling the list's refresh listener directly. Each test starts logged out.
 */
package com.dorbedor.pancypsy.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.citylist.CityListActivity;
import com.dorbedor.pancypsy.amesserage.PsyMessageItemContentActivity;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.EnterpriseSortActivity;
import com.gallafen.panzijia.ImagePagerActivity;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.ShoperProductActivity;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.EnterpriseCategoryData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PsyEnterpriseTest {
	private StubServer s;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Each test starts its own stub server, which some tests then change with override.
		s = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		PsyToolUtil.setLoginStatu(app, false);
	}

	private static void settle() throws Exception {
		// Six rounds of a 50 ms real sleep followed by a main-looper idle, about 300 ms in all.
		// This gives background replies time to be posted and then handled.
		for (int i = 0; i < 6; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static int rows(ListView lv) {
		// A list with no adapter yet counts as empty; otherwise header and footer rows are left
		// out of the count.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Waits for the list to show n rows, then a little more for any late reply, and checks it still does. */
	private static void waitRows(ListView lv, int n) throws Exception {
		// Waits up to 100 settles while the count differs, then settles once more. A late reply
		// that changes the count, such as a page loaded twice, then still fails the assertion.
		for (int i = 0; i < 100 && rows(lv) != n; i++) {
			settle();
		}
		settle();
		assertEquals(n, rows(lv));
	}

	private static void waitText(View root, int id, String text) throws Exception {
		// Polls the TextView until it shows the text or 100 settles pass, then asserts the text.
		for (int i = 0; i < 100 && !text.equals(((TextView) root.findViewById(id)).getText().toString()); i++) {
			settle();
		}
		assertEquals(text, ((TextView) root.findViewById(id)).getText().toString());
	}

	private static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.epsort_lv)).getRefreshableView();
	}

	/** Taps a row as a user does (the pull-to-refresh list has a header row). */
	private static void tap(ListView lv, int row) {
		int p = lv.getHeaderViewsCount() + row;
		// The view built for that position is passed as the clicked row, together with the
		// adapter's id for it.
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
	}

	@SuppressWarnings("unchecked")
	private static void pullUp(View root) throws Exception {
		// The listener field is private in PullToRefreshBase, so reflection reads it and onRefresh
		// is called just as a pull would call it. If the library renames the field,
		// getDeclaredField throws and every paging test fails.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		PullToRefreshBase<ListView> p = (PullToRefreshListView) root.findViewById(R.id.epsort_lv);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(p)).onRefresh(p);
	}

	/** Picks rows of a category picker (one per level) and hands its result back to the list. */
	private static void pickCategory(Activity list, String... names) throws Exception {
		Intent open = shadowOf(list).getNextStartedActivity();
		// The picker class is read from the started Intent, so the same helper serves whichever
		// picker a screen opens.
		Activity picker = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open)
				.setup().get();
		ListView lv = (ListView) picker.findViewById(R.id.lv_recruitment);
		for (String name : names) {
			int row = -1;
			// The rows of each level come from the server, so the search repeats for up to 100
			// settles until a row with that name appears. A missing name fails with the name as
			// the message.
			for (int i = 0; i < 100 && row < 0; i++) {
				for (int r = 0; r < lv.getAdapter().getCount(); r++) {
					if (name.equals(((EnterpriseCategoryData.IndustryCategory) lv.getAdapter().getItem(r)).name)) {
						row = r;
					}
				}
				settle();
			}
			assertTrue(name, row >= 0);
			tap(lv, row);
		}
		// The picker finishes itself after the last pick. Its result code 300 and its Intent are
		// then delivered to the list screen.
		for (int i = 0; i < 100 && !picker.isFinishing(); i++) {
			settle();
		}
		assertEquals(300, shadowOf(picker).getResultCode());
		shadowOf(list).receiveResult(open, 300, shadowOf(picker).getResultIntent());
	}

	private static FragmentActivity host(Fragment fragment) throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment goes into the plain host's content view, and executePendingTransactions
		// makes sure it is attached before the helper returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	@Test
	public void institutionsByCityAndIndustryThenReset() throws Exception {
		// The list screen gets the institutions port in its uriPort extra.
		Intent in = new Intent(app, PsyEnterpriseSortActivity.class).putExtra("uriPort", PsyToolUtil.getEnterPriseUrlPort());
		PsyEnterpriseSortActivity a = Robolectric.buildActivity(PsyEnterpriseSortActivity.class, in).setup().get();
		ListView lv = list(a.getWindow().getDecorView());
		// Four rows on the unfiltered first page.
		waitRows(lv, 4);

		a.findViewById(R.id.citybt).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, open).setup().get();
		ListView clv = (ListView) ((ViewGroup) cities.findViewById(android.R.id.content)).getChildAt(0);
		// Taps the city at position 3 with no view. The picker answers with 101, which is fed back
		// to the list, and the list drops to the 2 institutions of that city.
		clv.performItemClick(null, 3, 3);
		assertEquals(101, shadowOf(cities).getResultCode());
		shadowOf(a).receiveResult(open, 101, shadowOf(cities).getResultIntent());
		waitRows(lv, 2);
		assertEquals("城市:深圳", ((TextView) a.findViewById(R.id.citybt)).getText().toString());

		a.findViewById(R.id.workTypebt).performClick();
		// Two levels narrow the list to 1 row: first the top category, then its child. The button
		// is then labelled with the child.
		pickCategory(a, "心理咨询机构", "青少年心理");
		waitRows(lv, 1);
		assertEquals("行业:青少年心理", ((TextView) a.findViewById(R.id.workTypebt)).getText().toString());

		// reset: both filters go, and the next page is of the whole list
		a.findViewById(R.id.reset_img).performClick();
		waitRows(lv, 4);
		// The next page adds one row to the 4. Reaching 5 shows that paging after a reset uses the
		// unfiltered list.
		pullUp(a.getWindow().getDecorView());
		waitRows(lv, 5);

		// Row 4 is the one from the second page, and its detail Intent carries id 5.
		tap(lv, 4);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PsyEnterpriseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(5, detail.getIntExtra("id", 0));
	}

	@Test
	public void institutionsTabLoadsEachPageOnce() throws Exception {
		Bundle b = new Bundle();
		b.putString("uriPort", PsyToolUtil.getEnterPriseUrlPort());
		FragmentActivity host = host(PsyEnterpriseSortFragment.getInstance(b));
		ListView lv = list(host.getWindow().getDecorView());
		waitRows(lv, 4);
		pullUp(host.getWindow().getDecorView());
		// Two pulls in a row must load page 2 only once, giving 5 rows, not 6.
		pullUp(host.getWindow().getDecorView());
		waitRows(lv, 5);
	}

	@Test
	public void consultantsPickerShowsConsultantCategories() throws Exception {
		Intent in = new Intent(app, PsyConsultantSortActivity.class).putExtra("uriPort", PsyToolUtil.getZixunPerson());
		PsyConsultantSortActivity a = Robolectric.buildActivity(PsyConsultantSortActivity.class, in).setup().get();
		ListView lv = list(a.getWindow().getDecorView());
		waitRows(lv, 2);
		a.findViewById(R.id.workTypebt).performClick();
		// This picker has one level here. Picking 情绪压力 leaves one consultant, whose detail Intent
		// carries id 2.
		pickCategory(a, "情绪压力");
		waitRows(lv, 1);
		tap(lv, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PsyConsultantDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("id", 0));

		// the tab of the main screen opens the consultants' own picker with their categories
		Bundle b = new Bundle();
		b.putString("uriPort", PsyToolUtil.getZixunPerson());
		FragmentActivity host = host(PsyConsultanSoftFragment.getInstance(b));
		waitRows(list(host.getWindow().getDecorView()), 2);
		host.findViewById(R.id.workTypebt).performClick();
		pickCategory(host, "亲子教育");
		waitRows(list(host.getWindow().getDecorView()), 1);
	}

	@Test
	public void institutionDetailPicturesCallAndProducts() throws Exception {
		Intent in = new Intent(app, PsyEnterpriseDetailActivity.class).putExtra("uriPort", PsyToolUtil.getEnterPriseUrlPort())
				.putExtra("id", 1).putExtra("category_id", -1);
		PsyEnterpriseDetailActivity a = Robolectric.buildActivity(PsyEnterpriseDetailActivity.class, in).setup().get();
		waitText(a.getWindow().getDecorView(), R.id.nametv, "阳光心理咨询中心");
		assertEquals("0755-26000001", ((TextView) a.findViewById(R.id.phonetv)).getText().toString());

		// The qualification button shows a gallery of 2 pictures. Tapping the second one opens the
		// pager at index 1 of 2.
		a.findViewById(R.id.qualibt).performClick();
		AdapterView<?> gallery = (AdapterView<?>) a.findViewById(R.id.gallery1);
		assertEquals(2, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 1, 1);
		Intent pics = shadowOf(a).getNextStartedActivity();
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, pics).setup().get();
		ViewPager vp = (ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());

		a.findViewById(R.id.consultationBt).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// The consult button dials the shown phone number directly with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL + " tel:0755-26000001", call.getAction() + " " + call.getDataString());

		a.findViewById(R.id.productbt).performClick();
		Intent products = shadowOf(a).getNextStartedActivity();
		assertEquals(ShoperProductActivity.class.getName(), products.getComponent().getClassName());
		// The products button opens the shop's product list with this institution's id, 1.
		assertEquals(1, products.getIntExtra("enterprise_id", 0));
	}

	@Test
	public void consultantConsultNeedsLoginAndOpensTheChat() throws Exception {
		Intent in = new Intent(app, PsyConsultantDetailActivity.class).putExtra("uriPort", PsyToolUtil.getZixunPerson())
				.putExtra("id", 2).putExtra("category_id", -1);
		PsyConsultantDetailActivity a = Robolectric.buildActivity(PsyConsultantDetailActivity.class, in).setup().get();
		waitText(a.getWindow().getDecorView(), R.id.nametv, "李老师");
		a.findViewById(R.id.consultationBt).performClick();
		// While logged out, consulting only shows the login toast and starts nothing.
		assertEquals("请登录后再操作", ShadowToast.getTextOfLatestToast());

		PsyToolUtil.setLoginStatu(app, true);
		PsyToolUtil.setLoginMessage(app, "zhangsan", "", 1, "");
		// With a login stored, a fresh detail screen opens the chat. reply_id is the consultant's
		// id 2, and charPort is built on the stub server's base address with chat_id 1.
		a = Robolectric.buildActivity(PsyConsultantDetailActivity.class, in).setup().get();
		waitText(a.getWindow().getDecorView(), R.id.nametv, "李老师");
		a.findViewById(R.id.consultationBt).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(PsyMessageItemContentActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(2, chat.getIntExtra("reply_id", 0));
		assertEquals(s.base() + "/xlzx/client/char.do?chat_id=1", chat.getStringExtra("charPort"));
		assertEquals("李老师", chat.getStringExtra("title"));
	}

	/** Panzijia's menu row of style 3 opens its enterprise list: its own port, app id and title colour. */
	@Test
	public void panzijiaEnterpriseMenuListsAndOpensProducts() throws Exception {
		// Stores the server's update_15.json as a local file before the screen opens. The title
		// bar is then expected to show the colour from ToolUtil.getTitleBackColor.
		PanguDataUtil.getInstance().writeToLocalFile(s.fetch("/pinla/file/update_15.json"), "update_15.json", app);
		Intent in = new Intent(app, EnterpriseSortActivity.class)
				.putExtra("uriPort", s.base() + "/pinla/client/enterprise.do?menu_id=3").putExtra("title", "企业名录");
		EnterpriseSortActivity a = Robolectric.buildActivity(EnterpriseSortActivity.class, in).setup().get();
		assertEquals("企业名录", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(ToolUtil.getTitleBackColor(app), ((ColorDrawable) a.findViewById(R.id.titlebar).getBackground()).getColor());
		ListView lv = list(a.getWindow().getDecorView());
		waitRows(lv, 2);
		// Row 1, the second institution, opens the detail screen for 好厨厨具厂. Its products button
		// passes enterprise_id 2 and also finishes the detail screen.
		tap(lv, 1);
		PsyEnterpriseDetailActivity d = Robolectric.buildActivity(PsyEnterpriseDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		waitText(d.getWindow().getDecorView(), R.id.nametv, "好厨厨具厂");
		d.findViewById(R.id.productbt).performClick();
		assertEquals(2, shadowOf(d).getNextStartedActivity().getIntExtra("enterprise_id", 0));
		assertTrue(d.isFinishing());
	}

	/** An error page for a detail shows the no-data tip and leaves the screen standing. */
	@Test
	public void detailErrorPageShowsNoData() throws Exception {
		StubServer.Route error = new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "<html>error</html>";
			}
		};
		// Both detail routes are overridden to answer with an HTML page instead of JSON.
		s.override("/xlzx/client/enterprise.do", "1002", error);
		s.override("/xlzx/client/person.do", "1002", error);
		Intent in = new Intent(app, PsyEnterpriseDetailActivity.class).putExtra("uriPort", PsyToolUtil.getEnterPriseUrlPort()).putExtra("id", 1);
		Robolectric.buildActivity(PsyEnterpriseDetailActivity.class, in).setup();
		for (int i = 0; i < 100 && !"没有更多数据".equals(ShadowToast.getTextOfLatestToast()); i++) {
			settle();
		}
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes the consultant check wait for its own toast, not the one just
		// seen.
		ShadowToast.reset();
		in = new Intent(app, PsyConsultantDetailActivity.class).putExtra("uriPort", PsyToolUtil.getZixunPerson()).putExtra("id", 2);
		Robolectric.buildActivity(PsyConsultantDetailActivity.class, in).setup();
		for (int i = 0; i < 100 && !"没有更多数据".equals(ShadowToast.getTextOfLatestToast()); i++) {
			settle();
		}
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void consultantQualificationTabShowsItsPage() throws Exception {
		Intent in = new Intent(app, PsyConsultantDetailActivity.class).putExtra("uriPort", PsyToolUtil.getZixunPerson()).putExtra("id", 2);
		PsyConsultantDetailActivity a = Robolectric.buildActivity(PsyConsultantDetailActivity.class, in).setup().get();
		a.findViewById(R.id.qualibt).performClick();
		// Page 1 is selected as soon as the button is clicked, without waiting for any reply.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
	}

	/** A list tab closed before its reply comes (here an empty one) drops the reply. */
	@Test
	public void tabClosedBeforeItsReplyDropsIt() throws Exception {
		StubServer.Route empty = new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "";
			}
		};
		// Both routes answer with an empty body. Each tab is added and removed at once, and the
		// settles then let the empty replies arrive. There is no assertion: the test passes when
		// handling a reply for a removed tab throws nothing.
		s.override("/xlzx/client/enterprise.do", null, empty);
		s.override("/xlzx/client/person.do", null, empty);
		Bundle b = new Bundle();
		b.putString("uriPort", PsyToolUtil.getEnterPriseUrlPort());
		Bundle c = new Bundle();
		c.putString("uriPort", PsyToolUtil.getZixunPerson());
		Fragment[] tabs = { PsyEnterpriseSortFragment.getInstance(b), PsyConsultanSoftFragment.getInstance(c) };
		for (Fragment f : tabs) {
			FragmentActivity host = host(f);
			host.getSupportFragmentManager().beginTransaction().remove(f).commit();
			host.getSupportFragmentManager().executePendingTransactions();
		}
		for (int i = 0; i < 10; i++) {
			settle();
		}
	}

	/** After a reset, the institutions tab's next page is of the whole list. */
	@Test
	public void institutionsTabResetPagesTheWholeList() throws Exception {
		Bundle b = new Bundle();
		b.putString("uriPort", PsyToolUtil.getEnterPriseUrlPort());
		FragmentActivity host = host(PsyEnterpriseSortFragment.getInstance(b));
		ListView lv = list(host.getWindow().getDecorView());
		waitRows(lv, 4);
		host.findViewById(R.id.citybt).performClick();
		// The city result goes straight to the host without building the picker, as code 101 with
		// the city 深圳.
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), 101, new Intent().putExtra("city", "深圳"));
		waitRows(lv, 2);
		host.findViewById(R.id.reset_img).performClick();
		waitRows(lv, 4);
		pullUp(host.getWindow().getDecorView());
		// A reset followed by a pull must give 5 rows, that is, page 2 of the whole list.
		waitRows(lv, 5);
	}

	/** After a reset, the consultants' next page (list screen and tab) asks with no city. */
	@Test
	public void consultantsResetPagesWithoutTheOldCity() throws Exception {
		final StringBuilder sent = new StringBuilder();
		// Records the city of each page-2 request. It answers with 2 consultants only for page 1
		// with no city, and with 1 otherwise. So the city filter shows 1 row, the reset shows 2,
		// and the pull adds one for 3.
		s.override("/xlzx/client/person.do", "", new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				if (r.getInt("page", 1) == 2) {
					sent.append(r.get("city", ""));
				}
				return r.get("city", "").isEmpty() && r.getInt("page", 1) == 1
						? "{\"data\":[{\"id\":2,\"name\":\"李老师\"},{\"id\":6,\"name\":\"王老师\"}]}"
						: "{\"data\":[{\"id\":6,\"name\":\"王老师\"}]}";
			}
		});
		Intent in = new Intent(app, PsyConsultantSortActivity.class).putExtra("uriPort", PsyToolUtil.getZixunPerson());
		Bundle b = new Bundle();
		b.putString("uriPort", PsyToolUtil.getZixunPerson());
		Activity[] screens = { Robolectric.buildActivity(PsyConsultantSortActivity.class, in).setup().get(),
				host(PsyConsultanSoftFragment.getInstance(b)) };
		// The same override and the same sent buffer serve the list screen and the tab. The empty
		// check after each screen therefore covers every page-2 request so far.
		for (Activity a : screens) {
			ListView lv = list(a.getWindow().getDecorView());
			waitRows(lv, 2);
			a.findViewById(R.id.citybt).performClick();
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 101, new Intent().putExtra("city", "广州"));
			waitRows(lv, 1);
			a.findViewById(R.id.reset_img).performClick();
			waitRows(lv, 2);
			pullUp(a.getWindow().getDecorView());
			waitRows(lv, 3);
			assertEquals("", sent.toString());
		}
	}

	/** An error page for a list page shows the no-data tip on each list screen and tab. */
	@Test
	public void listErrorPageShowsNoData() throws Exception {
		StubServer.Route error = new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "<html>error</html>";
			}
		};
		// Every request on both routes answers with the HTML page.
		s.override("/xlzx/client/enterprise.do", "", error);
		s.override("/xlzx/client/person.do", "", error);
		Bundle b = new Bundle();
		b.putString("uriPort", PsyToolUtil.getEnterPriseUrlPort());
		Bundle c = new Bundle();
		c.putString("uriPort", PsyToolUtil.getZixunPerson());
		Class<?>[] lists = { PsyEnterpriseSortActivity.class, PsyConsultantSortActivity.class, PsyEnterpriseSortFragment.class, PsyConsultanSoftFragment.class };
		for (Class<?> screen : lists) {
			// Toasts are cleared for each screen, so each screen must raise its own no-data toast.
			// The assertion message names the screen that failed.
			ShadowToast.reset();
			if (screen == PsyEnterpriseSortFragment.class) {
				host(PsyEnterpriseSortFragment.getInstance(b));
			} else if (screen == PsyConsultanSoftFragment.class) {
				host(PsyConsultanSoftFragment.getInstance(c));
			} else {
				// The institution list gets the institutions port and the consultant list gets the
				// consultants port.
				Intent in = new Intent(app, screen).putExtra("uriPort", screen == PsyEnterpriseSortActivity.class ? b.getString("uriPort") : c.getString("uriPort"));
				Robolectric.buildActivity(screen.asSubclass(Activity.class), in).setup();
			}
			for (int i = 0; i < 100 && !"没有更多数据".equals(ShadowToast.getTextOfLatestToast()); i++) {
				settle();
			}
			assertEquals(screen.getSimpleName(), "没有更多数据", ShadowToast.getTextOfLatestToast());
		}
	}
}
