/*
 * Models the MAP element as a container built with its flag true.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <MAP>...</MAP>
 */

public class ImgMap
extends HtmlContainer
{
	public ImgMap() {this(null);}
	public ImgMap(Map<String, String> properties) {
		super("MAP", properties, true);
	}
}
