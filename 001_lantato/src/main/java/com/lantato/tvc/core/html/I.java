package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <I>...</I>
 */

public class I
extends HtmlContainer
{
	/**
	 * The third argument to the superclass constructor is the indent flag, off here so the
	 * contents stay inline.
	 */
	public I() {this(null);}
	public I(Map<String, String> properties) {
		super("I", properties, false);
	}
}
