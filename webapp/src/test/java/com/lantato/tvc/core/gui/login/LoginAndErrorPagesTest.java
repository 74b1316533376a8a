package com.lantato.tvc.core.gui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;

import java.util.Base64;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.Cookie;
import org.junit.Test;

/**
 * A failed login comes back to the login page with its message, a logged-in user is sent on from
 * it; after an external authentication the user is sent on, or back to the login page with what
 * kept the user out; an action's error reaches the error page.
 */
public class LoginAndErrorPagesTest {

	@Test
	public void failedLoginShowsTheLoginPageWithItsMessage() throws Exception {
		PageServer.Client c = PageServer.get().client();
		// A failed login answers 200 with the login page and its message, not a redirect.
		String page = c.login("nobody", "secret");
		assertEquals(page, 200, c.status);
		assertTrue(page, page.contains("Login failed"));
		// The form posts back to the login action under the /enovia context path.
		assertTrue(page, page.contains("action=\"/enovia/tvc-action/login\""));
	}

	@Test
	public void theLoginPageSendsALoggedInUserOn() throws Exception {
		PageServer.Client c = PageServer.get().client();
		c.login("creator", "");
		String page = c.get("/tvc/core/tvcLogin.jsp");
		// The login page answers a logged-in user with a 302 redirect instead of the form.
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

	@Test
	public void afterExternalAuthenticationTheUserIsSentOnOrToldWhy() throws Exception {
		PageServer server = PageServer.get();
		PageServer.Client c = server.client();
		c.get("/tvc-action/afterExtAuth");
		// Without a login, the user is sent to the login page with explicit=true.
		assertEquals(server.url("/tvc/core/tvcLogin.jsp?explicit=true"), c.location);
		c.login("creator", "");
		c.get("/tvc-action/afterExtAuth");
		assertEquals(server.url("/common/emxNavigator.jsp"), c.location);

		// the user the authentication named in its cookie, not logged in here
		server.mql("add person extuser password secret;");
		for (String[] userMessage : new String[][] { { "nobody", "Your account is not set up." }, { "extuser", "Your account is not enabled." } }) {
			WebClient browser = new WebClient();
			// A new browser per user, with the user name as Base64 of its UTF-8 bytes in the
			// login_name cookie. "nobody" has no person, and extuser exists but isn't logged in,
			// so each gets its own message.
			browser.getCookieManager().addCookie(new Cookie("localhost", "login_name", Base64.getEncoder().encodeToString(userMessage[0].getBytes("UTF-8"))));
			HtmlPage page = browser.getPage(server.url("/tvc-action/afterExtAuth"));
			assertEquals(userMessage[1], page.querySelector("p.error").getTextContent());
		}
	}
}
