/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class GraphicImpl, which can't be had: a plain
 * graphic.
 */
package com.lantato.tvc.xmlmind.fo.graphic;

/**
 * The stand-in converter places no images, so only the location is kept.
 */
public class GraphicImpl implements Graphic {

	private final String location;

	/**
	 * @param width width in pixels
	 * @param height height in pixels
	 * @param xResolution pixels per resolution unit, across
	 * @param yResolution pixels per resolution unit, down
	 */
	public GraphicImpl(String location, String format, int width, int height, double xResolution, double yResolution,
			int resolutionUnit, Object clientData) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
}
