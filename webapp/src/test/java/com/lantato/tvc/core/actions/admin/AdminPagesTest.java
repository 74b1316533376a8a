package com.lantato.tvc.core.actions.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;
import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.log4j.Level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlButton;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin actions' pages show what the actions leave: messages, status tables (a cache's
 * values); the MQL client runs the typed command and keeps its history, and the log watcher sets
 * the chosen level.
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
	public void aCacheShowsItsValues() throws Exception {
		String caches = c.get("/tvc-action/monitorStatus?mode=caches");
		String person = caches.replaceFirst("(?s).*viewCache\\((\\d+)\\);\">person</a>.*", "$1");
		String page = c.get("/tvc-action/monitorStatus?mode=cache&cache=" + person);
		assertTrue(page, page.contains("PersonInfo [name=creator,"));
	}

	@Test
	public void clearCacheEmptiesTheCaches() throws Exception {
		ObjectCache<String, String> cache = new ObjectCache<String, String>("test", ObjectCache.STRONG);
		cache.map().put("key", "value");
		String page = c.get("/tvc-action/clearCache");
		assertTrue(page, page.contains("The cache has been cleared."));
		assertTrue(cache.map().isEmpty());
	}

	@Test
	public void mqlClientListsRunsAgainRemovesAndClearsItsHistory() throws Exception {
		WebClient browser = PageServer.get().browser();
		HtmlPage page = browser.getPage(PageServer.get().url("/tvc-action/mqlClient"));
		page.<HtmlButton>getFirstByXPath("//button[.='Clear history']").click();
		for (String command : new String[] { "list vault", "list person creator" }) {
			page.<HtmlInput>getHtmlElementById("command").setValue(command);
			page.<HtmlInput>getFirstByXPath("//input[@type='submit']").click();
			browser.waitForBackgroundJavaScript(5000);
		}
		assertEquals(Arrays.asList("list vault", "list person creator"), history(page));

		page.<HtmlAnchor>getFirstByXPath("//ul[@id='history']/li/a[.='list vault']").click();
		browser.waitForBackgroundJavaScript(5000);
		assertTrue(page.getHtmlElementById("result").getTextContent().contains("eService Production"));
		assertEquals(Arrays.asList("list person creator", "list vault"), history(page));

		page.<HtmlButton>getFirstByXPath("//ul[@id='history']/li[a='list person creator']/button").click();
		assertEquals(Arrays.asList("list vault"), history(page));
		page.<HtmlButton>getFirstByXPath("//button[.='Clear history']").click();
		assertEquals(Arrays.asList(), history(PageServer.get().browser().<HtmlPage>getPage(PageServer.get().url("/tvc-action/mqlClient"))));
	}

	private static List<String> history(HtmlPage page) {
		List<String> commands = new ArrayList<String>();
		for (Object a : page.getByXPath("//ul[@id='history']/li/a")) {
			commands.add(((HtmlAnchor) a).getTextContent());
		}
		return commands;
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
