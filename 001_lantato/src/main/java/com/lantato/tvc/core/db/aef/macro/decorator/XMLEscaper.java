/*
 * Escapes the wrapped source's value with StringUtils.escapeXML for use in XML text; a null value
 * passes through as null.
 */
package com.lantato.tvc.core.db.aef.macro.decorator;

import com.lantato.tvc.core.db.aef.macro.source.Source;
import com.lantato.tvc.core.util.StringUtils;

import java.io.Serializable;

public class XMLEscaper extends Decorator implements Serializable {
	private static final long serialVersionUID = 1L;

	public XMLEscaper(Source input) {
		super(input);
	}

	public String decorate(String value) {
		if (value == null)
			return null;
		return StringUtils.escapeXML(value);
	}
}
