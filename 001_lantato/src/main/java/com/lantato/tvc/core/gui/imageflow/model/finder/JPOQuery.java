/*
 * Supplies object ids by running the configured program through JPOUtils.getObjectList and reading
 * each result map's id entry. setProgram replaces the program used by later calls.
 */
package com.lantato.tvc.core.gui.imageflow.model.finder;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.jpo.JPOUtils;

import java.util.List;
import java.util.Map;

public class JPOQuery implements Query {

	// Fields

	private JPOName program;

	// Constructor

	public JPOQuery(final JPOName program) {
		this.program = program;
	}

	// Getters

	public JPOName getProgram() {
		return program;
	}

	// Setters

	public void setProgram(final JPOName program) {
		this.program = program;
	}

	// Methods

	@Override
	public String[] getObjectIds(final Environment env) throws TVCException {
		final List<?> objects = JPOUtils.getObjectList(program, env);
		final String[] oids = new String[objects.size()];
		// Ids keep the list's order. A map without an id entry leaves null in that slot.
		for (int i = 0; i < oids.length; i++) {
			final Map<?, ?> m = (Map<?, ?>)objects.get(i);
			oids[i] = (String)m.get("id");
		}
		return oids;
	}

}
