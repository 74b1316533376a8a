/*
 * Runs TVC's Exalead query paths against a fixed three-hit XML index, which a loopback HTTP server
 * returns for every search request whatever its parameters. setUp writes the index to a temporary
 * file and starts the server on a free port. Only then does it restart TVC with properties
 * pointing its Exalead host and port at that server, so the server must be up first. The tests
 * call ExaleadQuery directly, the ExaleadQuery data set loader and the generic Search API. Because
 * the server never filters, the matching, sorting, paging and counting the assertions check are
 * all done by TVC on the returned XML.
 */
package com.lantato.tvc.core.exalead;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.dataset.loader.impl.DataLoaderContextImpl;
import com.lantato.tvc.core.db.dataset.loader.impl.DataLoaderImpl;
import com.lantato.tvc.core.search.api.Criteria;
import com.lantato.tvc.core.search.api.Hit;
import com.lantato.tvc.core.search.api.Result;
import com.lantato.tvc.core.search.api.Search;
import com.lantato.tvc.core.search.api.SortOrder;
import com.lantato.tvc.core.search.criteria.Restrictions;
import com.lantato.tvc.core.table.TableBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Queries an index of the test's own, served on the loopback interface as the Exalead search
 * service that TVC is configured with.
 */
public class ExaleadQueryTest {

	/**
	 * Created once per class by setUp and stopped by tearDown.
	 */
	private static HttpServer server;

	@BeforeClass
	public static void setUp() throws Exception {
		// The index is kept in a temporary file so the handler can re-read it on each request;
		// deleteOnExit removes it when the JVM ends.
		final File index = File.createTempFile("exalead", ".xml");
		index.deleteOnExit();
		OutputStream out = new FileOutputStream(index);
		// The bolt and the nut are Steel with weights 2.5 and 0.5, and the washer is Brass at 0.2.
		// Only the bolt has facet categories: one with a numeric count of 2, one whose counts are
		// absent or not a number.
		out.write(("<index>"
				+ "<hit url='oid-bolt'><text>description: Steel bolt M8\nMaterial: Steel\nWeight: 2.5</text><group name='facets'>"
				+ "<category title='Type' path='type' count='2'><category title='Part' path='Part' count='2'/></category>"
				+ "<category title='State' path='current'><category title='Released' path='Released' count='many'/></category>"
				+ "</group></hit>"
				+ "<hit url='oid-nut'><text>description: Steel nut M8\nMaterial: Steel\nWeight: 0.5</text><group name='facets'/></hit>"
				+ "<hit url='oid-washer'><text>description: Bolt washer\nMaterial: Brass\nWeight: 0.2</text><group name='facets'/></hit>"
				+ "</index>").getBytes("UTF-8"));
		out.close();
		// Port 0 lets the OS choose a free port, which is read back below for
		// tvc.core.exalead.port; backlog 0 keeps the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every request under this path gets the whole index with status 200, because the handler
		// never reads the request.
		server.createContext("/search-api/search", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = Files.readAllBytes(index.toPath());
				// Sending the exact body length fixes the response size, and close ends the
				// exchange once the body is written.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();

		Properties props = new Properties();
		props.setProperty("tvc.core.host", "");
		props.setProperty("tvc.core.showLogo", "false");
		props.setProperty("tvc.core.exalead.host", "localhost");
		props.setProperty("tvc.core.exalead.port", Integer.toString(server.getAddress().getPort()));
		// Any system left by an earlier test class is destroyed first, so initForDebug starts from
		// these properties.
		TVCSystem.destroyForDebug();
		TVCSystem.initForDebug(props);
	}

	@AfterClass
	public static void tearDown() {
		// The reverse of setUp: the system is destroyed, then the server stops without waiting for
		// open exchanges.
		TVCSystem.destroyForDebug();
		server.stop(0);
	}

	@Test
	public void evaluateReturnsMatchingHitsWithFacets() throws Exception {
		// Only the bolt holds both words in any case. The washer has "Bolt" but not steel, and the
		// nut has steel but not bolt, so one hit comes back under a limit of 10.
		ExaleadSearchResult result = new ExaleadQuery("steel BOLT", 10).evaluate();

		assertEquals(1, result.getHits().size());
		ExaleadHit hit = result.getHits().get(0);
		assertEquals("oid-bolt", hit.getOid());
		// Groups are looked up by the category path, "type" here and "current" below, not by their
		// titles.
		ExaleadCategoryGroup type = hit.getGroup("type");
		assertEquals(2, type.getValue());
		ExaleadCategory part = type.getCategories().iterator().next();
		// A category's path is its group path and its own path joined with a slash.
		assertEquals("type/Part", part.getPath());
		assertEquals("Part", part.getTitle());
		assertEquals(2, part.getValue());
		// A missing or unreadable count is 0.
		ExaleadCategoryGroup state = hit.getGroup("current");
		assertEquals(0, state.getValue());
		assertEquals(0, state.getCategories().iterator().next().getValue());

		// "steel" matches two hits, but a limit of 1 returns only one.
		assertEquals(1, new ExaleadQuery("steel", 1).evaluate().getHits().size());
	}

	@Test
	public void searchDataSetFindsTheHitsOfItsWord() throws Exception {
		// The <ExaleadQuery> data set holding <Criterion field="description">steel</Criterion>
		com.lantato.tvc.core.db.dataset.loader.impl.ExaleadQuery dataSet = new com.lantato.tvc.core.db.dataset.loader.impl.ExaleadQuery();
		com.lantato.tvc.core.db.dataset.loader.impl.ExaleadQuery.Criterion word = new com.lantato.tvc.core.db.dataset.loader.impl.ExaleadQuery.Criterion();
		word.setField("description");
		word.setOperator(com.lantato.tvc.core.db.dataset.loader.impl.ExaleadQuery.Operator.EQUAL);
		word.addValue("steel");
		dataSet.addCriterion(word);
		// Loading with a fresh Environment runs the query through the data set loader; the ids
		// come back bolt before nut.
		TableBean<?> steel = dataSet.load(new DataLoaderContextImpl(new Environment()));
		assertEquals(Arrays.asList("oid-bolt", "oid-nut"), Arrays.asList(DataLoaderImpl.getObjectIds(steel)));

		// The first hit skipped
		Result second = Search.Factory.newInstance().search(1, 5,
				new Criteria.Builder().add(Restrictions.equal("description", "steel")).build());
		// Starting at offset 1 with a page size of 5 skips the bolt, so the nut comes first.
		// getCount gives 1, the hits returned, although two documents match.
		assertEquals("oid-nut", second.getHits().get(0).getId());
		assertEquals(1, second.getCount());
	}

	@Test
	public void criteriaOnMaterialAndWeightFindTheMatchingPartsInOrderWithTheFullCount() throws Exception {
		// Excluding Brass leaves the bolt (2.5) and the nut (0.5); ascending weight puts the nut
		// first, and the total is 2.
		assertEquals("[oid-nut, oid-bolt] of 2", search(Restrictions.notEqual("Material", "Brass"), SortOrder.ASCENDING, 5));
		// Both materials match all three hits. A page size of 2 cuts the descending list after the
		// bolt and the nut, while getTotalCount still reports 3.
		assertEquals("[oid-bolt, oid-nut] of 3", search(Restrictions.in("Material", "Steel", "Brass"), SortOrder.DESCENDING, 2));
		// The range 0.3 to 3 drops only the washer at 0.2.
		assertEquals("[oid-nut, oid-bolt] of 2", search(Restrictions.between("Weight", 0.3, 3), SortOrder.ASCENDING, 5));
		// Only the bolt weighs more than 1.
		assertEquals("[oid-bolt] of 1", search(Restrictions.greaterThan("Weight", 1), SortOrder.ASCENDING, 5));
	}

	/**
	 * Runs one criterion sorted by Weight from offset 0 and renders the hit ids followed by the
	 * total count, for example "[oid-bolt] of 1".
	 */
	private static String search(Criteria.Criterion criterion, SortOrder order, int size) throws Exception {
		Result result = Search.Factory.newInstance().search(0, size, new Criteria.Builder().add(criterion).sort("Weight", order).build());
		List<String> ids = new ArrayList<String>();
		for (Hit hit : result.getHits()) {
			ids.add(hit.getId());
		}
		return ids + " of " + result.getTotalCount();
	}
}
