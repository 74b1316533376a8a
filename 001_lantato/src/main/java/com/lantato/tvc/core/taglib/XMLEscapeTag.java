/*
 * String formatter tag that XML-escapes its selected text before writing it to the page.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.StringUtils;

public class XMLEscapeTag extends StringFormatterTag {

	private static final long serialVersionUID = 1L;

	@Override
	protected String formatString(String s) {
		return StringUtils.escapeXML(s);
	}
}
