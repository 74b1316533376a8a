package com.lantato.tvc.core.table;

import com.lantato.tvc.core.gui.common.RowSelectType;

/**
 * Specifies the object selection model, i.e. single select, multi select, or none.
 */
public interface SelectionModel {

    /**
     * Gives the row selection type of the table: none, single, multiple or prevent.
     */
    RowSelectType getRowSelectType();

    /**
     * Select all capability enabled or not?
     */
    boolean isSelectAllEnabled();

}
