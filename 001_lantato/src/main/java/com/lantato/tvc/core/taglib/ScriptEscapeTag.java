package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.StringUtils;

/**
 * Tag to escape input for Java Script usage.
 */
public class ScriptEscapeTag extends StringFormatterTag
{
	private static final long serialVersionUID = 1L;
	
	@Override
	protected String formatString(String s)
	{
		// Escapes for embedding inside a script string literal.
		return StringUtils.escapeJavaString(s);
	}
}
