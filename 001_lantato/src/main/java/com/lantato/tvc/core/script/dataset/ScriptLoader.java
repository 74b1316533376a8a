/*
 * Runs a script's load function over a data loader's input table and returns the script's table
 * when it produces one, otherwise the unchanged input. With no script set, load simply passes the
 * input through.
 */
package com.lantato.tvc.core.script.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.dataset.loader.impl.DataLoaderImpl;
import com.lantato.tvc.core.script.common.InvocationResult;
import com.lantato.tvc.core.script.common.Script;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;

public class ScriptLoader extends DataLoaderImpl {

	private static final Logger logger = Logger.getLogger(ScriptLoader.class);

	private Script script;

	public void setScript(Script script) {
		this.script = script;
	}

	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {

		final TableBean<?> tableBean = getInput(ctx);

		if (script != null) {

			// Calls the script function load with the context and input; any non-table result,
			// including the missing-function and script-error markers, falls through to returning
			// the input.
			final Object ret = script.invoke("load", ctx, tableBean);
			if (ret instanceof TableBean<?>) {
				return (TableBean<?>) ret;
			} else if (ret == InvocationResult.NO_SUCH_METHOD) {
				logger.error("The script doesn't have a 'load' function... 'function load(ctx,input)'");
			} else if (ret == InvocationResult.SCRIPT_ERROR) {
				logger.error("The script has errors...");
			}
		}

		return tableBean;
	}

}
