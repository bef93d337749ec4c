/*
 * Registers new psychology accounts through the register screen against the stub server. A
 * consultant registration finishes and hands over to the login screen, where the new account then
 * logs in; a taken name leaves the screen open with a toast. Waiting reuses the login tests' step
 * helper.
 */
package com.dorbedor.pancypsy.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PsyRegisterActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Only the side effect is needed, since these tests override no routes.
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Both password fields get the same value, so only the account and the role radio button vary;
	 * the role is clicked before register so the choice is set when the form is read.
	 */
	private PsyRegisterActivity register(String account, int typeButton) {
		PsyRegisterActivity a = Robolectric.buildActivity(PsyRegisterActivity.class).setup().get();
		((EditText) a.findViewById(R.id.account_et)).setText(account);
		((EditText) a.findViewById(R.id.password_et)).setText("pw2024");
		((EditText) a.findViewById(R.id.surepassword_et)).setText("pw2024");
		a.findViewById(typeButton).performClick();
		a.findViewById(R.id.register_bt).performClick();
		return a;
	}

	@Test
	public void registersAConsultantWhoThenLogsIn() throws Exception {
		PsyRegisterActivity a = register("wanglaoshi", R.id.consulter_rb);
		for (int i = 0; i < 100 && !a.isFinishing(); i++) PsyLoginActivityTest.step();
		assertTrue(a.isFinishing());
		// The started intent is passed on unchanged, so the login screen gets whatever extras the
		// register screen sent.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PsyLoginActivity.class.getName(), next.getComponent().getClassName());
		PsyLoginActivity login = Robolectric.buildActivity(PsyLoginActivity.class, next).setup().get();
		PsyLoginActivityTest.login(login, "wanglaoshi", "pw2024");
		for (int i = 0; i < 100 && !login.isFinishing(); i++) PsyLoginActivityTest.step();
		assertTrue(PsyToolUtil.getLoginStatu(app));
		// The stub gives the new account id 3, and a consultant logs in with type 2.
		assertEquals(3, PsyToolUtil.getLoginUserId(app));
		assertEquals(2, PsyToolUtil.getLoginType(app));
	}

	@Test
	public void refusesATakenName() throws Exception {
		PsyRegisterActivity a = register("zhangsan", R.id.commonUser_rb);
		for (int i = 0; i < 100 && !"用户名已存在".equals(ShadowToast.getTextOfLatestToast()); i++) PsyLoginActivityTest.step();
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
