/*
 * Models the SPAN element as a container; the constructors that take text add it as a child only
 * when it is not null.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <SPAN>...</SPAN>
 */

public class Span
extends HtmlContainer
{
	public Span() {this(null, null);}
	public Span(Map<String, String> properties) {this(properties, null);}
	public Span(String text) {this(null, text);}
	public Span(Map<String, String> properties, String text) {
		super("SPAN", properties, true);
		if(text!=null)add(text);
	}
}
