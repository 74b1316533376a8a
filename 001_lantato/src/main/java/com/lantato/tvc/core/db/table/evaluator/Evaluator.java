/*
 * Single entry point for evaluating a table client's entries; it returns a boolean result and may
 * throw TVCException.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableClient;

public interface Evaluator {

	boolean evaluate(Table table, TableClient client, Environment env) throws TVCException;

}
