/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class GraphicFactories, which can't be had: the
 * graphic factories known to the converter.
 */
package com.lantato.tvc.xmlmind.fo.graphic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GraphicFactories {

	private static final List<GraphicFactory> factories = new CopyOnWriteArrayList<GraphicFactory>();

	private GraphicFactories() {
	}

	public static void register(GraphicFactory factory) {
		factories.add(factory);
	}
}
