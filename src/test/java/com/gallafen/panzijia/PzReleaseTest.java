/*
 * Robolectric tests for the supply screen and its release form, the release fragment when its
 * shared data is gone, and the recruitment list. setUp starts a StubServer, caches the menu and
 * home page files as a splash screen would, and gives Bimp.drr a new empty list. Each test opens
 * screens with intents carrying a uriPort on the server's base, then waits on the main looper
 * through await and toast. The supply screen's pager has three pages: page 0 is the supply column
 * and page 2 is the release form. A category is chosen from the alert dialog shown by type_tv.
 */
package com.gallafen.panzijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.panzijia.fragment.ReleaseFragment;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.MyReleaseView;
import com.gallafen.panzijia.view.RecruitmentData.RecruitmentInfo;
import com.gallafen.panzijia.view.SupplyFragmentLV.SupplyModularData;
import com.gallafen.sendpic.Bimp;
import com.gallafen.service.ReleaseImgUploadService;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PzReleaseTest {
	private StubServer s;
	private Application app;

	interface Cond {
		boolean ok();
	}

	/**
	 * Polls up to 100 times, 50 ms apart, idling the main looper between checks, and fails if the
	 * condition never holds.
	 */
	static void await(Cond c) throws Exception {
		for (int i = 0; i < 100 && !c.ok(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.ok());
	}

	/**
	 * Waits until the most recent toast has exactly this text.
	 */
	static void toast(final String text) throws Exception {
		await(new Cond() { public boolean ok() { return text.equals(ShadowToast.getTextOfLatestToast()); } });
	}

	@Before
	public void setUp() throws Exception {
		s = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		PanguDataUtil.getInstance().writeToLocalFile(s.fetch("/pinla/file/update_15.json"), "update_15.json", app);
		PanguDataUtil.getInstance().writeToLocalFile(s.fetch("/pinla/client/home.do"), "homepageben.json", app);
		// Bimp.drr is a static list of chosen picture paths. A new list stops pictures picked in
		// one test from being counted in the next.
		Bimp.drr = new ArrayList<String>();
	}

	/** The supply screen as the menu row opens it, with its pages loaded. */
	private Supply2Activity openSupply() throws Exception {
		Intent i = new Intent(app, Supply2Activity.class).putExtra("uriPort", s.base() + "/pinla/client/supply.do?menu_id=4")
				.putExtra("title", "供求信息").putExtra("menu_style", 4);
		Supply2Activity a = Robolectric.buildActivity(Supply2Activity.class, i).setup().get();
		final ViewPager vp = (ViewPager) a.findViewById(R.id.viewPager);
		// Waits until the pager has all three pages, which are in place only after the screen's
		// data has loaded.
		await(new Cond() { public boolean ok() { return vp.getAdapter() != null && vp.getAdapter().getCount() == 3; } });
		return a;
	}

	private static View page(Activity a, int i) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.viewPager);
		// Returns the root view of page i's fragment.
		return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView();
	}

	private static ListView list(View v) {
		// The page's list is the first child of its root view.
		return ((PullToRefreshListView) ((android.view.ViewGroup) v).getChildAt(0)).getRefreshableView();
	}

	private static void chooseCategory(Activity a, int which) {
		a.findViewById(R.id.type_tv).performClick();
		// Picks item which from the dialog. Item 0 is 餐具 and is sent as category_id 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private static void fill(View form, String title) {
		((EditText) form.findViewById(R.id.et_title)).setText(title);
		((EditText) form.findViewById(R.id.et_tel)).setText("13800000000");
		((EditText) form.findViewById(R.id.detailed_information_et)).setText("304不锈钢");
	}

	@Test
	public void releaseWithAPictureShowsInItsColumnAndInMyReleases() throws Exception {
		// Logs in as user id 1, which the release below must carry as user_id 1.
		ToolUtil.setLoginMessage(app, "wangwu", "123456", 1, "");
		ToolUtil.setLoginStatu(app, true);
		// The upload service is created here so that the picture upload and the release can
		// complete in the background.
		Robolectric.buildService(ReleaseImgUploadService.class, new Intent()).create();
		final Supply2Activity a = openSupply();
		final ListView supplies = list(page(a, 0));
		await(new Cond() { public boolean ok() { return supplies.getCount() - supplies.getHeaderViewsCount() - supplies.getFooterViewsCount() == 1; } });

		chooseCategory(a, 0);
		final View form = page(a, 2);
		await(new Cond() { public boolean ok() { return "餐具".equals(((TextView) form.findViewById(R.id.category_tv)).getText().toString()); } });
		form.findViewById(R.id.type1_bt).performClick();
		fill(form, "不锈钢汤锅");
		// A real 300 x 200 PNG is written to external storage so there is an actual file to decode
		// and upload.
		File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/pot.png");
		pic.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", pic);
		Bimp.drr.add(pic.getPath());
		form.findViewById(R.id.ib_addPic).performClick();
		// Returns result code 100 with no data. The form then shows the pictures listed in
		// Bimp.drr, here exactly one.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 100, null);
		final GridView grid = (GridView) form.findViewById(R.id.imgchoosed_gv);
		await(new Cond() { public boolean ok() { return grid.getAdapter().getCount() == 1; } });

		form.findViewById(R.id.releaseButton).performClick();
		// This toast appears at once on click. The success toast follows only when the background
		// release has finished.
		assertEquals("后台发布中...", ShadowToast.getTextOfLatestToast());
		toast("发布成功");
		// The newest record is the last one. menu_id 4 comes from menu_id=4 in the uriPort, and
		// category_id 1 from dialog item 0.
		JsonObject r = s.list("pz_supplies").get(s.list("pz_supplies").size() - 1).getAsJsonObject();
		assertEquals("不锈钢汤锅", r.get("title").getAsString());
		assertEquals(4, r.get("menu_id").getAsInt());
		assertEquals(1, r.get("user_id").getAsInt());
		assertEquals(1, r.get("category_id").getAsInt());
		assertTrue(r.getAsJsonArray("image").get(0).getAsString().startsWith(s.base() + "/upload/"));

		// Choosing the category again reloads the supply column, and the new release must then be
		// its first row.
		chooseCategory(a, 0);
		await(new Cond() { public boolean ok() {
			return supplies.getCount() > 1 && "不锈钢汤锅".equals(((SupplyModularData) supplies.getItemAtPosition(supplies.getHeaderViewsCount())).title); } });
		// Built by hand with the supply menu's id, style and title, as the My Releases entry for
		// that menu would carry them.
		MyReleaseView menu = new MyReleaseView();
		menu.id = 4;
		menu.menu_style = 4;
		menu.title = "供求信息";
		Activity mine = Robolectric.buildActivity(MyReleaseItenInfoActivity.class, new Intent().putExtra("MyReleaseView", menu)).setup().get();
		final ListView myList = ((PullToRefreshListView) mine.findViewById(R.id.lv_myreleaseItem)).getRefreshableView();
		await(new Cond() { public boolean ok() {
			// The position of the new release in My Releases is not fixed, so every data row is
			// scanned.
			for (int i = myList.getHeaderViewsCount(); i < myList.getCount() - myList.getFooterViewsCount(); i++) {
				if ("不锈钢汤锅".equals(((SupplyModularData) myList.getItemAtPosition(i)).title)) {
					return true;
				}
			}
			return false; } });
	}

	@Test
	public void releaseTellsWhatIsMissingAndAsksToLogIn() throws Exception {
		// No login and no picture here; each click shows the first check that fails, in this
		// order: category, empty fields, column type, login, picture.
		Supply2Activity a = openSupply();
		View form = page(a, 2);
		form.findViewById(R.id.releaseButton).performClick();
		assertEquals("请从条件中选择类别", ShadowToast.getTextOfLatestToast());
		chooseCategory(a, 1);
		form.findViewById(R.id.releaseButton).performClick();
		assertEquals("信息不能留空", ShadowToast.getTextOfLatestToast());
		fill(form, "求购瓷碗");
		// two columns only: the third type button chooses nothing
		form.findViewById(R.id.type3_bt).performClick();
		form.findViewById(R.id.releaseButton).performClick();
		assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.type2_bt).performClick();
		form.findViewById(R.id.releaseButton).performClick();
		// All fields are now valid, but nobody is logged in.
		assertEquals("请登录后再行发布！", ShadowToast.getTextOfLatestToast());
		ToolUtil.setLoginMessage(app, "wangwu", "123456", 1, "");
		ToolUtil.setLoginStatu(app, true);
		form.findViewById(R.id.releaseButton).performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void releasePageBackBeforeItsDataClosesCleanly() throws Exception {
		// the system ended the app in the background: the release page comes back before the sorts
		Supply2Activity.supplyForAppData = null;
		// A plain FragmentActivity hosts the fragment, so none of Supply2Activity's loading runs
		// and supplyForAppData stays null.
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, ReleaseFragment.getInstance(new Bundle())).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
		// Taking the host through pause, stop and destroy checks that the fragment also ends
		// without throwing after the failed start.
		c.pause().stop().destroy();
	}

	@Test
	public void recruitmentPagesAndFiltersByCategory() throws Exception {
		Intent i = new Intent(app, RecruitSortActivity.class).putExtra("uriPort", s.base() + "/pinla/client/recruit.do?menu_id=5")
				.putExtra("title", "人才招聘");
		RecruitSortActivity a = Robolectric.buildActivity(RecruitSortActivity.class, i).setup().get();
		final PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.recruit_lv);
		final ListView lv = p.getRefreshableView();
		// Computed once; this assumes the header and footer counts stay the same for the whole
		// test.
		final int extra = lv.getHeaderViewsCount() + lv.getFooterViewsCount();
		// The first page has 2 rows and a pull-up adds 1, making 3.
		await(new Cond() { public boolean ok() { return lv.getCount() - extra == 2; } });
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(p)).onRefresh(p);
		await(new Cond() { public boolean ok() { return lv.getCount() - extra == 3; } });

		a.findViewById(R.id.workTypebt).performClick();
		// Item 2 of the work-type dialog filters the list to one posting, and the button's label
		// is updated to that category.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		await(new Cond() { public boolean ok() { return lv.getCount() - extra == 1; } });
		assertEquals("招聘软件工程师", ((RecruitmentInfo) lv.getItemAtPosition(lv.getHeaderViewsCount())).title);
		assertEquals("类别：技术", ((TextView) a.findViewById(R.id.workTypebt)).getText().toString());
	}
}
