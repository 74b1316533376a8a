/*
 * Decides whether a single row is accepted; TableCalculations uses it to choose which rows enter
 * calculations.
 */
package com.lantato.tvc.core.table;

public interface TableDataFilter {
   boolean accept(TableData data);
}
