package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;

/**
 * Handler that takes part in the evaluation of the data of a table column.
 * 
 * @see Column
 */
public interface DataHandler {

	/**
	 * Called before the data of a column is evaluated.
	 * 
	 * @param column the column in the table
	 * @param input the input to the evaluation
	 */
	void prepareEvaluation(Column column, EvaluationInput input);

	/**
	 * Creates the cell for the evaluated data.
	 * 
	 * @param column the column in the table
	 * @param evaluatedData the evaluated data
	 * @return the cell
	 */
	Cell createCell(Column column, EvaluatedData evaluatedData);

	/**
	 * Populates a cell with evaluated data.
	 * 
	 * @param cell the cell to populate
	 * @param evaluatedData the data for the cell
	 */
	void populateCell(Cell cell, EvaluatedData evaluatedData);

}
