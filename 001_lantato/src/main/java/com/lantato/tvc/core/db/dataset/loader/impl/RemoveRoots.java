/*
 * Loads its one input and, when it is a structure, copies it without its root nodes into a new
 * structure from the context. Flat input is returned unchanged with an info message. A missing
 * input returns null with a warning.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.log4j.Logger;

/**
 * <p>
 * Removes the root nodes from structural input.
 * </p>
 */
public class RemoveRoots extends DataLoaderImpl {

	private static final Logger logger = Logger.getLogger(RemoveRoots.class);

	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to remove root nodes...");
		}
		TableBean<?> t = getInput(ctx);
		if (t instanceof StructureBean) {
			// The row count is taken only when debug logging is on; -1 marks that it was skipped.
			int sizeBefore = logger.isDebugEnabled() ? t.getTableDataCount() : -1;
			CompositeStructureBean ret = ctx.newStructureBean();
			TableUtils.removeRootNodes((StructureBean) t, ret);
			t = ret;
			if (sizeBefore != -1) {
				// For example, 10 rows before and 7 after logs "Removed 3 nodes".
				logger.debug(String.format("Removed %d nodes", sizeBefore - t.getTableDataCount()));
			}
		} else if (t != null) {
			logger.info("<RemoveRoots> is not applicable to non-structural data!");
		} else {
			logger.warn("No input available!");
		}
		return t;
	}
}
