package com.lantato.tvc.core.gui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;

import org.junit.Test;

/**
 * Theme validation checks every stylesheet of the themes, those of the class path's
 * TVCThemeConfig.xml (src/test/resources) included: only the one that is not in the web
 * application fails.
 */
public class ThemeValidationTest {

	@Test
	public void validationListsTheMissingStylesheetOnly() throws Exception {
		PageServer.Client c = PageServer.get().client();
		c.login("creator", "");
		String page = c.get("/tvc-action/validateTheme");
		assertTrue(page, page.contains("failed validation!"));
		assertTrue(page, page.contains("<li>/tvc/core/styles/not-there.css</li>"));
		// Splitting on "<li>" gives one more part than there are items, so exactly one stylesheet
		// is listed.
		assertEquals(page, 1, page.split("<li>").length - 1);
	}
}
