/*
 * Accepts a row only by its own visible flag, so isUsing reports false for any column: no column
 * can change this filter's result.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.gui.table.Column;

import java.io.Serializable;

public class DefaultVisibleTableDataFilter implements VisibleTableDataFilter, Serializable {

    private static final long serialVersionUID = 1L;
    
    public boolean accept(TableData data) {
        return data.isVisible();
    }

    public boolean isUsing(TableBean<? extends TableData> table, Column column) {
        return false;
    }

}
