package com.dorbedor.pancypsy.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.dorbedor.pancypsy.util.PsyBrocastAction;
import com.dorbedor.pancypsy.util.PsyToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PsyLoginFragmentTest {

	@Test
	public void logsInInsideItsHostAndAsksForThePersonCentre() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PsyLoginFragment.getInstance()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		PsyLoginActivityTest.login(host, "zhangsan", "123456");
		String change = PsyBrocastAction.ACTION_NEWPESONCENTER_CHANGE;
		for (int i = 0; i < 100 && !PsyLoginActivityTest.broadcasts(app).contains(change); i++) PsyLoginActivityTest.step();
		assertTrue(PsyLoginActivityTest.broadcasts(app).contains(change));
		assertTrue(host.getSupportFragmentManager().findFragmentById(android.R.id.content).isVisible());
		assertTrue(PsyToolUtil.getLoginStatu(app));
		assertEquals(1, PsyToolUtil.getLoginUserId(app));
		assertEquals(1, PsyToolUtil.getLoginType(app));
	}
}
