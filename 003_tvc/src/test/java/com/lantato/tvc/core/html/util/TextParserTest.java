package com.lantato.tvc.core.html.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The plain text of HTML cell values, with whitespace normalized.
 */
public class TextParserTest {

	@Test
	public void lineBreakAndParagraphTagsGiveLineBreaks() {
		assertEquals("Bolt M8\nsteel\n\nzinc plated", TextParser.parseDefault("<p>Bolt  M8<br>\n steel</p><p>zinc plated "));
	}
}
