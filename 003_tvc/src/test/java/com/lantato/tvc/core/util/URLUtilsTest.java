package com.lantato.tvc.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Hrefs of menu commands, whose query values may be written encoded or not.
 */
public class URLUtilsTest {

	@Test
	public void aPercentSignThatStartsNoEscapeIsTakenAsText() {
		String href = "page.jsp?rate=100%&name=a%20b";
		assertEquals("page.jsp?rate=100%25&name=a+b", URLUtils.encodeParams(href));
		assertEquals("100%", URLUtils.parseParameters(href).get("rate")[0]);
	}
}
