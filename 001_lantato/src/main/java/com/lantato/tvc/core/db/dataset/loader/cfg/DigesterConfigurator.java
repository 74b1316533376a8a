package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;

/**
 * Can be implemented in order to add additional digester rules for a rule that will be added to a rule set.
 */
public interface DigesterConfigurator {

	/**
	 * Adds additional XML rules to the digester.
	 * @param digester the {@link Digester} instance to configure.
	 * @param element Element representing the base rule path (used as prefix).
	 */
	public abstract void addDigesterRules(Digester digester, String element);
}
