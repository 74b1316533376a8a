/*
 * Sortable, groupable table bean backed by a TableModel, with methods that map its row data and
 * columns back to model row and column indices.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.table.SortableTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.group.GroupableTableBean;

/**
 * @see TableBeanWithModelImpl
 * @see TableBeanWithModelBaseImpl
 */
public interface TableBeanWithModel extends
        TableBean<TableData>,
        SortableTableBean<TableData>,
        GroupableTableBean<TableData> {

    TableModel getModel();

    int getTableModelRowIndex(TableData data);

    int getTableModelColumnIndex(Column column);
}
