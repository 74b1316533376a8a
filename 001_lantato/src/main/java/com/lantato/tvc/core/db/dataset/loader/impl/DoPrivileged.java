/*
 * Runs the nested input loader, or the context's default input when none is set, inside the
 * privileged action of the local transaction context, and returns the loaded table unchanged.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.table.TableBean;

/**
 * Loads the input data inside a privileged transaction context.
 *
 */
public class DoPrivileged extends DataLoaderImpl {

	@Override
	public TableBean<?> load(final DataLoaderContext ctx) throws TVCException {
		return TxManager.getLocalTxContext().doPrivileged(new TxAction<TableBean<?>>() {
			@Override
			public TableBean<?> run() throws Exception {
				return getInput(ctx);
			}
		});
	}
}
