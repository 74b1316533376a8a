/*
 * Drives the admin actions through one logged-in page client and, where page scripts must run,
 * through HtmlUnit browsers from the same page server. It then checks both the returned markup and
 * the server-side state that each action changes. The client logs in once before all tests, so the
 * tests that use it share one session. The trace, production-mode and root-log-level tests read
 * the current value first and put it back afterwards. The mail test runs its own one-connection
 * SMTP listener on a loopback port and reads what the action sent.
 */
package com.lantato.tvc.core.actions.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;
import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.htmlunit.WebClient;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlButton;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin actions' pages show what the actions leave: messages, status tables (a cache's
 * values), the action mappings and the definitions; the switches (log level, trace, production
 * mode, licence audit) switch, the log files come as a ZIP and a test mail reaches the given SMTP
 * server; the MQL client runs the typed command and keeps its history, and the log watcher sets
 * the chosen level.
 */
public class AdminPagesTest {

	/**
	 * Set once by login before any test runs; the plain GET and POST tests all reuse it and its
	 * session.
	 */
	private static PageServer.Client c;

	@BeforeClass
	public static void login() throws Exception {
		c = PageServer.get().client();
		// A single login for the whole class, so no test that uses c logs in again.
		c.login("creator", "");
	}

	@Test
	public void aboutShowsTheVersionAndLicence() throws Exception {
		String page = c.get("/tvc-action/aboutTVC");
		// The page is passed as the assertion message, so a failure shows what came back.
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
		// Cuts the numeric cache id out of the viewCache(...) call on the link labelled person.
		// For example, 'viewCache(7);">person</a>' yields "7". (?s) lets .* run across line
		// breaks; if no such link exists, replaceFirst returns the whole page unchanged.
		String person = caches.replaceFirst("(?s).*viewCache\\((\\d+)\\);\">person</a>.*", "$1");
		String page = c.get("/tvc-action/monitorStatus?mode=cache&cache=" + person);
		assertTrue(page, page.contains("PersonInfo [name=creator,"));
	}

	@Test
	public void clearCacheEmptiesTheCaches() throws Exception {
		// A cache built here, outside any action, with one entry in it; the last assertion
		// requires clearCache to empty this instance too.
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
		// Empties the history first, so the list holds only the two commands typed below.
		page.<HtmlButton>getFirstByXPath("//button[.='Clear history']").click();
		for (String command : new String[] { "list vault", "list person creator" }) {
			page.<HtmlInput>getHtmlElementById("command").setValue(command);
			page.<HtmlInput>getFirstByXPath("//input[@type='submit']").click();
			// Waits up to 5000 ms for the script's request before typing the next command, so the
			// history keeps the typing order.
			browser.waitForBackgroundJavaScript(5000);
		}
		assertEquals(Arrays.asList("list vault", "list person creator"), history(page));

		// Running an entry again moves it to the end: the order becomes list person creator, then
		// list vault.
		page.<HtmlAnchor>getFirstByXPath("//ul[@id='history']/li/a[.='list vault']").click();
		browser.waitForBackgroundJavaScript(5000);
		assertTrue(page.getHtmlElementById("result").getTextContent().contains("eService Production"));
		assertEquals(Arrays.asList("list person creator", "list vault"), history(page));

		// Each history entry has its own remove button; the XPath picks the li whose anchor reads
		// list person creator.
		page.<HtmlButton>getFirstByXPath("//ul[@id='history']/li[a='list person creator']/button").click();
		assertEquals(Arrays.asList("list vault"), history(page));
		page.<HtmlButton>getFirstByXPath("//button[.='Clear history']").click();
		// Checks a freshly loaded page rather than the page that was clicked on.
		assertEquals(Arrays.asList(), history(PageServer.get().browser().<HtmlPage>getPage(PageServer.get().url("/tvc-action/mqlClient"))));
	}

	/**
	 * Anchor texts of the history entries in document order, or an empty list when there are none.
	 */
	private static List<String> history(HtmlPage page) {
		List<String> commands = new ArrayList<String>();
		for (Object a : page.getByXPath("//ul[@id='history']/li/a")) {
			commands.add(((HtmlAnchor) a).getTextContent());
		}
		return commands;
	}

	@Test
	public void theLogWatcherSetsTheChosenLevel() throws Exception {
		// Saved so the finally block restores the root level even when the assertion fails.
		Level level = TVCLogManager.getRootLevel();
		try (WebClient browser = PageServer.get().browser()) {
			HtmlPage page = browser.getPage(PageServer.get().url("/tvc-action/logWatcher"));
			// Picks ERROR in the level dropdown and submits the form, as a user would.
			page.<HtmlSelect>getHtmlElementById("level").setSelectedAttribute("ERROR", true);
			page.<HtmlInput>querySelector("input[type=submit]").click();
			assertEquals(Level.ERROR, TVCLogManager.getRootLevel());
		} finally {
			TVCLogManager.setRootLevel(level);
		}
	}

	@Test
	public void theSwitchesSwitchAndSayWhatTheySet() throws Exception {
		// Only the com.lantato.tvc.test logger is changed, and it stays at ERROR after the test.
		String page = c.get("/tvc-action/setLogLevel?logLevel=ERROR&logDomain=com.lantato.tvc.test");
		assertTrue(page, page.contains("The log level of com.lantato.tvc.test is set to ERROR."));
		assertEquals(Level.ERROR, Logger.getLogger("com.lantato.tvc.test").getLevel());

		// The expected message follows from the state before the toggle: if trace was on, the page
		// must say Tracing is disabled.
		boolean trace = Tracer.isTraceEnabled();
		page = c.get("/tvc-action/toggleTrace");
		assertTrue(page, page.contains(trace ? "Tracing is disabled." : "Tracing is enabled."));
		assertEquals(!trace, Tracer.isTraceEnabled());
		// Toggles again, so trace ends as it started.
		c.get("/tvc-action/toggleTrace");

		boolean production = TVCSystem.getInstance().isProductionMode();
		page = c.get("/tvc-action/toggleProductionMode");
		assertTrue(page, page.contains("Production mode is now: " + !production));
		assertEquals(!production, TVCSystem.getInstance().isProductionMode());
		// Toggles again, so production mode ends as it started.
		c.get("/tvc-action/toggleProductionMode");

		// Enabling must change both the page (its message and a Disable button) and the
		// licenseAuditEnabled attribute in the licenseaudit.xml the action serves.
		page = c.get("/tvc-action/licenseAudit?mode=enable");
		assertTrue(page, page.contains("License auditing is enabled.") && page.contains("Disable License Audit"));
		assertTrue(c.get("/tvc-action/licenseAudit/licenseaudit.xml").contains("licenseAuditEnabled=\"true\""));
		// The test always leaves auditing disabled, whatever it was before.
		page = c.get("/tvc-action/licenseAudit?mode=disable");
		assertTrue(page, page.contains("License auditing is disabled."));
		assertTrue(c.get("/tvc-action/licenseAudit/licenseaudit.xml").contains("licenseAuditEnabled=\"false\""));
	}

	@Test
	public void theMappingsAndTheDefinitionsAreListed() throws Exception {
		String page = c.get("/tvc-action/showActionMappings");
		// Matches the exact row markup for /aboutTVC: the path, the action class, then a nested
		// table whose first row maps view to the about JSP.
		assertTrue(page, page.contains("<td nowrap>/aboutTVC</td><td nowrap>com.lantato.tvc.core.actions.admin.AboutTVCAction</td>"
				+ "<td><table border=\"1\" cellpadding=\"2\" cellspacing=\"0\"><tr><td nowrap>view</td><td nowrap>/tvc/core/tvcAboutTVC.jsp</td>"));
		// the tests' own table (src/test/webapp/WEB-INF/tvc/table/PartsTable.xml)
		page = c.get("/tvc-action/showResources?type=table");
		// The listing escapes the quotes inside its javascript link as &#039;.
		assertTrue(page, page.contains("<a href=\"javascript:l(&#039;tvc:table/PartsTable.xml&#039;)\">tvc:table/PartsTable.xml</a>"));
		page = c.get("/tvc-action/showResources?type=table&name=PartsTable.xml");
		// Passing a name returns that resource's XML instead of the list.
		assertTrue(page, page.contains("<Expression>current</Expression>"));
	}

	@Test
	public void collectLogFilesZipsTheSettingsAndTheRequest() throws Exception {
		// case=zip is an ordinary query string; it must reappear in server-details.xml, which
		// shows the archive records the request that produced it.
		WebResponse archive = PageServer.get().browser().getPage(PageServer.get().url("/tvc-action/collectLogFiles?case=zip")).getWebResponse();
		assertEquals("application/zip", archive.getContentType());
		ZipInputStream zip = new ZipInputStream(archive.getContentAsStream());
		List<String> names = new ArrayList<String>();
		// Reads entries until getNextEntry returns null; for server-details.xml the stream is read
		// only to the end of that entry.
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			names.add(e.getName());
			if (e.getName().equals("server-details.xml")) {
				String details = new String(IOUtils.getBytes(zip), "UTF-8");
				assertTrue(details, details.contains("<query-string>case=zip</query-string>"));
			}
		}
		// containsAll lets the archive hold more entries than the four required here.
		assertTrue(names.toString(), names.containsAll(Arrays.asList("tvc/core.html", "tvc/version-info.txt", "server-details.xml", "mx/system.txt")));
	}

	@Test
	public void aTestMailReachesTheGivenServer() throws Exception {
		// Port 0 makes the system pick a free port, with a backlog of one, bound to loopback only;
		// the port actually chosen is posted to the action below.
		final ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Filled by the sink thread and read only after join.
		final StringBuilder data = new StringBuilder();
		// A one-connection SMTP responder. It greets with 220 and answers each command with 250.
		// After DATA it replies 354, records message lines up to the lone dot, then replies 250.
		Thread sink = new Thread() {
			@Override
			public void run() {
				try (Socket s = smtp.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
					Writer out = new OutputStreamWriter(s.getOutputStream(), "US-ASCII");
					out.write("220 ready\r\n");
					out.flush();
					// Stops at QUIT or at end of stream; the QUIT line is neither recorded nor
					// answered.
					for (String line; (line = in.readLine()) != null && !line.startsWith("QUIT");) {
						data.append(line).append('\n');
						if (line.equals("DATA")) {
							out.write("354 go on\r\n");
							out.flush();
							// If the connection drops mid-message, readLine returns null and
							// equals throws; the thread ends through the catch.
							for (String d; !(d = in.readLine()).equals(".");) {
								data.append(d).append('\n');
							}
						}
						out.write("250 ok\r\n");
						out.flush();
					}
				} catch (Exception e) {
					// Failures are only printed; the assertions on data then fail instead.
					e.printStackTrace();
				}
			}
		};
		sink.start();
		String page = c.post("/tvc-action/testSendMail", "fromForm", "true", "smtpHost", InetAddress.getLoopbackAddress().getHostAddress(),
				"smtpPort", Integer.toString(smtp.getLocalPort()), "sender", "admin@example.test", "recipient", "to@example.test");
		// Waits at most 10 seconds for the conversation to end, then closes the listening socket.
		sink.join(10000);
		smtp.close();
		assertTrue(page, page.contains("value=\"to@example.test\"") && !page.contains("class=\"error\""));
		// RCPT TO shows the given recipient was used, and the body text shows the message got past
		// DATA.
		assertTrue(data.toString(), data.toString().contains("RCPT TO:<to@example.test>") && data.toString().contains("Test Mail..."));
	}
}
