/*
 * Robolectric tests run the shop screens against a StubServer started fresh before each test;
 * tests read and edit its JSON state to shape the replies. setUp builds the shop URL, saves the
 * server's update_15.json through the app's file utility, and clears a static loading dialog. open
 * then creates, starts and resumes an activity for a given Intent. Loads finish asynchronously, so
 * tests poll with await, which sleeps and drains the main looper until a condition holds or about
 * five seconds pass. Helpers fake the login state, tap adapter rows, and run pull-to-refresh by
 * calling the stored listener directly.
 */
package com.gallafen.panzijia.shop_city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.LoginActivity_;
import com.gallafen.panzijia.personal_center.ShopAddressViewS;
import com.gallafen.panzijia.shop_city.main.MyListenerScrollview;
import com.gallafen.panzijia.shop_city.main.ShopCityActivity;
import com.gallafen.panzijia.shop_city.main.ShopCityInitDataView.ShopCityProduct;
import com.gallafen.panzijia.shop_city.main.ShopCity_Recommend_More_Activity;
import com.gallafen.panzijia.shop_city.shop_car.OrderConfirmationActivity_;
import com.gallafen.panzijia.shop_city.shop_car.ShopCarActivity;
import com.gallafen.panzijia.shop_city.shop_detail.GetShopAddressActivity;
import com.gallafen.panzijia.shop_city.shop_detail.ShopCity_ShopDetaiActivity_;
import com.gallafen.panzijia.shop_city.shopcategory.ShopCategoryActivity;
import com.gallafen.panzijia.shop_city.shoplist.ShopListActivity;
import com.gallafen.panzijia.shop_city.shopsearch.SearchHistoryView;
import com.gallafen.panzijia.shop_city.shopsearch.ShopCitySearchActivity;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopCityTest {
	/**
	 * Started in setUp for each test; its state, list and override calls change what the screens
	 * receive.
	 */
	private StubServer s;
	private Application app;
	/**
	 * Full URL of the shop endpoint on the stub server, handed to screens through their URL
	 * extras.
	 */
	private String shop;

	/**
	 * The condition await polls; it is checked many times, so it should only read state.
	 */
	interface Cond {
		boolean ok();
	}

	/**
	 * Checks first, then sleeps 50 ms and runs pending main-looper work, for up to 100 rounds
	 * (about five seconds). A condition that is already true returns without any idling, and the
	 * final assert fails the test if the condition never held.
	 */
	static void await(Cond c) throws Exception {
		for (int i = 0; i < 100 && !c.ok(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.ok());
	}

	@Before
	public void setUp() throws Exception {
		s = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		shop = s.base() + "/pinla/client/shop.do";
		// The server's JSON is written locally under update_15.json before any screen starts.
		PanguDataUtil.getInstance().writeToLocalFile(s.fetch("/pinla/file/update_15.json"), "update_15.json", app);
		// a loading dialog an earlier test left open belongs to a window that is gone
		Field dialog = CustomProgress.class.getDeclaredField("dialog");
		// The field is static, hence the null instance in set.
		dialog.setAccessible(true);
		dialog.set(null, null);
	}

	private <T extends Activity> T open(Class<T> c, Intent i) {
		// setClass replaces any component already in the Intent, so callers pass a bare Intent
		// with only extras; setup() runs create, start, resume and makes the activity visible.
		return Robolectric.buildActivity(c, i.setClass(app, c)).setup().get();
	}

	/** What the login screen stores, with the token the server handed out. */
	private void login() {
		// The first stored user gets token tk1, matching the token saved locally below;
		// collectWithAStaleTokenFails then overwrites the local token to break that match.
		s.list("pz_users").get(0).getAsJsonObject().addProperty("token", "tk1");
		ToolUtil.setLoginMessage(app, "wangwu", "123456", 1, "");
		ToolUtil.setLoginUserToken(app, "tk1");
		ToolUtil.setLoginStatu(app, true);
	}

	/** Waits for the rows an adapter view shows (a pull-to-refresh list adds a header and a footer). */
	static void awaitCount(final AdapterView<?> v, final int n) throws Exception {
		await(new Cond() {
			public boolean ok() {
				// A ListView adapter counts its header and footer views as well. For example, 3
				// products with one header and one footer give a count of 5, and 5 - 2 = 3. Other
				// adapter views count only their items.
				int extra = v instanceof ListView ? ((ListView) v).getHeaderViewsCount() + ((ListView) v).getFooterViewsCount() : 0;
				// A null adapter means no data is bound yet, so polling goes on.
				return v.getAdapter() != null && v.getAdapter().getCount() - extra == n;
			}
		});
	}

	private static void tap(final AdapterView<?> v, int position) {
		// Builds a fresh row view with no convert view and passes the adapter's own item id, as a
		// real click would.
		v.performItemClick(v.getAdapter().getView(position, null, v), position, v.getAdapter().getItemId(position));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshBase<?> p) throws Exception {
		// Calls the registered refresh listener directly instead of faking a drag. The screen must
		// have set its listener first, or f.get returns null and the call throws.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<View>) f.get(p)).onRefresh((PullToRefreshBase<View>) p);
	}

	@Test
	public void homeFillsItsBlocksAndOpensCategoriesMoreAndADetail() throws Exception {
		final ShopCityActivity a = open(ShopCityActivity.class, new Intent().putExtra("uriPort", shop).putExtra("title", "商城"));
		AdapterView<?> products = (AdapterView<?>) a.findViewById(R.id.thrid_Eight_GridView);
		// The last grid gets three products and the first grid two categories.
		awaitCount(products, 3);
		assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.first_Eight_GridView)).getAdapter().getCount());
		// the title bar deepens as the content scrolls: 300 dip gives alpha 150
		((MyListenerScrollview) a.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView().scrollTo(0, 300);
		assertEquals(150, a.findViewById(R.id.changeBG_tv).getBackground().getAlpha());
		// Position 1 is the second product; its id 2 and the shop URL go to the detail screen.
		tap(products, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopCity_ShopDetaiActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("product_id", 0));
		assertEquals(shop, detail.getStringExtra("toUriPort"));
		tap((AdapterView<?>) a.findViewById(R.id.first_Eight_GridView), 0);
		// The first category passes its id 100 to the category screen.
		assertEquals(100, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
		a.findViewById(R.id.more_rl).performClick();
		// The more link adds recommend=1 to the shop URL for the recommended list.
		assertEquals(shop + "?recommend=1", shadowOf(a).getNextStartedActivity().getStringExtra("uriPort"));
	}

	@Test
	public void moreRecommendedPagesOnPullUp() throws Exception {
		final ShopCity_Recommend_More_Activity a = open(ShopCity_Recommend_More_Activity.class,
				new Intent().putExtra("uriPort", shop + "?recommend=1"));
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridView);
		awaitCount(grid, 3);
		// The pull asks for the next page and appends its rows: 3 rows become 4.
		pullUp((PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_scrollview));
		awaitCount(grid, 4);
	}

	@Test
	public void categoryShowsTheSubCategoriesOfTheChosenOneAndOpensItsList() throws Exception {
		final ShopCategoryActivity a = open(ShopCategoryActivity.class, new Intent().putExtra("id", 100).putExtra("port", shop));
		final View right = a.findViewById(R.id.secondCategory_fl);
		// The sub-category panel fills asynchronously, so wait until its container exists and
		// holds more than one child.
		await(new Cond() {
			public boolean ok() {
				return right.findViewById(R.id.category_ll) != null
						&& ((ViewGroup) right.findViewById(R.id.category_ll)).getChildCount() > 1;
			}
		});
		ViewGroup ll = (ViewGroup) right.findViewById(R.id.category_ll);
		// The sub-category grid is the container's last child.
		AdapterView<?> grid = (AdapterView<?>) ll.getChildAt(ll.getChildCount() - 1);
		assertEquals(2, grid.getAdapter().getCount()); // 坚果, 糖果: children of 零食, not its siblings
		// The second sub-category opens the product list with its own id, 112.
		tap(grid, 1);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(112, list.getIntExtra("category_id", 0));
	}

	@Test
	public void listOrdersByPriceAndPagesItsOwnCategory() throws Exception {
		final ShopListActivity a = open(ShopListActivity.class,
				new Intent().putExtra("category_id", 101).putExtra("port", shop).putExtra("bigImg", false));
		final PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.shoplist_lv);
		ListView lv = p.getRefreshableView();
		awaitCount(lv, 3);
		// Position 0 is the pull-to-refresh header, so the first product is at position 1.
		assertEquals("夏威夷果", ((ShopCityProduct) lv.getItemAtPosition(1)).name);
		// Sorting by price reloads the same three products in a different order.
		a.findViewById(R.id.prise_rl).performClick();
		awaitCount(lv, 3);
		assertEquals("水果糖", ((ShopCityProduct) lv.getItemAtPosition(1)).name);
		pullUp(p);
		awaitCount(lv, 4);
		// The next page adds one product after the first three, at position 4 behind the header.
		assertEquals("坚果礼盒", ((ShopCityProduct) lv.getItemAtPosition(4)).name);
	}

	@Test
	public void detailShowsTheProductAndCollectsItOnceLoggedIn() throws Exception {
		final ShopCity_ShopDetaiActivity_ a = open(ShopCity_ShopDetaiActivity_.class,
				new Intent().putExtra("toUriPort", shop).putExtra("product_id", 1));
		await(new Cond() {
			public boolean ok() {
				return "坚果礼盒".equals(text(a, R.id.shopName_tv));
			}
		});
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.fl)).getChildCount());
		assertEquals("0人收藏", text(a, R.id.collection_number_tv));
		// With no stored login, collecting opens the login screen instead of calling the server.
		a.findViewById(R.id.collect_img).performClick();
		assertEquals(LoginActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login();
		// After login the same click reaches the server; the count and label change once the reply
		// is handled.
		a.findViewById(R.id.collect_img).performClick();
		await(new Cond() {
			public boolean ok() {
				return "1人收藏".equals(text(a, R.id.collection_number_tv));
			}
		});
		assertEquals("已收藏", text(a, R.id.collection_tv));
		// The cart button and the buy-now button each start their own screen.
		a.findViewById(R.id.putItInShopCar_bt).performClick();
		assertEquals(ShopCarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.buyImmediately_bt).performClick();
		assertEquals(OrderConfirmationActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void collectWithAStaleTokenFails() throws Exception {
		login();
		// The local token no longer matches tk1 on the server, so collecting is refused: a failure
		// toast and an unchanged count.
		ToolUtil.setLoginUserToken(app, "old");
		final ShopCity_ShopDetaiActivity_ a = open(ShopCity_ShopDetaiActivity_.class,
				new Intent().putExtra("toUriPort", shop).putExtra("product_id", 2));
		await(new Cond() {
			public boolean ok() {
				return "夏威夷果".equals(text(a, R.id.shopName_tv));
			}
		});
		a.findViewById(R.id.collect_img).performClick();
		await(new Cond() {
			public boolean ok() {
				return "收藏失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("0人收藏", text(a, R.id.collection_number_tv));
	}

	@Test
	public void addressPickerReturnsTheTappedAddress() throws Exception {
		login();
		final GetShopAddressActivity a = open(GetShopAddressActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.address_lv);
		awaitCount(lv, 2);
		// The click target is the detail area inside the second row, not the row itself. The
		// screen finishes with BUY_IMMEDIATELY and the chosen address as a Serializable extra.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.address_detail_rl).performClick();
		assertEquals(GetShopAddressActivity.BUY_IMMEDIATELY, shadowOf(a).getResultCode());
		ShopAddressViewS.ShopAddress picked = (ShopAddressViewS.ShopAddress) shadowOf(a).getResultIntent().getSerializableExtra("shoper_address");
		assertEquals("广州市天河区2号", picked.receive_address);
	}

	@Test
	public void orderWithoutAddressLetsTheUserPickOne() throws Exception {
		login();
		OrderConfirmationActivity_ a = open(OrderConfirmationActivity_.class, new Intent());
		// With no address given, the address block stays hidden until the picker returns one.
		assertEquals(View.GONE, a.findViewById(R.id.address_ll).getVisibility());
		a.findViewById(R.id.add_Address_bt).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(GetShopAddressActivity.class.getName(), pick.getComponent().getClassName());
		ShopAddressViewS.ShopAddress ad = new ShopAddressViewS.ShopAddress();
		ad.receive_name = "王五";
		ad.receive_address = "深圳市南山区科技园1号";
		// receiveResult feeds onActivityResult the reply the picker would send, with the same
		// result code and extra key.
		shadowOf(a).receiveResult(pick, GetShopAddressActivity.BUY_IMMEDIATELY, new Intent().putExtra("shoper_address", ad));
		assertEquals(View.VISIBLE, a.findViewById(R.id.address_ll).getVisibility());
		assertEquals("深圳市南山区科技园1号", text(a, R.id.address_tv));
	}

	@Test
	public void searchShowsTheStoredHistoryAndClearsIt() throws Exception {
		ShopCitySearchActivity a = open(ShopCitySearchActivity.class, new Intent());
		// Six history rows show on open; clearing hides the history section and empties the
		// SearchHistoryView table.
		assertEquals(6, ((ListView) a.findViewById(R.id.shopSearchResult_lv)).getAdapter().getCount());
		a.findViewById(R.id.clearAllHistory_bt).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.historySearch_ll).getVisibility());
		assertEquals(0, FinalDb.create(a).findAll(SearchHistoryView.class).size());
	}

	@Test
	public void homeFillsWithoutTheBigImagesAndWithMoreThanFive() throws Exception {
		JsonObject home = s.state.getAsJsonObject("shop_home");
		// grading00 is taken out of the server state for the first open; the same array is kept so
		// it can be put back.
		JsonArray big = home.remove("grading00").getAsJsonArray();
		ShopCityActivity a = open(ShopCityActivity.class, new Intent());
		awaitCount((AdapterView<?>) a.findViewById(R.id.thrid_Eight_GridView), 3);
		// Six copies of the first entry are appended, so the restored array has at least seven
		// entries, more than five.
		for (int i = 0; i < 6; i++) {
			big.add(big.get(0));
		}
		home.add("grading00", big);
		a = open(ShopCityActivity.class, new Intent());
		awaitCount((AdapterView<?>) a.findViewById(R.id.thrid_Eight_GridView), 3);
		// The fifth image then opens the list for category 101.
		a.findViewById(R.id.fiveImage5_img).performClick();
		assertEquals(101, shadowOf(a).getNextStartedActivity().getIntExtra("category_id", 0));
	}

	@Test
	public void homePullUpReloadsTheShopPage() throws Exception {
		ShopCityActivity a = open(ShopCityActivity.class, new Intent());
		AdapterView<?> categories = (AdapterView<?>) a.findViewById(R.id.first_Eight_GridView);
		awaitCount((AdapterView<?>) a.findViewById(R.id.thrid_Eight_GridView), 3);
		JsonArray g10 = s.state.getAsJsonObject("shop_home").getAsJsonArray("grading10");
		// A deep copy adds one more category entry to grading10 on the server; the screen shows it
		// only after the pull reloads the page.
		g10.add(g10.get(0).deepCopy());
		pullUp((PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_scrollview));
		awaitCount(categories, 3);
		// The dot row beside the categories now holds two dots.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.fitst_mydot_layout)).getChildCount());
	}

	@Test
	public void aPullBeforeTheFirstRecommendedPageArrivesLoadsItOnce() throws Exception {
		final CountDownLatch firstPage = new CountDownLatch(1);
		final List<String> pages = new CopyOnWriteArrayList<String>();
		// Each request to the shop route records its page, then waits up to five seconds for
		// firstPage to open before returning pages of three products.
		s.override("/pinla/client/shop.do", null, new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				pages.add(r.get("page"));
				try {
					firstPage.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				JsonObject out = new JsonObject();
				out.add("product", StubServer.page(s.list("shop_products"), r.getInt("page", 1), 3));
				return out;
			}
		});
		ShopCity_Recommend_More_Activity a = open(ShopCity_Recommend_More_Activity.class, new Intent().putExtra("uriPort", shop));
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridView);
		// This pull happens while the first page is still held back.
		pullUp((PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_scrollview));
		// Releasing the latch lets every waiting and later request through, because the latch
		// stays open.
		firstPage.countDown();
		awaitCount(grid, 3);
		pullUp((PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_scrollview));
		awaitCount(grid, 5);
		// Only pages 1 and 2 were asked for: the early pull neither repeated page 1 nor skipped
		// ahead.
		assertEquals(Arrays.asList("1", "2"), pages);
	}

	@Test
	public void anAddressPickedOnTheDetailGoesToTheOrder() throws Exception {
		login();
		final ShopCity_ShopDetaiActivity_ a = open(ShopCity_ShopDetaiActivity_.class,
				new Intent().putExtra("toUriPort", shop).putExtra("product_id", 1));
		a.findViewById(R.id.addressChooseRl).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(GetShopAddressActivity.class.getName(), pick.getComponent().getClassName());
		ShopAddressViewS.ShopAddress ad = new ShopAddressViewS.ShopAddress();
		ad.receive_address = "深圳市南山区科技园1号";
		shadowOf(a).receiveResult(pick, GetShopAddressActivity.BUY_IMMEDIATELY, new Intent().putExtra("shoper_address", ad));
		// The address picked on the detail screen goes with the request to the order screen.
		a.findViewById(R.id.buyImmediately_bt).performClick();
		ShopAddressViewS.ShopAddress sent = (ShopAddressViewS.ShopAddress) shadowOf(a).getNextStartedActivity().getSerializableExtra("shoper_address");
		assertEquals("深圳市南山区科技园1号", sent.receive_address);
	}

	private static void awaitToast(final String text) throws Exception {
		await(new Cond() {
			public boolean ok() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Reset so that a later wait for the same text cannot pass on this old toast.
		ShadowToast.reset();
	}

	@Test
	public void anErrorPageInsteadOfJsonShowsATipOnEachShopScreen() throws Exception {
		login();
		// An HTML body where the screens expect JSON.
		StubServer.Route error = new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "<html>error</html>";
			}
		};
		s.override("/pinla/client/shop.do", null, error);
		s.override("/pinla/client/user.do", null, error);
		// Each list screen shows the no-more-data text for the bad reply; the detail screen shows
		// the load-failed text.
		String none = app.getString(R.string.no_more_data);
		ShopCityActivity home = open(ShopCityActivity.class, new Intent());
		awaitToast(none);
		pullUp((PullToRefreshBase<?>) home.findViewById(R.id.pull_refresh_scrollview));
		awaitToast(none);
		ShopCity_Recommend_More_Activity more = open(ShopCity_Recommend_More_Activity.class, new Intent().putExtra("uriPort", shop));
		awaitToast(none);
		pullUp((PullToRefreshBase<?>) more.findViewById(R.id.pull_refresh_scrollview));
		awaitToast(none);
		open(ShopCategoryActivity.class, new Intent().putExtra("id", 100).putExtra("port", shop));
		awaitToast(none);
		ShopListActivity list = open(ShopListActivity.class, new Intent().putExtra("category_id", 101));
		awaitToast(none);
		pullUp((PullToRefreshBase<?>) list.findViewById(R.id.shoplist_lv));
		awaitToast(none);
		list.findViewById(R.id.prise_rl).performClick();
		// Pulling again after switching to price order fails the same way.
		pullUp((PullToRefreshBase<?>) list.findViewById(R.id.shoplist_lv));
		awaitToast(none);
		open(ShopCity_ShopDetaiActivity_.class, new Intent().putExtra("toUriPort", shop).putExtra("product_id", 1));
		awaitToast(app.getString(R.string.data_load_failed));
		open(GetShopAddressActivity.class, new Intent());
		awaitToast(none);
	}

	@Test
	public void anUnknownProductAnErrorOnCollectOrOnReloadingAddressesShowsATip() throws Exception {
		login();
		open(ShopCity_ShopDetaiActivity_.class, new Intent().putExtra("toUriPort", shop).putExtra("product_id", 99));
		awaitToast(app.getString(R.string.data_load_failed));
		final ShopCity_ShopDetaiActivity_ a = open(ShopCity_ShopDetaiActivity_.class,
				new Intent().putExtra("toUriPort", shop).putExtra("product_id", 1));
		await(new Cond() {
			public boolean ok() {
				return "坚果礼盒".equals(text(a, R.id.shopName_tv));
			}
		});
		StubServer.Route error = new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "<html>error</html>";
			}
		};
		// Only requests made after this point get the error page; the product on screen was loaded
		// before.
		s.override("/pinla/client/shop.do", "17", error);
		a.findViewById(R.id.collect_img).performClick();
		awaitToast("收藏失败");
		GetShopAddressActivity list = open(GetShopAddressActivity.class, new Intent());
		awaitCount((ListView) list.findViewById(R.id.address_lv), 2);
		s.override("/pinla/client/user.do", null, error);
		list.findViewById(R.id.add_Address_bt).performClick();
		// Simulates the add-address screen returning code 200 with no data, so the list reloads
		// from user.do, which now fails.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 200, null);
		awaitToast(app.getString(R.string.no_more_data));
		// The failed reload leaves the two rows already shown.
		assertEquals(2, ((ListView) list.findViewById(R.id.address_lv)).getCount());
	}
}
