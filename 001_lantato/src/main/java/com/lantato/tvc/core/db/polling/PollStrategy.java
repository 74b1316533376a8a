/*
 * Finds one item for the given object, or null when none.
 */
package com.lantato.tvc.core.db.polling;

import com.lantato.tvc.core.TVCException;

public interface PollStrategy {

	public PollData poll(String objectId) throws TVCException;
	
}
