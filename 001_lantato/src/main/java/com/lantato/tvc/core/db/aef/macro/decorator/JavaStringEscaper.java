/*
 * Escapes the wrapped source's value as a Java string literal; a null value stays null.
 */
package com.lantato.tvc.core.db.aef.macro.decorator;

import com.lantato.tvc.core.db.aef.macro.source.Source;
import com.lantato.tvc.core.util.StringUtils;

public class JavaStringEscaper extends Decorator {

	public JavaStringEscaper(Source input) {
		super(input);
	}

	public String decorate(String value) {
		if (value == null)
			return null;
		return StringUtils.escapeJavaString(value);
	}
}
