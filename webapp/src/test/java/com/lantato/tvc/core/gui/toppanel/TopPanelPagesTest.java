package com.lantato.tvc.core.gui.toppanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;
import com.lantato.tvc.core.db.Assignments;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.util.AdminObjectName;
import com.lantato.tvc.core.gui.tabpage.Tab;
import com.lantato.tvc.core.gui.tabpage.TabTracker;
import com.lantato.tvc.core.gui.tabpage.Tabs;

import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInlineFrame;
import org.htmlunit.html.HtmlPage;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The top panel's control opens its form; the form shows the object's fields, also in its compact page, and
 * promote from the form shows the new state; an object's category opens its panel, whose tabs its
 * tab provider gives; a control limited to a role shows to its persons only (src/test/webapp/WEB-INF/tvc:
 * toppanel/PartPanel.xml, TabPanel.xml, RolePanel.xml, toppanelform/PartDetails.xml, category/Tabbed.xml).
 */
public class TopPanelPagesTest {

	/** The symbolic names are read once, before any page is shown. */
	@BeforeClass
	public static void plainPartWithASymbolicName() throws Exception {
		// Plain Part gets the symbolic name type_PlainPart from a property on
		// eServiceSchemaVariableMapping.tcl. Several tests use PL-1.
		PageServer.get().mql("add type \"Plain Part\";\n"
				+ "add policy \"Plain Part\" state Draft type \"Plain Part\";\n"
				+ "add bus \"Plain Part\" PL-1 A policy \"Plain Part\" vault \"eService Production\";\n"
				+ "add program eServiceSchemaVariableMapping.tcl;\n"
				+ "add property type_PlainPart on program eServiceSchemaVariableMapping.tcl to type \"Plain Part\";\n"
				+ "add menu type_PlainPart href \"../tvc-action/properties\";\n");
	}

	@Test
	public void theFormAndItsCompactPageShowTheFieldsAndPromoteShowsTheNewState() throws Exception {
		PageServer server = PageServer.get();
		server.mql("add type Part;\n"
				+ "add policy Parts state Preliminary state Review type Part;\n"
				+ "add bus Part P-1 A policy Parts vault \"eService Production\";\n");
		String id = server.mql("print bus Part P-1 A select id dump").trim();
		PageServer.Client c = server.client();
		c.login("creator", "");

		// The panel page carries its session key in var TOPPANEL, which formUrl reads.
		String panel = c.get("/tvc-action/loadTopPanel?panel=PartPanel.xml&objectId=" + id);
		String form = c.get(formUrl(panel, "PartDetails.xml"));
		assertTrue(form, form.contains("Preliminary"));
		// the compact page, as the category menu opens the form
		String compact = c.get(formUrl(panel, "PartDetails.xml") + "&fromCategoryMenu=true");
		assertTrue(compact, compact.contains("<div class=\"TopPanelDetailsFieldLabel\">Name</div><div class=\"TopPanelDetailsFieldValue\">P-1</div>")
				&& compact.contains("<div id=\"topPanelHome\" class=\"field home button\">"));

		// Takes the promote link from the form's tvc.toppanel.navigate call. There the quotes are
		// HTML-escaped as &#039; and the parameters are joined by &amp;, which is undone on the
		// next line.
		String promote = form.replaceFirst("(?s).*tvc\\.toppanel\\.navigate\\(&#039;([^&]*tvcTopPanelPromoteDemote[^']*?promote=true[^']*?)&#039;\\).*", "$1");
		form = c.get(promote.replace("&amp;", "&"));
		assertTrue(form, form.contains("<div class=\"TopPanelDetailsFieldValue\">Review</div>"));
	}

	@Test
	public void theTypeFieldCountsTheOpenIssues() throws Exception {
		PageServer server = PageServer.get();
		server.mql("add type \"Issue Part\";\nadd type Issue;\n"
				+ "add policy \"Issue Part\" state Preliminary type \"Issue Part\";\nadd policy Issue state Create state Closed type Issue;\n"
				+ "add relationship Issue from type Issue to type \"Issue Part\";\n"
				+ "add bus \"Issue Part\" IP-1 A policy \"Issue Part\" vault \"eService Production\";\n"
				+ "add bus \"Issue Part\" IP-2 A policy \"Issue Part\" vault \"eService Production\";\n");
		// IP-1 gets IS-1 to IS-3, and IP-2 gets only IS-4.
		for (String issue : new String[] { "IS-1", "IS-2", "IS-3", "IS-4" }) {
			server.mql("add bus Issue " + issue + " A policy Issue vault \"eService Production\";\n"
					+ "connect bus Issue " + issue + " A relationship Issue to \"Issue Part\" IP-" + (issue.equals("IS-4") ? 2 : 1) + " A;\n");
		}
		// Promoting moves IS-3 and IS-4 to Closed. That leaves IP-1 with two open issues, the
		// counter's 2, and IP-2 with none.
		server.mql("promote bus Issue IS-3 A;\npromote bus Issue IS-4 A;\n");
		String id = server.mql("print bus \"Issue Part\" IP-1 A select id dump").trim();
		PageServer.Client c = server.client();
		c.login("creator", "");

		String form = c.get(formUrl(c.get("/tvc-action/loadTopPanel?panel=PartPanel.xml&objectId=" + id), "PartDetails.xml"));
		assertTrue(form, form.matches("(?s).*id=\"tvcExtendedHeaderAlerts\".*?>2<img.*"));
		// an object whose only issue is closed shows no counter
		id = server.mql("print bus \"Issue Part\" IP-2 A select id dump").trim();
		form = c.get(formUrl(c.get("/tvc-action/loadTopPanel?panel=PartPanel.xml&objectId=" + id), "PartDetails.xml"));
		assertFalse(form, form.contains("tvcExtendedHeaderAlerts"));
	}

	@Test
	public void aControlOpensItsViewInThePanelAndTheFirstTabItsPage() throws Exception {
		PageServer server = PageServer.get();
		server.mql("add type \"Panel Part\";\nadd policy \"Panel Part\" type \"Panel Part\" state Preliminary;\n"
				+ "add bus \"Panel Part\" PN-1 A policy \"Panel Part\" vault \"eService Production\";\n");
		String id = server.mql("print bus \"Panel Part\" PN-1 A select id dump").trim();
		WebClient browser = server.browser();
		HtmlPage panel = browser.getPage(server.url("/tvc-action/loadTopPanel?panel=PartCategory.xml&objectId=" + id));
		browser.waitForBackgroundJavaScript(5000);
		// The category panel loads its first tab, the reports, right away.
		assertTrue(frame(panel, "tvcTabs0contentFrame").contains("/tvc-action/getObjectReports?"));

		// the panel starts collapsed: the control expands it, and the expanded panel opens the control's view
		((HtmlElement) panel.querySelector("td.TopPanelControl")).click();
		browser.waitForBackgroundJavaScript(5000);
		// The click replaces the panel page, so the window's current page is read again.
		panel = (HtmlPage) panel.getEnclosingWindow().getEnclosedPage();
		assertTrue(frame(panel, "topPanelView"), frame(panel, "topPanelView").contains("/tvc-action/showTopPanelForm?form=PartDetails.xml"));

		((HtmlElement) panel.querySelector("td.maxmin i")).click();
		browser.waitForBackgroundJavaScript(5000);
		// td.maxmin collapses the panel again, and the view frame is gone.
		assertNull(((HtmlPage) panel.getEnclosingWindow().getEnclosedPage()).getElementById("topPanelView"));
	}

	@Test
	public void leavingThePanelPageTidiesThePanelAway() throws Exception {
		PageServer server = PageServer.get();
		PageServer.Client c = server.client();
		c.login("creator", "");
		// The logged-in client's browser, so the panel's attribute lands in c.session().
		WebClient browser = c.browser();
		String id = server.mql("print bus \"Plain Part\" PL-1 A select id dump").trim();
		HtmlPage panel = browser.getPage(server.url("/tvc-action/loadTopPanel?panel=PartPanel.xml&objectId=" + id));
		// TOPPANEL names the session attribute that holds the panel.
		String name = (String) panel.executeJavaScript("TOPPANEL").getJavaScriptResult();
		assertNotNull(c.session().getAttribute(name));
		// Leaving the page as a browser does: HtmlUnit has neither the pagehide event nor beacons, so the page
		// is sent pagehide, and tvcTidy.js's beacon goes as a request that the page waits for
		panel.executeJavaScript("navigator.sendBeacon = function(url, data) { var r = new XMLHttpRequest(); r.open('POST', url, false); r.send(data); return true; };"
				+ "window.dispatchEvent(new Event('pagehide'));");
		assertNull(c.session().getAttribute(name));
	}

	/**
	 * toppanel/RolePanel.xml: each control for a role, shown to its persons and those of its child roles; a misspelt
	 * role limits nothing. A control opens its view for each person, whose panel state is their own.
	 */
	@Test
	public void aControlLimitedToARoleShowsToItsPersonsOnly() throws Exception {
		PageServer server = PageServer.get();
		// Writer's parent is Reviewer, so a Writer's person sees both role controls, while creator
		// sees neither.
		server.mql("add role Reviewer;\nadd role Writer parent Reviewer;\nadd person dora password d assign role Writer;\n");
		String id = server.mql("print bus \"Plain Part\" PL-1 A select id dump").trim();
		for (String user : new String[] { "creator", "dora" }) {
			PageServer.Client c = server.client();
			c.login(user, user.equals("dora") ? "d" : "");
			WebClient browser = c.browser();
			HtmlPage panel = browser.getPage(server.url("/tvc-action/loadTopPanel?panel=RolePanel.xml&objectId=" + id));
			String html = panel.getWebResponse().getContentAsString();
			assertEquals(html, user.equals("dora"), html.contains("Review Control"));
			assertEquals(html, user.equals("dora"), html.contains("Write Control"));
			((HtmlElement) panel.querySelector("img[title='Misspelt Control']").getParentNode()).click();
			browser.waitForBackgroundJavaScript(5000);
			panel = (HtmlPage) panel.getEnclosingWindow().getEnclosedPage();
			// For each user, the misspelt control opens its view in that user's own panel. The src
			// is checked with its /common/../ prefix as the page writes it.
			assertTrue(user, panel.asXml().contains("<iframe id=\"topPanelView\" name=\"topPanelView\" src=\"" + server.url("/common/../tvc-action/noop")));
		}
		// dora's roles: hers and its parent, none without a name
		Set<String> roles = new TreeSet<String>();
		// The role names go into a TreeSet, which sorts them for the comparison.
		for (AdminObjectName role : TxManager.doPrivileged(() -> Assignments.getInstance("dora")).getRoles()) {
			roles.add(role.getName());
		}
		assertEquals("[Reviewer, Writer]", roles.toString());
	}

	/** The form of the panel page's control, as the control opens it. */
	private static String formUrl(String panel, String form) {
		// Appends the value of var TOPPANEL. If the page has none, replaceFirst leaves the whole
		// page text, and that is appended instead.
		return "/tvc-action/showTopPanelForm?form=" + form + "&panel=" + panel.replaceFirst("(?s).*var TOPPANEL=\"([^\"]*)\".*", "$1");
	}

	private static String frame(HtmlPage page, String id) {
		return ((HtmlInlineFrame) page.getElementById(id)).getEnclosedPage().getUrl().toString();
	}

	@Test
	public void anObjectWithoutCategoryOpensTheCoresDefaultPanel() throws Exception {
		PageServer server = PageServer.get();
		String id = server.mql("print bus \"Plain Part\" PL-1 A select id dump").trim();
		PageServer.Client c = server.client();
		c.login("creator", "");

		// where TVCCategoryFilter sends it with showTVCCategory=true
		String panel = c.get("/tvc-action/loadCategoryTopPanel?panel=tvc:toppanel:core:common/DefaultPanel.xml&objectId=" + id);
		// The title starts with a space before the type.
		assertTrue(panel, panel.contains("<span class=\"title\"> Plain Part PL-1 A</span>"));
		String form = c.get(formUrl(panel, "tvc:toppanelform:core:common/DefaultForm.xml"));
		assertTrue(form, form.contains("<div class=\"TopPanelDetailsFieldValue\">Draft</div>"));
	}

	/** The tabs of toppanel/TabPanel.xml: the object's reports and images. */
	public static class ObjectTabs implements TopPanelTabProvider {
		/**
		 * Two tabs, with the action names as ids and labels. Each href carries the panel's object.
		 */
		public Tabs getTabs(HttpServletRequest request, TopPanel topPanel, TabTracker tracker) {
			Tabs tabs = new Tabs();
			tabs.setId("objectTabs");
			for (String action : new String[] { "getObjectReports", "imageManagerEdit" }) {
				Tab tab = new Tab();
				tab.setId(action);
				tab.setLabel(action);
				tab.setHref("/tvc-action/" + action + "?objectId=" + topPanel.getObjectId());
				tabs.addTab(tab);
			}
			return tabs;
		}
	}

	@Test
	public void theCategoryOpensThePanelWithItsProvidersTabs() throws Exception {
		PageServer server = PageServer.get();
		server.mql("add type Tabbed;\nadd policy Tabbed type Tabbed state Exists;\n"
				+ "add bus Tabbed T-1 A policy Tabbed vault \"eService Production\";\n");
		String id = server.mql("print bus Tabbed T-1 A select id dump").trim();
		PageServer.Client c = server.client();
		c.login("creator", "");
		c.get("/tvc-action/category?objectId=" + id);
		// The category action answers with a redirect, and c.location holds its target.
		assertEquals(server.url("/tvc-action/loadTopPanel?panel=TabPanel.xml&objectId=" + id), c.location);
		String panel = c.get(c.location);
		// initialIndex 1: the images tab comes second, after the reports.
		assertTrue(panel, panel.contains("<li tid=\"imageManagerEdit\" initialIndex=\"1\" href=\"" + server.url("/tvc-action/imageManagerEdit?objectId=" + id) + "\""));

		// an object of a type with no category: its tree page
		String plain = server.mql("print bus \"Plain Part\" PL-1 A select id dump").trim();
		c.get("/tvc-action/category?objectId=" + plain);
		// A type with no category falls back to the tree page.
		assertTrue(c.location, c.location.endsWith("/common/emxTree.jsp?objectId=" + plain));
	}
}
