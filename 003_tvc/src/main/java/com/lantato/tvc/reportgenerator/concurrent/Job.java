/*
 * Job types the polled actions; STOP is a shared job whose id is "stop".
 */
package com.lantato.tvc.reportgenerator.concurrent;

import com.lantato.tvc.core.db.polling.Action;

public interface Job extends Action {
	
	public static final Job STOP = new Job() {
		@Override public String getId() { return "stop"; }
	};
	
}
