/*
 * These tests drive the core's actions over HTTP against one PageServer. data() creates the schema
 * once through MQL and logs client c in as creator. The schema includes an object generator and a
 * number generator for "Core Doc", with prefix DOC- and next number 000100, so the first document
 * checked in is named DOC-000100. post sends a multipart upload with c's session cookie. checkin
 * runs a server-side check-in in a transaction as a given client's user and returns the root error
 * message. The tests share the database and c's session.
 */
package com.lantato.tvc.core.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.transaction.TxActionException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.io.FileUploaderManager;
import com.lantato.tvc.core.io.IOUtils;

import java.io.File;
import java.net.URL;
import java.util.Collections;

import org.htmlunit.FormEncodingType;
import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.util.KeyDataPair;
import org.htmlunit.util.NameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The core's own actions through the servlet: a file checked in as a new document connected to a
 * part, then downloaded by id and by type, name and revision (a lock another person holds stays
 * theirs, and refuses another's check-in); a file uploaded into the session; an object found by
 * type, name and revision (or its missing one named); forward, noop, ensureStartedUp, and a script
 * run by its path (src/test/webapp/WEB-INF/tvc/script/hello.js).
 */
public class CoreActionsTest {

	/**
	 * Started once in data() and used by every test for MQL, URLs and clients.
	 */
	private static PageServer server;
	private static PageServer.Client c;
	/**
	 * Id of Core Part CP-1 revision A, which is the object the check-in connects to and the object
	 * the lookups expect.
	 */
	private static String part;

	@BeforeClass
	public static void data() throws Exception {
		server = PageServer.get();
		// documents named by the AEF's number generator of their type
		server.mql("add attribute \"Is Version Object\" type string;\nadd attribute Title type string;\n"
				+ "add attribute \"eService Next Number\" type string;\nadd attribute \"eService Name Prefix\" type string;\n"
				+ "add attribute \"eService Name Suffix\" type string;\nadd vault \"eService Administration\";\n"
				+ "add type \"Core Part\";\nadd type \"Core Doc\" attribute \"Is Version Object\" attribute Title;\n"
				+ "add type \"eService Object Generator\" attribute \"eService Name Prefix\" attribute \"eService Name Suffix\";\nadd type \"eService Number Generator\" attribute \"eService Next Number\";\n"
				+ "add policy \"Core Doc\" type \"Core Part\" type \"Core Doc\" type \"eService Object Generator\" type \"eService Number Generator\" state Exists sequence 1,2,3;\n"
				+ "add relationship \"Core Spec\" from type \"Core Part\" to type \"Core Doc\";\n"
				+ "add relationship \"eService Number Generator\" from type \"eService Object Generator\" to type \"eService Number Generator\";\n"
				+ "add bus \"eService Object Generator\" \"Core Doc\" A policy \"Core Doc\" vault \"eService Administration\" \"eService Name Prefix\" DOC-;\n"
				+ "add bus \"eService Number Generator\" \"Core Doc\" A policy \"Core Doc\" vault \"eService Administration\" \"eService Next Number\" 000100;\n"
				+ "connect bus \"eService Object Generator\" \"Core Doc\" A relationship \"eService Number Generator\" to \"eService Number Generator\" \"Core Doc\" A;\n"
				+ "add bus \"Core Part\" CP-1 A policy \"Core Doc\" vault \"eService Production\";\n"
				+ "add bus \"Core Part\" CP-1 B policy \"Core Doc\" vault \"eService Production\";\n");
		// "select id dump" prints the id alone, so trimming leaves just the id.
		part = server.mql("print bus \"Core Part\" CP-1 A select id dump").trim();
		c = server.client();
		// creator logs in with an empty password.
		c.login("creator", "");
	}

	/** Posts one file, as a form in the logged-in session does. */
	private static WebResponse post(String path, String fileName, String text) throws Exception {
		WebRequest post = new WebRequest(new URL(server.url(path)), HttpMethod.POST);
		// A new WebClient holds no cookies of its own, so the JSESSIONID of c's session is what
		// makes the post run as the logged-in user.
		post.setAdditionalHeader("Cookie", "JSESSIONID=" + c.session().getId());
		post.setEncodingType(FormEncodingType.MULTIPART);
		// The form field is named "file". The file name and content type given here are what the
		// action stores, and the download below returns text/plain.
		KeyDataPair file = new KeyDataPair("file", null, fileName, "text/plain", "UTF-8");
		file.setData(text.getBytes("UTF-8"));
		post.setRequestParameters(Collections.<NameValuePair>singletonList(file));
		return new WebClient().loadWebResponse(post);
	}

	@Test
	public void aFileIsCheckedInConnectedAndDownloaded() throws Exception {
		// The action creates a Core Doc from the number generator, checks the file into it in
		// format generic, and connects it to the part through Core Spec.
		WebResponse answer = post("/tvc-action/checkinAndConnect?objectId=" + part
				+ "&relationship=Core+Spec&vault=eService+Production&type=Core+Doc&format=generic&policy=Core+Doc", "spec.txt", "the spec");
		assertEquals("Successful", answer.getContentAsString());
		// With the separator "|", the dump prints "name|id", for example "DOC-000100|<id>".
		String doc = server.mql("print bus " + part + " select from[Core Spec].to.name from[Core Spec].to.id dump |").trim();
		// "DOC-000100|" is 11 characters long, so substring(11) below is the document's id.
		assertTrue(doc, doc.startsWith("DOC-000100|"));

		String file = c.get("/tvc-action/downloadFile?objectId=" + doc.substring(11));
		assertEquals("the spec", file);
		assertEquals("text/plain", c.contentType);
		// getfile addresses a file by type, name, revision, format and file name. An unknown file
		// name fails both with the "*" format and with a named format.
		assertEquals("the spec", c.get("/tvc-action/getfile/Core%20Doc/DOC-000100/1/generic/spec.txt"));
		String error = c.get("/tvc-action/getfile/Core%20Doc/DOC-000100/1/*/other.txt");
		assertTrue(error, error.contains("Unable to find the specified file"));
		error = c.get("/tvc-action/getfile/Core%20Doc/DOC-000100/1/PDF/other.txt");
		assertTrue(error, error.contains("Unable to find the specified file"));

		// a download that locks: the lock another person holds stays theirs
		server.mql("add person cora password c;");
		PageServer.Client cora = server.client();
		cora.login("cora", "c");
		// cora's locking download comes first, so she holds the lock.
		assertEquals("the spec", cora.get("/tvc-action/downloadFile?lock=true&objectId=" + doc.substring(11)));
		// c's locking download still returns the file, but it does not take the lock away from
		// cora.
		c.get("/tvc-action/downloadFile?lock=true&objectId=" + doc.substring(11));
		assertEquals("cora", server.mql("print bus " + doc.substring(11) + " select locker dump").trim());
		// a check-in onto it: refused to another person, the locker's own (with unlock) unlocks it
		assertTrue(checkin(c, doc.substring(11)).contains("is locked by 'cora'"));
		// The locker's own check-in succeeds, and with its unlock argument set it leaves the
		// object with no locker.
		assertEquals("", checkin(cora, doc.substring(11)));
		assertEquals("", server.mql("print bus " + doc.substring(11) + " select locker dump").trim());
	}

	/** Checks a file into the object as the client's user, as the core does; the error's message, empty when none. */
	private static String checkin(PageServer.Client user, String id) throws Exception {
		// A fresh empty temporary file; its content does not matter because only the lock rules
		// are checked.
		File file = File.createTempFile("checkin", ".txt");
		try {
			// The transaction runs in the context of the given client's session, so the lock is
			// checked against that user rather than the server's.
			TxManager.doWrap(AEFUtils.getContext(user.session()), () -> {
				BusinessObjectUtils.checkinFileFromServer(id, file, "generic", null, true, true);
				return null;
			});
			return "";
		} catch (TxActionException e) {
			// The root cause's message is returned so that callers can match text such as "is
			// locked by 'cora'".
			return e.getRoot().getMessage();
		}
	}

	@Test
	public void anUploadedFileIsKeptInTheSession() throws Exception {
		// A successful upload answers with 204 and no body.
		assertEquals(204, post("/tvc-action/uploadFile?fileId=f1", "notes.txt", "some notes").getStatusCode());
		// The upload is kept in the session's file uploader under the fileId of the request, "f1".
		FileUploaderManager.UploadedFile uploaded = ((FileUploaderManager) c.session().getAttribute("tvc.io.fileUploader")).getFile("f1");
		assertEquals("notes.txt", uploaded.getFileName());
		assertEquals("some notes", new String(IOUtils.getBytes(uploaded.getInputStream()), "UTF-8"));
	}

	@Test
	public void anObjectIsFoundByTypeNameAndRevisionOrNamedAsMissing() throws Exception {
		// Id of revision B, the last revision of CP-1, which the name-only lookup and mxLink are
		// expected to reach.
		String latest = server.mql("print bus \"Core Part\" CP-1 B select id dump").trim();
		// With a type, name and revision given, the action redirects to targetPage with the
		// object's id appended.
		c.get("/tvc-action/getObjectId?type=Core+Part&name=CP-1&revision=A&targetPage=/tvc/core/tvcBlank.jsp");
		assertEquals(server.url("/tvc/core/tvcBlank.jsp?objectId=" + part), c.location);
		// a name alone: its last revision, in the navigator
		c.get("/tvc-action/getObjectId?name=CP-1");
		assertEquals(server.url("/common/emxNavigator.jsp?objectId=" + latest), c.location);
		// A missing object answers with 204 instead of a redirect.
		c.get("/tvc-action/getObjectId?type=Core+Part&name=CP-9&revision=A");
		assertEquals(204, c.status);

		// showObject takes type, name and revision as path segments and opens the object in the
		// navigator. For a missing object it shows a page naming it.
		c.get("/tvc-action/showObject/Core%20Part/CP-1/A");
		assertEquals(server.url("/common/emxNavigator.jsp?objectId=" + part), c.location);
		String page = c.get("/tvc-action/showObject/Core%20Part/CP-9/A");
		assertTrue(page, page.contains("The object Core Part CP-9 A does not exist."));

		// mxLink opens the object's tree page. For a missing object, the error names it with
		// quotes escaped as &#039;.
		c.get("/tvc-action/mxLink?type=Core+Part&name=CP-1&revision=B&vault=eService+Production");
		assertEquals(server.url("/common/emxTree.jsp?objectId=" + latest), c.location);
		page = c.get("/tvc-action/mxLink?type=Core+Part&name=CP-9&revision=A&vault=eService+Production");
		assertTrue(page, page.contains("business object &#039;Core Part&#039; &#039;CP-9&#039; &#039;A&#039; does not exist"));
	}

	@Test
	public void forwardNoopEnsureStartedUpAndScriptAnswerAsTheySay() throws Exception {
		String page = c.get("/tvc-action/forward?targetPage=/tvc/core/tvcBlank.jsp");
		assertEquals(page, 200, c.status);
		assertEquals("<html><head><title></title></head><body></body></html>", page.trim());
		// a target page in the web application's WEB-INF folder is not forwarded to
		assertEquals("", c.get("/tvc-action/forward?targetPage=/WEB-INF/web.xml"));
		// aboutTVC shows its own page even when it is given a WEB-INF target.
		page = c.get("/tvc-action/aboutTVC?targetPage=/WEB-INF/web.xml");
		assertTrue(page, page.contains("<title>About TVC</title>"));
		// noop answers with 204 and an empty body, while ensureStartedUp answers with 200 and an
		// empty body.
		assertEquals("", c.get("/tvc-action/noop"));
		assertEquals(204, c.status);
		assertEquals("", c.get("/tvc-action/ensureStartedUp"));
		assertEquals(200, c.status);
		// The script under WEB-INF/tvc/script gets the request parameter name and writes its
		// greeting as the response.
		assertEquals("Hello Bob", c.get("/tvc-action/script/hello.js?name=Bob"));
	}
}
