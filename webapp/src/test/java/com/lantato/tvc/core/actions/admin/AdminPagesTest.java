package com.lantato.tvc.core.actions.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;
import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.log4j.Level;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin actions' pages show what the actions leave: messages and status tables; the MQL client
 * and the log watcher call their AJAX services as the user types and chooses.
 */
public class AdminPagesTest {

	private static PageServer.Client c;

	@BeforeClass
	public static void login() throws Exception {
		c = PageServer.get().client();
		c.login("creator", "");
	}

	@Test
	public void aboutShowsTheVersionAndLicence() throws Exception {
		String page = c.get("/tvc-action/aboutTVC");
		assertEquals(page, 200, c.status);
		assertTrue(page, page.contains("Version : 2017.1.0"));
		assertTrue(page, page.contains("License : "));
	}

	@Test
	public void statusListsTheComponents() throws Exception {
		String page = c.get("/tvc-action/monitorStatus?mode=components");
		assertTrue(page, page.contains("TVC Core</a></td>"));
	}

	@Test
	public void theMqlClientRunsTheTypedCommand() throws Exception {
		try (WebClient browser = PageServer.get().browser()) {
			HtmlPage page = browser.getPage(PageServer.get().url("/tvc-action/mqlClient"));
			page.<HtmlInput>getHtmlElementById("command").type("add person mql-dan");
			page.<HtmlInput>querySelector("input[type=submit]").click();
			browser.waitForBackgroundJavaScript(5000);
		}
		assertEquals("mql-dan", PageServer.get().mql("list person mql-dan").trim());
	}

	@Test
	public void theLogWatcherSetsTheChosenLevel() throws Exception {
		Level level = TVCLogManager.getRootLevel();
		try (WebClient browser = PageServer.get().browser()) {
			HtmlPage page = browser.getPage(PageServer.get().url("/tvc-action/logWatcher"));
			page.<HtmlSelect>getHtmlElementById("level").setSelectedAttribute("ERROR", true);
			page.<HtmlInput>querySelector("input[type=submit]").click();
			assertEquals(Level.ERROR, TVCLogManager.getRootLevel());
		} finally {
			TVCLogManager.setRootLevel(level);
		}
	}
}
