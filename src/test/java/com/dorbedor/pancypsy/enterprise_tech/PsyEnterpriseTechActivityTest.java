/*
 * Drives the enterprise training screen against a local stub server under Robolectric. The first
 * test waits for three courses, then checks row reuse, the call button, signing up and the detail
 * screen's sign-up count. The second test makes the sign-up and page requests return an HTML error
 * page and expects the no-more-data toast each time. The shared waitFor helper polls a condition
 * while letting real time pass and draining the main looper, because replies arrive
 * asynchronously. setUp stores a logged-in user before any activity is built, so sign-up runs as
 * that user.
 */
package com.dorbedor.pancypsy.enterprise_tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.pancypsy.enterprise_tech.view.PsyEnterTechLVData;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PsyEnterpriseTechActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Started before any activity is built, so the list's first request has a server to reach.
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// what the login screen stores for 张三 (id 1)
		PsyToolUtil.setLoginStatu(app, true);
		PsyToolUtil.setLoginMessage(app, "zhangsan", "123456", 1, "");
	}

	/**
	 * Polls up to 100 times, each round sleeping 50 ms of real time and then running the main
	 * looper's pending tasks, so it waits about five seconds at most; the final call is asserted,
	 * so a condition that is never met fails the test here.
	 */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void signsUpForACourseWhoseDetailThenCountsIt() throws Exception {
		PsyEnterpriseTechActivity a = Robolectric.buildActivity(PsyEnterpriseTechActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
		final int h = lv.getHeaderViewsCount();
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes the list's header and footer views; subtracting both
				// leaves the data rows, which must number 3.
				return lv.getAdapter().getCount() - h - lv.getFooterViewsCount() == 3;
			}
		});
		// a row of a course without pictures, used again for one with them, shows its picture
		View row = lv.getAdapter().getView(h + 2, null, lv);
		assertEquals(View.GONE, row.findViewById(R.id.enterpriseImage_iv).getVisibility());
		row = lv.getAdapter().getView(h, row, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.enterpriseImage_iv).getVisibility());
		assertEquals("青少年心理辅导培训", ((TextView) row.findViewById(R.id.tech_enter_title_tv)).getText().toString());
		row.findViewById(R.id.call_bt).performClick();
		// The call button starts an activity whose data is a tel: URI; the activity's shadow
		// records it instead of launching it.
		assertEquals("tel:0755-86005001", shadowOf(a).getNextStartedActivity().getDataString());

		final TextView join = (TextView) row.findViewById(R.id.join_bt);
		assertEquals("点击报名", join.getText().toString());
		// The label changes only after the sign-up reply arrives, so it is polled rather than
		// asserted at once.
		join.performClick();
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return "你已报名".equals(join.getText().toString());
			}
		});
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

		// Clicking data position h, the first course, must open the detail screen with that course
		// serialized under the PsyEnterTechLVView key.
		lv.performItemClick(row, h, lv.getAdapter().getItemId(h));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(1, ((PsyEnterTechLVData.PsyEnterTechLVView) open.getSerializableExtra("PsyEnterTechLVView")).id);
		// The detail activity is built from the captured intent, so it receives the same course
		// object; its dot layout must hold two children.
		PsyEnterTechDetailActivity d = Robolectric.buildActivity(PsyEnterTechDetailActivity.class, open).setup().get();
		assertEquals(2, ((LinearLayout) d.findViewById(R.id.mydot_layout)).getChildCount());
		final TextView number = (TextView) d.findViewById(R.id.joinNumber_tv);
		// The count comes from a later request, and it must show 2 after the sign-up made above.
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return "已报名人数：2".equals(number.getText().toString());
			}
		});
	}

	/** An error page for a sign-up or a page shows the no-more-data tip. */
	@Test
	@SuppressWarnings("unchecked")
	public void errorPagesShowNoMoreData() throws Exception {
		// Answers any request with an HTML page where JSON is expected.
		StubServer.Route error = new StubServer.Route() {
			public Object handle(StubServer.Req r) {
				return "<html>error</html>";
			}
		};
		StubServer s = StubServer.start();
		// Only the cmd 1001 request on train.do gets the error body; the other commands keep the
		// stub's normal replies, so the list still loads three courses.
		s.override("/xlzx/client/train.do", "1001", error);
		PsyEnterpriseTechActivity a = Robolectric.buildActivity(PsyEnterpriseTechActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
		final int h = lv.getHeaderViewsCount();
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() - h - lv.getFooterViewsCount() == 3;
			}
		});
		lv.getAdapter().getView(h, null, lv).findViewById(R.id.join_bt).performClick();
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return "没有更多数据".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Clears the recorded toasts so that the next wait cannot be met by the sign-up's toast.
		ShadowToast.reset();
		// The page request, which has an empty cmd, now fails the same way.
		s.override("/xlzx/client/train.do", "", error);
		// The refresh listener is private in PullToRefreshBase, so it is read by reflection and
		// called directly, which triggers a page load without simulating a drag.
		java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.listView);
		((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>) f.get(p)).onRefresh(p);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return "没有更多数据".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
