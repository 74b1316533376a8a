package com.lantato.tvc.core.gui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;

import org.junit.Test;

/**
 * A failed login comes back to the login page with its message, a logged-in user is sent on from
 * it; an action's error reaches the error page.
 */
public class LoginAndErrorPagesTest {

	@Test
	public void failedLoginShowsTheLoginPageWithItsMessage() throws Exception {
		PageServer.Client c = PageServer.get().client();
		String page = c.login("nobody", "secret");
		assertEquals(page, 200, c.status);
		assertTrue(page, page.contains("Login failed"));
		assertTrue(page, page.contains("action=\"/enovia/tvc-action/login\""));
	}

	@Test
	public void theLoginPageSendsALoggedInUserOn() throws Exception {
		PageServer.Client c = PageServer.get().client();
		c.login("creator", "");
		String page = c.get("/tvc/core/tvcLogin.jsp");
		assertEquals(page, 302, c.status);
	}

	@Test
	public void anActionsErrorReachesTheErrorPage() throws Exception {
		PageServer.Client c = PageServer.get().client();
		c.login("creator", "");
		String page = c.get("/tvc-action/chart");
		assertEquals(page, 200, c.status);
		assertTrue(page, page.contains("<title>Error</title>"));
		assertTrue(page, page.contains("Missing parameter:chartConfig"));
	}
}
