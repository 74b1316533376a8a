/*
 * Drives the tab page's scripts in HtmlUnit and checks that tab choices, closed tabs and the
 * configured order persist on the server between loads. Setup creates one object and builds the
 * page path once. The open helper reloads that path in a given browser and waits for scripts, so
 * reopening with the same browser shows what earlier clicks stored. frameUrl reads the URL loaded
 * in a named inline frame, and strip joins the tab labels in document order into a compact value
 * to compare.
 */
package com.lantato.tvc.core.gui.tabpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;

import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInlineFrame;
import org.htmlunit.html.HtmlPage;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tab page's scripts (tvcTabPage.js, tvcTabPageCfg.js, tvcDnD.js) on the page menuBasedTabPage
 * draws from the menu src/test/webapp/WEB-INF/tvc/menu/ScriptTabs.xml (About, Reports, and the
 * sub-menu More with Images), driven in the browser; each test's user keeps its own tab state.
 */
public class TabPageScriptsTest {

	private static PageServer server;
	private static String page;

	@BeforeClass
	public static void data() throws Exception {
		server = PageServer.get();
		server.mql("add type \"Tab Part\";\nadd policy \"Tab Part\" type \"Tab Part\" state Preliminary;\n"
				+ "add bus \"Tab Part\" TP-1 A policy \"Tab Part\" vault \"eService Production\";\n");
		// The object id is appended here, so every test opens the same object's tab page.
		page = "/tvc-action/menuBasedTabPage?menu=tvc:menu:ScriptTabs.xml&objectId="
				+ server.mql("print bus \"Tab Part\" TP-1 A select id dump").trim();
	}

	@Test
	public void aClickedTabLoadsItsPageAndIsSelectedOnTheNextLoad() throws Exception {
		WebClient browser = server.browser();
		// About is the menu's first tab, and it loads when nothing has been chosen before.
		HtmlPage tabs = open(browser);
		assertTrue(frameUrl(tabs, "tvcTabs0contentFrame"), frameUrl(tabs, "tvcTabs0contentFrame").contains("/tvc-action/aboutTVC?"));

		tabs.getAnchorByText("Reports").click();
		browser.waitForBackgroundJavaScript(5000);
		assertTrue(frameUrl(tabs, "tvcTabs0contentFrame").contains("/tvc-action/getObjectReports?"));

		// Reopening in the same browser shows that the selection survived the reload and was not
		// held only in the page's script state.
		tabs = open(browser);
		assertEquals("Reports", tabs.querySelector("li.selectedTab").getTextContent());
		assertTrue(frameUrl(tabs, "tvcTabs0contentFrame").contains("/tvc-action/getObjectReports?"));

		// a sub-menu's tab is a tab page of its own, opening its first tab
		tabs.getAnchorByText("More").click();
		browser.waitForBackgroundJavaScript(5000);
		// The outer content frame now holds a nested tab page, so that page's own
		// tvcTabs0contentFrame is read, not the outer one.
		HtmlPage more = (HtmlPage) ((HtmlInlineFrame) tabs.getElementById("tvcTabs0contentFrame")).getEnclosedPage();
		assertTrue(frameUrl(more, "tvcTabs0contentFrame").contains("/tvc-action/imageManagerEdit?"));
	}

	@Test
	public void aClosedTabAndTheTabConfigurationHideAndReorderTheTabs() throws Exception {
		WebClient browser = server.browser();
		HtmlPage tabs = open(browser);
		((HtmlElement) tabs.querySelector("li[tname]:nth-child(3) a.closetab")).click();
		browser.waitForBackgroundJavaScript(5000);
		tabs = open(browser);
		assertEquals("More", tabs.querySelector("li.hiddenTab").getTextContent());
		((HtmlElement) tabs.querySelector("div.tabCfgDiv")).click();
		DomElement about = tabs.querySelector("ul.tabCfgList > li:nth-child(1)");
		HtmlElement reports = tabs.querySelector("ul.tabCfgList > li:nth-child(2)");
		((HtmlElement) about.querySelector("input")).click();
		reports.mouseDown();
		((HtmlElement) about).mouseOver();
		reports.mouseUp();
		((HtmlElement) tabs.getFirstByXPath("//div[@class='tvcPane']//button[.='Apply']")).click();
		browser.waitForBackgroundJavaScript(5000);

		tabs = open(browser);
		assertEquals("Reports|About|More|", strip(tabs));
		// More stays hidden from the earlier close, so two tabs are hidden while all three remain
		// in the strip.
		assertEquals(2, tabs.querySelectorAll("li.hiddenTab").size()); // About, and More
		assertTrue(frameUrl(tabs, "tvcTabs0contentFrame").contains("/tvc-action/getObjectReports?"));

		((HtmlElement) tabs.querySelector("div.tabCfgDiv")).click();
		((HtmlElement) tabs.getFirstByXPath("//div[@class='tvcPane']//button[.='Reset']")).click();
		browser.waitForBackgroundJavaScript(5000);
		// Reset reloads the window, so the page is taken from the enclosing window instead of the
		// stale tabs reference, and it shows the default order again.
		assertEquals("About|Reports|More|", strip((HtmlPage) tabs.getEnclosingWindow().getEnclosedPage()));
	}

	private static HtmlPage open(WebClient browser) throws Exception {
		HtmlPage tabs = browser.getPage(server.url(page));
		browser.waitForBackgroundJavaScript(5000);
		return tabs;
	}

	private static String strip(HtmlPage tabs) {
		StringBuilder s = new StringBuilder();
		// Only li elements with a tname attribute are tabs, and each label is followed by a bar,
		// so the default strip gives "About|Reports|More|".
		for (DomElement li : tabs.querySelectorAll("li[tname]").toArray(new DomElement[0])) {
			s.append(li.getTextContent()).append('|');
		}
		return s.toString();
	}

	private static String frameUrl(HtmlPage page, String frame) {
		return ((HtmlInlineFrame) page.getElementById(frame)).getEnclosedPage().getUrl().toString();
	}
}
