/*
 * Per-column data source addressed by index from 0 to getColumnCount() - 1; TableColumnImpl and
 * its InlineSettings read names, links, flags, formats, sort state and range values from it.
 * Listeners can be registered for insert and remove notifications that carry an offset and count.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.render.CellRenderer;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public interface TableColumnModel {

    String getTableName();

    Locale getLocale();

    int getColumnCount();

    /**
     * Columns whose index is below this count start as fixed.
     */
    int getFixedColumnCount();

    String getColumnName(final int columnIndex);

    boolean getNoWrap(final int columnIndex); 

    String getColumnHref(final int columnIndex);

    String getColumnTargetLocation(final int columnIndex);

    int getColumnWindowWidth(final int columnIndex);

    int getColumnWindowHeight(final int columnIndex);

    boolean getColumnPopupModal(final int columnIndex);

    int getColumnType(final int columnIndex);

    boolean isColumnEditable(final int columnIndex);

    boolean isColumnMultiline(final int columnIndex);

    boolean isColumnHTML(final int columnIndex);

    List<RangeValue> getColumnRangeValues(final int columnIndex);

    Comparator<Object> getColumnComparator(int columnIndex);

    int getSortOrder(final int columnIndex);

    /**
     * InlineSettings shows modes 0, 1 and 2 as none, ascending and descending.
     */
    int getSortMode(final int columnIndex);

    boolean getWrapHeader(int columnIndex);

    CellRenderer getCellRenderer(final int columnIndex);

    String getDisplayFormat(int columnIndex);

    String getFormat(int columnIndex);

    String getGroupHeader(int columnIndex);

    String getGroupHeaderBGColor(int columnIndex);

    void addTableColumnModelListener(final TableColumnModelListener listener);

    void removeTableColumnModelListener(final TableColumnModelListener listener);
}
