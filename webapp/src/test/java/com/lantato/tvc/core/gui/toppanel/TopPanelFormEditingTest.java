/*
 * Exercises the top panel form scripts in HtmlUnit against a Gear object created once through MQL,
 * and reads each saved value back from the database with select. The form helper opens the panel,
 * clicks the named control, follows the reloaded panel into its topPanelView frame and, except for
 * the Image control, clicks Edit so the fields can be edited. Alerts from that browser are
 * gathered in the per-test alerts list, which one test compares in full.
 */
package com.lantato.tvc.core.gui.toppanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;

import java.util.ArrayList;
import java.util.List;

import org.htmlunit.CollectingAlertHandler;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInlineFrame;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.host.event.KeyboardEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing a top panel form in the browser, as the user does: leaving a field saves it (tvcTopPanelForm.js), a date
 * picked in the calendar (calendar.js), a person chosen in an autocomplete field (jquery.tvcselectize.js), a file
 * dropped on the image zone (tvcTopPanelFileDrop.js), the compact form's title and Refresh (tvcCategoryTopPanel.js).
 * Definitions: toppanel/GearPanel.xml, toppanelform/GearDetails.xml, GearImage.xml and GearTitle.xml.
 */
public class TopPanelFormEditingTest {

	private static PageServer server;
	private static String id;
	/**
	 * Filled by the alert handler that form installs; JUnit makes a new instance for each test, so
	 * each test starts with an empty list.
	 */
	private final List<String> alerts = new ArrayList<String>();

	@BeforeClass
	public static void data() throws Exception {
		server = PageServer.get();
		// Material, Due Date and Approver are the fields the tests edit, and person bob exists so
		// the autocomplete has a match for the typed text "bo".
		server.mql("add attribute Material type string;\n"
				+ "add attribute \"Due Date\" type timestamp;\n"
				+ "add attribute Approver type string;\n"
				+ "add attribute \"Primary Image\" type string;\n"
				+ "add type Gear attribute Material attribute \"Due Date\" attribute Approver;\n"
				+ "add type \"Image Holder\" attribute \"Primary Image\";\n"
				+ "add policy Gears state Design type Gear;\n"
				+ "add policy \"Image Holder\" state Exists type \"Image Holder\" format generic;\n"
				+ "add relationship \"Image Holder\" from type \"Image Holder\" to type Gear;\n"
				+ "add person bob password secret;\n"
				+ "add bus Gear G-1 A policy Gears vault \"eService Production\" Material Steel;\n");
		id = server.mql("print bus Gear G-1 A select id dump").trim();
	}

	private String select(String select) throws Exception {
		// Prints one selectable of the object and trims it, so assertions compare the stored value
		// itself.
		return server.mql("print bus " + id + " select " + select + " dump").trim();
	}

	/** The browser on the panel's form (by its control, opened in the panel), switched to editing. */
	private HtmlPage form(WebClient browser, String link) throws Exception {
		browser.setAlertHandler(new CollectingAlertHandler(alerts));
		HtmlPage panel = browser.getPage(server.url("/tvc-action/loadTopPanel?panel=GearPanel.xml&objectId=" + id));
		((HtmlElement) panel.querySelector("img[title=" + link + "]").getParentNode()).click();
		browser.waitForBackgroundJavaScript(5000);
		panel = (HtmlPage) panel.getEnclosingWindow().getEnclosedPage();
		HtmlPage form = (HtmlPage) ((HtmlInlineFrame) panel.getElementById("topPanelView")).getEnclosedPage();
		// The Image form is used as it opens; every other form switches to editing by clicking
		// Edit, whose returned page is the one to continue on.
		form = link.equals("Image") ? form : (HtmlPage) ((HtmlElement) form.querySelector("i[title=Edit]")).click();
		browser.waitForBackgroundJavaScript(5000);
		return form;
	}

	@Test
	public void aTextFieldLeftIsSavedAndARequiredOneLeftEmptyIsNot() throws Exception {
		WebClient browser = server.browser();
		HtmlInput material = form(browser, "Details").querySelector("input[label=Material]");
		// Cleared first so that typing replaces Steel instead of appending to it.
		material.setValue("");
		material.type("Copper");
		material.blur();
		browser.waitForBackgroundJavaScript(5000);
		assertEquals("Copper", select("attribute[Material]"));
		assertEquals("Copper", material.getValue());

		material.focus();
		// Emptying the required field and leaving it raises exactly one alert, and the stored
		// value stays Copper.
		material.setValue("");
		material.blur();
		browser.waitForBackgroundJavaScript(5000);
		assertEquals("[Material: a value is required.]", alerts.toString());
		assertEquals("Copper", select("attribute[Material]"));
	}

	@Test
	public void theCompactFormShowsASavedTitleAtOnceAndRefreshes() throws Exception {
		WebClient browser = server.browser();
		HtmlPage page = form(browser, "Compact");
		HtmlInput material = page.querySelector("input[label=Material]");
		material.setValue("");
		material.type("Brass");
		material.blur();
		browser.waitForBackgroundJavaScript(5000);
		assertEquals("G-1 Brass", page.querySelector("span.title").getTextContent().trim());

		// Changed directly in the database so that Refresh has to fetch Bronze from the server.
		server.mql("modify bus " + id + " Material Bronze;\n");
		((HtmlElement) page.querySelector("a[title=Refresh]")).click();
		browser.waitForBackgroundJavaScript(5000);
		// Refresh reloads the top panel, so the form is found again in the top window's
		// topPanelView, and its URL shows that the compact page was reopened.
		HtmlPage panel = (HtmlPage) page.getEnclosingWindow().getTopWindow().getEnclosedPage();
		page = (HtmlPage) ((HtmlInlineFrame) panel.getElementById("topPanelView")).getEnclosedPage();
		assertTrue(page.getUrl().toString(), page.getUrl().toString().contains("fromCategoryMenu=true"));
		assertEquals("G-1 Bronze", page.querySelector("span.title").getTextContent().trim());
	}

	@Test
	public void aDatePickedInTheCalendarIsSavedAndAClearedOneEmptied() throws Exception {
		WebClient browser = server.browser();
		HtmlPage page = form(browser, "Details");
		((HtmlElement) page.querySelector("i.opencal")).click();
		((HtmlElement) page.querySelector("i.opencal")).click();
		assertEquals(1, page.querySelectorAll(".pika-single").size());
		((HtmlElement) page.querySelector(".TopPanelDetailsFieldLabel")).click();
		assertEquals(0, page.querySelectorAll(".pika-single").size());
		((HtmlElement) page.querySelector("i.opencal")).click();
		((HtmlElement) page.querySelector("button.pika-day[data-pika-day='15']")).click();
		assertEquals(0, page.querySelectorAll(".pika-single").size());
		browser.waitForBackgroundJavaScript(5000);
		HtmlInput due = page.querySelector("input[label=Due]");
		assertTrue(due.getValue(), due.getValue().contains("15"));
		assertTrue(due.getAttribute("isovalue"), due.getAttribute("isovalue").endsWith("-15"));
		assertTrue(select("attribute[Due Date]"), select("attribute[Due Date]").contains("15"));

		((HtmlElement) page.querySelector("i.cleardate")).click();
		browser.waitForBackgroundJavaScript(5000);
		assertEquals("", select("attribute[Due Date]"));
	}

	@Test
	public void anAutocompleteChoiceIsSaved() throws Exception {
		WebClient browser = server.browser();
		HtmlPage page = form(browser, "Details");
		HtmlInput typed = page.querySelector(".selectize-input input");
		typed.type("bo");
		browser.waitForBackgroundJavaScript(5000);
		// Return picks the highlighted option, bob, and selectize then leaves the field, which
		// triggers the save.
		typed.type(KeyboardEvent.DOM_VK_RETURN); // chosen: selectize leaves the field
		browser.waitForBackgroundJavaScript(5000);
		assertEquals("bob", select("attribute[Approver]"));
	}

	@Test
	public void aFileDroppedOnTheImageZoneIsCheckedIn() throws Exception {
		WebClient browser = server.browser();
		HtmlPage page = form(browser, "Image");
		// HtmlUnit cannot drag files, so the script builds bytes from the base64 literal, wraps
		// them in a File named gear.png and calls the zone's ondrop handler directly with a
		// minimal drop event.
		page.executeJavaScript("var png = Uint8Array.from(atob('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC'), function(c) { return c.charCodeAt(0); });"
				+ "document.getElementById('imageDivDrag').ondrop({type: 'drop', preventDefault: function() {}, dataTransfer: {files: [new File([png], 'gear.png', {type: 'image/png'})]}});");
		browser.waitForBackgroundJavaScript(5000);
		assertTrue(select("to[Image Holder].from.format.file.name"), select("to[Image Holder].from.format.file.name").contains("gear.png"));
		// After the check-in, the form's window navigates to refreshTopPanelForm; the page is read
		// from the enclosing window because the old page object has been replaced.
		assertTrue(((HtmlPage) page.getEnclosingWindow().getEnclosedPage()).getUrl().toString().contains("refreshTopPanelForm"));
	}
}
