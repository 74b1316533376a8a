package com.lantato.tvc.core.db.polling;

/**
 * An item picked up from a poll queue, identified by the id that is logged when its task is
 * enqueued.
 */
public interface Action {

	/**
	 * Returns the id of this action.
	 *
	 * @return the id
	 */
	public String getId();
	
}
