/*
 * These tests exercise the report generator's web pages through the servlet, with reports started
 * by start() rather than by a web launch. start builds a report from a named definition inside a
 * transaction as the client's user, adds the source objects and, for a run, a MultiEnqueuer. It
 * then binds a SessionData to the session under the report's id. The pages then take that id as
 * their ticket. data() creates three parts, a user named reporter and a page that lists two
 * printers, hq and lab. Report definitions come from src/test/webapp, and the tests also share
 * database objects created along the way.
 */
package com.lantato.tvc.reportgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.fop0205.image.FopImage;
import com.lantato.tvc.fop0205.image.FopImageFactory;
import com.lantato.tvc.pdfbox.pdmodel.PDDocument;
import com.lantato.tvc.pdfbox.pdmodel.PDPage;
import com.lantato.tvc.poi.hssf.usermodel.HSSFSheet;
import com.lantato.tvc.poi.hssf.usermodel.HSSFWorkbook;
import com.lantato.tvc.reportgenerator.actions.SessionData;
import com.lantato.tvc.reportgenerator.concurrent.CompositeHandle;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.concurrent.Result;
import com.lantato.tvc.reportgenerator.def.ReportDefFinder;
import com.lantato.tvc.reportgenerator.multi.MultiEnqueuer;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.htmlunit.HttpMethod;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInlineFrame;
import org.htmlunit.html.HtmlPage;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report generator's pages, rendered through TVCServlet behind the licence. A web launch stops
 * at ENOVIA's product licence check (Application.canLaunch), so each report here starts the way
 * BeginCreateAction goes on after that check: the report of the definition (src/test/webapp) on the
 * objects, bound to the session under its id, the ticket.
 */
public class ReportPagesTest {

	private static PageServer server;
	/**
	 * Ids of PP-1 and PP-2 only. PP-3 exists so that a report can be shown to contain just its
	 * source objects.
	 */
	private static String[] parts;

	@BeforeClass
	public static void data() throws Exception {
		server = PageServer.get();
		for (String mql : new String[] { "add type \"Page Part\"",
				"add policy \"Page Part\" type \"Page Part\" state Preliminary",
				"add bus \"Page Part\" PP-1 1 policy \"Page Part\"", "add bus \"Page Part\" PP-2 1 policy \"Page Part\"",
				"add bus \"Page Part\" PP-3 1 policy \"Page Part\"", "add person reporter password pw",
				"add page \"TVC Report Generator Print Output Handler Configuration\" content '<Group title=\"Printers\">"
						+ "<Printer id=\"hq\" path=\"HQ LaserJet\" description=\"Head office\"/><Printer id=\"lab\" path=\"Lab Color\" description=\"Lab\"/></Group>'" }) {
			server.mql(mql);
		}
		// id() queries revision 1 by name, which is the revision every part here was created with.
		parts = new String[] { id("PP-1"), id("PP-2") };
	}

	@Test
	public void aReportOnTwoObjectsGoesFromItsFramesetToTheReadyPageAndItsPdf() throws Exception {
		PageServer.Client c = server.client();
		c.login("reporter", "pw");
		// This binds the report under its id, so ticket below is the key every report page uses to
		// find it.
		SessionData data = start(c, "Parts", false, parts);
		String ticket = data.getReport().getId();

		// The frameset's content frame loads the definition's pre-processing page; "/enovia" is
		// the test server's context path.
		String frameset = c.get("/tvc-action/rgLazy?ticket=" + ticket);
		assertTrue(frameset, frameset.contains("<frame name=\"rgContent\" src=\"/enovia/tvc-action/rgInitReportDef?ticket=" + ticket + "\">"));
		// The definition's pre-processing page: the table's columns and the sections, posted to rgStartProcess
		String choose = c.get("/tvc-action/rgInitReportDef?ticket=" + ticket);
		assertTrue(choose, choose.contains("<h2 id=\"rgWebForm\">Choose</h2>") && choose.contains("name=\"convProps.exclude.column.State\"")
				&& choose.contains("id=\"sectionChooser\"")
				&& choose.contains("/enovia/tvc-action/rgStartProcess?ticket=" + ticket + "\""));
		// Posting through a browser, so that the status page's scripts run and can move on to the
		// ready page.
		WebClient browser = c.browser();
		String status = browser.getPage(new WebRequest(new URL(server.url("/tvc-action/rgStartProcess?ticket=" + ticket)), HttpMethod.POST))
				.getWebResponse().getContentAsString();
		assertTrue(status, status.contains("<td id=\"rgReportName\">Parts</td>") && status.contains("<td id=\"rgFormat\">pdf</td>")
				&& status.contains("/enovia/tvc-action/rgOnCompletion?ticket=" + ticket));

		// The status page polls rgPoller (tvcReportGenerator.js) until the report is done, then shows the ready page
		Result result = data.getHandle().waitForCompletion();
		browser.waitForBackgroundJavaScript(5000);
		Page readyPage = browser.getCurrentWindow().getEnclosedPage();
		assertTrue(readyPage.getUrl().toString(), readyPage.getUrl().toString().endsWith("/tvc-action/rgOnCompletion?ticket=" + ticket));
		String ready = readyPage.getWebResponse().getContentAsString();
		// The ready page shows the format, a size in KB and a download link carrying the same
		// ticket.
		assertTrue(ready, ready.contains("<td id=\"rgFormat\">pdf</td>") && ready.contains(" KB</td>")
				&& ready.contains("href=\"/enovia/tvc-action/rgDownload?ticket=" + ticket + "\""));
		// The download returns the finished file as application/pdf; a PDF file begins with
		// "%PDF".
		String pdf = c.get("/tvc-action/rgDownload?ticket=" + ticket);
		assertEquals("application/pdf", c.contentType);
		assertTrue(pdf.startsWith("%PDF"));
		PDDocument doc = PDDocument.load(result.getReportData());
		// Reads the raw content stream of the first page as ISO-8859-1, where the part names
		// appear as plain strings.
		String text = new String(((PDPage) doc.getDocumentCatalog().getAllPages().get(0)).getContents().getByteArray(), "ISO-8859-1");
		doc.close();
		// The report holds PP-1 and PP-2 but not PP-3, which was never added as a source object.
		assertTrue(text, text.contains("PP-1") && text.contains("PP-2") && !text.contains("PP-3"));
	}

	@Test
	public void thePrinterChosenOnTheFormGetsTheReport() throws Exception {
		PageServer.Client c = server.client();
		c.login("creator", "");
		// Development mode: the printers' page, added after the start, is read
		c.get("/tvc-action/toggleProductionMode");
		SessionData data = start(c, "Printed", false, parts);
		WebClient browser = c.browser();
		HtmlPage form = browser.getPage(server.url("/tvc-action/rgInitReportDef?ticket=" + data.getReport().getId()));
		// The printer tree is built by script, so the clicks below only find their checkboxes
		// after the scripts have run.
		browser.waitForBackgroundJavaScript(5000); // the tree is drawn once the document is ready
		// One printer at a time: hq, then lab
		((HtmlElement) form.getFirstByXPath("//li[span='hq']/input")).click();
		((HtmlElement) form.getFirstByXPath("//li[span='lab']/input")).click();
		// Submitting the form starts the report and returns the information page that names the
		// chosen printer.
		HtmlPage info = ((HtmlElement) form.getFirstByXPath("//input[@type='submit']")).click();
		assertTrue(info.asXml(), info.asNormalizedText().contains("The report has been sent to the printer lab."));
		assertEquals("lab", data.getReport().getSettings().getSetting("print.printers"));
		c.get("/tvc-action/toggleProductionMode");
	}

	@Test
	public void aRunOfOneReportPerObjectDownloadsTheirZip() throws Exception {
		PageServer.Client c = server.client();
		// each report of the run logs in again as the user, with no password (ContextProviderImpl)
		c.login("reporter", "pw");
		// With multiple set, the MultiEnqueuer makes one report per source object, so two objects
		// give two reports.
		SessionData data = start(c, "Parts", true, parts);
		String ticket = data.getReport().getId();
		c.post("/tvc-action/rgStartProcess?ticket=" + ticket, "ticket", ticket);
		// A run's handle is a CompositeHandle that holds one handle per report.
		CompositeHandle handle = (CompositeHandle) data.getHandle();
		handle.waitForCompletion();
		HtmlPage ready = c.browser().getPage(server.url("/tvc-action/rgOnCompletion?ticket=" + ticket));
		WebResponse zip = ready.getHtmlElementById("rgDownload").click().getWebResponse();
		assertEquals("application/zip", zip.getContentType());
		// The zip is sent as an attachment named after the run's report file name with ".zip"
		// added.
		assertEquals("attachment; filename=\"" + data.getReport().getFileName() + ".zip\"", zip.getResponseHeaderValue("Content-Disposition"));
		// One report per object, each named as the run names it
		List<String> names = new ArrayList<String>();
		for (Handle h : handle.getHandles()) {
			names.add(handle.getDescription(h));
		}
		ZipInputStream in = new ZipInputStream(zip.getContentAsStream());
		// remove succeeds only for a name still unmatched, so a repeated or unknown entry fails.
		// Each entry's first byte must also be '%', as a PDF's is.
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			assertTrue(e.getName(), names.remove(e.getName()) && in.read() == '%');
		}
		// Every handle's name was found in the zip and there were exactly two handles; names lists
		// any that were missing.
		assertTrue(names.toString(), names.isEmpty() && handle.getHandles().size() == 2);
	}

	@Test
	public void aFailingReportShowsTheErrorPage() throws Exception {
		PageServer.Client c = server.client();
		c.login("reporter", "pw");
		// Never started: no process to wait for
		String ticket = start(c, "Parts", false, parts).getReport().getId();
		// Without a started process, rgOnCompletion shows the error page instead of waiting.
		String error = c.get("/tvc-action/rgOnCompletion?ticket=" + ticket);
		assertTrue(error, error.contains("<li>The report is no longer available.</li>"));

		SessionData data = start(c, "Parts", false, parts);
		ticket = data.getReport().getId();
		// Naming a stylesheet that does not exist makes the run fail, so its completion page shows
		// the error message and a stack trace.
		data.getReport().handleParameters("runtime.stylesheet", new String[] { "NoSuchStylesheet" });
		c.post("/tvc-action/rgStartProcess?ticket=" + ticket, "ticket", ticket);
		data.getHandle().waitForCompletion();
		error = c.get("/tvc-action/rgOnCompletion?ticket=" + ticket);
		assertTrue(error, error.contains("<p id=\"rgErrorMessage\">Unable to create report</p>")
				&& error.contains("<pre id=\"rgStackTrace\">java.lang."));
	}

	@Test
	public void aWebLaunchStopsAtTheProductLicence() throws Exception {
		PageServer.Client c = server.client();
		c.login("reporter", "pw");
		// The launch's own checks come first: the definition, then the objects a definition that is not global needs
		String unknown = c.get("/tvc-action/beginCreateReport?reportDefinition=tvc:report/None.xml&objectId=" + parts[0]);
		// An unknown definition is named in the error, with its quotes escaped.
		assertTrue(unknown, unknown.contains("<pre class=\"error\">The report definition &quot;tvc:report/None.xml&quot; was not found.</pre>"));
		// Parts is not a global definition, so it needs objectId.
		String none = c.get("/tvc-action/beginCreateReport?reportDefinition=tvc:report/Parts.xml");
		assertTrue(none, none.contains("<pre class=\"error\">The request parameter &quot;objectId&quot; is missing.</pre>"));
		// Then ENOVIA's product licence (Application.canLaunch), which refuses: the core's error page, no report bound.
		// A table's report (rgTableBeanReport) needs no object; a run of one report per object goes the same way.
		for (String launch : new String[] { "beginCreateReport?reportDefinition=tvc:report/Parts.xml&objectId=" + parts[0],
				"rgTableBeanReport?reportDefinition=tvc:report/Parts.xml",
				"rgCreateMultipleReports?reportDefinition=tvc:report/Parts.xml&objectId=" + parts[0] + "&objectId=" + parts[1] }) {
			// Each of the three launches passes its own checks and then gets the licence's refusal
			// on the core's error page.
			String refused = c.get("/tvc-action/" + launch);
			assertTrue(refused, refused.contains("<pre class=\"error\">the method is not available</pre>"));
		}
		// No SessionData is bound in this session, which shows that a refused launch leaves no
		// report behind.
		for (String name : Collections.list(c.session().getAttributeNames())) {
			assertFalse(name, c.session().getAttribute(name) instanceof SessionData);
		}
	}

	@Test
	public void theReportMenuAndTheSelectorListTheReports() throws Exception {
		PageServer.Client c = server.client();
		c.login("reporter", "pw");
		// The title and the empty message come from the request parameters; the page also loads
		// the report generator's script.
		String menu = c.get("/tvc-action/rgGetReports?title=Part+reports&emptyMessage=Nothing+to+report");
		assertEquals(menu, 200, c.status);
		assertTrue(menu, menu.contains("<h1>Part reports</h1>") && menu.contains("<p id=\"rgEmpty\">Nothing to report</p>")
				&& menu.contains("/tvc/reportgenerator/js/tvcReportGenerator.js\""));
		// An object's reports as cards: the name with its format, and the create action
		String cards = c.get("/tvc-action/rgGetReports?objectId=" + parts[0]);
		assertTrue(cards, cards.contains("<u>Parts (pdf)</u>")
				&& cards.contains("createReport(&#039;tvc:report/Parts.xml&#039;,&#039;" + parts[0] + "&#039;,null)"));
		// The global definitions, each started by createReport
		String selector = c.get("/tvc-action/rgShowGlobalReports");
		// Only global definitions are listed. Parts, which needs objects, is left out.
		assertTrue(selector, selector.contains("<a href=\"javascript:createReport('tvc:report/Overview.xml',null,null)\">Overview</a>")
				&& selector.contains("<td>All parts at a glance</td>") && !selector.contains("tvc:report/Parts.xml"));
		// An object's definitions, each started on it
		String reports = c.get("/tvc-action/rgShowReports?objectId=" + parts[0]);
		// The object's list holds the definitions that take objects, each started on that object,
		// and leaves out the global Overview.
		assertTrue(reports, reports.contains("<a href=\"javascript:createReport('tvc:report/Parts.xml','" + parts[0] + "',null)\">Parts</a>")
				&& reports.contains("javascript:createReport('tvc:report/Printed.xml','" + parts[0] + "',null)") && !reports.contains("Overview"));
	}

	@Test
	public void theImageCacheIsClearedAndADeprecatedActionNamed() throws Exception {
		PageServer.Client c = server.client();
		c.login("creator", "");
		String gif = server.url("/tvc/reportgenerator/images/pdf.gif");
		// Make returns the same instance for the same URL while the cache holds it, and a new
		// instance after rgClearImageCache.
		FopImage image = FopImageFactory.Make(gif);
		assertSame(image, FopImageFactory.Make(gif));
		String cleared = c.get("/tvc-action/rgClearImageCache");
		assertTrue(cleared, cleared.contains("<pre class=\"error\">The image cache has been cleared.</pre>"));
		assertNotSame(image, FopImageFactory.Make(gif));
		// The deprecated action's page names the action path that was requested.
		String deprecated = c.get("/tvc-action/rgWarnDeprecated");
		assertTrue(deprecated, deprecated.contains("<pre class=\"error\">The action /rgWarnDeprecated is deprecated.</pre>"));
	}

	@Test
	public void theAdminJobConsoleListsTheQueuesJobs() throws Exception {
		// Loads the report generator's schema from a classpath resource before creating the queue
		// and the job.
		server.mql(new String(IOUtils.getBytes(ReportPagesTest.class.getResource("/com/lantato/tvc/reportgenerator/ReportGeneratorSchema.mql")), "UTF-8"));
		// Creates a queue named Pages and a job Job-A whose "TVC Job Info" is "Parts list", and
		// connects them with the relationship "TVC Job".
		server.mql("add bus \"TVC Queue\" Pages 1 policy \"TVC Queue\" vault \"TVC Administration\";\n"
				+ "add bus \"TVC Job\" Job-A 1 policy \"TVC Job\" \"TVC Job Info\" \"Parts list\";\n"
				+ "connect bus \"TVC Queue\" Pages 1 relationship \"TVC Job\" to \"TVC Job\" Job-A 1;\n");
		PageServer.Client c = server.client();
		c.login("creator", "");
		String queue = server.mql("print bus \"TVC Queue\" Pages 1 select id dump").trim();
		// the queues' tab page opens the first queue's tab
		WebClient browser = server.browser();
		HtmlPage tabs = browser.getPage(server.url("/tvc-action/rgAdminConsole"));
		browser.waitForBackgroundJavaScript(5000);
		// The first tab's frame is expected to show the console of the only queue, addressed by
		// its id.
		Page queuePage = ((HtmlInlineFrame) tabs.getElementById("tvcTabs0contentFrame")).getEnclosedPage();
		assertTrue(queuePage.getUrl().toString().endsWith("/tvc-action/rgAdminConsole?queue=" + queue));
		String page = queuePage.getWebResponse().getContentAsString();
		// The queue page writes each job as a script object with its id, name and info.
		assertTrue(page, page.contains("jobs.push({id:'" + id("Job-A") + "',n:'Job-A',i:'Parts list'"));
		// the queue's jobs as a workbook: a row each under the headers, a job's report linked without the session
		final String job = id("Job-A");
		// Checks a one-byte parts.pdf into the job, so that the export has a report file to link
		// to.
		TxManager.doWrap(AEFUtils.getContext(c.session()), () -> {
			BusinessObjectUtils.checkinFile(job, new ByteArrayInputStream(new byte[1]), "parts.pdf", "generic", null, true, true);
			return null;
		});
		HSSFSheet jobs = new HSSFWorkbook(browser.getPage(server.url("/tvc-action/rgExportQueueJobs?objectId=" + queue))
				.getWebResponse().getContentAsStream()).getSheet("Jobs");
		// Row 0 holds the headers. Row 1 holds Job-A with its state and info in cells 3 and 8. A
		// last row number of 1 means the sheet has exactly one job row.
		assertEquals("Job|Job-A|Created|Parts list|1", jobs.getRow(0).getCell(0).getStringCellValue() + "|" + jobs.getRow(1).getCell(0).getStringCellValue()
				+ "|" + jobs.getRow(1).getCell(3).getStringCellValue() + "|" + jobs.getRow(1).getCell(8).getStringCellValue() + "|" + jobs.getLastRowNum());
		// Cell 10 links to downloadFile with the job's id, the file name and the format.
		assertEquals(server.url("/tvc-action/downloadFile?objectId=" + job + "&file=parts.pdf&format=generic"),
				jobs.getRow(1).getCell(10).getHyperlink().getAddress());
		// a user's console: only that user's jobs
		assertTrue(c.get("/tvc-action/rgUserJobConsole").contains("n:'Job-A'"));
		PageServer.Client other = server.client();
		other.login("reporter", "pw");
		String theirs = other.get("/tvc-action/rgUserJobConsole");
		assertTrue(theirs, theirs.contains("var jobs=[];") && !theirs.contains("n:'Job-A'"));
	}

	private static String id(String name) throws Exception {
		// With the separator "|", a row reads type|name|revision|id, so index 3 is the id. This
		// assumes the name matches one object at revision 1.
		return server.mql("temp query bus * " + name + " 1 select id dump |").split("\\|")[3].trim();
	}

	/**
	 * What BeginCreateAction (multiple: CreateMultipleReportsAction) does once Application.canLaunch
	 * has passed (bind), as the session's user.
	 */
	private static SessionData start(PageServer.Client c, final String name, final boolean multiple, final String[] oids) throws Exception {
		// Runs as the session's user in a transaction: it finds the definition by name, creates
		// the report in English, sets a MultiEnqueuer for a run, and adds each source object in
		// the given order.
		Report report = TxManager.doWrap(AEFUtils.getContext(c.session()), new TxAction<Report>() {
			public Report run() throws Exception {
				ReportDef def = ReportDefFinder.getByName("tvc:report/" + name + ".xml");
				Environment env = new Environment(Locale.ENGLISH);
				Report r = def.createReportInstance(env);
				if (multiple) {
					r.setEnqueuer(new MultiEnqueuer(def, env));
				}
				for (String oid : oids) {
					r.addSourceObject(oid);
				}
				return r;
			}
		});
		SessionData data = new SessionData();
		data.setReport(report);
		// The report's id is the session key, and the pages receive it as their ticket.
		c.session().setAttribute(report.getId(), data);
		return data;
	}
}
