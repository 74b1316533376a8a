package com.lantato.tvc.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * Parameters added to a URL are encoded and read back decoded; links are told apart by kind.
 */
public class URLUtilsTest {

	@Test
	public void addedParametersReadBack() {
		StringBuilder url = new StringBuilder("/tvc-action/beginSearch");
		URLUtils.addParam(url, "CancelURL", "javascript:top.close();");
		URLUtils.addParam(url, "name", "A & B");
		URLUtils.addParam(url, "name", "\u00e5");
		assertEquals("/tvc-action/beginSearch?CancelURL=javascript%3Atop.close%28%29%3B&name=A+%26+B&name=%C3%A5",
				url.toString());

		Map<String, String[]> params = URLUtils.parseParameters(url.toString());
		assertEquals("javascript:top.close();", params.get("CancelURL")[0]);
		assertArrayEquals(new String[] { "A & B", "\u00e5" }, params.get("name"));
		assertTrue(URLUtils.parseParameters("emxTree.jsp").isEmpty());

		assertEquals("a.jsp?x=a+b&y=", URLUtils.encodeParams("a.jsp?x=a b&y"));
		assertTrue(URLUtils.isJavascript(" JavaScript:void(0)"));
		assertTrue(URLUtils.isAbsolute("https://host/x"));
		assertFalse(URLUtils.isAbsolute("../common/emxTree.jsp?x=http://y"));
	}
}
