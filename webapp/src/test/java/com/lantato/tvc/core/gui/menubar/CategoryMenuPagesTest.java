/*
 * Browser tests for the category menu: a one-time setup creates a business object through MQL and
 * keeps its id. Each test then loads a page with the category tree and that object, clicks
 * Categories and then Images, and reads the URL of the frame the choice loaded. The shared open
 * helper loads a path from the page server and waits for scripts, so every click happens after the
 * page's own JavaScript has drawn the menu.
 */
package com.lantato.tvc.core.gui.menubar;

import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlInlineFrame;
import org.htmlunit.html.HtmlPage;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The category menu (tvcMenubar.js) that the pages draw from the menu named by categoryTreeName
 * (src/test/webapp/WEB-INF/tvc/menu/PartTabs.xml: Reports, Images), driven in the browser: a chosen
 * item opens in the host's frame detailsDisplay, or, on a category top panel, in its tab frame.
 */
public class CategoryMenuPagesTest {

	private static PageServer server;
	private static String id;

	/**
	 * Runs once before the tests, because every request below carries this object's id as
	 * objectId; the type, policy and object must exist before any page loads.
	 */
	@BeforeClass
	public static void data() throws Exception {
		server = PageServer.get();
		server.mql("add type \"Menu Part\";\nadd policy \"Menu Part\" type \"Menu Part\" state Preliminary;\n"
				+ "add bus \"Menu Part\" MP-1 A policy \"Menu Part\" vault \"eService Production\";\n");
		id = server.mql("print bus \"Menu Part\" MP-1 A select id dump").trim();
	}

	@Test
	public void theReportPagesCategoryMenuOpensTheChosenCategory() throws Exception {
		// Each report action gets a fresh browser, so frame state from one pass cannot leak into
		// the next.
		for (String action : new String[] { "getObjectReports", "rgShowReports" }) {
			WebClient browser = server.browser();
			HtmlPage page = open(browser, "/tvc-action/" + action + "?categoryTreeName=tvc:menu:PartTabs.xml&objectId=" + id);
			page.getAnchorByText("Categories").click();
			page.getAnchorByText("Images").click();
			// The click loads the target asynchronously; without this wait the detailsDisplay
			// window may still hold its old page.
			browser.waitForBackgroundJavaScript(5000);
			String url = browser.getWebWindowByName("detailsDisplay").getEnclosedPage().getUrl().toString();
			// The tree name is expected URL-encoded here, with colons as %3A, unlike the raw form
			// passed in the request.
			assertTrue(url, url.contains("/tvc-action/imageManagerEdit?") && url.contains("objectId=" + id)
					&& url.contains("categoryTreeName=tvc%3Amenu%3APartTabs.xml"));
		}
	}

	@Test
	public void theCategoryTopPanelsMenuOpensTheChosenCategoryInItsTabFrame() throws Exception {
		WebClient browser = server.browser();
		HtmlPage page = open(browser, "/tvc-action/loadCategoryTopPanel?panel=PartCategory.xml&categoryTreeName=tvc:menu:PartTabs.xml&objectId=" + id);
		page.getAnchorByText("Categories").click();
		((HtmlAnchor) page.getFirstByXPath("//div[@id='menuBarContainer']//a[.='Images']")).click();
		browser.waitForBackgroundJavaScript(5000);
		String url = ((HtmlInlineFrame) page.getElementById("tvcTabs0contentFrame")).getEnclosedPage().getUrl().toString();
		assertTrue(url, url.contains("/tvc-action/imageManagerEdit?"));
	}

	/**
	 * Waits up to five seconds for background JavaScript after loading, so callers get a page
	 * whose scripts have run.
	 */
	private static HtmlPage open(WebClient browser, String path) throws Exception {
		HtmlPage page = browser.getPage(server.url(path));
		browser.waitForBackgroundJavaScript(5000);
		return page;
	}
}
