/*
 * Contract for applying an input string to the cell value of a table entry within an environment,
 * reporting a boolean outcome or throwing TVCException.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.TableClient;

public interface Updater {
    public boolean updateCellValue(TableClient.Entry entry, CellValue value, String input, Environment env) throws TVCException;
}
