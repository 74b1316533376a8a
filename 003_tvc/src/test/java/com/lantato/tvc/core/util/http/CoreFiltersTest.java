/*
 * These tests run the servlet filters that web.xml maps in front of a servlet, as a chain built by
 * hand whose end takes the servlet's place. run() passes the request through each filter in list
 * order. Once past the last filter, it records the request's scheme, host, port, context path and
 * parameter x in seen, writes PAGE through the writer and closes the output stream.
 * filtersOfWebXml reads web.xml from a path relative to the working directory and creates each
 * mapped filter, started through a FilterConfig proxy whose handler is a FakeHttp. The second test
 * calls GZipFilter.begin and end directly around a reset buffer.
 */
package com.lantato.tvc.core.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.util.zip.GZipFilter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The filters web.xml puts in front of TVCServlet, each with its init parameters at their defaults:
 * a request without proxy or load-balancer headers reaches the servlet unchanged, a page the
 * servlet writes through GZipFilter arrives whole, and only an origin CORSFilter lists is answered
 * with the user's credentials.
 */
public class CoreFiltersTest {

	/** The page the servlet writes: text through the writer, then the stream closed, as a container does after a forward. */
	private static final String PAGE = "<html><body>a page of the forward</body></html>";

	/**
	 * One record per request that got past every filter, so its size shows whether a filter
	 * stopped the request. JUnit 4 builds a new test instance for each test method, so this list
	 * starts empty in each test.
	 */
	private final List<String> seen = new ArrayList<String>();

	@Test
	public void aPageThroughGZipArrivesWhole() throws Exception {
		// The parameter x lets the end of the chain check that the filters left the query
		// parameters readable.
		FakeHttp http = new FakeHttp().param("x", "1");
		// This header is what lets GZipFilter compress; the Content-Encoding check below confirms
		// that it did.
		http.headers.put("Accept-Encoding", "gzip, deflate");
		run(filtersOfWebXml(), http);
		// without proxy or load-balancer headers the request reaches the servlet unchanged
		assertEquals("[http://localhost:80/enovia x=1]", seen.toString());
		assertEquals("gzip", http.responseHeaders.get("Content-Encoding"));
		// The body is gunzipped and decoded as ISO-8859-1; the whole page must come back, not a
		// truncated stream.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(http.body.toByteArray()));
		assertEquals(PAGE, new String(com.lantato.tvc.commons.io.IOUtils.toByteArray(in), "ISO-8859-1"));
	}

	@Test
	public void aPageWrittenAgainAfterResetBufferArrivesWhole() throws Exception {
		FakeHttp http = new FakeHttp();
		http.headers.put("Accept-Encoding", "gzip");
		// begin returns the wrapping response that the page is written to; end is called once the
		// writing is done and before the body is read.
		HttpServletResponse response = GZipFilter.begin(http.request(), http.response());
		response.getWriter().print("a first try");
		// Only PAGE is expected after decompressing, so resetBuffer must discard "a first try"
		// even though it was already written through the wrapper.
		response.resetBuffer();
		response.getWriter().print(PAGE);
		GZipFilter.end(response);
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(http.body.toByteArray()));
		assertEquals(PAGE, new String(com.lantato.tvc.commons.io.IOUtils.toByteArray(in), "ISO-8859-1"));
	}

	@Test
	public void onlyAListedOriginIsAnsweredWithCredentials() throws Exception {
		FakeHttp http = new FakeHttp();
		// With no init parameters, CORSFilter lists no origin, so this one is unlisted.
		http.headers.put("Origin", "http://other.example");
		run(filtersOfWebXml(), http);
		// The request still reached the end of the chain once, but it got no
		// Access-Control-Allow-Origin header.
		assertEquals(1, seen.size());
		assertNull(http.responseHeaders.get("Access-Control-Allow-Origin"));

		CORSFilter cors = new CORSFilter();
		// The proxy's handler is a FakeHttp carrying the portal origin as a parameter, which init
		// reads as the filter's listed origin.
		cors.init((FilterConfig) Proxy.newProxyInstance(CoreFiltersTest.class.getClassLoader(), new Class<?>[] {FilterConfig.class},
				new FakeHttp().param("Access-Control-Allow-Origin", "http://portal.example")));
		http = new FakeHttp();
		http.headers.put("Origin", "http://portal.example");
		run(Collections.<Filter>singletonList(cors), http);
		// A listed origin is echoed back together with credentials allowed; the two headers are
		// joined so that one assertion checks both.
		assertEquals("http://portal.example true", http.responseHeaders.get("Access-Control-Allow-Origin") + " "
				+ http.responseHeaders.get("Access-Control-Allow-Credentials"));
	}

	/**
	 * Builds an anonymous chain and starts it on the fake request and response. Each filter's own
	 * call to chain.doFilter moves the request to the next filter.
	 */
	private void run(final List<Filter> filters, FakeHttp http) throws IOException, ServletException {
		new FilterChain() {
			// Index of the next filter to enter. It is shared by every call on this chain object,
			// so the list is walked once per run.
			int i;

			@Override
			public void doFilter(ServletRequest req, ServletResponse resp) throws IOException, ServletException {
				if (i < filters.size()) {
					// i is incremented before the filter runs, so the filter's nested doFilter
					// call reaches the following filter instead of re-entering this one.
					filters.get(i++).doFilter(req, resp, this);
				} else {
					HttpServletRequest r = (HttpServletRequest) req;
					seen.add(r.getScheme() + "://" + r.getServerName() + ":" + r.getServerPort() + r.getContextPath()
							+ " x=" + r.getParameter("x"));
					HttpServletResponse response = (HttpServletResponse) resp;
					response.getWriter().print(PAGE);
					// Closing the stream after writing through the writer checks that the gzip
					// wrapper accepts a writer-then-stream close without losing the text.
					response.getOutputStream().close();
				}
			}
		}.doFilter(http.request(), http.response());
	}

	/** The filters web.xml puts in front of the servlet, in the order of their mappings, started with no init parameters. */
	private static List<Filter> filtersOfWebXml() throws Exception {
		// The path is relative to the working directory, so the tests must run from a module
		// folder that sits beside webapp.
		Element app = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("../webapp/src/main/webapp/WEB-INF/web.xml")).getDocumentElement();
		NodeList mappings = app.getElementsByTagName("filter-mapping");
		NodeList filters = app.getElementsByTagName("filter");
		List<Filter> ret = new ArrayList<Filter>();
		for (int i = 0; i < mappings.getLength(); i++) {
			final String name = text((Element) mappings.item(i), "filter-name");
			// Mappings that have no servlet-name element are skipped, so only filters bound to a
			// servlet are kept.
			if (((Element) mappings.item(i)).getElementsByTagName("servlet-name").getLength() == 0) {
				continue;
			}
			for (int j = 0; j < filters.getLength(); j++) {
				Element f = (Element) filters.item(j);
				if (name.equals(text(f, "filter-name"))) {
					// Each filter class needs a public no-argument constructor. A name listed
					// under several mappings creates one instance per mapping.
					Filter filter = (Filter) Class.forName(text(f, "filter-class")).newInstance();
					filter.init((FilterConfig) Proxy.newProxyInstance(CoreFiltersTest.class.getClassLoader(),
							new Class<?>[] {FilterConfig.class}, new FakeHttp()));
					ret.add(filter);
				}
			}
		}
		// Exactly six mapped filters are expected, so adding or removing a servlet mapping in
		// web.xml fails here before any request is run.
		assertEquals(6, ret.size());
		return ret;
	}

	private static String text(Element e, String child) {
		// Takes the trimmed text of the first descendant with that tag. If there is none, item(0)
		// returns null and the call throws a NullPointerException.
		return e.getElementsByTagName(child).item(0).getTextContent().trim();
	}
}
