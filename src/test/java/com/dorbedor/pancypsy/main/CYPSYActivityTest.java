/*
 * Checks the sliding-menu home screen under Robolectric with a stub server. On creation it starts
 * two services in order, greets a guest and sends the login button to the login screen. Opening
 * the menu and picking its second entry must start the consultant screen with the person.do
 * address and close the menu. Storing a login and broadcasting the face-change action must then
 * switch the header to the logged-in greeting and the account name.
 */
package com.dorbedor.pancypsy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.pancypsy.enterprise.PsyConsultantSortActivity;
import com.dorbedor.pancypsy.register.PsyLoginActivity;
import com.dorbedor.pancypsy.util.PsyBrocastAction;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.service.ImgCacheDownService;
import com.gallafen.service.ReleaseImgUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CYPSYActivityTest {

	@Test
	public void menuEntryOpensItsScreenAndTheHeaderFollowsTheLogin() throws Exception {
		StubServer server = StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Sets the guest state explicitly so that the header starts with the guest greeting.
		PsyToolUtil.setLoginStatu(app, false);
		CYPSYActivity a = Robolectric.buildActivity(CYPSYActivity.class).setup().get();
		// getNextStartedService returns services in start order, so the image-cache service must
		// have been started before the upload service.
		assertEquals(ImgCacheDownService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(ReleaseImgUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("游客，你好", ((TextView) a.findViewById(R.id.textView1_tv)).getText());
		a.findViewById(R.id.login_bt).performClick();
		assertEquals(PsyLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.menu_iv).performClick();
		// Advances the main looper's clock by 500 ms so the menu's opening animation can finish
		// before isMenuShowing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(a.getSlidingMenu().isMenuShowing());
		ListView menu = (ListView) a.findViewById(R.id.leftMenu_lv);
		assertEquals(4, menu.getCount());
		// Position 1 with id 1 is the second of the four entries.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PsyConsultantSortActivity.class.getName(), next.getComponent().getClassName());
		// The entry hands the consultant screen the person.do address on the stub server.
		assertEquals(server.base() + "/xlzx/client/person.do", next.getStringExtra("uriPort"));
		assertFalse(a.getSlidingMenu().isMenuShowing());

		// what the login screen stores, then its broadcast
		PsyToolUtil.setLoginMessage(app, "zhangsan", "123456", 1, server.base() + "/xlzx/img/u1.png");
		PsyToolUtil.setLoginStatu(app, true);
		app.sendBroadcast(new Intent(PsyBrocastAction.ACTION_USER_FACE_CHANGE));
		// Delivers the broadcast to the activity's receiver on the main looper before the header
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你好", ((TextView) a.findViewById(R.id.textView1_tv)).getText());
		assertEquals("zhangsan", ((Button) a.findViewById(R.id.login_bt)).getText());
	}
}
