package com.lantato.tvc.core.table;

import com.lantato.tvc.core.gui.table.Column;

import java.math.BigDecimal;

/**
 * Represents the result from a calculation over a table column.
 */
public interface TableCalculationResult {

    /**
     * Gets the total calculation value for the table.
     */
    BigDecimal getTotalValue();

    /**
     * Gets the calculation value for the current page in the table.
     */
    BigDecimal getCurrentPageValue();

    /**
     * Gets the calculation associated with this result.
     */
    TableCalculation getCalculation();

    /**
     * Gets the column for the calculation result.
     */
    Column getColumn();

}
