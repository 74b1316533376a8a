package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.gui.table.ColumnSettings;

/**
 * When implemented by a TableColumnModel, use the returned settings for
 * a particular column.
 */
public interface TableColumnSettingsProvider {

    /**
     * Returning null makes TableColumnImpl fall back to its inline defaults.
     */
    ColumnSettings getSettings(final int columnIndex);

}
