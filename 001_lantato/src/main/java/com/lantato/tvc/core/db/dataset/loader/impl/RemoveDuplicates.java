/*
 * Loads its one input with the inherited getInput and removes repeated rows from that same table
 * before returning it. A null input is returned as null.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.log4j.Logger;

/**
 * <p>
 * Removes duplicate rows from the input.
 * </p>
 */
public class RemoveDuplicates extends DataLoaderImpl {

	private static final Logger logger = Logger.getLogger(RemoveDuplicates.class);

	/**
	 * Defaults to true and is handed unchanged to TableUtils.ensureUniqueRowsOnly.
	 */
	private boolean ignoreConnectId = true;

	/**
	 * @return the ignoreConnectId
	 */
	public boolean isIgnoreConnectId() {
		return ignoreConnectId;
	}

	/**
	 * @param ignoreConnectId
	 *            the ignoreConnectId to set
	 */
	public void setIgnoreConnectId(boolean ignoreConnectId) {
		this.ignoreConnectId = ignoreConnectId;
	}

	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to remove duplicate rows...");
		}
		TableBean<?> t = getInput(ctx);
		if (t != null) {
			// Changes the input table itself; no new table is built.
			TableUtils.ensureUniqueRowsOnly(t, ignoreConnectId);
		}
		return t;
	}
}
