package com.lantato.tvc.core.gui.theme.actions;

import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.gui.theme.ThemeManager;
import com.lantato.tvc.core.util.junit.TVCRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A theme is found by its id in any case, and choosing the current one again in another case says
 * it is already the current.
 */
@RunWith(TVCRunner.class)
public class ChangeThemeActionTest {

	@Test
	public void themeIdsIgnoreCase() throws Exception {
		String body = change("V6R2015X");
		// &#039; is the HTML-escaped apostrophe around the theme id in the response text.
		assertTrue(body, body.contains("Theme has been changed to: &#039;V6R2015X&#039;"));
		body = change("V6R2015X");
		// The second request uses the same upper-case id. It matches the current theme, which is
		// held in lower case.
		assertTrue(body, body.contains("Specified theme is already the current (&#039;v6r2015x&#039;)"));
		assertTrue(ThemeManager.getInstance().getCurrentTheme().getId().equals("v6r2015x"));
	}

	private static String change(String theme) throws Exception {
		FakeHttp http = new FakeHttp().param("theme", theme);
		new ChangeThemeAction().performPrivileged(null, null, http.request(), http.response());
		return http.text();
	}
}
