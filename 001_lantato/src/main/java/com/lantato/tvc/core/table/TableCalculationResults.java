package com.lantato.tvc.core.table;

import com.lantato.tvc.core.gui.table.Column;

import java.util.Iterator;

/**
 * Represents the result from all specified calculations over all table columns with the ability to access each result based on the
 * column and calculation type.
 * 
 * @see PaginatedTableBean#isPaginated()
 * @see TableBean#getCalculations()
 */
public interface TableCalculationResults {

    /**
     * The total number of rows in the table.
     */
    int getTotalRowCount();

    /**
     * The number of rows on the current page of the table.
     */
    int getCurrentPageRowCount();

    /**
     * All calculations performed for this result.
     */
    TableCalculation[] getCalculations();

    /**
     * A calculation result for the specified column and calculation type.
     * 
     * @return the result for the column and calculation
     */
    TableCalculationResult getResult(Column column,
                                     TableCalculation calculation);

    /**
     * An iterator over the calculation results.
     */
    Iterator<TableCalculationResult> getResults();

}
