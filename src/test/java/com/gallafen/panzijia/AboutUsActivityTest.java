/*
 * Checks the about-us screen against the menu file served by the stub. The company name and phone
 * come from that file, the contact button dials the phone, and an empty phone gives a toast
 * instead.
 */
package com.gallafen.panzijia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.gallafen.panzijia.util.PanguDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	private AboutUsActivity openWithServedMenu() throws Exception {
		// The menu file is fetched and written to local storage before the activity is built, so
		// any edit to the server state must come first.
		PanguDataUtil.getInstance().writeToLocalFile(server.fetch("/pinla/file/update_15.json"), "update_15.json", app);
		return Robolectric.buildActivity(AboutUsActivity.class, new Intent().putExtra("title", "关于我们")).setup().get();
	}

	@Test
	public void showsTheServedCompanyAndDialsItsPhone() throws Exception {
		server.state.getAsJsonObject("menu").addProperty("company_name", "测试公司");
		AboutUsActivity a = openWithServedMenu();
		assertEquals("测试公司", ((TextView) a.findViewById(R.id.commpanyName_tv)).getText().toString());
		assertEquals("电话:0755-86001234", ((TextView) a.findViewById(R.id.phone_tv)).getText().toString());
		a.findViewById(R.id.contactUs_bt).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// The dial intent carries the phone with the tel: scheme and without the label prefix
		// shown on screen.
		assertEquals("tel:0755-86001234", call.getDataString());
	}

	@Test
	public void tellsTheUserWhenTheMenuHasNoPhone() throws Exception {
		// With an empty phone no dial intent is expected, only the toast.
		server.state.getAsJsonObject("menu").addProperty("phone", "");
		AboutUsActivity a = openWithServedMenu();
		a.findViewById(R.id.contactUs_bt).performClick();
		assertEquals("没有预留电话", ShadowToast.getTextOfLatestToast());
	}
}
