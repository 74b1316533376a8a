package com.lantato.tvc.core.gui.login;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.gui.login.actions.LoginAction;
import com.lantato.tvc.core.gui.login.actions.LogoutAction;
import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.struts.action.Action;
import com.lantato.tvc.struts.action.ActionMapping;
import com.lantato.tvc.struts.action.ActionServlet;

import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A login without a login page leaves no login-page cookie behind, so the logout after it lands on
 * the login page; a login-page cookie without a value is no login page either.
 */
@RunWith(TVCRunner.class)
public class LoginLogoutTest {

	@Test
	public void logoutAfterALoginWithoutLoginPageLandsOnTheLoginPage() throws Exception {
		// creator logs in with an empty password.
		FakeHttp login = new FakeHttp().param("userName", "creator").param("password", "");
		// A null forward with status 302 means the redirect was written to the response itself.
		assertEquals(null, action(new LoginAction()).execute(new ActionMapping(), null, login.request(), login.response()));
		assertEquals(302, login.status);
		// No cookie was added, so the logout sees only the empty login-page cookie below.
		assertEquals("[]", login.addedCookies.toString());

		FakeHttp logout = new FakeHttp();
		logout.cookies.addAll(login.addedCookies);
		// a login-page cookie without a value is no login page either
		logout.cookies.add(new Cookie(LoginUtils.LOGIN_PAGE_COOKIE_NAME, ""));
		assertEquals("/tvc/core/tvcLogin.jsp",
				action(new LogoutAction()).execute(new ActionMapping(), null, logout.request(), logout.response()).getPath());
	}

	private static <A extends Action> A action(A action) {
		// The action reaches the servlet context only through its servlet, so the servlet returns
		// a proxy over FakeHttp.
		final ServletContext ctx = (ServletContext) Proxy.newProxyInstance(LoginLogoutTest.class.getClassLoader(),
				new Class<?>[] {ServletContext.class}, new FakeHttp());
		action.setServlet(new ActionServlet() {
			// The anonymous servlet declares its own serialVersionUID since servlets are
			// Serializable.
			private static final long serialVersionUID = 1L;

			@Override
			public ServletContext getServletContext() {
				return ctx;
			}
		});
		return action;
	}
}
