/*
 * Robolectric tests for the product list, its category picker, the product detail and the merchant
 * sign-up form, each run against a StubServer started fresh in setUp. Replies arrive on background
 * threads and reach the UI through the main looper, so every check waits through await, which
 * keeps idling that looper until its condition holds. A pull-up to the next page is simulated by
 * calling the list's refresh listener directly, and rows counts only product rows. The static
 * product data is cleared before each test so one test's list cannot show up in the next.
 */
package com.gallafen.panzijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.panzijia.util.PanguDataUtil;
import com.google.gson.JsonElement;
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
public class PzProductsTest {
	private StubServer s;

	@Before
	public void setUp() throws Exception {
		s = StubServer.start();
		// productData is static and outlives the activity, so it is cleared here to stop rows
		// loaded by an earlier test from being counted in this one.
		ShoperProductActivity.productData = null;
	}

	interface Cond {
		boolean ok();
	}

	/**
	 * Polls up to 100 times, 50 ms apart, so roughly 5 s. Each round idles the main looper so that
	 * queued callbacks can run. If the condition is still false after the last round, the final
	 * assertTrue fails the test.
	 */
	static void await(Cond c) throws Exception {
		for (int i = 0; i < 100 && !c.ok(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.ok());
	}

	/** The product list as PsyEnterpriseDetailActivity opens it: no uriPort, so the default product port. */
	static ShoperProductActivity openProducts(int enterprise) {
		// setup() takes the activity through create, start and resume, so the first page request
		// is already on its way when this returns.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShoperProductActivity.class)
				.putExtra("adshow", false).putExtra("enterprise_id", enterprise).putExtra("category_id", -1);
		return Robolectric.buildActivity(ShoperProductActivity.class, i).setup().get();
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.product_lv)).getRefreshableView();
	}

	static int rows(Activity a) {
		ListView lv = list(a);
		// getCount includes the header and footer views that the pull-to-refresh list adds, so
		// they are subtracted. The result is the number of product rows only.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@SuppressWarnings("unchecked")
	static void pullUp(Activity a) throws Exception {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.product_lv);
		// mOnRefreshListener is private in PullToRefreshBase, so it is read by reflection. Calling
		// its onRefresh runs exactly what a pull gesture would, without any touch events. If the
		// library renames the field, getDeclaredField throws NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(p)).onRefresh(p);
	}

	@Test
	public void pagesThroughOneEnterprisesProductsAndOpensADetail() throws Exception {
		final ShoperProductActivity a = openProducts(1);
		// The first load shows 3 rows and the first pull-up adds 1. The second pull-up returns
		// nothing new, so the no-more-data toast appears and the count stays at 4.
		await(new Cond() { public boolean ok() { return rows(a) == 3; } });
		pullUp(a);
		await(new Cond() { public boolean ok() { return rows(a) == 4; } });
		pullUp(a);
		await(new Cond() { public boolean ok() { return "没有更多数据".equals(ShadowToast.getTextOfLatestToast()); } });
		assertEquals(4, rows(a));

		ListView lv = list(a);
		// Headers come before the data, so the first product sits at index getHeaderViewsCount().
		int pos = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDeatilActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen is built from the captured intent, which checks that its extras are
		// enough to show the title, price, phone and the two images.
		Activity d = Robolectric.buildActivity(ProductDeatilActivity.class, next).setup().get();
		assertEquals("青花瓷餐盘", ((TextView) d.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("￥58.00", ((TextView) d.findViewById(R.id.money_tv)).getText().toString());
		assertEquals("电话:0755-86001111", ((TextView) d.findViewById(R.id.phone_tv)).getText().toString());
		assertEquals(2, ((android.view.ViewGroup) d.findViewById(R.id.images_ll)).getChildCount());
	}

	@Test
	public void drillsDownTheCategoriesAndReloadsTheListForTheLeaf() throws Exception {
		final ShoperProductActivity a = openProducts(1);
		await(new Cond() { public boolean ok() { return rows(a) == 3; } });
		// Robolectric records the picker's intent but does not launch it, so the picker is built
		// here from that same intent.
		a.findViewById(R.id.type_tv).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		final ProCategoryActivity c = Robolectric.buildActivity(ProCategoryActivity.class, pick).setup().get();
		final ListView cl = (ListView) c.findViewById(R.id.lv_recruitment);
		assertEquals(2, cl.getCount());
		// A row that has children reloads the picker with those children instead of finishing. The
		// await waits until row 1 reads 茶杯.
		cl.performItemClick(null, 0, 0); // 家居用品 has children
		await(new Cond() { public boolean ok() { return cl.getCount() == 2 && "茶杯".equals(((TextView) cl.getAdapter().getView(1, null, cl).findViewById(R.id.tv_recurite)).getText().toString()); } });
		cl.performItemClick(null, 1, 1); // 茶杯 is a leaf
		await(new Cond() { public boolean ok() { return c.isFinishing(); } });
		// A leaf ends the picker with result code 300 and the leaf's id, which is 4 here.
		assertEquals(300, shadowOf(c).getResultCode());
		Intent result = shadowOf(c).getResultIntent();
		assertEquals(4, result.getIntExtra("category_id", -1));

		// receiveResult delivers the result through onActivityResult, as Android would. The list
		// then reloads for category 4, which has exactly one product.
		shadowOf(a).receiveResult(pick, 300, result);
		await(new Cond() { public boolean ok() { return rows(a) == 1; } });
		assertEquals("白瓷茶杯", ((TextView) list(a).getAdapter().getView(list(a).getHeaderViewsCount(), null, list(a)).findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void aFailedLoadOffersARetryThatReloads() throws Exception {
		// Removing "products" from the server state makes the first load fail. The removed value
		// is kept so the same data can be put back before the retry.
		JsonElement products = s.state.remove("products");
		final ShoperProductActivity a = openProducts(1);
		final TextView tip = (TextView) a.findViewById(R.id.tip_tv);
		await(new Cond() { public boolean ok() { return tip.getVisibility() == View.VISIBLE && tip.getText().length() > 0; } });
		s.state.add("products", products);
		// Clicking the tip is the retry. After it the tip must be hidden and the list visible
		// again.
		tip.performClick();
		await(new Cond() { public boolean ok() { return rows(a) == 3; } });
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.product_lv).getVisibility());
	}

	@Test
	public void signsUpAMerchantAndDialsTheMenuPhone() throws Exception {
		// Caches the menu file locally the way a splash screen would, before the sign-up screen is
		// created.
		PanguDataUtil.getInstance().writeToLocalFile(s.fetch("/pinla/file/update_15.json"), "update_15.json", RuntimeEnvironment.getApplication());
		Intent i = new Intent().putExtra("uriPort", s.base() + "/pinla/client/settle.do?menu_id=11").putExtra("title", "商家入驻");
		final ShoperSettledActivity a = Robolectric.buildActivity(ShoperSettledActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.name_et)).setText("李四");
		((EditText) a.findViewById(R.id.phone_et)).setText("13900000000");
		// type_tv is the submit button on this screen. With the message still empty, it only shows
		// the required-field toast, and the check below of exactly one request proves nothing was
		// sent.
		a.findViewById(R.id.type_tv).performClick();
		assertEquals("星号字段为必填项，请填写", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.stayMessage_et)).setText("想入驻卖餐具");
		a.findViewById(R.id.type_tv).performClick();
		// Waits for both things: the request recorded by the server and the success toast.
		await(new Cond() { public boolean ok() { return s.list("settle_requests").size() == 1 && "提交成功，我们会尽快与您联系".equals(ShadowToast.getTextOfLatestToast()); } });
		assertEquals("想入驻卖餐具", s.list("settle_requests").get(0).getAsJsonObject().get("message").getAsString());

		a.findViewById(R.id.callphone_bt).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// ACTION_CALL dials straight away; it does not open the dialer.
		assertEquals("tel:0755-86001234", call.getDataString());
	}

	@Test
	public void aSignUpAnsweredWithAnErrorPageSaysItFailed() throws Exception {
		PanguDataUtil.getInstance().writeToLocalFile(s.fetch("/pinla/file/update_15.json"), "update_15.json", RuntimeEnvironment.getApplication());
		// The route answers with an HTML page where JSON is expected, and the form must report a
		// failed submission.
		s.override("/pinla/client/settle.do", null, new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "<html>error</html>";
			}
		});
		Intent i = new Intent().putExtra("uriPort", s.base() + "/pinla/client/settle.do?menu_id=11").putExtra("title", "商家入驻");
		ShoperSettledActivity a = Robolectric.buildActivity(ShoperSettledActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.name_et)).setText("李四");
		((EditText) a.findViewById(R.id.phone_et)).setText("13900000000");
		((EditText) a.findViewById(R.id.stayMessage_et)).setText("想入驻卖餐具");
		a.findViewById(R.id.type_tv).performClick();
		await(new Cond() { public boolean ok() { return "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()); } });
	}

	@Test
	public void anErrorPageInsteadOfProductsShowsTheNoDataTip() throws Exception {
		// Every product request gets an HTML page. The initial load, a pull-up and a category
		// reload must each end with the no-more-data toast.
		s.override("/pinla/client/product.do", null, new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "<html>error</html>";
			}
		});
		ShoperProductActivity a = openProducts(1);
		await(new Cond() { public boolean ok() { return "没有更多数据".equals(ShadowToast.getTextOfLatestToast()); } });
		// The toast is reset between steps so each await needs a new toast and cannot pass on the
		// one left by the previous step.
		ShadowToast.reset();
		pullUp(a);
		await(new Cond() { public boolean ok() { return "没有更多数据".equals(ShadowToast.getTextOfLatestToast()); } });
		ShadowToast.reset();
		// Calls onActivityResult directly with request code 200 and result code 300, just as the
		// picker's result would arrive.
		a.onActivityResult(200, 300, new Intent().putExtra("category_id", 4)); // a category picked earlier
		await(new Cond() { public boolean ok() { return "没有更多数据".equals(ShadowToast.getTextOfLatestToast()); } });
	}
}
