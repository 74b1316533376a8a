package com.lantato.tvc.core.gui.menubar;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;

/**
 * Creates components.
 */
public interface Template {

	/**
	 * @param env Environment instance
	 * @return The resulting component
	 */
	public Component create(Environment env) throws TVCException;
	
}
