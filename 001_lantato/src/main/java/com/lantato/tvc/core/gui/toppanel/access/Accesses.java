package com.lantato.tvc.core.gui.toppanel.access;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.annotation.Remove2017;
import com.lantato.tvc.core.db.access.AccessController;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.toppanel.access.definition.AccessDef;

/**
 * Utility class for validating access to objects based on AEF environment object.
 *
 */
@Deprecated
@Remove2017
public class Accesses {
	
	/**
	 * Get access rights, see {@link AccessController#hasAccess}. If access definition is null or empty, true is always returned. 
	 * 
	 * @param access Access definition
	 * @param env Environment
	 * @return True if access was granted
	 * @throws TVCException If access could not be evaluated.
	 */
	public static boolean hasAccess(AccessDef access, Environment env) throws TVCException {
		// A null or empty definition means no restriction, so access is granted without consulting
		// the controller.
		if (access == null || access.isEmpty()) {
			return true;
		}
		return AccessController.hasAccess(access, env);
	}
}
