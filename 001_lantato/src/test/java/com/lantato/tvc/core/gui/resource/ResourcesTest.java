package com.lantato.tvc.core.gui.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;

import java.io.StringWriter;

import org.junit.Test;

/**
 * The resources of a page are collected once each, in the order they were first added.
 */
public class ResourcesTest {

	@Test
	public void keepsOneCopyOfEachResource() {
		Resources r = new Resources(
				new JavaScriptRef("/tvc/core/scripts/jquery.js"),
				new ThemeArtifact("tabpage"),
				new JavaScriptRef("/tvc/core/scripts/jquery.js"),
				// same source, other kind or other browsers: a resource of its own
				new StyleSheetRef("/tvc/core/scripts/jquery.js"),
				new JavaScriptRef("/tvc/core/scripts/jquery.js", true, false),
				new ThemeArtifact(new String[] {"tabpage"}),
				new ThemeArtifact(new String[] {"tabpage", "tabpage-cfg"}),
				new JavaScript("init();"),
				new JavaScript("init();"));
		assertEquals(6, r.getCount());
		assertEquals("/tvc/core/scripts/jquery.js", ((JavaScriptRef) r.toArray()[0]).getSrc());
	}

	@Test
	public void writesInlineCodeAsIs() {
		StringWriter out = new StringWriter();
		HtmlWriter w = HtmlWriterFactory.newWriter(out);
		new Resources(new StyleSheet("a > b {}"), new JavaScript("if (a < b && c) go();")).include(null, w);
		w.finish();
		String html = out.toString();
		assertTrue(html, html.contains(">a > b {}</style>") && html.contains(">if (a < b && c) go();</script>"));
	}
}
