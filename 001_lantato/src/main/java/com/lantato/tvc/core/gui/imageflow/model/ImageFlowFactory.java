/*
 * Builds a new flow on each call from the definition that ImageFlowParser returns for the name, so
 * each call yields a distinct flow with its own id.
 */
package com.lantato.tvc.core.gui.imageflow.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.imageflow.definition.ImageFlowDef;
import com.lantato.tvc.core.gui.imageflow.definition.ImageFlowParser;

public class ImageFlowFactory {

	// Methods

	public static ImageFlow get(final String name, final Environment environment) throws TVCException {
		final ImageFlowDef definition = ImageFlowParser.get(name);
		final ImageFlow flow = new ImageFlow(definition, environment);
		return flow;
	}

}
