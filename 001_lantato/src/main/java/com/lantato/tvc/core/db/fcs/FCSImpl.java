/*
 * Holds the one FCS implementation for the process, created on the first call to get under a class
 * lock with double-checked null tests. The choice depends on FCSConfig and the server version. A
 * disabled config, neither version check passing, or any exception while choosing yields
 * FCSUnavailable, so get never returns null.
 */
package com.lantato.tvc.core.db.fcs;

import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.fcs.impl.FCS1061;
import com.lantato.tvc.core.db.fcs.impl.FCSPre1061;
import com.lantato.tvc.core.db.fcs.impl.FCSUnavailable;
import com.lantato.tvc.log4j.Logger;

public class FCSImpl {

	private static final Logger logger = Logger.getLogger(FCSImpl.class);

	private static FCS implementation;

	public static FCS get() {
		if (implementation == null) {
			synchronized (FCSImpl.class) {
				if (implementation == null) {
					boolean debug = logger.isDebugEnabled();
					if (debug) logger.debug("About to create FCS implementation...");
					implementation = createImplementation();
					if (debug) logger.debug("    Created implementation instance [class="
							+ implementation.getClass().getName() + "]");
				}
			}
		}
		return implementation;
	}
	
	private static FCS createImplementation() {
		FCS ret = null;
		try {
			FCSConfig config = FCSConfig.getInstance();
			if (config.isFCSEnabled()) {
				// The version checks run in this order, so FCSPre1061 is chosen only when the
				// first check fails and the second passes.
				if (MxVersion.isTenSixOneOrLater()) {
					ret = new FCS1061();
				} else if (MxVersion.isTenOrLater()) {
					ret = new FCSPre1061();
				}
			}
		} catch (Exception e) {
			logger.debug("Problem to determine or create FCS implementing class.", e);
		}

		return ret != null ? ret : new FCSUnavailable();
	}

}
