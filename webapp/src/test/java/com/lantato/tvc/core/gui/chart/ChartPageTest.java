package com.lantato.tvc.core.gui.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;

import org.junit.Test;

/**
 * The chart page shows the image of the chart the action bound to the session
 * (src/test/webapp/WEB-INF/tvc/chartconfig/Materials.xml: parts by material).
 */
public class ChartPageTest {

	@Test
	public void chartPageShowsThePngOfTheChart() throws Exception {
		PageServer server = PageServer.get();
		server.mql("add attribute Material type string;\n"
				+ "add type Part attribute Material;\n"
				+ "add policy Parts state Preliminary type Part;\n"
				+ "add bus Part P-1 A policy Parts vault \"eService Production\" Material Steel;\n"
				+ "add bus Part P-2 A policy Parts vault \"eService Production\" Material Wood;\n");
		PageServer.Client c = server.client();
		c.login("creator", "");
		String page = c.get("/tvc-action/chart?chartConfig=tvc:chartconfig:Materials.xml");
		assertTrue(page, page.contains("<img id=\"chartImg\""));
		String src = page.replaceFirst("(?s).*<img id=\"chartImg\" src=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		c.get(src);
		assertEquals(200, c.status);
		assertEquals("image/png", c.contentType);
	}
}
