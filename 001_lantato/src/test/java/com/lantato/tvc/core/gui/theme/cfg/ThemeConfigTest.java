package com.lantato.tvc.core.gui.theme.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.gui.theme.Icon;
import com.lantato.tvc.core.gui.theme.ResourceResolver;
import com.lantato.tvc.core.gui.theme.Theme;
import com.lantato.tvc.core.gui.theme.ValidationCallback;
import com.lantato.tvc.core.gui.theme.impl.ThemeImpl;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.xml.digester.DigesterUtils;

import java.io.StringWriter;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

/**
 * A theme configuration is loaded as the theme manager loads it: images, icons and artifacts, a
 * derived theme falling back on its base.
 */
public class ThemeConfigTest {

	/**
	 * Parses the configuration as the theme manager does; a theme without a base has none.
	 */
	private Map<String, ThemeImpl> load() throws Exception {
		// Keys are case-insensitive, as the theme manager looks themes up, so get("Classic") finds
		// the same theme.
		Map<String, ThemeImpl> themes = new TreeMap<String, ThemeImpl>(String.CASE_INSENSITIVE_ORDER);
		DigesterUtils.parse(themes, new ThemeConfigRuleSet(), getClass().getResource("ThemeConfig.xml"));
		return themes;
	}

	@Test
	public void loadsImagesIconsAndArtifacts() throws Exception {
		Map<String, ThemeImpl> themes = load();
		Theme classic = themes.get("classic");
		Theme dark = themes.get("dark");

		assertEquals(120, classic.getImage("logo").getWidth());
		assertEquals(40, classic.getImage("logo").getHeight());
		// The spacer has no width set and reads back as -1.
		assertEquals(-1, classic.getImage("spacer").getWidth());
		// The derived theme overrides the logo and takes the spacer from its base
		assertEquals("/tvc/images/dark-logo.png", dark.getImage("logo").getSrc());
		assertEquals("/tvc/images/spacer.gif", dark.getImage("spacer").getSrc());

		Icon close = dark.getIcon("close");
		assertEquals(Icon.IconType.FONT_ICON, close.getType());
		assertEquals("ti-close", close.getIconClass());
		assertEquals(Icon.IconType.IMAGE, dark.getIcon("help").getType());
		assertEquals("/tvc/images/help.png", dark.getIcon("help").getImgSrc());

		// The collection includes the referenced stylesheet, then its own script
		StringWriter out = new StringWriter();
		HtmlWriter w = HtmlWriterFactory.newWriter(out);
		dark.getArtifact("page").include(null, w);
		// The HTML is read only after finish.
		w.finish();
		String html = out.toString();
		int css = html.indexOf(".tvc { color: red; }");
		int js = html.indexOf("var a = 1;");
		assertTrue(html, html.contains("<style") && html.contains("<script"));
		// js > css checks the order: the stylesheet is written before the script.
		assertTrue(html, css != -1 && js > css);
	}

	@Test
	public void aThemeWithoutABaseEndsTheLookup() throws Exception {
		Map<String, ThemeImpl> themes = new TreeMap<String, ThemeImpl>(String.CASE_INSENSITIVE_ORDER);
		DigesterUtils.parse(themes, new ThemeConfigRuleSet(), getClass().getResource("ThemeConfig.xml"));
		// An image found in neither theme gives null after dark falls back on classic, not an
		// error.
		assertEquals(null, themes.get("classic").getImage("none"));
		assertEquals(null, themes.get("dark").getImage("none"));
	}

	@Test
	public void validationReportsMissingReferencedResources() throws Exception {
		Map<String, ThemeImpl> themes = load();

		final Set<String> missing = new TreeSet<String>();
		themes.get("dark").validate(new ResourceResolver() {
			@Override
			public URL getResource(String url) {
				// Every lookup fails, so every resource that is checked is reported missing.
				return null;
			}
		}, new ValidationCallback() {
			@Override
			public void missingResource(String url) {
				// A TreeSet keeps the reported URLs sorted and unique, so the expected string is
				// stable.
				missing.add(url);
			}
		});
		// Inline content is never missing; the overridden base logo is not checked
		assertEquals("[/tvc/images/dark-logo.png, /tvc/images/spacer.gif, /tvc/scripts/extra.js]", missing.toString());
	}
}
