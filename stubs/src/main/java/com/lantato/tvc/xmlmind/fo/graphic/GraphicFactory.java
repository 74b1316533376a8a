/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) interface GraphicFactory, which can't be had:
 * reads images of some formats and converts them to others.
 */
package com.lantato.tvc.xmlmind.fo.graphic;

public interface GraphicFactory {

	/**
	 * The MIME types read.
	 */
	String[] getInputFormats();

	/**
	 * The MIME types written by {@link #convertGraphic}.
	 */
	String[] getOutputFormats();

	Graphic createGraphic(String location, String format, Object clientData, GraphicEnv env) throws Exception;

	Graphic convertGraphic(Graphic graphic, String format, double xScale, double yScale, Object clientData,
			GraphicEnv env) throws Exception;
}
