/*
 * Contract for finding the ids of the objects whose images a finder shows.
 */
package com.lantato.tvc.core.gui.imageflow.model.finder;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;

public interface Query {
	String[] getObjectIds(final Environment env) throws TVCException;
}
