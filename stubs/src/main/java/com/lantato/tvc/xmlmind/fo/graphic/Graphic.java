/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) interface Graphic, which can't be had: an image
 * that the FO input refers to.
 */
package com.lantato.tvc.xmlmind.fo.graphic;

public interface Graphic {

	/**
	 * The URL of the image.
	 */
	String getLocation();
}
