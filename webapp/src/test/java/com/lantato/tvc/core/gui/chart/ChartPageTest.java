/*
 * Creates business objects with MQL, requests a chart page, then follows the chart image's src to
 * check the image that is served. The first test checks only that the image is a PNG. The second
 * builds a flat table of three objects in a privileged block and stores it in the session. It then
 * counts pure red and pure blue pixels in the decoded image to compare the slice sizes.
 */
package com.lantato.tvc.core.gui.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.dataset.loader.impl.DataLoaderContextImpl;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.gui.view.impl.ConfigurableView;
import com.lantato.tvc.core.table.FlatTableBean;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.junit.Test;

/**
 * The chart page shows the image of the chart the action bound to the session
 * (src/test/webapp/WEB-INF/tvc/chartconfig/Materials.xml: parts by material), also of a table in
 * the session (chartconfig/States.xml: its rows by state).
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
		// Takes the chartImg src and turns &amp; back into &, so the query parameters reach the
		// image request intact.
		String src = page.replaceFirst("(?s).*<img id=\"chartImg\" src=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		c.get(src);
		assertEquals(200, c.status);
		assertEquals("image/png", c.contentType);
	}

	@Test
	public void aTableInTheSessionIsChartedByItsColumn() throws Exception {
		final PageServer server = PageServer.get();
		server.mql("add type \"Chart Part\";\nadd policy \"Chart Part\" state Draft state Done type \"Chart Part\";\n"
				+ "add bus \"Chart Part\" C-1 A policy \"Chart Part\" vault \"eService Production\";\n"
				+ "add bus \"Chart Part\" C-2 A policy \"Chart Part\" vault \"eService Production\";\n"
				+ "add bus \"Chart Part\" C-3 A policy \"Chart Part\" vault \"eService Production\" current Done;\n");
		// two rows Draft, one Done, as a table page leaves it in the session
		FlatTableBean table = TxManager.doPrivileged(() -> {
			Environment env = new Environment(Locale.ENGLISH);
			FlatTableBean t = new DataLoaderContextImpl(env).newFlatTableBean();
			for (String name : new String[] { "C-1", "C-2", "C-3" }) {
				// Each object's id, printed bare by dump and trimmed of the line end, becomes one
				// row.
				t.addTableData(null, server.mql("print bus \"Chart Part\" " + name + " A select id dump").trim());
			}
			((ConfigurableView) t.getView()).setActiveTable(TableFactory.getInstance().loadTable("tvc:table/PartsTable.xml", env));
			// Called once the rows and the PartsTable.xml definition are both in place.
			t.validate(env);
			return t;
		});
		PageServer.Client c = server.client();
		c.login("creator", "");
		// Stored under the name that the object=parts parameter below refers to.
		c.session().setAttribute("parts", table);
		String page = c.get("/tvc-action/chartFromTableBean?chartConfig=tvc:chartconfig:States.xml&object=parts");
		String src = page.replaceFirst("(?s).*<img id=\"chartImg\" src=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		WebRequest image = new WebRequest(new URL(src));
		// A new WebClient carries no cookies, so c's session id is sent by hand; otherwise the
		// image request would not see the table stored in that session.
		image.setAdditionalHeader("Cookie", "JSESSIONID=" + c.session().getId());
		BufferedImage chart = ImageIO.read(new WebClient().loadWebResponse(image).getContentAsStream());
		// Counts only exact opaque red and opaque blue pixels, so blended edge pixels count for
		// neither colour. For example, red 1000 and blue 2050 gives |2050 − 2000| = 50, which is
		// below 2050 / 10 = 205, so the check passes.
		int red = 0, blue = 0;
		for (int x = 0; x < chart.getWidth(); x++) {
			for (int y = 0; y < chart.getHeight(); y++) {
				red += chart.getRGB(x, y) == 0xffff0000 ? 1 : 0;
				blue += chart.getRGB(x, y) == 0xff0000ff ? 1 : 0;
			}
		}
		// a slice a state: Done (one row) red, Draft (two rows) twice as large, blue
		assertTrue(red + " " + blue, red > 0 && Math.abs(blue - 2 * red) < blue / 10);
	}
}
