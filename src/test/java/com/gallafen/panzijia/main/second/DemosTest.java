/*
 * Robolectric tests run several demo screens end to end. Each test builds an activity or hosts a
 * fragment, finds views by id, fires clicks and, where a screen works on a delay, advances the
 * main looper clock. The shop tests cover both layouts chosen by the "type" extra, paging through
 * the list footer, and opening the product screen. The product test covers the image carousel, the
 * favourite toggle kept in shared preferences, and the cart popup.
 */
package com.gallafen.panzijia.main.second;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallafen.panzijia.DynamicStateActivity;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.main.second.activity.BabyActivity;
import com.gallafen.panzijia.main.second.activity.ShopSecondActivity;
import com.gallafen.panzijia.update.listview.XListView;
import com.gallafen.panzijia.util.BBSBrandFragment;
import com.gallafen.selfview.MySelfView;
import com.gallafen.selfview.MySelfViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DemosTest {

	@Test
	public void shopListLoadsMoreOnceAndOpensTheProduct() {
		// With "type" set to "1" the screen shows the list and hides the grid; the next test opens
		// it without the extra and gets the reverse.
		ShopSecondActivity a = Robolectric.buildActivity(ShopSecondActivity.class,
				new Intent().putExtra("type", "1")).setup().get();
		XListView list = (XListView) a.findViewById(R.id.filter_view);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.shop_griview).getVisibility());
		// Seven positions: five products at positions 1 to 5, plus two extra views, the one at 6
		// being the footer read below.
		assertEquals(5 + 2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("实木餐桌", ((TextView) row.findViewById(R.id.house_item_title)).getText().toString());
		TextView footer = (TextView) list.getAdapter().getView(6, null, list);
		assertEquals("查看更多", footer.getText().toString());
		// Clicking the footer starts a load that finishes only after a delay, so the footer first
		// shows the loading text.
		footer.performClick();
		assertEquals("正在加载...", footer.getText().toString());
		// Two seconds of looper time runs the delayed load; it brings nothing new, so the footer
		// switches to the no-more-data text.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("没有更多数据", footer.getText().toString());
		// The row built at position 1 with id 0 is enough for the item listener to start the
		// product screen.
		list.performItemClick(row, 1, 0);
		assertEquals(BabyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shopGridWithoutTypeOpensTheProduct() {
		ShopSecondActivity a = Robolectric.buildActivity(ShopSecondActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.shop_griview);
		assertEquals(View.GONE, a.findViewById(R.id.filter_view).getVisibility());
		assertEquals(5, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(BabyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void productCarouselFavouriteAndCart() {
		BabyActivity a = Robolectric.buildActivity(BabyActivity.class).setup().get();
		// Ties the hard-coded resource id to its drawable entry name, so this test fails if that
		// id resolves to some other entry.
		assertEquals("shop_baby_img", a.getResources().getResourceEntryName(2130837957));
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.dot_layout);
		// One dot per page, and only the dot of the page on screen is enabled.
		assertEquals(10, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
		assertTrue(((ImageView) pager.getChildAt(0)).getDrawable() != null);
		// Two seconds of looper time lets the carousel timer move to the next page, and the
		// enabled dot moves with it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(0).isEnabled());

		// The first click stores true under isCollection in the SAVECOLLECTION preferences and
		// shows a success toast.
		a.findViewById(R.id.iv_baby_collection).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.getSharedPreferences("SAVECOLLECTION", Context.MODE_PRIVATE).getBoolean("isCollection", false));
		// A second click asks for confirmation; the positive button clears the flag, and the
		// looper is idled so posted work runs before the preference is read.
		a.findViewById(R.id.iv_baby_collection).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(a.getSharedPreferences("SAVECOLLECTION", Context.MODE_PRIVATE).getBoolean("isCollection", true));

		View overlay = a.findViewById(R.id.all_choice_layout);
		// Add-to-cart shows the overlay and the popup together; confirming in the popup shows a
		// success toast and hides the overlay again.
		a.findViewById(R.id.put_in).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.pop_ok).performClick();
		assertEquals("添加到购物车成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, overlay.getVisibility());
		// Buy-now reuses the same popup, but confirming there shows no toast, so the count stays
		// the same and the popup just closes.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.buy_now).performClick();
		pop.getContentView().findViewById(R.id.pop_ok).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(pop.isShowing());
	}

	@Test
	public void customTitleBarShowsItsAttributesAndAnswersClicks() {
		MySelfViewActivity a = Robolectric.buildActivity(MySelfViewActivity.class).setup().get();
		MySelfView bar = (MySelfView) a.findViewById(R.id.titleBar);
		// The bar holds its labels in this child order: left, right, title.
		TextView left = (TextView) bar.getChildAt(0), right = (TextView) bar.getChildAt(1), title = (TextView) bar.getChildAt(2);
		assertEquals("自定义标题栏", title.getText().toString());
		assertEquals("返回", left.getText().toString());
		// Opaque black title text on an opaque yellow bar background, as set in the layout's
		// attributes.
		assertEquals(0xff000000, title.getCurrentTextColor());
		assertEquals(0xffffff00, ((ColorDrawable) bar.getBackground()).getColor());
		// The right label shows the data_loding string as a toast; the left label finishes the
		// activity.
		right.performClick();
		assertEquals(a.getString(R.string.data_loding), ShadowToast.getTextOfLatestToast());
		left.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void bbsRowsShowTimeAndCountsInTheirOwnViews() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commit() only schedules the transaction; executePendingTransactions runs it now, so the
		// fragment's list can be found.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BBSBrandFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) host.findViewById(R.id.bbs_list);
		assertEquals(7, list.getAdapter().getCount());
		// Each of the time, click count and support count sits in its own view inside the first
		// row.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("3小时前", ((TextView) row.findViewById(R.id.bbs_news_info_list_time)).getText().toString());
		assertEquals("68", ((TextView) row.findViewById(R.id.bbs_news_info_list_click_num)).getText().toString());
		assertEquals("1100", ((TextView) row.findViewById(R.id.bbs_news_info_list_comment_supportnum)).getText().toString());
	}

	@Test
	public void dynamicStateOpens() {
		DynamicStateActivity a = Robolectric.buildActivity(DynamicStateActivity.class).setup().get();
		// Passes as long as the activity inflates any content at all.
		assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
	}
}
