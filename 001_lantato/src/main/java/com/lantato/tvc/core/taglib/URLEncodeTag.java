/*
 * String formatter tag that URL-encodes its selected text before writing it to the page.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.URLUtils;

/**
 * Writes the content encoded with URLUtils.encode.
 */
public class URLEncodeTag extends StringFormatterTag {

	private static final long serialVersionUID = 1L;

	@Override
	protected String formatString(String s) {
		return URLUtils.encode(s);
	}
}
